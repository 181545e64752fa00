/*
 * Exercises the two tabs of the app manager, installed apps and APK files found in storage, over
 * packages and archives registered with Robolectric's package manager. installApps installs
 * packages and gives every installed package a code size. openAppManager walks from home through
 * the optimizer to the manager. tab waits for a tab's list before rows are read through
 * FileManagerJobsTest.row. Rows include group headers, so user apps start at position 1, and the
 * APK tab puts a header before each of its two files.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import bralarix.cleanmaster.batterysaver.batterydoctor.ActivityBatteryDoctor;
import bralarix.cleanmaster.batterysaver.batterydoctor.ProgramRunner;
import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivityPowerOptimize;
import bralarix.cleanmaster.batterysaver.batterydoctor.appmanage.ActivityApplicationManager;

/**
 * The app manager, reached from the home screen's optimizer, over packages and APK files the test makes.
 */
@RunWith(RobolectricTestRunner.class)
public class AppManagerJobsTest {

    /**
     * Builds the PackageInfo used both for installs and for archive stubs; the label goes into
     * ApplicationInfo.name, and each package gets its own base.apk path.
     */
    static PackageInfo pkg(String name, String label, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.name = label;
        info.applicationInfo.sourceDir = "/data/app/" + name + "/base.apk";
        return info;
    }

    /** Installs the apps with the given sizes; every app gets storage stats on the primary volume. */
    static void installApps(Object... nameLabelSize) {
        // Arguments come in triples of package name, label and a Long size, and the step of 3
        // reads one triple per pass. A length that is not a multiple of three throws, and a size
        // given as an int fails the cast to Long.
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < nameLabelSize.length; i += 3) {
            shadowOf(app.getPackageManager()).installPackage(pkg((String) nameLabelSize[i], (String) nameLabelSize[i + 1], "1.0"));
        }
        List<Object> sizes = Arrays.asList(nameLabelSize);
        // Every installed package gets stats, including the ones the device already had. indexOf
        // finds the name and the size sits two slots later; for ("com.example.zeta", "Zeta",
        // 3000L) the name is at 0 and 3000 at 2. A package not in the list gets 0 code bytes.
        UUID volume = UUID.fromString(app.getSystemService(StorageManager.class).getStorageVolumes().get(0).getUuid());
        for (PackageInfo info : app.getPackageManager().getInstalledPackages(0)) {
            int at = sizes.indexOf(info.packageName);
            StorageStats stats = new StorageStats();
            stats.codeBytes = at < 0 ? 0 : (Long) sizes.get(at + 2);
            shadowOf(app.getSystemService(StorageStatsManager.class)).addStorageStats(volume, info.packageName, Process.myUserHandle(), stats);
        }
    }

    static ActivityApplicationManager openAppManager() {
        // Walks the path a user takes, so a change to the home or optimizer buttons affects every
        // test here.
        ActivityBatteryDoctor home = ProgramRunner.launch().get();
        home.findViewById(R.id.btn_home_optimize).performClick();
        ActivityPowerOptimize optimize = ProgramRunner.follow(home, ActivityPowerOptimize.class).get();
        optimize.findViewById(R.id.btn_app_manager).performClick();
        return ProgramRunner.follow(optimize, ActivityApplicationManager.class).get();
    }

    /** The list of a tab (0 apps, 1 APK files) once it has loaded. */
    static RecyclerView tab(ActivityApplicationManager manager, int index) throws Exception {
        // Fragments are taken by their order in the fragment manager, 0 for apps and 1 for APK
        // files; waitFor polls until the list turns visible, which marks the end of loading.
        Fragment fragment = manager.getSupportFragmentManager().getFragments().get(index);
        RecyclerView list = fragment.getView().findViewById(R.id.expandable_recycler_view);
        JunkCleanJobsTest.waitFor(() -> list.getVisibility() == View.VISIBLE);
        return list;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The names on the user-app rows (between the two group headers; system apps stay collapsed). */
    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Skips position 0 and the last position, the two group headers; system apps stay
        // collapsed under the last one, so every position in between is a user app.
        for (int i = 1; i < list.getAdapter().getItemCount() - 1; i++) {
            names.add(text(FileManagerJobsTest.row(list, i), R.id.tv_name));
        }
        return names;
    }

    @Test
    public void theAppListShowsTheInstalledAppsByNameAndBySize() throws Exception {
        JunkCleanJobsTest.prepareDevice();
        installApps("com.example.zeta", "Zeta", 3000L, "com.example.notes", "Notes", 2000L, "com.example.alpha", "alpha", 5000L);
        ActivityApplicationManager manager = openAppManager();
        RecyclerView list = tab(manager, 0);
        List<String> byName = names(list);
        // The device holds other packages too, so only the three made here are kept. The expected
        // "alpha", "Notes", "Zeta" shows that the name sort ignores case, because plain String
        // order would put "Notes" and "Zeta" before "alpha".
        byName.retainAll(Arrays.asList("Zeta", "Notes", "alpha"));
        assertEquals(Arrays.asList("alpha", "Notes", "Zeta"), byName);
        // Row 1 is alpha, whose 5000 code bytes show as "5 KB".
        assertEquals("5 KB", text(FileManagerJobsTest.row(list, 1), R.id.tv_size));

        // Its detail panel shares the installed APK through the FileProvider.
        FileManagerJobsTest.freshFileProviderRoots();
        FileManagerJobsTest.row(list, 1).findViewById(R.id.layout_item).performClick();
        ShadowLooper.idleMainLooper(); // the interstitial tried first answers "no ad"
        manager.findViewById(R.id.tv_share).performClick();
        // The share goes through a chooser whose EXTRA_INTENT holds the send intent. Its stream
        // URI must use the app's FileProvider authority, which is why the provider's root cache
        // was cleared before.
        Intent chooser = shadowOf(manager).getNextStartedActivity();
        Uri apk = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("bralarix.cleanmaster.batterysaver.batterydoctor.provider", apk.getAuthority());

        // Sorting by size puts the largest first: alpha 5000, Zeta 3000, Notes 2000, and the
        // device's other apps with 0 bytes come after them.
        manager.findViewById(R.id.btn_sort).performClick();
        assertEquals(Arrays.asList("alpha", "Zeta", "Notes"), names(list).subList(0, 3));
    }

    @Test
    public void uninstallAsksTheSystemForEachSelectedAppInTurn() throws Exception {
        JunkCleanJobsTest.prepareDevice();
        installApps("com.example.alpha", "alpha", 5000L, "com.example.beta", "beta", 100L);
        ActivityApplicationManager manager = openAppManager();
        RecyclerView list = tab(manager, 0);
        List<String> names = names(list);
        // A position is the name's index plus one for the header. beta is checked before alpha,
        // yet alpha is asked for first, so requests follow list order and not tap order.
        FileManagerJobsTest.row(list, 1 + names.indexOf("beta")).findViewById(R.id.layout_check).performClick();
        FileManagerJobsTest.row(list, 1 + names.indexOf("alpha")).findViewById(R.id.layout_check).performClick();
        int rows = list.getAdapter().getItemCount();
        manager.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.btn_uninstall).performClick();

        ShadowActivity.IntentForResult first = shadowOf(manager).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DELETE, first.intent.getAction());
        assertEquals("package:com.example.alpha", first.intent.getDataString());
        // The system removed the first app: its row goes and the second app is asked for.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.example.alpha");
        shadowOf(manager).receiveResult(first.intent, Activity.RESULT_OK, null);
        assertEquals(rows - 1, list.getAdapter().getItemCount());
        Intent second = shadowOf(manager).getNextStartedActivityForResult().intent;
        assertEquals("package:com.example.beta", second.getDataString());
    }

    /** Opens the APK tab over two archives: one whose version is installed, one not installed. */
    static RecyclerView apkTab(File[] files) throws Exception {
        // The array is filled for the caller so a test can later delete or check the archives.
        // zeta.apk matches the installed Zeta at 1.0, while notes.apk sits in a subfolder, so the
        // scan must look below Download.
        JunkCleanJobsTest.prepareDevice();
        installApps("com.example.zeta", "Zeta", 3000L);
        files[0] = JunkCleanJobsTest.file("Download/zeta.apk", 300);
        files[1] = JunkCleanJobsTest.file("Download/sub/notes.apk", 200);
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.setPackageArchiveInfo(files[0].getAbsolutePath(), pkg("com.example.zeta", "Zeta", "1.0"));
        pm.setPackageArchiveInfo(files[1].getAbsolutePath(), pkg("com.example.notes", "Notes", "2.1"));
        return tab(openAppManager(), 1);
    }

    @Test
    public void theApkTabListsTheFilesWithTheirVersion() throws Exception {
        RecyclerView list = apkTab(new File[2]);
        // Two headers and two files make four items, with the installed archive at 1 and the other
        // at 3.
        assertEquals(4, list.getAdapter().getItemCount());
        View installed = FileManagerJobsTest.row(list, 1);
        assertEquals("Zeta", text(installed, R.id.tv_name));
        assertEquals("Version 1.0", text(installed, R.id.tv_version));
        View other = FileManagerJobsTest.row(list, 3);
        assertEquals("Notes", text(other, R.id.tv_name));
        assertEquals("Version 2.1", text(other, R.id.tv_version));

        other.findViewById(R.id.layout_item).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("2.1", ((TextView) detail.findViewById(R.id.tv_version_name)).getText().toString());
        assertEquals("com.example.notes", ((TextView) detail.findViewById(R.id.tv_package_name)).getText().toString());
        // An archive whose package is not installed offers "Install"; the installed one shows
        // "Replace" further down.
        assertEquals("Install", ((TextView) detail.findViewById(R.id.tv_install)).getText().toString());
    }

    @Test
    public void installSendsAContentUriAndShareSendsTheAppLink() throws Exception {
        // Cleared before the screen opens, so that the provider reads the roots of this test's
        // external storage.
        FileManagerJobsTest.freshFileProviderRoots();
        RecyclerView list = apkTab(new File[2]);
        Activity manager = (Activity) list.getContext();
        FileManagerJobsTest.row(list, 3).findViewById(R.id.layout_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_install).performClick();
        Intent install = shadowOf(manager).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content", install.getData().getScheme());
        assertEquals("bralarix.cleanmaster.batterysaver.batterydoctor.provider", install.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI with the APK MIME type and a read grant, so the
        // receiving app may open the file.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        FileManagerJobsTest.row(list, 3).findViewById(R.id.layout_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(manager).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share sends text ending in the package name rather than the file itself.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("com.example.notes"));
    }

    @Test
    public void deleteRemovesTheFileAndItsRowButAFailedDeleteKeepsTheRow() throws Exception {
        File[] files = new File[2];
        RecyclerView list = apkTab(files);
        FileManagerJobsTest.row(list, 3).findViewById(R.id.layout_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_clean).performClick();
        // Deleting notes.apk removes both the file and its row, which leaves three items.
        assertFalse(files[1].exists());
        assertEquals(3, list.getAdapter().getItemCount());

        // The installed one is already gone from storage: the delete fails and the row stays.
        assertTrue(files[0].delete());
        FileManagerJobsTest.row(list, 1).findViewById(R.id.layout_item).performClick();
        assertEquals("Replace", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_install)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_clean).performClick();
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
