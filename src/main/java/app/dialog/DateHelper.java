package app.dialog;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateHelper {

    /**
     * Định dạng đối tượng Date thành chuỗi "yyyy-MM-dd".
     *
     * @param date Đối tượng Date cần định dạng.
     * @return Chuỗi ngày được định dạng hoặc "no_record" nếu timestamp là -1L.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDate(Date date) {
        // -1 is the sentinel for no record; a null date throws here.
        if (date.getTime() != -1L) {
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            return format.format(date);
        } else {
            return "no_record";
        }
    }

    /**
     * Định dạng đối tượng Date thành chuỗi "HH:mm MMM dd".
     *
     * @param date Đối tượng Date cần định dạng.
     * @return Chuỗi ngày và giờ được định dạng.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDateTime(Date date) {
        // Month name and field order follow the default locale; no year is shown.
        DateFormat format = new SimpleDateFormat("HH:mm MMM dd");
        return format.format(date);
    }

    /**
     * Định dạng đối tượng Date thành chuỗi "HH:mm 'Today'".
     *
     * @param date Đối tượng Date cần định dạng.
     * @return Chuỗi giờ và "Today".
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatTimeToday(Date date) {
        // The quoted 'Today' is literal text, not a pattern field.
        DateFormat format = new SimpleDateFormat("HH:mm 'Today'");
        return format.format(date);
    }

    /**
     * Lấy ngày hôm trước.
     *
     * @return Chuỗi ngày hôm trước dạng "yyyy-MM-dd".
     */
    @SuppressLint("SimpleDateFormat")
    public static String getYesterdayDate() {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        // Calendar.add rolls over months and years, e.g. March 1 becomes the last day of February.
        cal.add(Calendar.DATE, -1);
        return format.format(cal.getTime());
    }

    /**
     * Lấy ngày hôm kia (hai ngày trước hôm nay).
     *
     * @return Chuỗi ngày hôm kia dạng "yyyy-MM-dd".
     */
    @SuppressLint("SimpleDateFormat")
    public static String getDateTwoDaysAgo() {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        // Lùi lại 2 ngày
        cal.add(Calendar.DATE, -2);
        return format.format(cal.getTime());
    }

    /**
     * Lấy ngày hôm nay.
     *
     * @return Chuỗi ngày hôm nay dạng "yyyy-MM-dd".
     */
    @SuppressLint("SimpleDateFormat")
    public static String getTodayDate() {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        return format.format(cal.getTime());
    }

    /**
     * Lấy giờ thập phân hiện tại (ví dụ: 10:30 sẽ là 10.5).
     *
     * @return Giờ hiện tại dưới dạng float.
     */
    public static float getDecimalHour() {
        Calendar cal = Calendar.getInstance();
        float hour = cal.get(Calendar.HOUR_OF_DAY);
        // Cast before dividing so minutes keep their fraction, e.g. 30 / 60 = 0.5; integer
        // division would give 0.
        float min = (float) cal.get(Calendar.MINUTE) / 60;
        return hour + min;
    }

}
