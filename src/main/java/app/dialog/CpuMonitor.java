package app.dialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/**
 * Reads CPU state from /proc and /sys: usage from /proc/stat deltas, per-core frequencies (kHz) from
 * /sys/devices/system/cpu, core architecture from each core's uevent and the CPU temperature from
 * the thermal zones. A file that cannot be read gives "" or 0.
 */
public class CpuMonitor {
    private static final String CPU_DIR = "/sys/devices/system/cpu/";
    private static final String THERMAL_DIR = "/sys/class/thermal/";
    /**
     * Starts empty, so the first getCpuUsage call has no baseline and returns -1.
     */
    private static String lastUsageSample = "";

    /**
     * The trimmed text of the file, or "" when it cannot be read.
     */
    public static String readFile(String path) {
        try {
            // trim drops the newline that /proc and /sys files end with.
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The number at the start of the file, or 0 when it cannot be read.
     */
    public static int readIntFromFile(String path) {
        try {
            // Only the first whitespace-separated token counts; e.g. "1804800\n" gives 1804800. An
            // empty or non-numeric file gives 0.
            return Integer.parseInt(readFile(path).split("\\s+")[0]);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The aggregate "cpu" line of /proc/stat, or "" when it cannot be read.
     */
    public static String readCurrentSample() {
        String stat = readFile("/proc/stat");
        int end = stat.indexOf('\n');
        // The aggregate "cpu" line is the first line of /proc/stat.
        return end < 0 ? stat : stat.substring(0, end);
    }

    /**
     * Busy percentage between two /proc/stat cpu lines: 100 × (Δtotal − Δidle) / Δtotal, where
     * idle includes iowait. Negative when either sample is missing or nothing elapsed.
     */
    public static float getSampleDelta(String last, String current) {
        long[] a = parseSample(last);
        long[] b = parseSample(current);
        if (a == null || b == null) return -1f;
        // Example: totals 1000 → 1200 and idle 800 → 850 give 100 × (200 − 50) / 200 = 75.
        long total = b[0] - a[0];
        long idle = b[1] - a[1];
        if (total <= 0) return -1f;
        return 100f * (total - idle) / total;
    }

    // {total, idle + iowait} of a "cpu user nice system idle iowait ..." line, or null.
    private static long[] parseSample(String sample) {
        if (sample == null) return null;
        String[] parts = sample.trim().split("\\s+");
        // At least user, nice, system and idle are needed. Per-core "cpuN" lines parse as well.
        if (parts.length < 5 || !parts[0].startsWith("cpu")) return null;
        try {
            long total = 0;
            // The total sums every column after the name, iowait included.
            for (int i = 1; i < parts.length; i++) total += Long.parseLong(parts[i]);
            // Column 4 is idle and column 5 iowait; without iowait only idle counts.
            long idle = Long.parseLong(parts[4]) + (parts.length > 5 ? Long.parseLong(parts[5]) : 0);
            return new long[]{total, idle};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Usage since the previous call; negative on the first call or when /proc/stat is unreadable.
     */
    public static synchronized float getCpuUsage() {
        String current = readCurrentSample();
        float usage = getSampleDelta(lastUsageSample, current);
        // Stored even when unreadable (""), so the next call also returns -1.
        lastUsageSample = current;
        return usage;
    }

    /**
     * Stand-in usage when /proc/stat gives none: the mean of each core's current clock as a
     * percentage of its maximum.
     */
    public static float getDefaultSample() {
        int cores = getCoreCount();
        int sum = 0;
        for (int i = 0; i < cores; i++) {
            sum += getFrequencyPercent(readIntFromFile(CPU_DIR + "cpu" + i + "/cpufreq/scaling_cur_freq"),
                    readIntFromFile(CPU_DIR + "cpu" + i + "/cpufreq/cpuinfo_max_freq"));
        }
        // Example: two cores at 50% and 100% give 75. A core whose files can't be read adds 0 but
        // still counts as a core.
        return cores == 0 ? 0f : (float) sum / cores;
    }

    public static int getFrequencyPercent(int current, int max) {
        // Example: 1200000 of 2400000 kHz gives 50. Truncates, and an unknown maximum gives 0.
        return max <= 0 ? 0 : current * 100 / max;
    }

    /**
     * A frequency in kHz, as cpufreq reports it, shown in MHz.
     */
    public static String formatFrequency(int kHz) {
        // Integer division truncates; e.g. 1804800 kHz shows as "1804 MHz".
        return String.format(Locale.getDefault(), "%d MHz", kHz / 1000);
    }

    /**
     * Cores listed as cpuN under /sys/devices/system/cpu, or the JVM's count when none are.
     */
    public static int getCoreCount() {
        String[] names = new File(CPU_DIR).list();
        int count = 0;
        if (names != null) {
            for (String name : names) {
                // The pattern skips the other entries in this directory, such as cpufreq and
                // cpuidle.
                if (name.matches("cpu\\d+")) count++;
            }
        }
        return count > 0 ? count : Runtime.getRuntime().availableProcessors();
    }

    /**
     * Lowest minimum to highest maximum clock over all cores, e.g. "300 MHz - 2400 MHz".
     */
    public static String getClockRange() {
        int min = 0, max = 0;
        for (int i = 0; i < getCoreCount(); i++) {
            int coreMin = readIntFromFile(CPU_DIR + "cpu" + i + "/cpufreq/cpuinfo_min_freq");
            int coreMax = readIntFromFile(CPU_DIR + "cpu" + i + "/cpufreq/cpuinfo_max_freq");
            // Cores without a readable minimum are skipped. If none can be read, the result is "0
            // MHz - 0 MHz".
            if (coreMin > 0 && (min == 0 || coreMin < min)) min = coreMin;
            if (coreMax > max) max = coreMax;
        }
        return formatFrequency(min) + " - " + formatFrequency(max);
    }

    /**
     * The processor line of /proc/cpuinfo ("Processor" or "model name"), or "N/A".
     */
    public static String getCpuInfo() {
        for (String line : readFile("/proc/cpuinfo").split("\n")) {
            String[] kv = line.split(":", 2);
            String key = kv[0].trim();
            // Values made only of digits are skipped, since a "processor" line can hold a core
            // index rather than a name.
            if (kv.length == 2 && (key.equalsIgnoreCase("Processor") || key.equalsIgnoreCase("model name"))
                    && !kv[1].trim().isEmpty() && !kv[1].trim().matches("\\d+")) {
                return kv[1].trim();
            }
        }
        return "N/A";
    }

    /**
     * The core type named by OF_COMPATIBLE_0 in a core's uevent file, e.g. "arm,cortex-a53" gives
     * "Cortex-A53"; "" when the file has none.
     */
    public static String readCoreArchitecture(String ueventPath) {
        for (String line : readFile(ueventPath).split("\n")) {
            if (line.startsWith("OF_COMPATIBLE_0=")) {
                StringBuilder core = new StringBuilder(line.substring(line.indexOf(',') + 1));
                for (int i = 0; i < core.length(); i++) {
                    // Upper-cases the first letter and each letter after a hyphen: "cortex-a53"
                    // becomes "Cortex-A53".
                    if (i == 0 || core.charAt(i - 1) == '-') core.setCharAt(i, Character.toUpperCase(core.charAt(i)));
                }
                return core.toString();
            }
        }
        return "";
    }

    /**
     * CPU temperature in tenths of a degree Celsius from the first thermal zone whose type names
     * the CPU (else zone 0); zones report millidegrees. 0 when none can be read.
     */
    public static int getTemperature() {
        String[] zones = new File(THERMAL_DIR).list();
        String zone = "thermal_zone0";
        if (zones != null) {
            for (String name : zones) {
                // Locale.ROOT keeps the lower-casing independent of the user's language. File.list
                // has no fixed order, so with several CPU zones any one of them may be chosen.
                if (name.startsWith("thermal_zone") && readFile(THERMAL_DIR + name + "/type").toLowerCase(Locale.ROOT).contains("cpu")) {
                    zone = name;
                    break;
                }
            }
        }
        // Example: 45300 millidegrees / 100 = 453, i.e. 45.3 °C.
        return readIntFromFile(THERMAL_DIR + zone + "/temp") / 100;
    }
}
