/*
 * Entry kinds whose byte values, 6 and 17, are the IP protocol numbers of TCP and UDP.
 */
package app.vpn.policy.types;

/**
 * Kind of an entry of VendorAttributePayload, written as one byte after the flag byte.
 */
public enum EntryKind {
    TCP((byte) 6),
    UDP((byte) 17);

    public final byte mValue;

    EntryKind(byte value) {
        mValue = value;
    }

    public byte getValue() {
        return mValue;
    }
}
