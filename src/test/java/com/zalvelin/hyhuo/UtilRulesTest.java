/*
 * Tests the formatting rules used by the local lists. DateUtil.formatTime takes epoch seconds as a
 * string and names the day by its distance from now. DateUtil.formatDuration takes milliseconds.
 * FileUtil.formatSize and isWithinRange take byte counts, and FileUtil.formatFileSize reads the
 * size of a real cache file that the test resizes.
 */
package com.zalvelin.hyhuo;

import com.zalvelin.hyhuo.util.DateUtil;
import com.zalvelin.hyhuo.util.FileUtil;

import org.junit.Test;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The date and size rules the local lists show. */
public class UtilRulesTest extends AppTest {

    /**
     * Formats in the JVM's default zone, the same one Calendar.getInstance uses, so the expected
     * strings follow the clock of the machine that runs the test.
     */
    private static String format(String pattern, Calendar c) {
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    @Test
    public void formatTimeNamesTheDayByItsDistance() {
        // Another year: yy/MM/dd (noon UTC, the same day in nearly every zone).
        assertEquals("17/07/14", DateUtil.formatTime("1500033600"));
        Calendar now = Calendar.getInstance();
        // The current instant, cut to whole seconds and turned into a String by concatenation, is
        // expected as a bare HH:mm.
        assertEquals(format("HH:mm", now), DateUtil.formatTime(now.getTimeInMillis() / 1000 + ""));
        for (int days : new int[]{1, 3, 10}) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, -days);
            // Checks run in this order: a different calendar year gives yy/MM/dd, one day back
            // gives 昨天, three days back gives a weekNames entry, and ten days back gives MM/dd.
            // The week name is looked up with DAY_OF_WEEK - 1, so Sunday (1) reads index 0. On 2
            // January, ten days back falls in the previous year and takes the yy/MM/dd form.
            String expected = c.get(Calendar.YEAR) != now.get(Calendar.YEAR) ? format("yy/MM/dd", c)
                    : days == 1 ? "昨天" : days == 3 ? DateUtil.weekNames[c.get(Calendar.DAY_OF_WEEK) - 1]
                    : format("MM/dd", c);
            assertEquals(expected, DateUtil.formatTime(c.getTimeInMillis() / 1000 + ""));
        }
        // The same day of the month before is weeks back, not today.
        Calendar month = Calendar.getInstance();
        // When the month before is shorter, Calendar clamps the day, so 31 March becomes 28 or 29
        // February; that date is still more than a week back.
        month.add(Calendar.MONTH, -1);
        assertEquals(format(month.get(Calendar.YEAR) != now.get(Calendar.YEAR) ? "yy/MM/dd" : "MM/dd", month),
                DateUtil.formatTime(month.getTimeInMillis() / 1000 + ""));
    }

    @Test
    public void formatDurationShowsHoursOnlyWhenPresentAndZeroOutsideADay() {
        // Only whole seconds count, so 999 ms shows 00:00 and 65000 ms shows 01:05. Hours appear
        // without padding only from one hour up: 3723000 ms shows 1:02:03. A full day shows 00:00,
        // while one millisecond less shows 23:59:59.
        assertEquals("00:00", DateUtil.formatDuration(0));
        assertEquals("00:00", DateUtil.formatDuration(24 * 3600 * 1000));
        assertEquals("23:59:59", DateUtil.formatDuration(24 * 3600 * 1000 - 1));
        assertEquals("00:00", DateUtil.formatDuration(999));
        assertEquals("01:05", DateUtil.formatDuration(65000));
        assertEquals("59:59", DateUtil.formatDuration(3599999));
        assertEquals("1:00:00", DateUtil.formatDuration(3600000));
        assertEquals("1:02:03", DateUtil.formatDuration(3723000));
    }

    @Test
    public void formatSizeSwitchesUnitAtPowersOf1024AndRangeHasALowerBound() {
        // Sizes get two decimals, and zero shows as ".00B" with no leading digit. The unit changes
        // only at a full power of 1024, so 1048575 bytes is 1023.999 K, which rounds to 1024.00K
        // and still stays in K.
        assertEquals(".00B", FileUtil.formatSize(0));
        assertEquals("1023.00B", FileUtil.formatSize(1023));
        assertEquals("1.00K", FileUtil.formatSize(1024));
        assertEquals("1.50K", FileUtil.formatSize(1536));
        assertEquals("1024.00K", FileUtil.formatSize(1048575));
        assertEquals("1.00M", FileUtil.formatSize(1048576));
        assertEquals("1.00G", FileUtil.formatSize(1073741824L));
        // Only the lower bound is probed: -1073741824 is accepted and one byte less is rejected.
        assertTrue(FileUtil.isWithinRange(0));
        assertTrue(FileUtil.isWithinRange(-1073741824L));
        assertFalse(FileUtil.isWithinRange(-1073741825L));
    }

    @Test
    public void formatFileSizeReadsTheFileAndDropsTrailingZeros() throws Exception {
        File f = new File(app.getCacheDir(), "size.bin");
        // This runs before the file has been created, and the expected result is "0B".
        assertEquals("0B", FileUtil.formatFileSize(f.getPath()));
        // Unlike formatSize, this result groups thousands and drops trailing zeros: 1023 shows
        // "1,023B" and 2.5 MiB shows "2.5M". setLength resizes the same file to each size without
        // writing its bytes.
        long[] sizes = {1023, 1024, 5L * 1048576 / 2, 3L * 1073741824L};
        String[] shown = {"1,023B", "1K", "2.5M", "3G"};
        for (int i = 0; i < sizes.length; i++) {
            RandomAccessFile r = new RandomAccessFile(f, "rw");
            r.setLength(sizes[i]);
            r.close();
            assertEquals(shown[i], FileUtil.formatFileSize(f.getPath()));
        }
        // Removes the file, which was last set to 3 GiB, from the cache directory.
        f.delete();
    }
}
