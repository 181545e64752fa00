/*
 * Checks DateHelper's day keys against yyyy-MM-dd dates built from the local calendar, and checks
 * the key used for a missing record.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class DateHelperTest {

    /**
     * Formats the local date daysBack days before now, so 1 gives yesterday's yyyy-MM-dd.
     */
    private static String dayKey(int daysBack) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -daysBack);
        return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    }

    @Test
    public void historyDayKeysAreTodayYesterdayAndTwoDaysAgo() {
        assertEquals(dayKey(0), DateHelper.getTodayDate());
        assertEquals(dayKey(1), DateHelper.getYesterdayDate());
        assertEquals(dayKey(2), DateHelper.getDateTwoDaysAgo());
    }

    @Test
    public void missingRecordHasItsOwnKey() {
        // A time of -1 ms formats as no_record instead of as a date.
        assertEquals("no_record", DateHelper.formatDate(new Date(-1L)));
    }
}
