/*
 * Writes a zero short, then the pair count as a short, then each pair's two strings in list order
 * through ByteWriter.put.
 */
package app.vpn.policy.payload;

import android.util.Pair;

import app.vpn.util.ByteWriter;

import java.util.LinkedList;

public class StringPairsPayload implements Encodable {

    public final LinkedList<Pair<String, String>> pairs;

    public StringPairsPayload() {
        pairs = new LinkedList<>();
    }

    @Override
    public byte[] encode() {
        ByteWriter buffer = new ByteWriter();
        buffer.put((short) 0);
        // Number of pairs
        buffer.put((short) pairs.size());
        for (Pair<String, String> pair : pairs) {
            buffer.put(pair.first.getBytes());
            buffer.put(pair.second.getBytes());
        }
        return buffer.toByteArray();
    }
}
