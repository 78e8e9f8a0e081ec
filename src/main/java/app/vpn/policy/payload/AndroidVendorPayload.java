/*
 * Encodes the Google vendor ID as three bytes, then two zero bytes from a short, then the bytes of
 * "Android".
 */
package app.vpn.policy.payload;

import app.vpn.util.ByteWriter;

/**
 * Payload for android vendor.
 */
public class AndroidVendorPayload implements Encodable {

    public AndroidVendorPayload() {
    }

    @Override
    public byte[] encode() {

        ByteWriter buffer = new ByteWriter();
        int vendorId = VendorId.GOOGLE.getValue();

        String name = "Android";

        // Vendor ID as 3 bytes
        buffer.ensureCapacity(3);
        // High byte first, then the low 16 bits: 0x002B79 gives 0x00 followed by 0x2B79.
        // ensureCapacity(3) covers exactly these three bytes.
        buffer.byteBuffer.put((byte) (vendorId >> 16));
        buffer.byteBuffer.putShort((short) vendorId);
        buffer.put((short) 0);

        // Name
        byte[] nameBytes = name.getBytes();
        buffer.ensureCapacity(nameBytes.length);
        buffer.byteBuffer.put(nameBytes);
        return buffer.toByteArray();

    }
}
