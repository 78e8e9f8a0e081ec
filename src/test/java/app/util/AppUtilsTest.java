package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AppUtilsTest {

    @Test
    public void ipToIntAndIpToHexReadEachPartAsOneByte() {
        assertEquals(0x0A000001, AppUtils.ipToInt("10.0.0.1"));
        assertEquals(-1, AppUtils.ipToInt("255.255.255.255"));
        assertEquals("0a0000ff", AppUtils.ipToHex("10.0.0.255"));
    }
}
