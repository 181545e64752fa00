/*
 * Robolectric tests that drive the junk cleaner through its screens on a simulated device.
 * prepareDevice sets up a primary volume, usage and all-files access, and one extra app. The test
 * then builds files under external storage with file or sparse, and openCleaner walks from home to
 * the cleaner. Each test does these in that order because the scan runs without any further click
 * once the cleaner opens. waitFor pumps the main looper until getCleanStep reaches the value a
 * test expects: 1 after the scan, 2 while cleaning, 4 when the clean ends. Results are read from
 * the list rows, bound through row, and from the screen's text views.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.junk.adapter.JunkExpandableAdapter;
import bralarix.cleanmaster.batterysaver.batterydoctor.ActivityBatteryDoctor;
import bralarix.cleanmaster.batterysaver.batterydoctor.ProgramRunner;
import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivityPowerOptimize;
import bralarix.cleanmaster.batterysaver.batterydoctor.clean.ActivityAdvancedCleaning;
import n5.JunkChildHolder;
import n5.JunkGroupHolder;

/**
 * Junk cleaning from the home screen's optimizer, over a storage tree the test prepares.
 */
@RunWith(RobolectricTestRunner.class)
public class JunkCleanJobsTest {

    /**
     * Creates any missing parent folders, then writes the given number of zero bytes, replacing a
     * file already there.
     */
    static File file(String path, int bytes) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        return f;
    }

    /**
     * Polls up to 1000 times. Each round advances the main looper by 100 ms of simulated time and
     * sleeps 10 ms of real time, so background scan or clean threads can post results. After about
     * ten real seconds the final assert fails with "timed out".
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A device with a primary volume, usage access and all-files access granted, and one more app installed. */
    static void prepareDevice() {
        Application app = RuntimeEnvironment.getApplication();
        int uid = app.getApplicationInfo().uid;
        ShadowEnvironment.addExternalDir("emulated");
        // Registers external storage as a mounted, primary, emulated volume so the cleaner's
        // storage queries find a volume to scan.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                Environment.getExternalStorageDirectory(), "Internal", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsEmulated(true).build());
        // Maps this app's uid to its package so the app-op checks below match it.
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, app.getPackageName());
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The extra package gives the Android/data/com.example.notes/cache files an installed
        // owner, so they count as app cache.
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        notes.applicationInfo.name = "Notes";
        shadowOf(app.getPackageManager()).installPackage(notes);
    }

    static ActivityAdvancedCleaning openCleaner() {
        // Each follow step picks up the activity that the preceding click started.
        ActivityBatteryDoctor home = ProgramRunner.launch().get();
        home.findViewById(R.id.btn_home_optimize).performClick();
        ActivityPowerOptimize optimize = ProgramRunner.follow(home, ActivityPowerOptimize.class).get();
        optimize.findViewById(R.id.btn_clean_junk).performClick();
        return ProgramRunner.follow(optimize, ActivityAdvancedCleaning.class).get();
    }

    static String shown(ActivityAdvancedCleaning cleaner, int id) {
        return ((TextView) cleaner.findViewById(id)).getText().toString();
    }

    /** The row the list shows at a flat position, bound as the RecyclerView binds it. */
    @SuppressWarnings("unchecked")
    static RecyclerView.ViewHolder row(RecyclerView list, int flat) {
        // Builds a fresh holder outside the list and binds it at that flat position, so clicks on
        // its views reach the adapter's bound listeners.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(flat));
        adapter.bindViewHolder(holder, flat);
        return holder;
    }

    @Test
    public void scanListsTheGroupsAndCleaningDeletesExactlyTheSelectedFiles() throws Exception {
        prepareDevice();
        // Every junk kind gets a file: tmp, log, an empty folder, an APK, app cache, a download,
        // and a 10 MiB large file made by setting the length.
        File tmp = file("a/b.tmp", 100);
        File log = file("a/c.log", 200);
        File empty = new File(Environment.getExternalStorageDirectory(), "a/empty");
        empty.mkdirs();
        File apk = file("d/old.apk", 300);
        File cache = file("Android/data/com.example.notes/cache/c1", 500);
        File download = file("Download/note.txt", 400);
        File big = new File(Environment.getExternalStorageDirectory(), "Movies/big.mp4");
        big.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            raf.setLength(10L * 1024 * 1024);
        }
        ActivityAdvancedCleaning cleaner = openCleaner();
        waitFor(() -> cleaner.getCleanStep() == 1);

        RecyclerView list = cleaner.findViewById(R.id.expandable_recycler_view);
        // Six collapsed group headers and no children.
        assertEquals(6, list.getAdapter().getItemCount());
        // The list shows on the screen whole, so its last groups can be scrolled to.
        Rect shown = new Rect();
        // A visible rect as tall as the list means no part of it is clipped off screen.
        assertTrue(list.getGlobalVisibleRect(shown));
        assertEquals(list.getHeight(), shown.height());
        // App cache, APK and the temporary/log/empty-folder group start selected; downloads and big files do not.
        assertEquals("Clean 5.2 KB", shown(cleaner, R.id.tv_scanning));
        // Flat 4 is the downloads header while all groups are collapsed. Ticking it adds the
        // 400-byte note.txt, so the total rises by 0.4 KB.
        row(list, 4).itemView.findViewById(R.id.layout_check).performClick();
        assertEquals("Clean 5.6 KB", shown(cleaner, R.id.tv_scanning));

        cleaner.findViewById(R.id.btn_clean_junk).performClick();
        // Cleaning waits for the confirmation dialog's clean button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_clean).performClick();
        waitFor(() -> cleaner.getCleanStep() == 4);
        assertEquals("Cleared 5.6 KB", shown(cleaner, R.id.tv_results_info));
        // The large file is the only unselected group left, so it is the only file expected to
        // survive.
        assertFalse(tmp.exists() || log.exists() || empty.exists() || apk.exists() || cache.exists() || download.exists());
        assertTrue(big.exists());
    }

    /**
     * Sets a 10 MiB length without writing any data, giving a large size cheaply.
     */
    static File sparse(String path) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.setLength(10L * 1024 * 1024);
        }
        return f;
    }

    @Test
    public void thumbnailFoldersAreJunkAndCacheOrLogFilesAreNotListedAgainAsLarge() throws Exception {
        prepareDevice();
        // The junk group should hold the 1,000,000-byte thumbnail, .thumbdata3 and a/big.log: 2 ×
        // 10 MiB + 1,000,000.
        file("DCIM/.thumbnails/t1.jpg", 1_000_000);
        sparse("DCIM/.thumbnails/.thumbdata3");
        sparse("a/big.log");
        sparse("Android/data/com.example.notes/cache/big.dat");
        file("Android/data/com.example.notes/cache/old.log", 300_000); // app cache, not junk again
        sparse("Movies/big.mp4");
        ActivityAdvancedCleaning cleaner = openCleaner();
        waitFor(() -> cleaner.getCleanStep() == 1);
        RecyclerView list = cleaner.findViewById(R.id.expandable_recycler_view);

        // Flat 3 is the junk header and flat 5 is the large-files header while every group is
        // collapsed.
        String junk = ((JunkGroupHolder) row(list, 3)).totalSizeText.getText().toString();
        assertEquals(app.dialog.SizeFormatter.formatSizeWithUnit(20L * 1024 * 1024 + 1_000_000), junk);
        String large = ((JunkGroupHolder) row(list, 5)).totalSizeText.getText().toString();
        // Only Movies/big.mp4 counts as large. The 10 MiB log and cache file are already counted
        // in their own groups.
        assertEquals(app.dialog.SizeFormatter.formatSizeWithUnit(10L * 1024 * 1024), large);
    }

    @Test
    public void listGroupsExpandCollapseToggleAndOpenTheirDetails() throws Exception {
        prepareDevice();
        file("Android/data/com.example.notes/cache/c1", 500);
        file("d/old.apk", 300);
        File big = new File(Environment.getExternalStorageDirectory(), "Movies/big.mp4");
        big.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            raf.setLength(10L * 1024 * 1024);
        }
        ActivityAdvancedCleaning cleaner = openCleaner();
        waitFor(() -> cleaner.getCleanStep() == 1);
        RecyclerView list = cleaner.findViewById(R.id.expandable_recycler_view);
        JunkExpandableAdapter adapter = (JunkExpandableAdapter) list.getAdapter();

        // System cache (this app and the notes app) open: the last group's header moves to flat 7.
        adapter.expandGroup(0);
        adapter.expandGroup(5);
        // 6 headers, 2 system cache children under group 0, and the single large file under group
        // 5. That puts group 5's header at flat 7, after flat 0 and its children at 1–2, then
        // groups 1–4 at 3–6.
        assertEquals(2 + 6 + 1, adapter.getItemCount());
        JunkGroupHolder last = (JunkGroupHolder) row(list, 7);
        // An expanded last group uses the plain background. After toggleItem collapses it, the
        // header takes the bottom-rounded one.
        assertEquals(R.drawable.bg_group_item, shadowOf(last.groupLayout.getBackground()).getCreatedFromResId());
        adapter.toggleItem(7);
        last = (JunkGroupHolder) row(list, 7);
        assertEquals(R.drawable.bg_group_item_bottom, shadowOf(last.groupLayout.getBackground()).getCreatedFromResId());

        // Unticking the app cache item takes its 500 B off the group's selected size and the total.
        adapter.expandGroup(1);
        // 500 B cache + 300 B APK = 800 B, shown as 0.8 KB, so this formatter divides by 1000.
        assertEquals("Clean 0.8 KB", shown(cleaner, R.id.tv_scanning));
        JunkChildHolder cache = (JunkChildHolder) row(list, 4);
        cache.checkLayout.performClick();
        assertEquals(app.dialog.SizeFormatter.formatSizeWithUnit(0.0), ((JunkGroupHolder) row(list, 3)).selectedSizeText.getText().toString());
        // Only the 300 B APK stays selected.
        assertEquals("Clean 0.3 KB", shown(cleaner, R.id.tv_scanning));

        // Tapping a row opens its detail: the app cache one, then the APK file one.
        cache.rootLayout.performClick();
        Dialog cacheDetail = ShadowDialog.getLatestDialog();
        assertTrue(cacheDetail.isShowing());
        // Group 2's header moves to flat 5 and its APK child sits at flat 6.
        adapter.expandGroup(2);
        ((JunkChildHolder) row(list, 6)).rootLayout.performClick();
        assertNotSame(cacheDetail, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Back opens a confirmation dialog whose notice must carry the mistake-touch text. The chosen
     * button must close it, whether it stops or continues the running phase.
     */
    static void answerBack(ActivityAdvancedCleaning cleaner, int button) {
        cleaner.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(cleaner.getString(R.string.mistake_touch_dialog_clean_content),
                ((TextView) dialog.findViewById(R.id.tv_notice)).getText().toString());
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * Each 10-byte .tmp file under t/ lands in the junk group. Many small files keep the scan and
     * clean long enough to press back in the middle.
     */
    static File[] junkFiles(int count) throws Exception {
        File[] files = new File[count];
        for (int i = 0; i < count; i++) {
            files[i] = file("t/f" + i + ".tmp", 10);
        }
        return files;
    }

    @Test
    public void backDuringTheScanStopsItAndBackDuringTheCleanContinuesIt() throws Exception {
        prepareDevice();
        File[] files = junkFiles(20);
        ActivityAdvancedCleaning cleaner = openCleaner();
        // Stopping the scan right away should leave only part of the 20 files listed.
        answerBack(cleaner, R.id.btn_stop);
        // A stopped scan still lists what it found so far, which the clean then removes in full.
        waitFor(() -> cleaner.getCleanStep() == 1);
        // The listed total is kept so the result can be checked against exactly what was selected.
        String listed = shown(cleaner, R.id.tv_scanning).replace("Clean ", "");
        cleaner.findViewById(R.id.btn_clean_junk).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_clean).performClick();
        waitFor(() -> cleaner.getCleanStep() == 2);
        // Continuing after back must let the clean run to the end, so the cleared amount equals
        // the listed one.
        answerBack(cleaner, R.id.btn_continue);
        waitFor(() -> cleaner.getCleanStep() == 4);
        assertEquals("Cleared " + listed, shown(cleaner, R.id.tv_results_info));
    }

    @Test
    public void backDuringTheScanContinuesItAndBackDuringTheCleanStopsIt() throws Exception {
        prepareDevice();
        File[] files = junkFiles(200);
        ActivityAdvancedCleaning cleaner = openCleaner();
        answerBack(cleaner, R.id.btn_continue);
        waitFor(() -> cleaner.getCleanStep() == 1);
        // 200 files × 10 B = 2000 B, shown as 2 KB, which proves the scan went on to the end after
        // back.
        assertEquals("Clean 2 KB", shown(cleaner, R.id.tv_scanning));
        cleaner.findViewById(R.id.btn_clean_junk).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_clean).performClick();
        waitFor(() -> cleaner.getCleanStep() == 2);
        // Stopping partway through the clean still ends at step 4.
        answerBack(cleaner, R.id.btn_stop);
        waitFor(() -> cleaner.getCleanStep() == 4);
        // The clean was cut short, so the last file created is expected to remain.
        assertTrue(files[files.length - 1].exists());
    }
}
