/*
 * Scans shared storage for five file groups (images, videos, audio, documents, and large or
 * archive files) and gathers two app-size totals. It shows live progress on the file-manage screen
 * and hands every list and total to a ResultListener once all seven jobs are done. startScan
 * resets the done flags and starts five inner AsyncTasks plus SystemAppSizeTask and
 * UserAppSizeTask on the shared thread pool. Each file task walks two storage roots recursively in
 * the background, adding to its own outer list and byte counter. Each finished job sets its flag
 * and calls animateResults, which swaps rings for icons and calls the listener when all seven
 * flags are true.
 */
package filescan;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import usage.SystemAppSizeTask;
import usage.UserAppSizeTask;

import app.dialog.AppConstants;
import app.dialog.AppUtils;
import app.dialog.SizeFormatter;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.filemanage.ActivityFileManage;
import bralarix.cleanmaster.batterysaver.batterydoctor.view.CircularLoadingView;

import comparator.SizeAscComparator;

import model.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Quét bộ nhớ theo từng nhóm file (ảnh, media, âm thanh, tài liệu, file lớn) và dung lượng ứng dụng,
 * cập nhật tiến trình lên UI rồi trả kết quả qua ResultListener khi tất cả đã xong.
 */

public class StorageScanner {

    // region 1. Fields & Constants

    // Reference tới Activity chủ (hiển thị UI)
    private final AppCompatActivity activity;
    // PackageManager dùng chung để lấy icon APK
    private final PackageManager packageManager;
    // Listener nhận kết quả khi quét xong
    private ResultListener resultListener;
    //Scan progress UI update
    private long lastUiUpdateTime = 0;

    // AsyncTask quét từng category + 2 task dung lượng ứng dụng
    private AsyncTask imageTask, mediaTask, audioTask, documentTask, bigFileTask;
    /**
     * Reports its total through onAppDataSize, which stores it as dataSize. The reference is kept
     * so cancelScan can call requestCancel on it.
     */
    private SystemAppSizeTask appDataTask;
    /**
     * Reports its total through onAppCacheSize, which stores it as cacheSize. The app row adds
     * this to dataSize.
     */
    private UserAppSizeTask appCacheTask;

    // Cờ hủy scan
    private boolean cancelled = false;
    // Cờ done từng category
    private boolean imageDone = false, mediaDone = false, audioDone = false;
    /**
     * Each flag is cleared in startScan and set by the matching task's onPostExecute or size
     * callback. animateResults calls the listener only when all seven are true.
     */
    private boolean documentDone = false, bigFileDone = false, cacheDone = false, dataDone = false;
    // Size tích lũy từng category (bytes)
    private long imageSize = 0, mediaSize = 0, audioSize = 0;
    /**
     * Totals are summed from File.length() during each walk. The UI refresh reads them while the
     * walk is still adding, and the final callback reports them.
     */
    private long documentSize = 0, bigFileSize = 0, cacheSize = 0, dataSize = 0;
    // Danh sách FileItem từng category
    private ArrayList<FileItem> imageFiles, mediaFiles, audioFiles, documentFiles, bigFiles;

    // ── View refs màn FileManage (row 1–6) ──────────────────────────
    private CircularLoadingView imageProgress, mediaProgress, audioProgress;
    /**
     * One ring, one clean icon and one size label per row, all looked up in bindViews. The sixth
     * row is app management and waits for both app-size tasks.
     */
    private CircularLoadingView documentProgress, bigFileProgress, appManageProgress;
    private ImageView imageCleanIcon, mediaCleanIcon, audioCleanIcon;
    /**
     * Icons start INVISIBLE and are revealed by animateResults after the matching ring zooms out.
     */
    private ImageView documentCleanIcon, bigFileCleanIcon, appManageCleanIcon;
    private TextView imageSizeText, mediaSizeText, audioSizeText;
    /**
     * Labels are refreshed during the scan under a 30 ms throttle and set to the exact total in
     * each onPostExecute.
     */
    private TextView documentSizeText, bigFileSizeText, appManageSizeText;

    // endregion

    // region 4. Category scan pipeline

    // Scan data SD tìm file âm thanh
    private void scanAudio(String folderPath) {
        // Depth-first walk. A null path returns at once. A folder whose listFiles gives null
        // (missing, unreadable, or not a directory) ends this branch, so an absent secondary root
        // is simply skipped.
        if (folderPath == null) {
            return;
        }
        File folder = new File(folderPath);
        if (folder.listFiles() == null) {
            return;
        }
        // listFiles is read a second time. This second array is the one iterated, and it is
        // checked for null again.
        File[] items = folder.listFiles();
        if (items == null) {
            return;
        }
        for (File item : items) {
            // Checked before every entry at every depth, so cancelScan stops the walk at the next
            // entry rather than after the whole folder.
            if (cancelled) {
                return;
            }
            if (item == null) {
                continue;
            }
            // Only visible directories recurse. A hidden directory falls through to the name test
            // like a file would.
            if (item.isDirectory() && !item.isHidden()) {
                scanAudio(item.toString());
            } else if (AppUtils.isAudioFile(item.getName())) {
                FileItem f = new FileItem();
                f.path = item.getAbsolutePath();
                f.size = item.length();
                f.name = item.getName();
                f.lastModified = item.lastModified();
                // One MediaStore query per matched audio file, run on this background thread. The
                // result may be null.
                f.albumArtUri = findAlbumArt(f.path);
                audioFiles.add(f);
                // The cast relies on audioTask being the AudioScanTask started in startScan. Each
                // match asks that task to publish progress, and its onProgressUpdate throttles the
                // label refresh.
                audioSize += item.length();
                ((AudioScanTask) audioTask).notifyProgress();
            }
        }
    }

    // Scan data SD tìm file tài liệu
    private void scanDocuments(String folderPath) {
        // Same walk as scanAudio, but it matches names AppUtils.isDocumentFile accepts and does no
        // MediaStore lookup.
        if (folderPath == null) {
            return;
        }
        File folder = new File(folderPath);
        if (folder.listFiles() == null) {
            return;
        }
        File[] items = folder.listFiles();
        if (items == null) {
            return;
        }
        for (File item : items) {
            if (cancelled) {
                return;
            }
            if (item == null) {
                continue;
            }
            if (item.isDirectory() && !item.isHidden()) {
                scanDocuments(item.toString());
            } else if (AppUtils.isDocumentFile(item.getName())) {
                FileItem f = new FileItem();
                f.path = item.getAbsolutePath();
                f.size = item.length();
                f.name = item.getName();
                f.lastModified = item.lastModified();
                documentFiles.add(f);
                // Adds to the document total and notifies DocumentScanTask, which may or may not
                // refresh the label depending on the shared 30 ms throttle.
                documentSize += item.length();
                ((DocumentScanTask) documentTask).notifyProgress();
            }
        }
    }

    // Scan SD tìm file ảnh
    private void scanImages(String folderPath) {
        // Same walk as scanAudio, but it matches names AppUtils.isImageFile accepts. Results feed
        // both the image row and the thumbnail row loaded in ImageScanTask.onPostExecute.
        if (folderPath == null) {
            return;
        }
        File folder = new File(folderPath);
        if (folder.listFiles() == null) {
            return;
        }
        File[] images = folder.listFiles();
        if (images == null) {
            return;
        }
        for (File item : images) {
            if (cancelled) {
                return;
            }
            if (item == null) {
                continue;
            }
            if (item.isDirectory() && !item.isHidden()) {
                scanImages(item.toString());
            } else if (AppUtils.isImageFile(item.getName())) {
                FileItem f = new FileItem();
                f.path = item.getAbsolutePath();
                f.size = item.length();
                f.name = item.getName();
                f.lastModified = item.lastModified();
                imageFiles.add(f);
                // Adds to the image total before notifying, so a refresh triggered by this match
                // already includes this file.
                imageSize += item.length();
                ((ImageScanTask) imageTask).notifyProgress();
            }
        }
    }

    // Scan data SD tìm file media
    private void scanMedia(String folderPath) {
        // Same walk as scanAudio, but it matches only names AppUtils.isVideoFile accepts, so this
        // row covers video files.
        if (folderPath == null) {
            return;
        }
        File folder = new File(folderPath);
        if (folder.listFiles() == null) {
            return;
        }
        File[] items = folder.listFiles();
        if (items == null) {
            return;
        }
        for (File item : items) {
            if (cancelled) {
                return;
            }
            if (item == null) {
                continue;
            }
            if (item.isDirectory() && !item.isHidden()) {
                scanMedia(item.toString());
            } else if (AppUtils.isVideoFile(item.getName())) {
                FileItem f = new FileItem();
                f.path = item.getAbsolutePath();
                f.size = item.length();
                f.name = item.getName();
                f.lastModified = item.lastModified();
                mediaFiles.add(f);
                // Adds to the video total and notifies MediaScanTask for a throttled label
                // refresh.
                mediaSize += item.length();
                ((MediaScanTask) mediaTask).notifyProgress();
            }
        }
    }

    // Scan file lớn (>10MB) hoặc có extension nhận dạng
    private void scanBigFiles(String folderPath) {
        // Same walk as scanAudio with a two-way test. Either AppUtils.isNotSystemOrMediaFile
        // accepts the name and the file is at least 10,000,000 bytes, or the name ends with an
        // archive extension whatever its size.
        if (folderPath == null) {
            return;
        }
        File folder = new File(folderPath);
        if (folder.listFiles() == null) {
            return;
        }
        File[] items = folder.listFiles();
        if (items == null) {
            return;
        }
        for (File item : items) {
            if (cancelled) {
                return;
            }
            if (item == null) {
                continue;
            }
            if (item.isDirectory() && !item.isHidden()) {
                scanBigFiles(item.toString());
            } else if ((AppUtils.isNotSystemOrMediaFile(item.getName()) && item.length() >= 10_000_000L)
                    || hasExtensionIn(item.getName())) {
                FileItem f = new FileItem();
                f.path = item.getAbsolutePath();
                f.size = item.length();
                f.name = item.getName();
                f.lastModified = item.lastModified();
                // The suffix test runs on the lowercased absolute path, so names like Game.APK or
                // x.XAPK also get an icon from the shared PackageManager. Other matches keep a
                // null icon.
                if (item.getAbsolutePath().toLowerCase().endsWith(".apk")
                        || item.getAbsolutePath().toLowerCase().endsWith(".xapk")
                        || item.getAbsolutePath().toLowerCase().endsWith(".apks")) {
                    f.icon = AppUtils.getApkIcon(packageManager, f.path);
                }
                bigFiles.add(f);
                // Adds to the large-file total and notifies BigFileScanTask for a throttled label
                // refresh.
                bigFileSize += item.length();
                ((BigFileScanTask) bigFileTask).notifyProgress();
            }
        }
    }

    // Lấy album art URI cho file audio qua ContentResolver
    private Uri findAlbumArt(String filePath) {
        // Finds the audio row whose DATA column equals this exact path and builds an album-art
        // content URI from its ALBUM_ID. It returns null when there is no cursor, no row, or no
        // ALBUM_ID column.
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.ALBUM_ID
        };
        // The path is bound as a selection argument rather than joined into the SQL text, so
        // quotes in file names do not break the query.
        String selection = MediaStore.Audio.Media.DATA + "=? ";
        String[] selectionArgs = {filePath};
        Cursor cursor = activity.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        Uri out = null;
        if (cursor != null) {
            // Only the first matching row is read. Further rows for the same path are ignored.
            if (cursor.moveToFirst()) {
                int albumIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                if (albumIdIndex >= 0) {
                    long albumId = cursor.getLong(albumIdIndex);
                    Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
                    // The album id becomes the last path segment of the album-art base URI. For
                    // example, album id 42 gives that base followed by /42.
                    out = ContentUris.withAppendedId(albumArtUri, albumId);
                }
            }
            // Closed whenever the query returned a cursor, whether or not a row or column was
            // found.
            cursor.close();
        }
        return out;
    }

    // Check file có extension archive không
    private boolean hasExtensionIn(String fileName) {
        // Lowercases the name and compares suffixes, so only lowercase entries in
        // archiveExtensions can ever match. An empty extension list returns false for every name.
        for (String ext : AppConstants.archiveExtensions) {
            if (fileName.toLowerCase().endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records the system-app total and refreshes the combined app label. Until the cache total
     * arrives the sum uses the current cacheSize: data 300 MB with cache 0 shows 300 MB.
     */
    private void onAppDataSize(long sizeBytes) {
        dataDone = true;
        dataSize = sizeBytes;
        appManageSizeText.setText(SizeFormatter.formatSizeWithUnit(cacheSize + dataSize));
        // Both flags are required because the app row's ring stands for both totals. Whichever of
        // the two callbacks arrives second triggers animateResults.
        if (cacheDone && dataDone) {
            animateResults();
        }
    }

    /**
     * Mirror of onAppDataSize for the user-app total: it stores cacheSize, refreshes the same
     * combined label and waits for dataDone.
     */
    private void onAppCacheSize(long sizeBytes) {
        cacheDone = true;
        cacheSize = sizeBytes;
        appManageSizeText.setText(SizeFormatter.formatSizeWithUnit(cacheSize + dataSize));
        if (cacheDone && dataDone) {
            animateResults();
        }
    }

    /**
     * Sorts in place in ascending size order. A list that cancelScan has already set to null is
     * skipped instead of throwing.
     */
    private void sortBySize(ArrayList<FileItem> list) {
        if (list == null) {
            return;
        }
        Collections.sort(list, new SizeAscComparator());
    }

    /**
     * Called after each category finishes. For every row whose flag is set and whose ring is still
     * visible, it zooms the ring out and, when that ends, zooms the clean icon in. The visibility
     * check makes repeated calls skip rows that are already handled.
     */
    private void animateResults() {
        //region animate
        if (imageDone && imageProgress.getVisibility() == View.VISIBLE) {
            Animation hide = AnimationUtils.loadAnimation(activity, R.anim.animation_zoom_out_fast);
            hide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The icon becomes visible only after the ring's zoom-out has finished, so the
                    // two never show together.
                    Animation show = AnimationUtils.loadAnimation(activity, R.anim.animation_zoom_in_fast);
                    imageCleanIcon.setVisibility(View.VISIBLE);
                    imageCleanIcon.startAnimation(show);
                }
            });
            // The ring is set INVISIBLE before its animation starts, so the next animateResults
            // call sees it as handled. The zoom-out still plays because the view is animating.
            imageProgress.setVisibility(View.INVISIBLE);
            imageProgress.startAnimation(hide);
        }

        // Same ring-to-icon swap for the video row.
        if (mediaDone && mediaProgress.getVisibility() == View.VISIBLE) {
            Animation hide = AnimationUtils.loadAnimation(activity, R.anim.animation_zoom_out_fast);
            hide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Animation show = AnimationUtils.loadAnimation(activity, R.anim.animation_zoom_in_fast);
                    mediaCleanIcon.setVisibility(View.VISIBLE);
                    mediaCleanIcon.startAnimation(show);
                }
            });
            mediaProgress.setVisibility(View.INVISIBLE);
            mediaProgress.startAnimation(hide);
        }

        // Same swap for the audio row.
        if (audioDone && audioProgress.getVisibility() == View.VISIBLE) {
            Animation hide = AnimationUtils.loadAnimation(activity, R.anim.animation_zoom_out_fast);
            hide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Animation show = AnimationUtils.loadAnimation(activity, R.anim.animation_zoom_in_fast);
                    audioCleanIcon.setVisibility(View.VISIBLE);
                    audioCleanIcon.startAnimation(show);
                }
            });
            audioProgress.setVisibility(View.INVISIBLE);
            audioProgress.startAnimation(hide);
        }

        // Same swap for the document row.
        if (documentDone && documentProgress.getVisibility() == View.VISIBLE) {
            Animation hide = AnimationUtils.loadAnimation(activity, R.anim.animation_zoom_out_fast);
            hide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Animation show = AnimationUtils.loadAnimation(activity, R.anim.animation_zoom_in_fast);
                    documentCleanIcon.setVisibility(View.VISIBLE);
                    documentCleanIcon.startAnimation(show);
                }
            });
            documentProgress.setVisibility(View.INVISIBLE);
            documentProgress.startAnimation(hide);
        }

        // Same swap for the large-file row.
        if (bigFileDone && bigFileProgress.getVisibility() == View.VISIBLE) {
            Animation hide = AnimationUtils.loadAnimation(activity, R.anim.animation_zoom_out_fast);
            hide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Animation show = AnimationUtils.loadAnimation(activity, R.anim.animation_zoom_in_fast);
                    bigFileCleanIcon.setVisibility(View.VISIBLE);
                    bigFileCleanIcon.startAnimation(show);
                }
            });
            bigFileProgress.setVisibility(View.INVISIBLE);
            bigFileProgress.startAnimation(hide);
        }

        // The app row animates only once both app-size totals have arrived.
        if (cacheDone && dataDone && appManageProgress.getVisibility() == View.VISIBLE) {
            Animation hide = AnimationUtils.loadAnimation(activity, R.anim.animation_zoom_out_fast);
            hide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Animation show = AnimationUtils.loadAnimation(activity, R.anim.animation_zoom_in_fast);
                    appManageCleanIcon.setVisibility(View.VISIBLE);
                    appManageCleanIcon.startAnimation(show);
                }
            });
            appManageProgress.setVisibility(View.INVISIBLE);
            appManageProgress.startAnimation(hide);
        }
        //endregion
        imageSizeText.requestLayout();
        // requestLayout re-measures each label after its text was set during the scan.
        mediaSizeText.requestLayout();
        audioSizeText.requestLayout();
        documentSizeText.requestLayout();
        bigFileSizeText.requestLayout();
        appManageSizeText.requestLayout();
        // The non-short-circuit & gives the same result as && here. This is true only on the call
        // made by whichever of the seven jobs completes last, since every caller sets its own flag
        // first.
        if (imageDone & mediaDone & audioDone & documentDone & bigFileDone & cacheDone & dataDone) {
            // The lists are passed by reference. They are the same objects cancelScan later
            // clears. resultListener must be set by this point, as it is called without a null
            // check. The app total is cache plus data.
            resultListener.onResultsReady(
                imageFiles, imageSize,
                mediaFiles, mediaSize,
                audioFiles, audioSize,
                documentFiles, documentSize,
                bigFiles, bigFileSize,
                cacheSize + dataSize);
        }
    }

    // endregion

    // region 2. Lifecycle

    public StorageScanner(AppCompatActivity activity) {
        // activity must already show the file-manage layout, since bindViews looks up all six rows
        // right away and calls methods on each view.
        this.activity = activity;
        this.packageManager = activity.getPackageManager();
        // The lists are created here rather than in startScan, so they exist before any task can
        // add to them.
        imageFiles = new ArrayList<>();
        mediaFiles = new ArrayList<>();
        audioFiles = new ArrayList<>();
        documentFiles = new ArrayList<>();
        bigFiles = new ArrayList<>();
        bindViews();
    }

    // Hủy toàn bộ scan — dọn tasks + list
    public void cancelScan() {
        // The flag is set first so that walks in progress stop at their next entry and
        // onProgressUpdate ignores late updates before the tasks are cancelled and their
        // references dropped.
        try {
            cancelled = true;
            // cancel(true) interrupts the worker thread. AsyncTask then skips onPostExecute, so
            // the done flags stay false and the listener does not fire.
            if (imageTask != null) imageTask.cancel(true);
            imageTask = null;
            if (mediaTask != null) mediaTask.cancel(true);
            mediaTask = null;
            if (audioTask != null) audioTask.cancel(true);
            audioTask = null;
            if (documentTask != null) documentTask.cancel(true);
            documentTask = null;
            if (bigFileTask != null) bigFileTask.cancel(true);
            bigFileTask = null;
            // The app-size tasks are stopped through their own requestCancel rather than
            // AsyncTask.cancel.
            if (appDataTask != null) appDataTask.requestCancel();
            appDataTask = null;
            if (appCacheTask != null) appCacheTask.requestCancel();
            appCacheTask = null;

            // Each list is emptied before it is dropped. A caller still holding a list from
            // onResultsReady sees it become empty.
            if (imageFiles != null) imageFiles.clear();
            imageFiles = null;
            if (mediaFiles != null) mediaFiles.clear();
            mediaFiles = null;
            if (audioFiles != null) audioFiles.clear();
            audioFiles = null;
            if (documentFiles != null) documentFiles.clear();
            documentFiles = null;
            if (bigFiles != null) bigFiles.clear();
            bigFiles = null;
        } catch (Exception e) {
            // Any exception during teardown is printed and swallowed, so remaining steps after the
            // failing one are skipped.
            e.printStackTrace();
        }
    }

    // endregion

    // region 3. Scan orchestration + UI

    //Gán view refs từ activity.findViewById

    public void bindViews() {
        //region bindview


        imageProgress = activity.findViewById(R.id.progress_image_files);
        // Each row starts with a visible ring, a hidden icon and a zero size. animateResults
        // relies on this starting state when it checks ring visibility.
        imageProgress.setVisibility(View.VISIBLE);
        imageCleanIcon = activity.findViewById(R.id.icon_clean_image);
        imageCleanIcon.setVisibility(View.INVISIBLE);
        imageSizeText = activity.findViewById(R.id.tv_image_size);
        imageSizeText.setText(SizeFormatter.formatSizeWithUnit(0.0));
        mediaProgress = activity.findViewById(R.id.progress_media_files);
        mediaProgress.setVisibility(View.VISIBLE);
        mediaCleanIcon = activity.findViewById(R.id.icon_clean_media);
        mediaCleanIcon.setVisibility(View.INVISIBLE);
        mediaSizeText = activity.findViewById(R.id.tv_media_files_size);
        mediaSizeText.setText(SizeFormatter.formatSizeWithUnit(0.0));
        audioProgress = activity.findViewById(R.id.progress_audio_files);
        audioProgress.setVisibility(View.VISIBLE);
        audioCleanIcon = activity.findViewById(R.id.icon_clean_audio_media);
        audioCleanIcon.setVisibility(View.INVISIBLE);
        audioSizeText = activity.findViewById(R.id.tv_audio_size);
        audioSizeText.setText(SizeFormatter.formatSizeWithUnit(0.0));
        documentProgress = activity.findViewById(R.id.progress_documents_files);
        documentProgress.setVisibility(View.VISIBLE);
        documentCleanIcon = activity.findViewById(R.id.icon_clean_documents_file);
        documentCleanIcon.setVisibility(View.INVISIBLE);
        documentSizeText = activity.findViewById(R.id.tv_documents_size);
        documentSizeText.setText(SizeFormatter.formatSizeWithUnit(0.0));
        bigFileProgress = activity.findViewById(R.id.progress_big_files);
        bigFileProgress.setVisibility(View.VISIBLE);
        bigFileCleanIcon = activity.findViewById(R.id.icon_clean_big_file);
        bigFileCleanIcon.setVisibility(View.INVISIBLE);
        bigFileSizeText = activity.findViewById(R.id.tv_big_file_size);
        bigFileSizeText.setText(SizeFormatter.formatSizeWithUnit(0.0));
        // The sixth row, app management, is filled by the two app-size callbacks rather than by a
        // file walk.
        appManageProgress = activity.findViewById(R.id.progress_app_manage);
        appManageProgress.setVisibility(View.VISIBLE);
        appManageCleanIcon = activity.findViewById(R.id.icon_clean_app_manage);
        appManageCleanIcon.setVisibility(View.INVISIBLE);
        appManageSizeText = activity.findViewById(R.id.tv_app_manage_size);
        appManageSizeText.setText(SizeFormatter.formatSizeWithUnit(0.0));
        //endregion
    }

    //Khởi tạo + execute 7 task song song
    public void startScan() {
        try {
            // All seven flags are cleared so that animateResults waits for every job of this run.
            imageDone = false;
            mediaDone = false;
            audioDone = false;
            documentDone = false;
            bigFileDone = false;
            cacheDone = false;
            dataDone = false;

            (imageTask = new ImageScanTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            (mediaTask = new MediaScanTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            (audioTask = new AudioScanTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            (documentTask = new DocumentScanTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            (bigFileTask = new BigFileScanTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

            // Like the five file tasks above, these run on THREAD_POOL_EXECUTOR, so all seven jobs
            // run in parallel instead of queuing on AsyncTask's serial default executor.
            appDataTask = new SystemAppSizeTask();
            // The lambda routes the total to onAppDataSize.
            appDataTask.setCallback(aLong -> onAppDataSize(aLong));
            // The activity is passed as the task's parameter.
            appDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);

            appCacheTask = new UserAppSizeTask();
            // The lambda routes the total to onAppCacheSize.
            appCacheTask.setCallback(aLong -> onAppCacheSize(aLong));
            appCacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
        } catch (Exception exc) {
            // An exception stops the remaining launches. Tasks already started keep running, but
            // the flags of unlaunched jobs stay false, so the listener never fires for this run.
            exc.printStackTrace();
        }
    }

    // endregion

    // region 5. Result callback

    //interface callback nhận kết quả quét

    public interface ResultListener {
        /**
         * Receives each category list, sorted ascending by size, with its byte total. It also
         * receives the app-management total as cache plus data.
         */
        void onResultsReady(
            ArrayList<FileItem> image, long imageSize,
            ArrayList<FileItem> media, long mediaSize,
            ArrayList<FileItem> audio, long audioSize,
            ArrayList<FileItem> document, long documentSize,
            ArrayList<FileItem> bigFile, long bigFileSize,
            long manageApp
        );
    }

    /**
     * Must be called before the last job finishes, because animateResults calls the listener
     * without checking for null.
     */
    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    // endregion

    // region inner class

    @SuppressLint("StaticFieldLeak")
    public class ImageScanTask extends AsyncTask<Void, String, HashMap<String, HashMap<String, ArrayList<String>>>> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Walks the secondary root and then primary external storage. The trailing publishProgress
         * asks for one more refresh, and the 500 ms sleep delays onPostExecute by that much. The
         * method returns null on every path, and the result is unused.
         */
        @Override
        protected HashMap<String, HashMap<String, ArrayList<String>>> doInBackground(Void... voids) {
            // Cleared again on the worker thread. startScan has already cleared it before launch.
            imageDone = false;
            try {
                scanImages(AppConstants.secondaryStoragePath);
                scanImages(Environment.getExternalStorageDirectory().toString());
                publishProgress("");
                SystemClock.sleep(500);
            } catch (Exception e) {
                // An exception ends this walk early, but onPostExecute still runs, so the row is
                // reported done with whatever was found.
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Lets the outer scan methods reach the protected publishProgress. It is called from the
         * worker thread once per matching file.
         */
        void notifyProgress() {
            publishProgress("");
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Updates that arrive after cancelScan are dropped.
            if (cancelled) return;
            // lastUiUpdateTime is an outer field shared by all five tasks, so the 30 ms throttle
            // spans every category. If the video row refreshed 10 ms ago, this image update is
            // skipped.
            if (System.currentTimeMillis() - lastUiUpdateTime > 30) {
                lastUiUpdateTime = System.currentTimeMillis();
                // onProgressUpdate already runs on the main thread, so runOnUiThread runs the
                // refresh at once.
                activity.runOnUiThread(this::refreshSizeText);
            }
        }

        private void refreshSizeText() {
            imageSizeText.setText(SizeFormatter.formatSizeWithUnit(imageSize));
        }

        @Override
        protected void onPostExecute(HashMap<String, HashMap<String, ArrayList<String>>> result) {
            // Runs on the main thread. The list is sorted before the flag is set, so the thumbnail
            // row and the listener both see it in ascending size order.
            super.onPostExecute(result);
            sortBySize(imageFiles);
            // The activity must be an ActivityFileManage for the thumbnail row to load. The cast
            // throws for any other activity.
            imageDone = true;
            ((ActivityFileManage) activity).loadThumbnailRow(imageFiles);
            // Writes the exact final total, since the throttled refreshes may have skipped the
            // last change.
            imageSizeText.setText(SizeFormatter.formatSizeWithUnit(imageSize));
            animateResults();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class MediaScanTask extends AsyncTask<Void, String, HashMap<String, HashMap<String, ArrayList<String>>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Same sequence as ImageScanTask, walking with scanMedia over the same two roots.
         */
        @Override
        protected HashMap<String, HashMap<String, ArrayList<String>>> doInBackground(Void... voids) {
            mediaDone = false;
            try {
                scanMedia(AppConstants.secondaryStoragePath);
                scanMedia(Environment.getExternalStorageDirectory().toString());
                publishProgress("");
                SystemClock.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        void notifyProgress() {
            publishProgress("");
        }

        @Override
        protected void onProgressUpdate(String... items) {
            if (cancelled) return;
            // Shares the throttle clock with the other four tasks, as in ImageScanTask.
            if (System.currentTimeMillis() - lastUiUpdateTime > 30) {
                lastUiUpdateTime = System.currentTimeMillis();
                activity.runOnUiThread(this::refreshSizeText);
            }
        }

        private void refreshSizeText() {
            mediaSizeText.setText(SizeFormatter.formatSizeWithUnit(mediaSize));
        }

        @Override
        protected void onPostExecute(HashMap<String, HashMap<String, ArrayList<String>>> result) {
            // Unlike the image task, no thumbnail row is loaded. It sorts, sets the flag, writes
            // the final total and animates.
            super.onPostExecute(result);
            sortBySize(mediaFiles);
            mediaDone = true;
            mediaSizeText.setText(SizeFormatter.formatSizeWithUnit(mediaSize));
            animateResults();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class AudioScanTask extends AsyncTask<Void, String, HashMap<String, HashMap<String, ArrayList<String>>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Same sequence as ImageScanTask, walking with scanAudio. This walk is slowed by one
         * MediaStore query per matched file.
         */
        @Override
        protected HashMap<String, HashMap<String, ArrayList<String>>> doInBackground(Void... voids) {
            audioDone = false;
            try {
                scanAudio(AppConstants.secondaryStoragePath);
                scanAudio(Environment.getExternalStorageDirectory().toString());
                publishProgress("");
                SystemClock.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        void notifyProgress() {
            publishProgress("");
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (cancelled) return;
            // Shares the throttle clock with the other tasks, so audio refreshes compete with
            // every other row.
            if (System.currentTimeMillis() - lastUiUpdateTime > 30) {
                lastUiUpdateTime = System.currentTimeMillis();
                activity.runOnUiThread(this::refreshSizeText);
            }
        }

        private void refreshSizeText() {
            audioSizeText.setText(SizeFormatter.formatSizeWithUnit(audioSize));
        }

        @Override
        protected void onPostExecute(HashMap<String, HashMap<String, ArrayList<String>>> result) {
            // Sorts the audio list, marks the row done and writes its exact total before
            // animating.
            super.onPostExecute(result);
            sortBySize(audioFiles);
            audioDone = true;
            audioSizeText.setText(SizeFormatter.formatSizeWithUnit(audioSize));
            animateResults();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class DocumentScanTask extends AsyncTask<Void, String, HashMap<String, HashMap<String, ArrayList<String>>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Same sequence as ImageScanTask, walking with scanDocuments.
         */
        @Override
        protected HashMap<String, HashMap<String, ArrayList<String>>> doInBackground(Void... voids) {
            documentDone = false;
            try {
                scanDocuments(AppConstants.secondaryStoragePath);
                scanDocuments(Environment.getExternalStorageDirectory().toString());
                publishProgress("");
                SystemClock.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        void notifyProgress() {
            publishProgress("");
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (cancelled) return;
            // Shares the throttle clock with the other tasks.
            if (System.currentTimeMillis() - lastUiUpdateTime > 30) {
                lastUiUpdateTime = System.currentTimeMillis();
                activity.runOnUiThread(this::refreshSizeText);
            }
        }

        private void refreshSizeText() {
            documentSizeText.setText(SizeFormatter.formatSizeWithUnit(documentSize));
        }

        @Override
        protected void onPostExecute(HashMap<String, HashMap<String, ArrayList<String>>> result) {
            // Sorts the document list, marks the row done and writes its exact total before
            // animating.
            super.onPostExecute(result);
            sortBySize(documentFiles);
            documentDone = true;
            documentSizeText.setText(SizeFormatter.formatSizeWithUnit(documentSize));
            animateResults();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class BigFileScanTask extends AsyncTask<Void, String, HashMap<String, HashMap<String, ArrayList<String>>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Same sequence as ImageScanTask, walking with scanBigFiles, which also extracts package
         * icons on this worker thread.
         */
        @Override
        protected HashMap<String, HashMap<String, ArrayList<String>>> doInBackground(Void... voids) {
            bigFileDone = false;
            try {
                scanBigFiles(AppConstants.secondaryStoragePath);
                scanBigFiles(Environment.getExternalStorageDirectory().toString());
                publishProgress("");
                SystemClock.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        void notifyProgress() {
            publishProgress("");
        }

        @Override
        protected void onProgressUpdate(String... items) {
            if (cancelled) return;
            // Shares the throttle clock with the other tasks.
            if (System.currentTimeMillis() - lastUiUpdateTime > 30) {
                lastUiUpdateTime = System.currentTimeMillis();
                activity.runOnUiThread(this::refreshSizeText);
            }
        }

        private void refreshSizeText() {
            bigFileSizeText.setText(SizeFormatter.formatSizeWithUnit(bigFileSize));
        }

        @Override
        protected void onPostExecute(HashMap<String, HashMap<String, ArrayList<String>>> result) {
            // Sorts the large-file list, marks the row done and writes its exact total. Then
            // animateResults may fire the listener if this is the last job to finish.
            super.onPostExecute(result);
            sortBySize(bigFiles);
            bigFileDone = true;
            bigFileSizeText.setText(SizeFormatter.formatSizeWithUnit(bigFileSize));
            animateResults();
        }
    }
    // endregion
}
