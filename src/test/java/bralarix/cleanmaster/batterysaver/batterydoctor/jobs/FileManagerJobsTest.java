package bralarix.cleanmaster.batterysaver.batterydoctor.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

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

    static ActivityFileManage openFileManager() {
        ActivityBatteryDoctor home = ProgramRunner.launch().get();
        ((LinearLayout) home.findViewById(R.id.drawer_items)).getChildAt(2).performClick();
        ActivityDeviceInformation info = ProgramRunner.follow(home, ActivityDeviceInformation.class).get();
        info.findViewById(R.id.btn_clean).performClick();
        // The interstitial is tried first; its "no ad" answer opens the file manager.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return ProgramRunner.follow(info, ActivityFileManage.class).get();
    }

    @Test
    public void theScanSortsThePreparedFilesIntoTheirCategories() throws Exception {
        JunkCleanJobsTest.prepareDevice();
        File photo = JunkCleanJobsTest.file("DCIM/a.jpg", 100);
        File clip = JunkCleanJobsTest.file("Movies/b.mp4", 200);
        File song = JunkCleanJobsTest.file("Music/c.mp3", 300);
        File doc = JunkCleanJobsTest.file("Documents/d.pdf", 400);
        ActivityFileManage manager = openFileManager();
        JunkCleanJobsTest.waitFor(() -> manager.imageFiles != null);
        manager.findViewById(R.id.card_image_files).performClick();
        RecyclerView list = manager.findViewById(R.id.recycler_view_big_files_clean);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(photo.getAbsolutePath(), manager.imageFiles.get(0).path);
        assertEquals(clip.getAbsolutePath(), manager.videoFiles.get(0).path);
        assertEquals(song.getAbsolutePath(), manager.audioFiles.get(0).path);
        assertEquals(doc.getAbsolutePath(), manager.documentFiles.get(0).path);
    }
}
