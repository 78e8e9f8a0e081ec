/*
 * Builds a count-prefixed list of length-prefixed strings by writing straight into the
 * ByteWriter's byteBuffer, reserving capacity before each write.
 */
package app.vpn.policy.payload;

import android.util.Pair;

import app.vpn.util.ByteWriter;

import java.util.LinkedList;

/**
 * Encodes the number of pairs followed by each string as a 16-bit length and its bytes.
 */
public class VendorStringPairsPayload implements Encodable {

    public final LinkedList<Pair<String, String>> pairs;

    public VendorStringPairsPayload() {
        pairs = new LinkedList<Pair<String, String>>();
    }

    @Override
    public byte[] encode() {

        ByteWriter buffer = new ByteWriter();

        buffer.ensureCapacity(4);
        // Example: one pair ("a", "bc") encodes to 4 + (2+1) + (2+2) = 11 bytes.
        buffer.byteBuffer.putInt(pairs.size()); // Number of pairs

        for (Pair<String, String> pair : pairs) {
            byte[] first = pair.first.getBytes();
            buffer.ensureCapacity(2 + first.length);
            // A string longer than 65535 bytes has its length truncated by the short cast, while
            // all of its bytes are still written.
            buffer.byteBuffer.putShort((short) first.length);
            buffer.byteBuffer.put(first);

            byte[] second = pair.second.getBytes();
            buffer.ensureCapacity(2 + second.length);
            buffer.byteBuffer.putShort((short) second.length);
            buffer.byteBuffer.put(second);
        }
        return buffer.toByteArray();
    }
}
