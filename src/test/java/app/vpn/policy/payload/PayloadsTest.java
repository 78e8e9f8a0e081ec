/*
 * Pins the byte layout each policy payload's encode produces, and how FirewallAction and VendorId
 * map codes. Multi-byte numbers are big-endian throughout.
 */
package app.vpn.policy.payload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Pair;

import app.vpn.policy.FirewallAction;
import app.vpn.policy.types.EntryKind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayloadsTest {

    @Test
    public void eachPayloadEncodesAsDescribed() {
        // Starts with the same three-byte value that VendorId.fromValue accepts below, then two
        // zero bytes, then the text with no terminator.
        assertArrayEquals(new byte[]{0x00, 0x2B, 0x79, 0, 0, 'A', 'n', 'd', 'r', 'o', 'i', 'd'},
                new AndroidVendorPayload().encode());

        StringPairPayload pair = new StringPairPayload();
        pair.name = "a";
        pair.value = "bc";
        // Name and value are joined with no separator and closed by one zero byte.
        assertArrayEquals(new byte[]{'a', 'b', 'c', 0}, pair.encode());

        StringPairsPayload pairs = new StringPairsPayload();
        pairs.pairs.add(new Pair<>("a", "b"));
        pairs.pairs.add(new Pair<>("cd", "e"));
        // A four-byte count of 2, then all the strings joined with no lengths or separators.
        assertArrayEquals(new byte[]{0, 0, 0, 2, 'a', 'b', 'c', 'd', 'e'}, pairs.encode());

        TextPayload text = new TextPayload();
        text.text = "hi";
        assertArrayEquals(new byte[]{'h', 'i'}, text.encode());

        VendorAttributePayload attributes = new VendorAttributePayload();
        attributes.attributes.add(new Pair<>(EntryKind.TCP, (short) 80));
        attributes.attributes.add(new Pair<>(EntryKind.UDP, (short) 443));
        // Each attribute is a two-byte kind code, 6 for TCP and 17 for UDP, then a two-byte port;
        // 443 is 0x01BB.
        assertArrayEquals(new byte[]{0, 6, 0, 80, 0, 17, 0x01, (byte) 0xBB}, attributes.encode());

        VendorStringPairsPayload vendorPairs = new VendorStringPairsPayload();
        vendorPairs.pairs.add(new Pair<>("a", "bc"));
        // A four-byte pair count, then each string behind its own two-byte length.
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0, 1, 'a', 0, 2, 'b', 'c'}, vendorPairs.encode());
    }

    @Test
    public void fromValueFindsOnlyListedCodes() {
        assertEquals(FirewallAction.UNKNOWN, FirewallAction.fromValue(0));
        assertEquals(FirewallAction.ISOLATE, FirewallAction.fromValue(3));
        // A code that is not listed gives null rather than a default.
        assertNull(FirewallAction.fromValue(4));
        assertEquals(VendorId.GOOGLE, VendorId.fromValue(0x002B79));
        assertEquals(VendorId.ITA, VendorId.fromValue(0x902A));
        // The neighbour of a listed code gives null, so matching is exact.
        assertNull(VendorId.fromValue(0x002B7A));
    }
}
