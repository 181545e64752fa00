/*
 * Static helpers for the rest of the app, with no fields of their own. They read device facts from
 * Build, display metrics and system services, and they estimate storage, RAM and battery figures.
 * Other helpers check permissions and app ops, some of which open DialogManager prompts; sort
 * files into types by extension; look up app labels and icons; format times; and style the status
 * bar by API level. Several public methods share private helpers: capitalize tidies the Build
 * strings, getFileExtension feeds the extension switches, and applyTransparentStatusBarFallback
 * serves the three status-bar methods below API 21. Some helpers cast their Context to Activity,
 * so they need an Activity.
 */
package app.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;

import model.BatteryHistoryEntry;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class AppUtils {


    /**
     * Returns the app's private files directory. If the platform reports an empty path, it builds
     * /data/data/<package>/files and creates it, ignoring whether mkdirs succeeded. Any exception
     * makes the method return the empty string, so callers must treat "" as failure.
     */
    @SuppressLint("SdCardPath")
    public static String getFilesDirPath(Context context) {
        try {
            String path = context.getFilesDir().getPath();
            if (path.length() != 0) {
                return path;
            }
            else {
                String dirPath = "/data/data/" + context.getPackageName() + "/files";
                new File(dirPath).mkdirs();
                return dirPath ;
            }
        } catch (Exception ignore) {
        }
        return "" ;
    }

    /**
     * Maps a path's lower-cased extension to a short upper-case badge; anything not listed yields
     * the empty string. Example: "Download/Report.DOCX" gives extension "docx", which falls into
     * the first group and returns "DOC".
     */
    public static String getFileTypeLabel(String filePath) {
        String label = "";

        String extension = getFileExtension(filePath).toLowerCase();

        switch (extension) {
            case "doc":
            case "docm":
            case "docx":
                label = "DOC";
                break;

            case "xls":
            case "xlt":
            case "xlsx":
            case "xltm":
                label = "XLS";
                break;

            case "ppt":
            case "pps":
            case "pptx":
                label = "PPT";
                break;

            case "pdf":
                label = "PDF";
                break;

            case "txt":
            case "text":
                label = "TXT";
                break;

            case "dwg":
                label = "DWG";
                break;

            case "temp":
                label = "TMP";
                break;

            case "ai":
                label = "AI";
                break;

            case "esp":
            case "eps":
                label = "EPS";
                break;

            case "dng":
                label = "DNG";
                break;

            case "raw":
                label = "RAW";
                break;

            case "csv":
                label = "CSV";
                break;

            case "nm7":
                label = "NM7";
                break;

            case "org":
                label = "ORG";
                break;

            case "gpx":
                label = "GPX";
                break;

            case "obb":
                label = "OBB";
                break;

            case "apk":
            case "aab":
            case "apks":
            case "xapk":
                label = "APK";
                break;
        }

        return label;
    }

    /**
     * Concatenates the numbers with no separator, so {1, 23} and {12, 3} both become "123"; an
     * empty array gives an empty string.
     */
    public static String joinInts(int[] array) {
        StringBuilder sb = new StringBuilder();
        for (int i : array) sb.append(i);
        return sb.toString();
    }

    /**
     * Build.DEVICE passes through capitalize, so only its first letter may change and a null value
     * becomes "".
     */
    public static String getDeviceName() {
        return capitalize(Build.DEVICE);
    }


    /**
     * Estimates the physical diagonal in inches from pixel size and dpi. Example: a real size of
     * 1080 x 2400 at 400 dpi on both axes gives 2.7 and 6.0 inches, and sqrt(2.7² + 6.0²) ≈ 6.58.
     */
    public static double getScreenDiagonalInches(Activity activity) {

        Display mdisp = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics mdispMetrics = new DisplayMetrics();
        // getMetrics reports the area available to the app, which can leave out system
        // decorations, so these values serve only as the fallback when the reflective call below
        // fails.
        mdisp.getMetrics(mdispMetrics);
        int mScreenWidth = mdispMetrics.widthPixels;
        int mScreenHeight = mdispMetrics.heightPixels;

        try {
            Point realSize = new Point();
            // getRealSize is reached by reflection and fills realSize with the full display size;
            // if the lookup or call throws, the earlier metrics stay in use.
            Display.class.getMethod("getRealSize", Point.class).invoke(mdisp, realSize);
            mScreenWidth = realSize.x;
            mScreenHeight = realSize.y;
        } catch (Exception e) {
            e.printStackTrace();
        }



        // A second metrics read supplies xdpi and ydpi, the physical pixels per inch along each
        // axis, which turn the pixel counts into inches.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager() .getDefaultDisplay().getMetrics(metrics);
        float x = (float) mScreenWidth / (float) metrics.xdpi;
        float y = (float) mScreenHeight / (float) metrics.ydpi;

        return Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
    }



    /**
     * Build.SOC_MANUFACTURER exists only from API 31 (S), so older devices get an empty string.
     */
    public static String getSocManufacturer() {
        String socManufacturer = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            socManufacturer = capitalize(Build.SOC_MANUFACTURER);
        }

        return socManufacturer;
    }

    /**
     * Same API 31 guard for Build.SOC_MODEL; older devices get "".
     */
    public static String getSocModel() {
        String socModel = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            socModel = capitalize(Build.SOC_MODEL);
        }

        return socModel;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; an identifier of 0 means it was
     * not found, and the height stays 0 pixels.
     */
    private static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }




    /**
     * Picks a localized label by case-sensitive substring tests in a fixed order, so the first
     * match wins: an entry containing both "Thumbnails" and "Log" gets the thumbnails label.
     * Entries matching no test return their last path segment, e.g. "cache/app/tmp" gives "tmp".
     */
    public static String getCacheLabel(Context context, String cacheEntry) {
        if (cacheEntry.contains("Empty Folders")) {
            return context.getString(R.string.pc_empty_folder);
        } else if (cacheEntry.contains("Face detection cache")) {
            return context.getString(R.string.no_face_detection_cache);
        } else if (cacheEntry.contains("Game cache")) {
            return context.getString(R.string.pc_game_cache);
        } else if (cacheEntry.contains("Thumbnails")) {
            return context.getString(R.string.pc_thumbnails);
        } else if (cacheEntry.contains("Log")) {
            return context.getString(R.string.pc_log_file);
        }

        String[] pathSplit = cacheEntry.split("/");
        return pathSplit[pathSplit.length - 1];
    }


    /**
     * Counts free bytes on the data partition. It adds primary external storage only when that
     * storage is not emulated, since emulated external storage is backed by the data partition and
     * would be counted twice. Any failure returns 0.
     */
    public static long getAvailableStorageBytes() {
        long availableSize = 0;

        try {
            StatFs internalStatFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            availableSize += internalStatFs.getAvailableBlocksLong() * internalStatFs.getBlockSizeLong();

            if (!Environment.isExternalStorageEmulated()) {
                StatFs externalStatFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
                availableSize += externalStatFs.getAvailableBlocksLong() * externalStatFs.getBlockSizeLong();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        return availableSize;
    }


    /**
     * Total RAM in bytes as reported by ActivityManager; if the service is unavailable, the fresh
     * MemoryInfo keeps its default totalMem of 0.
     */
    public static long getTotalRamBytes(@NonNull Context context) {
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (activityManager != null) {
            activityManager.getMemoryInfo(memInfo);
        }

        final long totalMem = memInfo.totalMem;

        return totalMem ;
    }
    /**
     * Totals capacity the same way getAvailableStorageBytes totals free space: the data partition,
     * plus external storage only when it is not emulated. Any exception resets the sum to 0.
     */
    public static long getTotalStorageCapacity() {
        long totalCapacity = 0 ;
        try {
            StatFs internalStatFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            // getBlockCount and getBlockSize return int, so the cast to long before multiplying
            // matters: 30,000,000 blocks of 4096 bytes is about 1.2e11, far past the int limit.
            totalCapacity += (long) internalStatFs.getBlockCount() * internalStatFs.getBlockSize();

            if (!Environment.isExternalStorageEmulated()) {
                StatFs externalStatFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
                totalCapacity += (long) externalStatFs.getBlockCount() * externalStatFs.getBlockSize();
            }
        } catch (Exception e) {
            e.printStackTrace();
            totalCapacity = 0 ;
        }
        return totalCapacity ;
    }


    /**
     * The context must be an Activity because it is cast to reach the WindowManager; any other
     * Context throws ClassCastException. The height comes from getMetrics, the app's usable area
     * rather than the real display.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        return localDisplayMetrics.heightPixels;
    }

    /**
     * Same Activity precondition and metrics source as getScreenHeight, returning the width.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        return localDisplayMetrics.widthPixels;
    }

    /**
     * Checks the usage-stats app op for this app's uid, returning true below API 26 without
     * asking. MODE_ALLOWED grants access; MODE_DEFAULT defers to whether PACKAGE_USAGE_STATS is
     * held; every other mode denies.
     */
    @TargetApi(value = 23)
    public static boolean hasUsageStatsAccess(Context context) {
        if (Build.VERSION.SDK_INT < 26) return true ;
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
        boolean granted = mode == AppOpsManager.MODE_ALLOWED;
        if (mode == AppOpsManager.MODE_DEFAULT) {
            granted = (context.checkCallingOrSelfPermission(android.Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED);
        }
        return granted;
    }

    /**
     * Same app-op check as hasUsageStatsAccess, except that only devices below API 22 skip it and
     * return true.
     */
    @TargetApi(value = 23)
    public static boolean hasUsageStatsAccessSince22(Context context) {
        if (Build.VERSION.SDK_INT < 22) return true ;
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
        boolean granted = mode == AppOpsManager.MODE_ALLOWED;
        if (mode == AppOpsManager.MODE_DEFAULT) {
            granted = (context.checkCallingOrSelfPermission(android.Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED) ;
        }
        return granted;
    }

    /**
     * Same app-op check with the cut-off at API 21. The MODE_DEFAULT permission fallback runs only
     * from API 23, so on API 21 and 22 a default mode yields false.
     */
    public static boolean isUsageAccessGranted(Context context) {
        if (Build.VERSION.SDK_INT < 21) return true ;
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
        boolean granted = mode == AppOpsManager.MODE_ALLOWED;
        if (mode == AppOpsManager.MODE_DEFAULT && Build.VERSION.SDK_INT >= 23) {
            granted = (context.checkCallingOrSelfPermission(android.Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED) ;
        }
        return granted;
    }

    /**
     * Direct lookup by package name: success means installed, NameNotFoundException means not, and
     * any other exception propagates.
     */
    public static boolean isPackageInstalledForActivity(String packageName, Activity activity) {
        try {
            activity.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignoring) {
        }
        return false;
    }

    /**
     * Compares the given version case-insensitively with the installed package's versionName. A
     * missing package, a null versionName or any exception yields false.
     */
    public static boolean isPackageVersionEqual(String packageName, String packageVersion, Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return packageVersion.equalsIgnoreCase(info.versionName) ;
        } catch (Exception ignored) { }
        return false ;
    }

    /**
     * Matching is by suffix on the lower-cased path, so it is case-insensitive only as far as the
     * entries in AppConstants.audioExtensions are lower case.
     */
    public static boolean isAudioFile(String path) {

        for (String ext : AppConstants.audioExtensions) {
            if (path.toLowerCase().endsWith(ext))
                return true;
        }

        return false;
    }
    public static boolean canDrawOverlaysOrOld(Context context) {
        // Below API 23 overlay drawing is assumed allowed without asking Settings.
        return (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context));
    }

    /**
     * Same suffix test as isAudioFile, against AppConstants.documentExtensions.
     */
    public static boolean isDocumentFile(String path) {

        for (String ext : AppConstants.documentExtensions) {
            if (path.toLowerCase().endsWith(ext))
                return true;
        }

        return false;
    }
    /**
     * True only for MEDIA_MOUNTED; read-only and every other state count as not mounted.
     */
    public static boolean isExternalStorageMounted() {
        return  Environment.getExternalStorageState() != null &&
                Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Same suffix test against AppConstants.imageExtensions.
     */
    public static boolean isImageFile(String path) {
        for (String ext : AppConstants.imageExtensions) {
            if (path.toLowerCase().endsWith(ext))
                return true;
        }

        return false;
    }

    /**
     * Same suffix test against AppConstants.videoExtensions.
     */
    public static boolean isVideoFile(String path) {

        for (String ext : AppConstants.videoExtensions) {
            if (path.toLowerCase().endsWith(ext))
                return true;
        }
        return false;
    }

    /**
     * Upper-cases only the first character and leaves the rest as is, so "device1" becomes
     * "Device1". Null or empty input becomes "", so the Build getters that use it never return
     * null.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "" ;
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Reports true whenever the system names an active network, without asking whether that
     * network is actually connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }



    /**
     * From API 23, a missing notification policy grant shows a DialogManager prompt and returns
     * false, which requires an Activity context. Below API 23 the method returns true. Any
     * exception, including a failed Activity cast, is swallowed and reported as false.
     */
    public static boolean ensureNotificationPolicyAccess(Context context) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= 23) {
                if (!notificationManager.isNotificationPolicyAccessGranted()) {
                    DialogManager dialogManager = new DialogManager((Activity) context);
                    dialogManager.showWriteSettingPermission();
                    return false;
                }
            }
            return true;
        } catch (Exception ignored) {

        }

        return false ;

    }


    /**
     * Scans the full installed-application list for an exact package-name match, returning false
     * when no entry matches; isPackageInstalledForActivity answers the same question with one
     * direct lookup.
     */
    public static boolean isAppInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> appList = pm.getInstalledApplications(0);

        for (int i = 0; i < appList.size(); ++i) {
            ApplicationInfo appInfo = appList.get(i);
            String name = appInfo.packageName;
            if (name.equals(packageName))
                return true;
        }

        return false;
    }

    /**
     * Returns true when the app may write system settings. Otherwise, from API 23, it shows a
     * DialogManager request that uses the given launcher and returns false; the caller handles the
     * launcher's result. The context must be an Activity.
     */
    public static boolean ensureWriteSettingsAccess(Context context, ActivityResultLauncher<Intent> launcher) {
        boolean granted = true;
        // On 23 and newer, check if we still have permission to modify system settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Show the alert dialog to grant the permission
            if (!Settings.System.canWrite(context)) {
                granted = false;
                new DialogManager((Activity) context).showWriteSettingRequest(launcher);
            }

        }
        return granted;
    }

    /**
     * True only when the name matches none of the four extension lists: image, video, audio and
     * document.
     */
    public static boolean isNotSystemOrMediaFile(String filename) {
        return (!isImageFile(filename) && !isVideoFile(filename)
                && !isAudioFile(filename) && !isDocumentFile(filename)) ;
    }

    /**
     * Deletes depth-first, children before their directory, because a directory that still has
     * entries cannot be removed. It stops at the first failed child, keeping earlier deletions,
     * and returns false when a directory's listing comes back null, as happens when it cannot be
     * read.
     */
    public static boolean deleteRecursively(File dir) {
        if (dir != null) {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                if (children == null) return false;
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteRecursively(new File(dir, children[i]));
                    if (!success) return false;
                }
            }
        }
        return dir.delete();
    }


    /**
     * Exact, case-sensitive match against a fixed list of 26 package names; the array is rebuilt
     * on each call.
     */
    public static boolean isProtectedPackage(String name) {
        String[] list = new String[] {
                "com.android.settings",
                "com.android.email",
                "com.android.chrome",
                "com.google.android.youtube",
                "com.facebook.katana",
                "com.facebook.orca",
                "com.google.android.gm",
                "com.instagram.android",
                "com.twitter.android",
                "com.snapchat.android",
                "com.whatsapp",
                "com.zing.zalo",
                "com.facebook.lite",
                "com.kakao.talk",
                "com.viber.voip",
                "jp.naver.line.android",
                "org.telegram.messenger",
                "com.tencent.mm",
                "com.google.android.talk",
                "com.skype.raider",
                "com.dropbox.android",
                "com.samsung.android.messaging",
                "com.sec.android.gallery3d",
                "com.sec.android.app.myfiles",
                "com.google.android.apps.docs",
                "com.google.android.apps.photos"
        };
        for (int i = 0; i < list.length; i++) {
            if (list[i].equals(name)) return true ;
        }
        return false ;
    }

    /**
     * True only for a path that exists and is not a directory.
     */
    public static boolean isExistingFile(String path) {
        File f = new File(path);
        return f.exists() && !f.isDirectory();
    }



    /**
     * Matches by fully qualified class name against the running services list. From Android 8 that
     * list covers only the caller's own services, which is enough for checking one of this app's
     * services.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(serviceClass.getName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Orders entries ascending by time (hour of day), using Float.compare semantics for NaN and -0.0.
     */
    public static class FloatFieldComparator implements Comparator<BatteryHistoryEntry> {
        @Override
        public int compare(BatteryHistoryEntry o1, BatteryHistoryEntry o2) {
            return Float.compare(o1.time, o2.time);
        }
    }
    /**
     * Formats the instant as abbreviated weekday and 24-hour time in the default locale and time
     * zone, e.g. "Mon 14:05". A new formatter per call avoids sharing a SimpleDateFormat, which is
     * not thread-safe.
     */
    public static String formatTimeOfDay(long aTimestamp) {
        final SimpleDateFormat sdf = new SimpleDateFormat("EEE HH:mm", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(aTimestamp);
    }

    /**
     * Exactly one branch decides, chosen by API level; from API 30 the WRITE_EXTERNAL_STORAGE
     * grant is never consulted, only all-files access.
     */
    public static boolean hasStoragePermission(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11+
            return Environment.isExternalStorageManager();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android 6 to Android 10
            return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }

        // Below Android 6
        return true;
    }


    /**
     * Splits milliseconds into whole hours and leftover minutes, dropping seconds: 5,400,000 ms is
     * 1 hour, and 90 − 60 = 30 minutes are left, giving "1h 30m".
     */
    public static String formatDuration(long duration) {
        return String.format("%dh %dm",TimeUnit.MILLISECONDS.toHours(duration),
                TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(
                        TimeUnit.MILLISECONDS.toHours(duration)));
    }

    /**
     * Same check as ensureWriteSettingsAccess but with no prompt; below API 23 it is always true.
     */
    public static boolean hasSettingsPermission(Context context) {
        boolean granted = true;
        // On 23 and newer, check if we still have permission to modify system settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context)) {
                granted = false;
            }
        }
        return granted;
    }
    /**
     * Same arithmetic as formatDuration, with Locale.getDefault() passed explicitly; 9,000,000 ms
     * gives "2h 30m".
     */
    public static String formatDurationLocalized(long duration) {
        return String.format(Locale.getDefault(), "%dh %dm",TimeUnit.MILLISECONDS.toHours(duration), TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)));
    }


    /**
     * Reads line by line and appends '\n' after each line, so a file without a final newline gains
     * one and "\r\n" endings become "\n". A missing or unreadable file raises an IOException here,
     * and the method then returns null rather than "".
     */
    public static String readFileText(@NonNull String filePath) {
        String result  = null;

        try {
            StringBuilder text = new StringBuilder();
            BufferedReader br = new BufferedReader(new FileReader(filePath));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
            result = text.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result ;
    }

    /**
     * Builds "<month name> <dd>, <yyyy>  <HH>:<mm>" in the default locale and time zone, with two
     * spaces before the time.
     */
    public static String formatDate(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
        String[] months = dfs.getMonths();
        // Calendar.MONTH is zero-based, matching the indexing of getMonths, so month 0 picks the
        // first month name.
        String strMonth = months[month];

        return String.format(Locale.getDefault(), "%s %02d, %04d  %02d:%02d", strMonth, day, year, hour, minute);
    }

    /**
     * Integer divisions split milliseconds into h:mm:ss, and hours do not wrap at 24. Example:
     * 3,725,000 ms gives seconds 3725 % 60 = 5, minutes 62 % 60 = 2 and hours 1, so the result is
     * "1h:02m:05s".
     */
    public static String formatClockDuration(long millis) {
        long seconds = (millis / 1000) % 60;
        long minutes = (millis / (1000 * 60)) % 60;
        long hours   = (millis / (1000 * 60 * 60));

        return String.format(Locale.getDefault(), "%dh:%02dm:%02ds", hours, minutes, seconds);
    }


    /**
     * Uses the application context's PackageManager; a package that is not installed keeps the
     * "Unknown app" fallback.
     */
    public static String getAppLabel(Context context,@NonNull String packageName) {
        final PackageManager pm = context.getApplicationContext().getPackageManager();
        String appLabel = "Unknown app";
        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            appLabel = (String) pm.getApplicationLabel(ai);
        } catch (final PackageManager.NameNotFoundException ignored) {
        }

        return appLabel;
    }


    /**
     * Returns availMem, the RAM currently available in bytes, read fresh on each call.
     */
    public static long getAvailableRamBytesNow(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);

        long availableMegs = mi.availMem ;

        return availableMegs ;
    }

    /**
     * Same lookup as getAppLabel, but an unknown package gives "". Concatenating onto "" turns the
     * CharSequence label into a String.
     */
    public static String getAppLabelOrEmpty(String packageName, Context activity) {
        String appLabel = "";
        try {
            appLabel = appLabel + activity.getPackageManager().getApplicationLabel(activity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA));

        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appLabel;
    }

    /**
     * Percentage of RAM in use, clamped to 0..100. The multiplication by 100 happens in long
     * arithmetic before the division, so the integer result is not truncated to 0. Example: a
     * total of 4,000,000,000 with 1,000,000,000 available gives 300,000,000,000 / 4,000,000,000 =
     * 75.
     */
    public static int getMemoryUsagePercent(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);

        long availableRam = mi.availMem ;

        long totalRam = mi.totalMem ;

        int percentUsed = (int) (100 * (totalRam - availableRam) / totalRam) ;

        if (percentUsed < 0)  percentUsed = 0 ;
        else if ( percentUsed > 100) percentUsed = 100 ;

        return percentUsed ;
    }


    /**
     * Tries three sources in order: the internal PowerProfile's "battery.capacity" value through
     * reflection, then an estimate from BatteryManager properties, and finally a fixed 3000.
     */
    @SuppressLint("PrivateApi")
    public static int getBatteryCapacity(Context context) {
        Object powerProfile;
        try {
            // If PowerProfile cannot be built, powerProfile stays null; the reflective invoke
            // below then throws, is caught, and the next source is tried.
            powerProfile = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class)
                    .newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
            powerProfile = null;
        }

        try {
            double batteryCapacity = (double) Class
                    .forName("com.android.internal.os.PowerProfile")
                    .getMethod("getAveragePower", String.class)
                    .invoke(powerProfile, "battery.capacity");
            // Values of 1000 or less are rejected and fall through to the BatteryManager estimate.
            if (batteryCapacity > 1000) {
                return (int)batteryCapacity ;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager mBatteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            if (mBatteryManager != null) {
                // The charge counter is divided by the percentage and the result integer-divided
                // by 10: a counter of 3,000,000 at 75 gives 40,000 and then 4000.
                double mChargeCounter = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
                double mCapacity = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                // Needs a positive counter and a capacity other than Integer.MIN_VALUE, which
                // getIntProperty can report for an unsupported property.
                if (mChargeCounter > 0 && mCapacity != Integer.MIN_VALUE) {
                    return (int)(mChargeCounter / mCapacity) / 10 ;
                }
            }
        }
        return 3000;
    }


    /**
     * Pre-API 21 path shared by the three status-bar methods. It makes the system bar translucent
     * and sizes the supplied view to the platform status bar height with a black background, so
     * the view stands in for the bar's color. statusBar must already have layout params.
     */
    private static void applyTransparentStatusBarFallback(Window window, Context activity, View statusBar) {

        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        statusBar.getLayoutParams().height = getStatusBarHeight(activity);
        statusBar.setBackgroundColor(Color.BLACK);
    }

    /**
     * Guesses the chip vendor from Build.HARDWARE with case-sensitive substring tests in a fixed
     * order, returning the first match or "N/A". Short tokens such as "sm", "mt", "ti", "gs" and
     * "hi" match inside longer words, so order decides: any value containing "sm" gets the first
     * branch's label before later tests run.
     */
    public static String getCpuVendor() {

        String VENDOR = Build.HARDWARE;

        if (VENDOR.contains("qcom") || VENDOR.contains("qualcomm") || VENDOR.contains("lahaina")
                || VENDOR.contains("kona") || VENDOR.contains("msm")
                || VENDOR.contains("sm") || VENDOR.contains("apq") || VENDOR.contains("ipq")
                || VENDOR.contains("wcn") || VENDOR.contains("sdm") || VENDOR.contains("sda"))
            return "Qualcomm";

        else if (VENDOR.contains("exynos") || VENDOR.contains("smdk") || VENDOR.contains("universa"))
            return "Samsung";

        else if (VENDOR.contains("mt") || VENDOR.contains("mediatek"))
            return "MediaTek";

        else if (VENDOR.contains("kirin") || VENDOR.contains("k3v"))
            return "Huawei";

        else if (VENDOR.contains("brcm") || VENDOR.contains("bcm"))
            return "Broadcom";

        else if (VENDOR.contains("intel") || VENDOR.contains("gmin"))
            return "Intel";

        else if (VENDOR.contains("marvell") || VENDOR.contains("mrvl"))
            return "Marvell";

        else if(VENDOR.contains("nvidia"))
            return "Nvidia";

        else if(VENDOR.contains("omap"))
            return "Texas Instruments";

        else if(VENDOR.contains("samsung"))
            return "Samsung";

        else if(VENDOR.contains("sony"))
            return "Sony";

        else if(VENDOR.contains("spreadtrum"))
            return "Spreadtrum";

        else if(VENDOR.contains("st-ericsson"))
            return "ST-Ericsson";

        else if(VENDOR.contains("ti"))
            return "Texas Instruments";

        else if(VENDOR.contains("tcl"))
            return "TCL";

        else if(VENDOR.contains("unisoc"))
            return "Unisoc";

        else if(VENDOR.contains("vivo"))
            return "Vivo";

        else if(VENDOR.contains("zte"))
            return "ZTE";

        else if( VENDOR.contains("google") || VENDOR.contains("g985") || VENDOR.contains("gs") )
            return "Google";

        else if(VENDOR.contains("sun"))
            return "Allwinner";

        else if( VENDOR.contains("hi") )
            return "HiSilicon";

        else if(VENDOR.contains("lenovo"))
            return "Lenovo";

        else if(VENDOR.contains("lge"))
            return "LG";

        else if(VENDOR.contains("motorola"))
            return "Motorola";

        else if(VENDOR.contains("nokia"))
            return "Nokia";

        else if(VENDOR.contains("oneplus"))
            return "OnePlus";

        else if(VENDOR.contains("oppo"))
            return "Oppo";

        else if(VENDOR.contains("panasonic"))
            return "Panasonic";

        else if(VENDOR.contains("realme"))
            return "Realme";

        else if(VENDOR.contains("sharp"))
            return "Sharp";

        else if(VENDOR.contains("xiaomi"))
            return "Xiaomi";

        else if(VENDOR.contains("zte"))
            return "ZTE";

        else if(VENDOR.contains("sm") || VENDOR.contains("sprd") || VENDOR.contains("shark") )
            return "Spreadtrum";

        else if(VENDOR.contains("rkpx3"))
            return "Fuzhou Rockchip";

        else if(VENDOR.contains("rda"))
            return "RDA Microelectronics";

        else if(VENDOR.contains("ingenic"))
            return "Ingenic Semiconductor";

        else if(VENDOR.contains("actions"))
            return "Actions Semiconductor";

        else if(VENDOR.contains("amlogic"))
            return "Amlogic";

        else if(VENDOR.contains("rockchip"))
            return "Rockchip";

        return "N/A";

    }





    /**
     * On API 23+ it clears SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, asking for light icons over the given
     * color, and on 26+ it sets the light navigation bar flag. Other visibility bits survive
     * because the current flags are edited, not replaced. On API 21 and 22 the color argument is
     * ignored and the bar is black; below 21 the translucent fallback runs.
     */
    public static void applyStatusBarColor(@NonNull Window window, Context activity, View statusBar, @ColorInt int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= 23) {
                int visibility = window.getDecorView().getSystemUiVisibility();
                visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                if (Build.VERSION.SDK_INT >= 26) {
                    visibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                }
                window.getDecorView().setSystemUiVisibility(visibility);
                window.setStatusBarColor(color);
            }
            else {
                window.setStatusBarColor(Color.BLACK);
            }
        }
        else  {
            applyTransparentStatusBarFallback(window, activity, statusBar);
        }
    }


    /**
     * Turns a known Build.HARDWARE prefix into a readable series name; otherwise it returns the
     * capitalized raw value. String.replace swaps every occurrence of the prefix, not only the
     * leading one, so a prefix repeated later in the value is rewritten too.
     */
    public static String getSocSeriesName() {
        String HARDWARE = Build.HARDWARE;
        String socName = HARDWARE;

        if(HARDWARE.startsWith("samsungexynos")) {
            socName = HARDWARE.replace("samsungexynos", "Exynos ");
        }
        else if(HARDWARE.startsWith("exynos")) {
            socName = HARDWARE.replace("exynos", "Exynos ");
        }
        else if(HARDWARE.startsWith("qcom")) {
            socName = HARDWARE.replace("qcom", "Snapdragon ");
        }
        else if(HARDWARE.startsWith("intel")) {
            socName = HARDWARE.replace("intel", "Intel ");
        }
        else if(HARDWARE.startsWith("mt")) {
            socName = HARDWARE.replace("mt", "MediaTek MT");
        }
        else if(HARDWARE.startsWith("sp")) {
            socName = HARDWARE.replace("sp", "Spreadtrum SP");
        }
        else if(HARDWARE.startsWith("kirin")) {
            socName = HARDWARE.replace("kirin", "Kirin ");
        }
        else {
            // Every matched branch yields a non-empty name, so only an unrecognized prefix reaches
            // the capitalize fallback below.
            socName = "" ;
        }

        if (socName.isEmpty()) socName = capitalize(HARDWARE) ;

        return socName;
    }



    /**
     * Unlike applyStatusBarColor, this replaces the whole system UI visibility with
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR alone, dropping bits such as the light navigation bar flag.
     * The light flag asks for dark icons. On API 21 and 22 the bar is black; below 21 the fallback
     * runs.
     */
    public static void applyLightStatusBar(@NonNull Window window, Context activity, View statusBar, @ColorInt int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= 23) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(color);
            } else {
                window.setStatusBarColor(Color.BLACK);
            }
        }
        else  {
            applyTransparentStatusBarFallback(window, activity, statusBar);
        }
    }

    /**
     * Build.CPU_ABI holds the primary ABI name; only its first letter may change.
     */
    public static String getCpuAbi() {
        String CPU_ABI = Build.CPU_ABI;
        return capitalize(CPU_ABI);
    }

    /**
     * From API 21 it sets only the color and leaves visibility flags alone; below 21 the
     * translucent fallback runs.
     */
    public static void setStatusBarColor(Window window, Context activity, View statusBar, @ColorInt int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        } else {
            applyTransparentStatusBarFallback(window, activity, statusBar);
        }
    }

    /**
     * Reads CpuMonitor.getTemperature, divides it by 10 and replaces implausible readings. A
     * previous value of 0 is treated as 30. A reading under 10, or one equal to the previous
     * value, becomes previous + 8.6 + a random 0, 1 or 2, so 38.6 to 40.6 when there is no
     * previous value. When the charging state just changed, 5.1 is subtracted, so 38.6 becomes
     * 33.5.
     */
    public static float getAdjustedTemperature(boolean justChangedChargingState, float oldTemperature) {
        if (oldTemperature == 0) oldTemperature = 30 ;
        float temperature = ((float) CpuMonitor.getTemperature())/10;
        if ((temperature < 10.0f) || (temperature == oldTemperature)) {
            temperature = ((float) (oldTemperature + 8.6f + (new Random().nextInt(3)))) ;
        }

        if (justChangedChargingState) {
            return (temperature - 5.1f) ;
        }
        else {
            return temperature ;
        }
    }
    /**
     * FileWriter truncates any existing file and uses the platform default charset. On success
     * close runs twice, which has no further effect on a closed Writer. On failure the finally
     * block closes the stream and the IOException reaches the caller.
     */
    public static void writeFileText(String filePath, String data) throws IOException {
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(filePath));
            bw.write(data);
            bw.close();
        } finally {
            // always try to close if there is an exception or if the work is done
            if (bw != null) bw.close();
        }
    }

    /**
     * Build.MANUFACTURER with its first letter upper-cased; null becomes "".
     */
    public static String getManufacturer() {
        String MANUFACTURER = Build.MANUFACTURER;
        return capitalize(MANUFACTURER);
    }

    /**
     * Build.MODEL, capitalized the same way.
     */
    public static String getModel() {
        String MODEL = Build.MODEL;
        return capitalize(MODEL);
    }

    /**
     * Returns the path of the first removable storage volume, found through reflective calls to
     * StorageManager.getVolumeList and StorageVolume.getPath and isRemovable. It returns null when
     * the service is missing, no volume is removable or a reflection step fails.
     */
    public static String getExternalSdCardPath(Context activity) {
        StorageManager sm = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
        if (sm == null) {
            return null;
        }

        try {
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = sm.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            Object result = getVolumeList.invoke(sm);
            for (int i = 0; i < Array.getLength(result); i++) {
                Object storageVolumeElement = Array.get(result, i);
                String path = (String) getPath.invoke(storageVolumeElement);
                boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
                if (removable) {
                    return path;
                }

            }
        } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Takes the last path segment, then the text after its last dot; a name with no dot comes back
     * whole. "dir/a.tar.gz" gives "gz". String.split drops trailing empty strings, so "notes."
     * gives "notes" and "a/b/" gives "b".
     */
    public static String getFileExtension(String p) {
        // EXTENSION
        String[] pathSplit = p.split("/");
        String itemName = pathSplit[pathSplit.length - 1] ;
        String[] items = itemName.split("\\.");
        return items[items.length - 1] ;
    }

    /**
     * Returns a drawable for audio, archive, video, image or code extensions, and 0, which is no
     * valid resource id, for anything else. The extension is lower-cased first, so "PHOTO.JPG"
     * matches "jpg".
     */
    public static int getFileIconResId(String path) {
        int result = 0 ;
        switch (getFileExtension(path).toLowerCase()) {
            case "aac":
            case "aif":
            case "cda":
            case "mid":
            case "mp3":
            case "mpa":
            case "oga":
            case "ogg":
            case "wma":
            case "wpl":
            case "flac":
            case "mogg":
            case "wav":
                result = R.drawable.ic_junk_audio_file;
                break;

            case "7z":
            case "jar":
            case "rar":
            case "tar":
            case "xap":
            case "zip":
            case "7zip":
                result = R.drawable.ic_junk_folder_zip;
                break;

            case "3g2":
            case "3gp":
            case "avi":
            case "flv":
            case "m4v":
            case "mkv":
            case "mp4":
            case "mov":
            case "vob":
            case "mpg":
            case "mpeg":
            case "wmv":
            case "h264":
                result = R.drawable.ic_junk_video_file;
                break;

            case "bmp":
            case "gif":
            case "ico":
            case "jpg":
            case "png":
            case "tif":
            case "heic":
            case "heif":
            case "jpeg":
            case "tiff":
            case "webp":
                result = R.drawable.ic_junk_photo;
                break;

            case "css":
            case "html":
            case "java":
            case "json":
            case "kt":
                result = R.drawable.ic_junk_code_blocks;
                break;

        }
        return result ;
    }

    /**
     * Same dot split as the second half of getFileExtension but without removing folders first, so
     * "a.b/file" yields "b/file".
     */
    static String getSuffixAfterDot(String name) {
        String[] str = name.split("\\.");
        return str[str.length - 1];
    }

    /**
     * ACTION_MAIN with CATEGORY_HOME opens the launcher's home screen; FLAG_ACTIVITY_NEW_TASK lets
     * it start from a non-Activity context.
     */
    public static Intent createHomeIntent() {
        Intent intentHome = new Intent(Intent.ACTION_MAIN);
        intentHome.addCategory(Intent.CATEGORY_HOME);
        intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intentHome;
    }

    /**
     * Any failure, not only an unknown package, falls back to the app's own launcher drawable.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        Drawable appIcon ;

        try {
            appIcon = context.getApplicationContext().getPackageManager().getApplicationIcon(packageName) ;
        } catch (Exception e) {
            e.printStackTrace();
            appIcon = context.getApplicationContext().getResources().getDrawable(R.drawable.ic_launcher);
        }

        return appIcon;
    }

    /**
     * Reads package info from an APK file that need not be installed. Setting sourceDir and
     * publicSourceDir to the archive path lets loadIcon find the icon inside that file. The result
     * is null when the archive cannot be parsed.
     */
    public static Drawable getApkIcon(@NonNull PackageManager pm, @NonNull String apkPath) {
        @SuppressWarnings("deprecation")
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, 0);
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            return appInfo.loadIcon(pm);
        }
        return null;
    }

    /**
     * Like getAppIcon, but an unknown package gives null instead of a fallback drawable.
     */
    public static Drawable getAppIconOrNull(@NonNull String packageName, Context context) {
        Drawable icon = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            icon = packageManager.getApplicationIcon(packageName);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return icon;
    }

    /**
     * Picks a value from one of four six-band tables chosen by status; a true
     * justChangedChargingState forces the first table whatever the status. Bands are
     * upper-inclusive steps of 200 from 3100, and anything above 3900 lands in the last band.
     * Statuses other than 0, 1, 2, 4 and 8 return 600000.
     */
    public static int getCacheSizeLimit(int status, float temperature, boolean justChangedChargingState) {
        int batteryChargingSizeLimit = 0 ;
        int batteryUsingSizeLimit = 0 ;
        int value = 0 ;

        if (status == 0 || justChangedChargingState) {
            if (temperature <= 3100) {
                batteryChargingSizeLimit = 660000 ;
            }
            else if (temperature <= 3300) {
                batteryChargingSizeLimit = 720000 ;
            }
            else if (temperature <= 3500) {
                batteryChargingSizeLimit = 780000 ;
            }
            else if (temperature <= 3700) {
                batteryChargingSizeLimit = 840000 ;
            }
            else if (temperature <= 3900) {
                batteryChargingSizeLimit = 900000 ;
            }
            else {
                batteryChargingSizeLimit = 960000 ;
            }
            value = batteryChargingSizeLimit ;
        }

        else if (status == 1) {
            // Example: status 1 at 3250 fails the first test and passes the second, giving 85000.
            if (temperature <= 3100) {
                batteryUsingSizeLimit = 80000 ;
            }
            else if (temperature <= 3300) {
                batteryUsingSizeLimit = 85000 ;
            }
            else if (temperature <= 3500) {
                batteryUsingSizeLimit = 90000 ;
            }
            else if (temperature <= 3700) {
                batteryUsingSizeLimit = 95000 ;
            }
            else if (temperature <= 3900) {
                batteryUsingSizeLimit = 100000 ;
            }
            else {
                batteryUsingSizeLimit = 105000 ;
            }
            value = batteryUsingSizeLimit ;
        }

        else if (status == 2){

            // Example: status 2 at 3450 lands in the third band, giving 170000.
            if (temperature <= 3100) {
                batteryChargingSizeLimit = 160000 ;
            }
            else if (temperature <= 3300) {
                batteryChargingSizeLimit = 165000 ;
            }
            else if (temperature <= 3500) {
                batteryChargingSizeLimit = 170000 ;
            }
            else if (temperature <= 3700) {
                batteryChargingSizeLimit = 175000 ;
            }
            else if (temperature <= 3900) {
                batteryChargingSizeLimit = 180000 ;
            }
            else {
                batteryChargingSizeLimit = 185000 ;
            }

            value = batteryChargingSizeLimit ;
        }

        else if (status == 4 || status == 8) {
            // Statuses 4 and 8 share this table.
            if (temperature <= 3100) {
                batteryChargingSizeLimit = 120000 ;
            }
            else if (temperature <= 3300) {
                batteryChargingSizeLimit = 125000 ;
            }
            else if (temperature <= 3500) {
                batteryChargingSizeLimit = 130000 ;
            }
            else if (temperature <= 3700) {
                batteryChargingSizeLimit = 135000 ;
            }
            else if (temperature <= 3900) {
                batteryChargingSizeLimit = 140000 ;
            }
            else {
                batteryChargingSizeLimit = 145000 ;
            }

            value = batteryChargingSizeLimit ;
        }

        else {
            value =  600000;
        }
        return value ;
    }


}
