/*
 * Writes the bytes of name, then of value, then one zero byte; both strings must be set before
 * encode.
 */
package app.vpn.policy.payload;

import app.vpn.util.ByteWriter;

public class StringPairPayload implements Encodable{

    public String name;

    public String value;


    @Override
    public byte[] encode() {
        ByteWriter buffer = new ByteWriter();
        buffer.put(name.getBytes());
        buffer.put(value.getBytes());
        buffer.put((byte) 0);
        return buffer.toByteArray();
    }
}
