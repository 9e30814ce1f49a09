/*
 * Checks how BleDataParser turns raw device frames into rows of strings. A full record becomes its
 * first slot, a formatted time, a rounded value and three extra fields. Shorter frames fill only
 * the slots they reach. The tests run under Robolectric because the parser is built with the
 * application context.
 */
package com.dalvizo.copd.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BleDataParserTest {
    private final BleDataParser parser = new BleDataParser(RuntimeEnvironment.getApplication());

    /**
     * Narrows each int to a byte so values above 127, such as 0xA5 or 200, can be written as plain
     * literals; only the low eight bits are kept.
     */
    private static byte[] bytes(int... values) {
        byte[] data = new byte[values.length];
        for (int i = 0; i < values.length; i++) data[i] = (byte) values[i];
        return data;
    }

    @Test
    public void recordFrameGivesTimeRoundedValueAndExtras() {
        // index 1, 2024-03-05 08:30:15, raw 0x0103 = 259 half-units -> 129.5 -> "130",
        // u32 0x80000001 stays positive, angles 200 and 1
        byte[] record = bytes(0xA5, 18, 0x1A, 1, 24, 3, 5, 8, 30, 15, 0x01, 0x03, 0x80, 0, 0, 1, 200, 1);
        // The result is read as a list whose first entry holds the row for the one frame given.
        List<String[]> batches = parser.parseInBatches(Collections.singletonList(record), 10);
        assertArrayEquals(new String[]{"1", "2024-03-05 08:30:15", "130", "2147483649", "200", "1"}, batches.get(0));
    }

    @Test
    public void shortFramesKeepWhatTheyCarry() {
        // a 12-byte record has no extras; a frame cut short of its length byte is dropped but counted
        byte[] twelve = bytes(0xA5, 12, 0x8A, 2, 24, 12, 31, 23, 59, 0, 0, 4);
        byte[] cut = bytes(0xA5, 18, 0x1A, 3, 24, 1, 1);
        // The twelve-byte record ends before the extras, so those three slots come back empty. Its
        // raw value 0x0004 is 4 half-units, which gives "2".
        String[] result = parser.parseRecords(0, 2, 10, Arrays.asList(twelve, cut));
        assertArrayEquals(new String[]{"2", "2024-12-31 23:59:00", "2", "", "", ""}, result);
        // With only the cut frame nothing parses: the row still has the count of 1 in its first
        // slot, but its time slot is null.
        String[] none = parser.parseRecords(0, 1, 10, Collections.singletonList(cut));
        assertEquals("1", none[0]);
        assertNull(none[1]);
    }
}
