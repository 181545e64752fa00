/*
 * Fixes the direction of each comparator the app uses for files, installed apps, APK entries, junk
 * items and running apps by sorting two or three hand-made items. File orders are checked as the
 * joined names of the sorted list; the other orders are checked by which item comes first.
 */
package comparator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.comparator.SizeComparator;
import bralarix.cleanmaster.batterysaver.batterydoctor.utils.MemoryComparator;
import model.FileItem;
import model.JunkItem;
import o5.AppNameComparator;
import o5.AppSizeComparator;

public class SortOrderTest {

    private static FileItem file(String name, long size, long lastModified) {
        FileItem f = new FileItem();
        f.name = name;
        f.size = size;
        f.lastModified = lastModified;
        return f;
    }

    /**
     * Sorts a copy, so the fixed-size list from Arrays.asList keeps its order for the next
     * comparator.
     */
    private static String fileNames(List<FileItem> files, java.util.Comparator<FileItem> order) {
        List<FileItem> sorted = new ArrayList<>(files);
        sorted.sort(order);
        StringBuilder sb = new StringBuilder();
        for (FileItem f : sorted) sb.append(f.name);
        return sb.toString();
    }

    @Test
    public void fileManagerOrders() {
        // Sizes 30, 10, 20 and times 1, 3, 2 are set so size, time and name each give a different
        // order; for example, size ascending is C(10), a(20), b(30).
        List<FileItem> files = Arrays.asList(file("b", 30, 1), file("C", 10, 3), file("a", 20, 2));
        assertEquals("Cab", fileNames(files, new SizeAscComparator()));
        assertEquals("baC", fileNames(files, new SizeDescComparator()));
        // abC means names compare ignoring case; a plain String compare would give Cab, since C
        // sorts before a.
        assertEquals("abC", fileNames(files, new NameAscComparator()));
        assertEquals("Cba", fileNames(files, new NameDescComparator()));
        assertEquals("baC", fileNames(files, new TimeAscComparator()));
        assertEquals("Cab", fileNames(files, new TimeDescComparator()));
    }

    @Test
    public void appManagerOrdersBySizeOrName() {
        v5.AppInfo small = new v5.AppInfo();
        small.appName = "alpha";
        small.totalSize = 1;
        v5.AppInfo big = new v5.AppInfo();
        big.appName = "Zebra";
        big.totalSize = 9;
        List<v5.AppInfo> apps = new ArrayList<>(Arrays.asList(small, big));
        // Largest totalSize first: 9 ahead of 1.
        apps.sort(new AppSizeComparator());
        assertEquals(big, apps.get(0));
        // alpha comes before Zebra, which a case-sensitive compare would reverse.
        apps.sort(new AppNameComparator());
        assertEquals(small, apps.get(0));

        // Package, the one differing number and name ignoring case all rank bigApk above smallApk,
        // so these checks fix the direction, not which field is compared.
        appinfo.AppInfo smallApk = new appinfo.AppInfo(null, "p1", "alpha", "", "", 1, "");
        appinfo.AppInfo bigApk = new appinfo.AppInfo(null, "p2", "Zebra", "", "", 9, "");
        List<appinfo.AppInfo> apks = new ArrayList<>(Arrays.asList(smallApk, bigApk));
        apks.sort(new DescendingComparator());
        assertEquals(bigApk, apks.get(0));
        apks.sort(new AscendingComparator());
        assertEquals(smallApk, apks.get(0));
    }

    @Test
    public void junkAndRunningAppsLargestFirst() {
        JunkItem small = new JunkItem("small", new ArrayList<>(), 5, true);
        JunkItem big = new JunkItem("big", new ArrayList<>(), 50, true);
        List<JunkItem> junk = new ArrayList<>(Arrays.asList(small, big));
        // Largest first for junk (50 before 5) and, below, for memorySize (900 before 100).
        junk.sort(new SizeComparator());
        assertEquals(big, junk.get(0));

        bralarix.cleanmaster.batterysaver.batterydoctor.model.AppInfo light = new bralarix.cleanmaster.batterysaver.batterydoctor.model.AppInfo();
        light.memorySize = 100;
        bralarix.cleanmaster.batterysaver.batterydoctor.model.AppInfo heavy = new bralarix.cleanmaster.batterysaver.batterydoctor.model.AppInfo();
        heavy.memorySize = 900;
        List<bralarix.cleanmaster.batterysaver.batterydoctor.model.AppInfo> running = new ArrayList<>(Arrays.asList(light, heavy));
        running.sort(new MemoryComparator());
        assertEquals(heavy, running.get(0));
    }
}
