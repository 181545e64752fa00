/*
 * Holds app-wide values as public static fields: view-mode and sort codes, scan and selection
 * counters, color and drawable resource ids, a cache timeout, and file extension lists grouped
 * into document, archive, audio, video and image types. Most fields are mutable and shared by
 * every caller, so a write from any class is seen by all others.
 */
package app.dialog;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;

public class AppConstants {
    public static int totalCount = 0;
    public static int selectedCount = 0;
    /**
     * Grid and list view modes are told apart only by the values 2 and 1.
     */
    public static int viewGrid = 2;
    public static int viewList = 1;
    public static int scanProgress = 0;
    /**
     * System.getenv returns null when SECONDARY_STORAGE is not defined, so this path can be null.
     */
    public static String secondaryStoragePath = System.getenv("SECONDARY_STORAGE");
    public static int retryCount = 0;
    public static int typeAll = 0;
    /**
     * Sort codes run from 0 (none) to 3 (date); sortByName shares the value 1 with sortByHour.
     */
    public static int sortByName = 1;
    public static int sortBySize = 2;
    public static int purpleColorRes = R.color.color_very_peri_02;
    public static int blueGradientRes = R.drawable.gradient_blue;
    /**
     * 600000 ms is ten minutes.
     */
    public static long cacheTimeoutMs = 600000;
    public static int greenGradientRes = R.drawable.gradient_green;
    public static boolean isScanning = false;
    public static float progressRatio = 0.0f;
    public static int greenColorRes = R.color.color_green;
    public static int maxItems = 0;
    public static int sortByDate = 3;
    public static int sortByNone = 0;
    /**
     * Tag of the hourly battery-history points; the charts draw every tag other than sortByNone on
     * the solid line, like the sortByName point that starts the day.
     */
    public static int sortByHour = 1;
    /**
     * Each entry in these extension lists is lowercase and starts with a dot.
     */
    public static final String[] documentExtensions = {
            ".doc", ".docx", ".dot", ".docm", ".dotx",
            ".dotm", ".docb", ".pub", ".xlsx", ".xls",
            ".xlt", ".xltm", ".ppt", ".pptx", ".pps",
            ".pdf", ".txt", ".odt", ".rtf", ".text",
            ".wks", ".wps", ".wpd"
    };
    public static final String[] archiveExtensions = {
            ".apk", ".xapk", ".rar", ".7z", ".iso",
            ".tar", ".jar", ".xap", ".appx", ".egg",
            ".zip", ".bin"
    };
    public static final String[] audioExtensions = {
            ".mp3", ".flac", ".ogg", ".oga", ".mogg",
            ".aif", ".cda", ".mid", ".midi", ".mpa",
            ".wav", ".wma", ".wpl"
    };
    public static final String[] videoExtensions = {
            ".mp4", ".avi", ".3gp", ".3g2", ".flv", ".h264",
            ".m4v", ".mkv", ".mov", ".mp4", ".mpg", ".mpeg",
            ".wmv", ".vob"
    };
    public static final String[] imageExtensions = {
            ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp",
            ".heif", ".heic", ".svg", ".psd", ".raw", ".dng",
            ".ico", ".tiff"
    };
}
