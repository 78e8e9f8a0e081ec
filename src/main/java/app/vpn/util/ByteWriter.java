/*
 * A growable ByteBuffer in big-endian order. It copies the written bytes into a larger buffer
 * whenever a write would not fit, and toByteArray returns exactly the bytes written.
 */
package app.vpn.util;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A ByteBuffer that grows as bytes are written. Values are written big-endian (network order),
 * ByteBuffer's default. Direct writes to byteBuffer must call ensureCapacity first.
 */
public class ByteWriter {

    public ByteBuffer byteBuffer;

    public ByteWriter() {
        // allocate gives a heap buffer, whose array() toByteArray relies on.
        byteBuffer = ByteBuffer.allocate(32);
    }

    /**
     * Makes room for at least the given number of further bytes, keeping what was written.
     */
    public void ensureCapacity(int length) {
        if (byteBuffer.remaining() < length) {
            // Doubles the capacity, or grows to the exact need if that is larger. For example,
            // capacity 32, position 30 and length 4 give max(64, 34) = 64.
            ByteBuffer larger = ByteBuffer.allocate(Math.max(byteBuffer.capacity() * 2, byteBuffer.position() + length));
            // flip limits the read to the bytes written so far. Without it, put would copy the
            // unwritten tail.
            byteBuffer.flip();
            // After the copy, the new buffer's position equals the old position, so the next write
            // follows the existing bytes.
            larger.put(byteBuffer);
            byteBuffer = larger;
        }
    }

    public void put(byte value) {
        ensureCapacity(1);
        byteBuffer.put(value);
    }

    public void put(short value) {
        ensureCapacity(2);
        byteBuffer.putShort(value);
    }

    public void put(byte[] value) {
        ensureCapacity(value.length);
        byteBuffer.put(value);
    }

    /**
     * The bytes written so far.
     */
    public byte[] toByteArray() {
        // The backing array is longer than the data, so it is trimmed to position. For example, 5
        // bytes written into 32 give 5.
        return Arrays.copyOf(byteBuffer.array(), byteBuffer.position());
    }
}
