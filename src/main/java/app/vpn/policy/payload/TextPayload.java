/*
 * Encodes text with the platform default charset; text must be non-null.
 */
package app.vpn.policy.payload;

public class TextPayload implements Encodable {

    public String text;

    @Override
    public byte[] encode() {
        return text.getBytes();
    }
}
