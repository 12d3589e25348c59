/*
 * Checks that the duration formatter writes days before hh:mm:ss, parses its own text back to an
 * equal duration, and throws ParseException for out-of-range minutes or non-numeric text.
 */
package msmt.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;

import org.junit.jupiter.api.Test;

/**
 * The duration fields read back what they show, days included, and refuse malformed text.
 */
class DurationFormatterTest {

    @Test
    void textFormReadsBackAndMalformedTextIsRefused() throws Exception {
        DurationFormatter f = new DurationFormatter();
        // Two days, three hours, four minutes and five seconds, that is 183845 seconds or
        // 183845000 ms.
        Duration d = new Duration((2 * 86400L + 3 * 3600L + 4 * 60L + 5L) * 1000L);
        assertEquals("2d 03:04:05", f.valueToString(d));
        assertEquals(d, f.stringToValue(f.valueToString(d)));
        // 0:01:30 is 90 seconds, so 90000 ms, with a one-digit hour.
        assertEquals(new Duration(90000L), f.stringToValue("0:01:30"));
        assertThrows(ParseException.class, () -> f.stringToValue("1:75:00"));
        assertThrows(ParseException.class, () -> f.stringToValue("an hour"));
    }
}
