package app.vpn.policy.payload;

import android.util.Pair;

import app.vpn.policy.types.EntryKind;
import app.vpn.util.ByteWriter;

import java.util.LinkedList;

/**
 * Encodes a list of typed short values, each preceded by a zero flag byte.
 */
public class VendorAttributePayload implements Encodable {

    public final LinkedList<Pair<EntryKind, Short>> attributes;

    public VendorAttributePayload() {
        attributes = new LinkedList<Pair<EntryKind, Short>>();
    }

    @Override
    public byte[] encode() {
        ByteWriter buffer = new ByteWriter();
        // Entries are written in list order. An empty list gives an empty array, and a null kind
        // or value throws.
        for (Pair<EntryKind, Short> entry : attributes) {
            // Flag byte
            buffer.put((byte) 0);

            // Entry kind
            buffer.put(entry.first.getValue());

            // Value
            buffer.put(entry.second.shortValue());
        }
        return buffer.toByteArray();
    }

}
