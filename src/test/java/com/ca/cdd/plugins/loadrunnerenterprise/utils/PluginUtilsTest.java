/*
 * Unit tests for three groups of static PluginUtils helpers. The first stores run ids in an
 * execution context spread over several entries and reads them back. The second parses time slot
 * strings. The third detects a date pattern and parses dates with it.
 */
package com.ca.cdd.plugins.loadrunnerenterprise.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PluginUtilsTest {

    @Test
    void runIdsSplitAcrossEntriesPastTheLengthLimitAndReadBackWhole() {
        Map<String, String> context = new HashMap<>();

        // The limit is 10 characters: "1001,1002" takes 9, and adding ",1003" would make 14, so
        // 1003 starts a second entry, RUN_IDS_1.
        PluginUtils.updateExecutionContextWithRunIds(context, Arrays.asList(1001, 1002, 1003), 10, false);
        assertEquals("1001,1002", context.get("RUN_IDS"));
        assertEquals("1003", context.get("RUN_IDS_1"));

        // The second call appends to the ids already stored. getRunIds joins all entries back into
        // one list in their original order.
        PluginUtils.updateExecutionContextWithRunIds(context, Arrays.asList(1004, 1005), 10, false);
        List<Integer> expected = Arrays.asList(1001, 1002, 1003, 1004, 1005);
        assertEquals(expected, PluginUtils.getRunIds(context));

        // With the last argument true, the earlier ids are replaced rather than appended: only
        // RUN_IDS remains, and RUN_IDS_1 is gone.
        PluginUtils.updateExecutionContextWithRunIds(context, Arrays.asList(-1, 1002), 3500, true);
        assertEquals("{RUN_IDS=-1,1002}", context.toString());
    }

    @Test
    void timeSlotDurationsGiveMinutesAndHours() {
        // The array holds minutes first, then hours. A bare number counts as minutes, and "2
        // hours" gives hours only.
        assertArrayEquals(new int[] {30, 1}, PluginUtils.extractTimeFromTimeString("1:30"));
        assertArrayEquals(new int[] {45, 0}, PluginUtils.extractTimeFromTimeString("45"));
        assertArrayEquals(new int[] {0, 2}, PluginUtils.extractTimeFromTimeString("2 hours"));
    }

    @Test
    void dayFirstDatesFallBackToTheTwentyFourHourPattern() {
        // The day comes first in this date, and with its 15 o'clock time it resolves to the
        // 24-hour day-first pattern.
        String dateFormat = PluginUtils.identifyDateFormat("09/04/2024 15:05:07");

        assertEquals("dd/MM/yyyy HH:mm:ss", dateFormat);
        long april9 = LocalDateTime.of(2024, 4, 9, 15, 5, 7).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals(april9, PluginUtils.getLongValueFromDate("09/04/2024 15:05:07", dateFormat));
    }
}
