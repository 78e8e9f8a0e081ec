package app.vpn.policy.payload;

/**
 * Vendor IDs used for Vendor specific attributes.
 */
public enum VendorId {
    /** IETF. */
    IETF(0x000000),
    /** Google. */
    GOOGLE(0x002B79),
    ITA(0x902A),
    /** Vendor ID reserved for unassigned vendor IDs. */
    UNASSIGNED(0xFFFFFE),
    /** Reserved vendor ID. */
    RESERVED(0xFFFFFF);

    /**
     * Values must fit in 24 bits, because AndroidVendorPayload writes the vendor ID as 3 bytes.
     * Higher bits would be dropped.
     */
    public int mValue;

    private VendorId(int value) {
        mValue = value;
    }

    /**
     * Convert an arbitrary integer into an VendorID enum.
     * <p>
     * If the given value does not correspond to a valid vendor ID, null will be returned.
     *
     * @param value arbitrary integer vendor ID value.
     * @return the {@link VendorId} that has the given value, or null if not valid.
     */
    public static VendorId fromValue(int value) {
        // Returns null for any value not listed here, even if it fits in 24 bits.
        for (VendorId vendor : VendorId.values()) {
            if (vendor.mValue == value) {
                return vendor;
            }
        }
        return null;
    }

    /**
     * @return The integer value associated to this vendor ID.
     */
    public int getValue() {
        return mValue;
    }


}
