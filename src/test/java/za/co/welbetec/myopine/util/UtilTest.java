/*
 * Checks StringUtil's encoding and DateUtil's format and parse.
 */
package za.co.welbetec.myopine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void encodedStringReversesAndAddsEachDigitToThePreviousModTen() {
        // Digits are read last to first and each output digit is the running sum mod 10: 1234
        // gives 4, 4+3=7, 7+2=9, 9+1=10 so 0.
        assertEquals("4790", StringUtil.getEncodedString(1234));
        assertEquals("0123456789", StringUtil.getEncodedString(1111111110L));
    }

    @Test
    public void dateRoundTripsAndUnreadableInputGivesNull() {
        Date date = new Date(1_765_000_000_123L);
        // The 123 ms must survive the round trip; null, empty and free text parse to null rather
        // than throwing.
        assertEquals(date, DateUtil.parseDate(DateUtil.formatDate(date)));
        assertNull(DateUtil.parseDate(null));
        assertNull(DateUtil.parseDate(""));
        assertNull(DateUtil.parseDate("31 December 2025"));
    }
}
