/*
 * Exercises the file manager: the storage scan that sorts files into image, video, audio, document
 * and big-file lists; sorting, selecting and cleaning in a category; and the detail dialog of a
 * file. Files are made under the test's external storage before the screen opens. openCategory
 * waits for the scan and taps a card, and row lays the list out so that clicks reach bound
 * holders. The AppUtils extension checks are tested directly at the end.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.dialog.AppConstants;
import app.dialog.AppUtils;
import bralarix.cleanmaster.batterysaver.batterydoctor.ActivityBatteryDoctor;
import bralarix.cleanmaster.batterysaver.batterydoctor.ProgramRunner;
import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivityDeviceInformation;
import bralarix.cleanmaster.batterysaver.batterydoctor.filemanage.ActivityFileManage;

/**
 * The file manager, reached from the drawer's device-info screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FileManagerJobsTest {

    /**
     * Drawer child 2 opens the device information screen, whose clean button leads to the file
     * manager.
     */
    static ActivityFileManage openFileManager() {
        ActivityBatteryDoctor home = ProgramRunner.launch().get();
        ((LinearLayout) home.findViewById(R.id.drawer_items)).getChildAt(2).performClick();
        ActivityDeviceInformation info = ProgramRunner.follow(home, ActivityDeviceInformation.class).get();
        info.findViewById(R.id.btn_clean).performClick();
        // The interstitial is tried first; its "no ad" answer opens the file manager.
        ShadowLooper.idleMainLooper();
        return ProgramRunner.follow(info, ActivityFileManage.class).get();
    }

    /** Opens the file manager once its scan is done and taps a category card. */
    static ActivityFileManage openCategory(int card) throws Exception {
        ActivityFileManage manager = openFileManager();
        // A non-null imageFiles is taken as the sign that the scan has finished; waitFor polls it
        // from the test.
        JunkCleanJobsTest.waitFor(() -> manager.imageFiles != null);
        manager.findViewById(card).performClick();
        return manager;
    }

    static RecyclerView list(ActivityFileManage manager) {
        return manager.findViewById(R.id.recycler_view_big_files_clean);
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The row the list lays out at a position (clicks need a holder that knows its position). */
    static android.view.View row(RecyclerView list, int position) {
        // Measuring and laying out at a fixed 1080 by 4000 pixels makes the RecyclerView create
        // and bind holders. findViewHolderForAdapterPosition returns null for a position outside
        // that area, so a longer list fails here with a NullPointerException.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static List<String> names(ActivityFileManage manager) {
        RecyclerView list = list(manager);
        List<String> names = new ArrayList<>();
        // Each position lays the list out again, so the names follow the adapter's current order
        // after a sort.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /**
     * FileProvider keeps its roots in a static cache for the whole JVM, while every test gets a new
     * external storage directory: the cache is emptied so that the roots are read again.
     */
    static void freshFileProviderRoots() throws Exception {
        // The private field is read by name through reflection, so a FileProvider with a different
        // field name makes getDeclaredField throw; get(null) works because the field is static.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    static File sized(String path, long bytes) throws Exception {
        File f = new File(android.os.Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        // setLength gives the file its size without writing the bytes, which keeps 10,000,000-byte
        // files cheap to make.
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.setLength(bytes);
        }
        return f;
    }

    @Test
    public void theScanSortsThePreparedFilesIntoTheirCategories() throws Exception {
        JunkCleanJobsTest.prepareDevice();
        File photo = JunkCleanJobsTest.file("DCIM/a.jpg", 100);
        File clip = JunkCleanJobsTest.file("Movies/b.mp4", 200);
        File song = JunkCleanJobsTest.file("Music/c.mp3", 300);
        File doc = JunkCleanJobsTest.file("Documents/d.pdf", 400);
        ActivityFileManage manager = openCategory(R.id.card_image_files);
        assertEquals(1, list(manager).getAdapter().getItemCount());
        // The single photo is the only row of the image card; the other three lists are checked on
        // the activity's fields.
        assertEquals(photo.getAbsolutePath(), manager.imageFiles.get(0).path);
        assertEquals(clip.getAbsolutePath(), manager.videoFiles.get(0).path);
        assertEquals(song.getAbsolutePath(), manager.audioFiles.get(0).path);
        assertEquals(doc.getAbsolutePath(), manager.documentFiles.get(0).path);
    }

    @Test
    public void theBigFilesCategoryListsArchivesApksAndLargeFiles() throws Exception {
        JunkCleanJobsTest.prepareDevice();
        JunkCleanJobsTest.file("Download/backup.zip", 100);
        JunkCleanJobsTest.file("Download/game.apk", 200);
        // Archives and APKs are listed at any size, and other files once large: disk.img at
        // 10,000,000 bytes is listed, small.img at 300 is not. long.mp4 is just as large but stays
        // out, so media files are not counted as big files.
        sized("Download/disk.img", 10_000_000L);
        JunkCleanJobsTest.file("Download/small.img", 300);
        sized("Movies/long.mp4", 10_000_000L);
        ActivityFileManage manager = openCategory(R.id.card_big_files);
        assertEquals(Arrays.asList("backup.zip", "game.apk", "disk.img"), names(manager));
        assertEquals("3", text(manager, R.id.tv_item_count));
        assertEquals(manager.getString(R.string.type_big_files), text(manager, R.id.title_name_clean));
    }

    @Test
    public void sortingByNameSizeAndDateFlipsOnASecondTap() throws Exception {
        JunkCleanJobsTest.prepareDevice();
        JunkCleanJobsTest.file("Documents/b.txt", 300).setLastModified(1_000_000_000_000L);
        JunkCleanJobsTest.file("Documents/a.pdf", 100).setLastModified(1_300_000_000_000L);
        JunkCleanJobsTest.file("Documents/c.doc", 200).setLastModified(1_200_000_000_000L);
        ActivityFileManage manager = openCategory(R.id.card_documents_files);
        // The times are 1.0, 1.3 and 1.2 × 10^12 ms, and the default order is newest first. A name
        // sort starts ascending, a size sort starts smallest first (100, 200, 300) and a time sort
        // starts oldest first. Each reverses on a second tap.
        assertEquals(Arrays.asList("a.pdf", "c.doc", "b.txt"), names(manager));
        manager.findViewById(R.id.btn_sort_by_alpha).performClick();
        assertEquals(Arrays.asList("a.pdf", "b.txt", "c.doc"), names(manager));
        manager.findViewById(R.id.btn_sort_by_alpha).performClick();
        assertEquals(Arrays.asList("c.doc", "b.txt", "a.pdf"), names(manager));
        manager.findViewById(R.id.btn_sort_by_size).performClick();
        assertEquals(Arrays.asList("a.pdf", "c.doc", "b.txt"), names(manager));
        manager.findViewById(R.id.btn_sort_by_size).performClick();
        assertEquals(Arrays.asList("b.txt", "c.doc", "a.pdf"), names(manager));
        manager.findViewById(R.id.btn_sort_by_time).performClick();
        assertEquals(Arrays.asList("b.txt", "c.doc", "a.pdf"), names(manager));
        manager.findViewById(R.id.btn_sort_by_time).performClick();
        assertEquals(Arrays.asList("a.pdf", "c.doc", "b.txt"), names(manager));
    }

    @Test
    public void theSelectedFilesAreCountedAndCleaningDeletesThem() throws Exception {
        JunkCleanJobsTest.prepareDevice();
        File small = JunkCleanJobsTest.file("Music/a.mp3", 100);
        File mid = JunkCleanJobsTest.file("Music/b.wav", 200);
        File big = JunkCleanJobsTest.file("Music/c.ogg", 400);
        ActivityFileManage manager = openCategory(R.id.card_audio_files);
        // 100 + 200 + 400 = 700 bytes show as "0.7 KB".
        assertEquals("0.7 KB", text(manager, R.id.tv_audio_size));
        RecyclerView list = list(manager);
        // Rows 0 and 2 are a.mp3 and c.ogg: 100 + 400 = 500 bytes, "Clean 0.5 KB". Unchecking row
        // 2 leaves 100 bytes, and then it is checked again.
        row(list, 0).findViewById(R.id.layout_check).performClick();
        row(list, 2).findViewById(R.id.layout_check).performClick();
        assertEquals("2", text(manager, R.id.tv_item_count));
        assertEquals("Clean 0.5 KB", text(manager, R.id.tv_clean));
        row(list, 2).findViewById(R.id.layout_check).performClick();
        assertEquals("Clean 0.1 KB", text(manager, R.id.tv_clean));
        row(list, 2).findViewById(R.id.layout_check).performClick();

        manager.findViewById(R.id.btn_clean).performClick();
        // The button in the confirmation dialog performs the delete; the screen's own button only
        // asks.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_clean).performClick();
        assertFalse(small.exists() || big.exists());
        assertTrue(mid.exists());
        assertEquals(1, manager.audioFiles.size());
        // Three seconds of looper time let the delayed steps update the totals; the remaining
        // b.wav has 200 bytes, "0.2 KB".
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("0.2 KB", text(manager, R.id.tv_audio_size));
        assertEquals("Cleared 0.5 KB", text(manager, R.id.tv_clean_junk_done_info));
        // The done animation ends and hands on to the congratulations.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(android.view.View.GONE, manager.findViewById(R.id.animation_clean_junk_done).getVisibility());
        assertEquals(android.view.View.VISIBLE, manager.findViewById(R.id.view_anim_congratulations).getVisibility());
    }

    @Test
    public void aFileOpensItsDetailAndPlaySendsAContentUriWithTheReadGrant() throws Exception {
        JunkCleanJobsTest.prepareDevice();
        freshFileProviderRoots();
        File clip = JunkCleanJobsTest.file("Movies/trip.mp4", 2500);
        ActivityFileManage manager = openCategory(R.id.card_media_files);
        row(list(manager), 0).performClick();
        android.app.Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("trip.mp4", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        // 2500 bytes show as "2.5 KB", and a video's action button reads "Play".
        assertEquals("2.5 KB", ((TextView) detail.findViewById(R.id.tv_size_value)).getText().toString());
        assertEquals(clip.getAbsolutePath(), ((TextView) detail.findViewById(R.id.tv_path_values)).getText().toString());
        assertEquals(manager.getString(R.string.play), ((TextView) detail.findViewById(R.id.tv_view)).getText().toString());

        detail.findViewById(R.id.btn_view).performClick();
        // Playing hands the viewer a content URI from the app's FileProvider, with the video MIME
        // type and a read grant.
        Intent play = shadowOf(manager).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("content", play.getData().getScheme());
        assertEquals("bralarix.cleanmaster.batterysaver.batterydoctor.provider", play.getData().getAuthority());
        assertEquals("video/mp4", play.getType());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void fileTypesFollowTheExtensionLists() {
        // Extensions match regardless of case (".WAV"), a dot in a folder name does not change the
        // result, and an unknown extension gives icon 0.
        assertEquals(R.drawable.ic_junk_audio_file, AppUtils.getFileIconResId("/m/a.WAV"));
        assertEquals(R.drawable.ic_junk_photo, AppUtils.getFileIconResId("/p/a.gif"));
        assertEquals(R.drawable.ic_junk_video_file, AppUtils.getFileIconResId("/v/a.mpg"));
        assertEquals(R.drawable.ic_junk_video_file, AppUtils.getFileIconResId("/v/a.mpeg"));
        assertEquals(R.drawable.ic_junk_folder_zip, AppUtils.getFileIconResId("/d.x/a.zip"));
        assertEquals(0, AppUtils.getFileIconResId("/d/a.xyz"));
        // Every listed image extension must also pass in upper case; the last check proves that
        // mp4, mp3 and jpg each fall into a single kind.
        for (String ext : AppConstants.imageExtensions) assertTrue(ext, AppUtils.isImageFile("a" + ext.toUpperCase()));
        for (String ext : AppConstants.videoExtensions) assertTrue(ext, AppUtils.isVideoFile("a" + ext));
        for (String ext : AppConstants.audioExtensions) assertTrue(ext, AppUtils.isAudioFile("a" + ext));
        assertFalse(AppUtils.isImageFile("a.mp4") || AppUtils.isVideoFile("a.mp3") || AppUtils.isAudioFile("a.jpg"));
    }
}
