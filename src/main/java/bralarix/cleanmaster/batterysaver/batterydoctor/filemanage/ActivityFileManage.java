/*
 * Drives a storage-analysis screen. A StorageScanner sorts files into image, video, audio,
 * document and big-file lists with byte totals, StatFs supplies the device's total and free space,
 * and two background tasks add up app sizes. These figures feed the percentage labels and a
 * tappable pie chart. Tapping a category card opens a selectable list in the same window; checked
 * files are deleted, and a result and congratulation sequence follows. An interstitial is tried on
 * every third such action, tracked by adCycleCount, and its close callback resumes the pending
 * action chosen by currentType.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.filemanage;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import usage.SystemAppSizeTask;
import usage.UserAppSizeTask;

import com.airbnb.lottie.LottieAnimationView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.safedk.android.utils.Logger;

import app.dialog.DialogManager;
import app.dialog.FontManager;
import app.dialog.SizeFormatter;
import app.dialog.AppUtils;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.NativeAdView;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.AdConfig;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.billing.BillingDataSource;
import bralarix.cleanmaster.batterysaver.batterydoctor.appmanage.ActivityApplicationManager;
import bralarix.cleanmaster.batterysaver.batterydoctor.clean.ActivityAdvancedCleaning;
import bralarix.cleanmaster.batterysaver.batterydoctor.view.RoundImageView;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import comparator.NameAscComparator;
import comparator.NameDescComparator;
import comparator.SizeAscComparator;
import comparator.SizeDescComparator;
import comparator.TimeAscComparator;
import comparator.TimeDescComparator;

import adapter.FileListAdapter;

import model.FileItem;

import filescan.StorageScanner;

import ads.InterstitialAdListener;
import ads.InterstitialAdManager;

/**
 * Keeps all screen state in fields shared by the click listener, animation callbacks, ad callbacks
 * and background-task callbacks. It implements OnChartValueSelectedListener, so pie-slice taps
 * arrive in onValueSelected and onNothingSelected.
 */
public class ActivityFileManage extends AppCompatActivity implements OnChartValueSelectedListener {

    private AdConfig adsHelper;
    private NativeAdView nativeAdsView;
    private RecyclerView bigFilesRecycler;
    private InterstitialAdManager interstitialAdLoader;
    private LinearLayout storageInfoLayout;
    private RelativeLayout cleanBigFileLayout;
    private View noFilesFoundView;
    private LottieAnimationView searchAnimView;
    private ImageView sortBySizeIcon, sortByAlphaIcon, sortByTimeIcon, checkBoxImage, chartColorImage;
    private FrameLayout sortBySizeButton;
    private com.rey.material.widget.FrameLayout cleanButton;
    private com.rey.material.widget.FrameLayout checkBoxLayout;
    private LottieAnimationView cleanDoneAnimView, congratulationsAnimView, trophyAnimView;
    private FrameLayout sortByAlphaButton;
    private View nativeAdsContainer;
    private RoundImageView thumbView1, thumbView2, thumbView3, thumbView4;
    private FrameLayout thumbOverlayLayout;
    private FrameLayout sortByTimeButton;
    /**
     * Filled by onScanComplete, which takes the scanner's list objects as they are. They stay null
     * until the first scan completes, and resetState and onDestroy clear them in place.
     */
    public ArrayList<FileItem> imageFiles, videoFiles, audioFiles, documentFiles, bigFiles;
    private FileListAdapter fileListAdapter;
    /**
     * sortMode holds SORT_MODE_SIZE, SORT_MODE_ALPHA or SORT_MODE_TIME, compared with ==. Each
     * mode has its own ascending flag, so switching modes keeps the direction last used for that
     * mode.
     */
    private int sortMode = 0, SORT_MODE_SIZE = 0, SORT_MODE_ALPHA = 1, SORT_MODE_TIME = 2;
    /**
     * Set only by onScanComplete and cleared by resetState. Every category card tap returns early
     * while it is false, so no list opens before the scanner has delivered its results.
     */
    boolean scanDone = false;
    private boolean sortSizeAscending = true, sortAlphaAscending = true, sortTimeAscending = true;
    /**
     * Per-category byte totals. appBytes is replaced by the scanner's figure when a scan completes
     * and is rebuilt from zero by startSizeTasks. otherBytes is derived as whatever is left of
     * totalBytes after free space and the named categories, clamped at zero.
     */
    private long imageBytes = 0L,videoBytes = 0L,audioBytes = 0L,documentBytes = 0L,bigFileBytes = 0L,appBytes = 0L,otherBytes = 0L;
    /**
     * Float running sum of the sizes of the checked items in the open list. It is built up by
     * setItemChecked and toggleSelectAll, and zeroed by updateSelectionUi and onBackPressed.
     */
    private float selectedSize;
    /**
     * currentType selects the target of every list operation and of onAdClosed: 0 images, 1 video,
     * 2 audio, 3 documents, 4 big files, 5 app manager, 6 congratulation screen.
     * totalSelectableCount is the open list's size as last recorded by setItemChecked.
     */
    private int selectedCount, totalSelectableCount, currentType;
    private PieChart storagePieChart;
    private TextView storageInfoText,storageInfoUnitText,titleText,imagePercentText,videoPercentText,audioPercentText,documentPercentText,bigFilePercentText,appPercentText,otherPercentText,freePercentText,imageSizeText,mediaSizeText,audioSizeText,documentSizeText,bigFileSizeText,appSizeText,
            moreImageCountText,cleanDoneInfoText,cleanText,itemCountText;
    private StorageScanner fileScanner;
    private UserAppSizeTask storageSizeTask;
    private SystemAppSizeTask packageSizeTask;
    /**
     * The two size flags let checkAllSizesReady wait for both app-size tasks. The returning flags
     * are consumed on resume or on back. backPressHandling and the two clean-animation flags block
     * back presses while a transition is in progress.
     */
    private boolean storageSizeDone, packageSizeDone, adPendingOnResume, returningFromManager, returningFromCleaner, backPressHandling, cleanAnimRunning, cleanAnimDone;
    /**
     * Kept as a field so AppLovinSdk.initializeSdk can report completion back into
     * onSdkInitialized, which then creates the interstitial loader.
     */
    private final AppLovinSdk.SdkInitializationListener sdkInitListener = (AppLovinSdkConfiguration configuration) -> ActivityFileManage.this.onSdkInitialized(configuration);
    /**
     * Set only by stopScan. It lets the next back press on the main screen finish the activity
     * instead of showing the cancel dialog.
     */
    private boolean forceFinish = false;
    private LinearLayout moreCleanerButton;
    private long freeBytes, totalBytes;
    /**
     * adShownCount counts congratulation screens; when showFileList sees 2, it resets the count
     * and refreshes the native ad. adCycleCount is the position within the interstitial cycle, and
     * an ad is attempted only at 0.
     */
    private int adShownCount, adCycleCount;
    /**
     * Length of the interstitial cycle. With 3, a counter starting at 0 tries an ad on taps 1, 4,
     * 7 and so on, and opens the target directly in between.
     */
    private final int cardCycleLimit = 3;
    private DialogManager dialogManager;
    private String logTag = "SC_FileManage";
    private View otherTypeView;
    private RelativeLayout cleanResultLayout;
    private View congratulationsView;

    /**
     * A single listener serves every button and card. It dispatches on view id, and each branch
     * returns, so only one branch runs per tap.
     */
    View.OnClickListener cardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.btn_back || viewId == R.id.btn_back_clean) {
                onBackPressed();
                return;
            }
            // Tapping the active sort button flips its direction; tapping another button switches
            // mode only. For example, in size-ascending mode a size tap gives size-descending,
            // while an alpha tap gives alpha in whatever direction alpha last had.
            if (viewId == R.id.btn_sort_by_size) {
                if (sortMode == SORT_MODE_SIZE) {
                    sortSizeAscending = !sortSizeAscending;
                } else {
                    sortMode = SORT_MODE_SIZE;
                }
                updateSortButtons();
                sortLists();
                return;
            }
            if (viewId == R.id.btn_sort_by_alpha) {
                if (sortMode == SORT_MODE_ALPHA) {
                    sortAlphaAscending = !sortAlphaAscending;
                } else {
                    sortMode = SORT_MODE_ALPHA;
                }
                updateSortButtons();
                sortLists();
                return;
            }
            if (viewId == R.id.btn_sort_by_time) {
                if (sortMode == SORT_MODE_TIME) {
                    sortTimeAscending = !sortTimeAscending;
                } else {
                    sortMode = SORT_MODE_TIME;
                }
                updateSortButtons();
                sortLists();
                return;
            }
            // On the first tap of each cycle an interstitial is tried first; the list then opens when it closes
            if (viewId == R.id.card_image_files) {
                if (!scanDone) return;
                // currentType is set before showAd because onAdClosed reads it to reopen the right
                // list. The title is set even when the list opens later from the ad callback.
                currentType = 0;
                // Short-circuit order matters: showAd is called only when the cycle is at 0 and a
                // loader exists. When it returns true, the list is left for onAdClosed to open;
                // otherwise it opens here at once.
                if (adCycleCount != 0 || interstitialAdLoader == null || !interstitialAdLoader.showAd())
                    showFileList(0);
                // The counter advances whether or not an ad was actually shown. For example, with
                // no loader, taps still move 0, 1, 2 and then wrap to 0.
                adCycleCount++;
                if (adCycleCount == cardCycleLimit) adCycleCount = 0;
                titleText.setText(R.string.type_images);
                return;
            }
            if (viewId == R.id.card_media_files) {
                if (!scanDone) return;
                currentType = 1;
                if (adCycleCount != 0 || interstitialAdLoader == null || !interstitialAdLoader.showAd())
                    showFileList(1);
                adCycleCount++;
                if (adCycleCount == cardCycleLimit) adCycleCount = 0;
                titleText.setText(R.string.type_video);
                return;
            }
            if (viewId == R.id.card_audio_files) {
                if (!scanDone) return;
                currentType = 2;
                if (adCycleCount != 0 || interstitialAdLoader == null || !interstitialAdLoader.showAd())
                    showFileList(2);
                adCycleCount++;
                if (adCycleCount == cardCycleLimit) adCycleCount = 0;
                titleText.setText(R.string.type_audio);
                return;
            }
            if (viewId == R.id.card_documents_files) {
                if (!scanDone) return;
                currentType = 3;
                if (adCycleCount != 0 || interstitialAdLoader == null || !interstitialAdLoader.showAd())
                    showFileList(3);
                adCycleCount++;
                if (adCycleCount == cardCycleLimit) adCycleCount = 0;
                titleText.setText(R.string.type_documents);
                return;
            }
            if (viewId == R.id.card_big_files) {
                if (!scanDone) return;
                currentType = 4;
                if (adCycleCount != 0 || interstitialAdLoader == null || !interstitialAdLoader.showAd())
                    showFileList(4);
                adCycleCount++;
                if (adCycleCount == cardCycleLimit) adCycleCount = 0;
                titleText.setText(R.string.type_big_files);
                return;
            }
            if (viewId == R.id.card_app_manage) {
                if (!scanDone) return;
                currentType = 5;
                // Same cycle as the list cards, but the target is the separate app-manager
                // activity. The true argument is passed through as EXTRA_SHOW_ADS_FIRST.
                if (adCycleCount != 0 || interstitialAdLoader == null || !interstitialAdLoader.showAd())
                    openAppManager(true);
                adCycleCount++;
                if (adCycleCount == cardCycleLimit) adCycleCount = 0;
                return;
            }
            if (viewId == R.id.btn_clean) {
                // The clean button does nothing until at least one byte is selected. Confirmation
                // goes through DialogManager's junk warning rather than deleting here.
                if (selectedSize > 0.0F) {
                    dialogManager.showJunkWarning();
                }
            } else {
                // The header checkbox toggles select-all for the open list; updateSelectionUi
                // recomputes the size and count from scratch.
                if (viewId == R.id.check_box_item) {
                    updateSelectionUi();
                    return;
                }
                if (viewId == R.id.btn_results_clean || viewId == R.id.btn_results_more_cleaner) {
                    openAdvancedCleaner();
                }
            }
        }
    };
    /**
     * All three launchers are registered as field initializers, during construction and before the
     * activity starts, which registerForActivityResult requires. Their callbacks are instance
     * methods of this activity.
     */
    private final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> ActivityFileManage.this.onPermissionResult(granted));

    private final ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> ActivityFileManage.this.onSettingsResult(result));

    public final ActivityResultLauncher<Intent> storageSettingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> ActivityFileManage.this.onStorageSettingsResult(result));

    /**
     * Creates the interstitial loader either now, when the AppLovin SDK is already initialized, or
     * after initialization through sdkInitListener. Any exception still falls through to
     * loadInterstitialAd, which guards itself.
     */
    private void initAppLovin() {
        try {
            if (AppLovinSdk.getInstance(this).isInitialized()) {
                Log.i(logTag, "MAXSdk isSdkInitialized");
                loadInterstitialAd();
            } else {
                Log.i(logTag, "MAXSdk initMAXSdk Start");
                // The mediation provider is set before initializeSdk, on the same SDK instance
                // that initializeSdk then starts.
                AppLovinSdk.getInstance(this).setMediationProvider("max");
                AppLovinSdk.initializeSdk(this, sdkInitListener);
            }
        } catch (Exception ex) {
            Log.i(logTag, "MAXSdk initMAXSdk Exception = " + ex.getLocalizedMessage());
            loadInterstitialAd();
        }
    }

    /**
     * Returns the screen to a pre-scan state and starts a fresh scan. It cancels the running
     * scanner, empties the five lists in place, zeroes every byte total and thumbnail, and resets
     * the size and alpha sort directions to ascending under size mode. onBackPressed calls it
     * after the user returns from the advanced cleaner.
     */
    private void resetState() {
        scanDone = false;
        if (fileScanner != null) fileScanner.cancelScan();
        fileScanner = null;
        if (imageFiles != null) imageFiles.clear();
        if (videoFiles != null) videoFiles.clear();
        if (audioFiles != null) audioFiles.clear();
        if (documentFiles != null) documentFiles.clear();
        if (bigFiles != null) bigFiles.clear();
        imageBytes = videoBytes = audioBytes = documentBytes = bigFileBytes = appBytes = otherBytes = 0;
        thumbView1.setImageDrawable(null);
        thumbView2.setImageDrawable(null);
        thumbView3.setImageDrawable(null);
        thumbView4.setImageDrawable(null);
        moreImageCountText.setVisibility(View.GONE);
        imageSizeText.setText(SizeFormatter.formatSizeWithUnit(imageBytes));
        mediaSizeText.setText(SizeFormatter.formatSizeWithUnit(videoBytes));
        audioSizeText.setText(SizeFormatter.formatSizeWithUnit(audioBytes));
        documentSizeText.setText(SizeFormatter.formatSizeWithUnit(documentBytes));
        bigFileSizeText.setText(SizeFormatter.formatSizeWithUnit(bigFileBytes));
        appSizeText.setText(SizeFormatter.formatSizeWithUnit(appBytes));
        startScan();
        sortMode = SORT_MODE_SIZE;
        sortSizeAscending = true;
        sortAlphaAscending = true;
        updateSortButtons();
    }

    /**
     * Recomputes appBytes from two parallel tasks on AsyncTask's thread pool. Both done flags and
     * appBytes are reset first, and each callback adds its bytes and sets its own flag. Because of
     * this, completion order does not matter, and the chart refresh in checkAllSizesReady runs
     * once, when the second result arrives.
     */
    private void startSizeTasks() {
        packageSizeDone = false;
        storageSizeDone = false;
        appBytes = 0;
        appSizeText.setText(SizeFormatter.formatSizeWithUnit(0L));
        // Earlier tasks are asked to cancel and the fields are dropped before new tasks are made,
        // so only the new tasks' callbacks are wired here.
        if (packageSizeTask != null) packageSizeTask.requestCancel();
        packageSizeTask = null;
        if (storageSizeTask != null) storageSizeTask.requestCancel();
        storageSizeTask = null;
        packageSizeTask = new SystemAppSizeTask();
        packageSizeTask.setCallback(bytes -> ActivityFileManage.this.onPackageSizeReady(bytes));
        packageSizeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ActivityFileManage.this);
        storageSizeTask = new UserAppSizeTask();
        storageSizeTask.setCallback(bytes -> ActivityFileManage.this.onStorageSizeReady(bytes));
        storageSizeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ActivityFileManage.this);
    }

    /**
     * Highlights the button for sortMode with the full background and alpha 1.0, and dims the
     * other two to the dim background and 0.6. A sortMode outside the three constants leaves the
     * visuals unchanged.
     */
    private void updateSortButtons() {
        if (sortMode == SORT_MODE_SIZE) {
            sortBySizeButton.setBackgroundResource(R.drawable.bg_button_clean_junk);
            sortByAlphaButton.setBackgroundResource(R.drawable.bg_button_clean_junk_dim);
            sortByTimeButton.setBackgroundResource(R.drawable.bg_button_clean_junk_dim);
            sortBySizeIcon.setAlpha(1.0F);
            sortByAlphaIcon.setAlpha(0.6F);
            sortByTimeIcon.setAlpha(0.6F);
        } else if (sortMode == SORT_MODE_ALPHA) {
            sortBySizeButton.setBackgroundResource(R.drawable.bg_button_clean_junk_dim);
            sortByAlphaButton.setBackgroundResource(R.drawable.bg_button_clean_junk);
            sortByTimeButton.setBackgroundResource(R.drawable.bg_button_clean_junk_dim);
            sortBySizeIcon.setAlpha(0.6F);
            sortByAlphaIcon.setAlpha(1.0F);
            sortByTimeIcon.setAlpha(0.6F);
        } else if (sortMode == SORT_MODE_TIME) {
            sortBySizeButton.setBackgroundResource(R.drawable.bg_button_clean_junk_dim);
            sortByAlphaButton.setBackgroundResource(R.drawable.bg_button_clean_junk_dim);
            sortByTimeButton.setBackgroundResource(R.drawable.bg_button_clean_junk);
            sortBySizeIcon.setAlpha(0.6F);
            sortByAlphaIcon.setAlpha(0.6F);
            sortByTimeIcon.setAlpha(1.0F);
        }
        sortBySizeButton.requestLayout();
        sortByAlphaButton.requestLayout();
        sortByTimeButton.requestLayout();
    }

    /**
     * Looks up every view and wires the shared click listener. It also sets the initial
     * visibility: the storage panel is invisible, and the search animation, list panel, result
     * panel, result extras, native-ad container and "other" legend row are all gone. These must be
     * bound before startScan, resetState or any callback touches them.
     */
    private void bindViews() {
        ((FrameLayout) findViewById(R.id.btn_back)).setOnClickListener(cardClickListener);
        storageInfoLayout = findViewById(R.id.view_storage_info);
        storageInfoLayout.setVisibility(View.INVISIBLE);
        searchAnimView = findViewById(R.id.animation_search);
        searchAnimView.setVisibility(View.GONE);
        storagePieChart = findViewById(R.id.chart_storage_info);
        storageInfoText = findViewById(R.id.tv_chart_info);
        storageInfoUnitText = findViewById(R.id.tv_chart_info_unit);
        chartColorImage = findViewById(R.id.img_chart_item_color);
        titleText = findViewById(R.id.title_name_clean);
        cleanBigFileLayout = findViewById(R.id.view_clean_big_file);
        cleanBigFileLayout.setVisibility(View.GONE);
        ((FrameLayout) findViewById(R.id.btn_back_clean)).setOnClickListener(cardClickListener);
        View cardImageFiles = findViewById(R.id.card_image_files);
        View cardMediaFiles = findViewById(R.id.card_media_files);
        View cardAudioFiles = findViewById(R.id.card_audio_files);
        View cardDocumentFiles = findViewById(R.id.card_documents_files);
        View cardBigFiles = findViewById(R.id.card_big_files);
        View cardAppManage = findViewById(R.id.card_app_manage);
        cardImageFiles.setOnClickListener(cardClickListener);
        cardMediaFiles.setOnClickListener(cardClickListener);
        cardAudioFiles.setOnClickListener(cardClickListener);
        cardDocumentFiles.setOnClickListener(cardClickListener);
        cardBigFiles.setOnClickListener(cardClickListener);
        cardAppManage.setOnClickListener(cardClickListener);
        bigFilesRecycler = findViewById(R.id.recycler_view_big_files_clean);
        // Views that read bigFilesRecycler use one adapter at a time. showAdapter replaces it per
        // category, and onBackPressed sets it to null.
        bigFilesRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        bigFilesRecycler.setLayoutManager(layoutManager);
        cleanButton = (com.rey.material.widget.FrameLayout) findViewById(R.id.btn_clean);
        cleanButton.setBackgroundResource(R.drawable.bg_button_clean_junk_dim);
        checkBoxLayout = (com.rey.material.widget.FrameLayout) findViewById(R.id.check_box_item);
        checkBoxImage = findViewById(R.id.img_check_box);
        itemCountText = findViewById(R.id.tv_item_count);
        cleanText = findViewById(R.id.tv_clean);
        cleanText.setText(R.string.pc_clean);
        cleanButton.setOnClickListener(cardClickListener);
        checkBoxLayout.setOnClickListener(cardClickListener);
        cleanResultLayout = findViewById(R.id.view_do_clean_big_file);
        cleanResultLayout.setVisibility(View.GONE);
        this.cleanDoneAnimView = findViewById(R.id.animation_clean_junk_done);
        this.congratulationsView = findViewById(R.id.view_anim_congratulations);
        this.cleanDoneInfoText = findViewById(R.id.tv_clean_junk_done_info);
        this.moreCleanerButton = findViewById(R.id.btn_results_more_cleaner);
        View resultsCleanButton = findViewById(R.id.btn_results_clean);
        nativeAdsContainer = findViewById(R.id.view_native_ads);
        cleanDoneAnimView.setVisibility(View.GONE);
        congratulationsView.setVisibility(View.GONE);
        moreCleanerButton.setVisibility(View.GONE);
        nativeAdsContainer.setVisibility(View.GONE);
        moreCleanerButton.setOnClickListener(cardClickListener);
        resultsCleanButton.setOnClickListener(cardClickListener);
        imagePercentText = findViewById(R.id.tv_percent_image);
        videoPercentText = findViewById(R.id.tv_percent_video);
        audioPercentText = findViewById(R.id.tv_percent_audio);
        documentPercentText = findViewById(R.id.tv_percent_document);
        bigFilePercentText = findViewById(R.id.tv_percent_big_file);
        appPercentText = findViewById(R.id.tv_percent_app);
        otherPercentText = findViewById(R.id.tv_percent_other);
        freePercentText = findViewById(R.id.tv_percent_free);
        imageSizeText = findViewById(R.id.tv_image_size);
        mediaSizeText = findViewById(R.id.tv_media_files_size);
        audioSizeText = findViewById(R.id.tv_audio_size);
        documentSizeText = findViewById(R.id.tv_documents_size);
        bigFileSizeText = findViewById(R.id.tv_big_file_size);
        appSizeText = findViewById(R.id.tv_app_manage_size);
        noFilesFoundView = findViewById(R.id.img_no_files_found);
        thumbView1 = findViewById(R.id.img_thumb_view_1);
        thumbView2 = findViewById(R.id.img_thumb_view_2);
        thumbView3 = findViewById(R.id.img_thumb_view_3);
        thumbView4 = findViewById(R.id.img_thumb_view_4);
        thumbOverlayLayout = findViewById(R.id.view_overlay_thumb_view_4);
        moreImageCountText = findViewById(R.id.tv_more_image_count);
        otherTypeView = findViewById(R.id.id_view_type_other);
        otherTypeView.setVisibility(View.GONE);
        sortBySizeButton = findViewById(R.id.btn_sort_by_size);
        sortByAlphaButton = findViewById(R.id.btn_sort_by_alpha);
        sortByTimeButton = findViewById(R.id.btn_sort_by_time);
        sortBySizeIcon = findViewById(R.id.img_sort_by_size);
        sortByAlphaIcon = findViewById(R.id.img_sort_by_alpha);
        sortByTimeIcon = findViewById(R.id.img_sort_by_time);
        sortBySizeButton.setOnClickListener(cardClickListener);
        sortByAlphaButton.setOnClickListener(cardClickListener);
        sortByTimeButton.setOnClickListener(cardClickListener);
        updateSortButtons();
        trophyAnimView = findViewById(R.id.lottie_anim_trophy);
        congratulationsAnimView = findViewById(R.id.lottie_anim_congratulations);
    }

    /**
     * Callback for the package-size task. Each of the two callbacks adds to appBytes rather than
     * setting it, so the label shows a running sum until both have reported.
     */
    private void onPackageSizeReady(long bytes) {
        packageSizeDone = true;
        appBytes += bytes;
        appSizeText.setText(SizeFormatter.formatSizeWithUnit(appBytes));
        checkAllSizesReady();
    }

    private void onStorageSizeReady(long bytes) {
        storageSizeDone = true;
        appBytes += bytes;
        appSizeText.setText(SizeFormatter.formatSizeWithUnit(appBytes));
        checkAllSizesReady();
    }

    private void onSdkInitialized(AppLovinSdkConfiguration configuration) {
        Log.i(logTag, "MAXSdk initMAXSdk Done");
        loadInterstitialAd();
    }

    /**
     * The granted flag is ignored: the scan starts whether the permission was granted or denied.
     */
    private void onPermissionResult(Boolean granted) {
        onPermissionGranted();
    }

    /**
     * Returns from the all-files settings screen and starts the scan without checking the result.
     */
    private void onSettingsResult(ActivityResult result) {
        onPermissionGranted();
    }

    /**
     * If storage permission is now held, the scan starts. Otherwise the user is sent to the
     * matching permission request again, and each of those callbacks also ends in
     * onPermissionGranted.
     */
    private void onStorageSettingsResult(ActivityResult result) {
        if (AppUtils.hasStoragePermission(getApplicationContext()))
            onPermissionGranted();
        else {
            // On API 30 and above, storage access needs the all-files-access settings screen. The
            // per-app page is tried first, with the general page as the fallback if launching
            // throws.
            if (android.os.Build.VERSION.SDK_INT >= 30) {
                try {
                    Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                    settingsLauncher.launch(intent);
                } catch (Exception e) {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
                    settingsLauncher.launch(intent);
                }
            } else {
                // Below API 30, the runtime WRITE_EXTERNAL_STORAGE permission is requested
                // instead.
                permissionLauncher.launch(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    /**
     * Slides the native-ad container into view. showCongratsAnim schedules it after the trophy
     * animation has started.
     */
    private void showNativeAds() {
        Animation animation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.anim_move_up_long);
        nativeAdsContainer.setVisibility(View.VISIBLE);
        nativeAdsContainer.startAnimation(animation);
    }

    private void showMoreCleanerButton() {
        Animation animation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.anim_move_up_long);
        moreCleanerButton.setVisibility(View.VISIBLE);
        moreCleanerButton.startAnimation(animation);
    }

    /**
     * Receives the scanner's raw lists and totals, marks the scan done, and starts the chart
     * reveal. appBytes takes the scanner's value here, replacing any earlier sum from
     * startSizeTasks.
     */
    private void onScanComplete(ArrayList imageList, long imageSize, ArrayList videoList, long videoSize, ArrayList audioList, long audioSize, ArrayList documentList, long documentSize, ArrayList bigFileList, long bigFileSize, long appSize) {
        scanDone = true;
        imageFiles = imageList;
        videoFiles = videoList;
        audioFiles = audioList;
        documentFiles = documentList;
        bigFiles = bigFileList;
        imageBytes = imageSize;
        videoBytes = videoSize;
        audioBytes = audioSize;
        documentBytes = documentSize;
        bigFileBytes = bigFileSize;
        appBytes = appSize;
        animateChartIn();
    }

    /**
     * Loads the first four image paths into the four thumbnail slots with Glide, center-cropped
     * and resized to the given pixel size. It reads indices 0 to 3, so the list must hold at least
     * four items.
     */
    private void loadThumbnails(ArrayList<FileItem> imageList, int width, int height) {
        String path1 = imageList.get(0).path;
        ((RequestBuilder) ((RequestBuilder) Glide.with(getApplicationContext())
                .load(Uri.parse(path1).toString()).centerCrop()).override(width, height)).into(thumbView1);

        String path2 = imageList.get(1).path;
        ((RequestBuilder) ((RequestBuilder) Glide.with(getApplicationContext())
                .load(Uri.parse(path2).toString()).centerCrop()).override(width, height)).into(thumbView2);

        String path3 = imageList.get(2).path;
        ((RequestBuilder) ((RequestBuilder) Glide.with(getApplicationContext())
                .load(Uri.parse(path3).toString()).centerCrop()).override(width, height)).into(thumbView3);

        String path4 = imageList.get(3).path;
        ((RequestBuilder) ((RequestBuilder) Glide.with(getApplicationContext())
                .load(Uri.parse(path4).toString()).centerCrop()).override(width, height)).into(thumbView4);
    }

    /**
     * Creates the interstitial loader only when the network is connected and shouldShowAds allows
     * it. Otherwise the field stays null, so every card tap opens its target directly.
     * NoClassDefFoundError and VerifyError are caught together with exceptions, so a failure while
     * loading the ad classes leaves the screen working without ads.
     */
    private void loadInterstitialAd() {
        try {
            if (AppUtils.isNetworkConnected(this) && BillingDataSource.PremiumChecker.shouldShowAds(this)) {
                interstitialAdLoader = new InterstitialAdManager(this, adsHelper, true, true, this.logTag);
                interstitialAdLoader.setListener(new InterstitialAdListener() {
                    private void showCurrentList() {
                        showFileList(currentType);
                    }

                    private void showCongrats() {
                        showCongratsAnim();
                    }

                    @Override
                    public void onAdClosed() {
                        // Resumes the action the ad interrupted. Types 0 to 4 reopen the list
                        // through showFileList(currentType), type 5 opens the app manager with
                        // false so it does not lead with an ad, and type 6 shows the
                        // congratulation screen.
                        switch (currentType) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                new Handler().postDelayed(() -> showCurrentList(), 100L);
                                break;
                            case 5:
                                openAppManager(false);
                                break;
                            case 6:
                                new Handler().postDelayed(() -> showCongrats(), 200L);
                                break;
                            default:
                                break;
                        }
                        if (interstitialAdLoader != null) {
                            // reload is deferred until the app manager returns
                            if (currentType == 5) adPendingOnResume = true;
                            else interstitialAdLoader.reloadAds();
                        }
                    }

                    @Override
                    public void onAdOpened() {
                    }
                });
            }
        } catch (Exception | NoClassDefFoundError | VerifyError e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the refresh only once both app-size tasks have reported. updateStorageStats comes first
     * because the percent labels and chart divide by the totalBytes it sets.
     */
    private void checkAllSizesReady() {
        if (packageSizeDone && storageSizeDone) {
            updateStorageStats();
            updatePercentLabels();
            updateChart();
        }
    }

    /**
     * totalBytes and freeBytes come from StatFs on the data directory, where block count times
     * block size gives the capacity and available blocks give the free space. Both are 64-bit. For
     * example, 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes total. Any exception leaves
     * the previous values and labels unchanged.
     */
    private void updateStorageStats() {
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            totalBytes = statFs.getBlockCountLong() * statFs.getBlockSizeLong();
            freeBytes = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();

            // When external storage is not emulated, it is a separate volume, so its capacity and
            // free space are added on top of the data partition.
            if (!Environment.isExternalStorageEmulated()) {
                statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
                totalBytes += statFs.getBlockCountLong() * statFs.getBlockSizeLong();
                freeBytes += statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
            }

            storageInfoText.setText(SizeFormatter.formatSizeValue(totalBytes));
            storageInfoUnitText.setText(SizeFormatter.getSizeUnit(totalBytes));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Select-all toggle. If fewer than all items are checked, every item is checked and its size
     * added; otherwise every item is unchecked. For example, with sizes 10, 20 and 30 and one item
     * checked, selectedCount 1 is below 3, so all three are checked and selectedSize becomes 60. A
     * second call unchecks all of them. The caller must zero selectedSize first, because the check
     * branch adds to it.
     */
    private void toggleSelectAll(ArrayList<FileItem> list) {
        if (selectedCount < list.size()) {
            for (FileItem item : list) {
                item.checked = true;
                selectedSize += item.size;
            }
            selectedCount = list.size();
        } else {
            for (FileItem item : list) {
                item.checked = false;
            }
            selectedCount = 0;
        }
    }

    /**
     * Rewrites every category size label from the current totals, then the percentages.
     * showCleanResult uses it after freeBytes and one category total have changed.
     */
    private void refreshSizeLabels() {
        imageSizeText.setText(SizeFormatter.formatSizeWithUnit(imageBytes));
        mediaSizeText.setText(SizeFormatter.formatSizeWithUnit(videoBytes));
        audioSizeText.setText(SizeFormatter.formatSizeWithUnit(audioBytes));
        documentSizeText.setText(SizeFormatter.formatSizeWithUnit(documentBytes));
        bigFileSizeText.setText(SizeFormatter.formatSizeWithUnit(bigFileBytes));
        appSizeText.setText(SizeFormatter.formatSizeWithUnit(appBytes));
        updatePercentLabels();
    }

    /**
     * Each slice is its category's share of totalBytes, in percent, and "other" is the remainder
     * after the named categories and free space. For example, 2 GB of images on a 64 GB device
     * gives 3.125. updateStorageStats must have set totalBytes first.
     */
    private void updateChart() {
        float imagePct = (imageBytes * 100f) / totalBytes;
        float videoPct = (videoBytes * 100f) / totalBytes;
        float audioPct = (audioBytes * 100f) / totalBytes;
        float documentPct = (documentBytes * 100f) / totalBytes;
        float bigFilePct = (bigFileBytes * 100f) / totalBytes;
        float appPct = (appBytes * 100f) / totalBytes;
        float freePct = (freeBytes * 100f) / totalBytes;
        float otherPct = 100f - imagePct - videoPct - audioPct - documentPct - bigFilePct - appPct - freePct;

        // small slices get a minimum size so they stay visible
        if (imagePct < 1.5f) imagePct = 1.5f;
        if (videoPct < 1.5f) videoPct = 1.5f;
        if (audioPct < 1.5f) audioPct = 1.5f;
        if (documentPct < 1.5f) documentPct = 1.5f;
        if (bigFilePct < 1.5f) bigFilePct = 1.5f;
        if (appPct < 1.5f) appPct = 1.5f;
        // A negative remainder is not raised; it fails the otherPct > 0 test below, so no "other"
        // slice is drawn.
        if (otherPct >= 0.0f && otherPct < 1.5f) otherPct = 1.5f;
        if (freePct < 1.5f) freePct = 1.5f;

        ArrayList<PieEntry> entries = new ArrayList<>();

        // Each entry's x value (0 to 7) is the index that onValueSelected switches on to show that
        // category's byte count. It is assigned explicitly, so it still matches when the "other"
        // entry is left out.
        PieEntry pieEntry = new PieEntry(imagePct);
        pieEntry.setX(0.0F);
        PieEntry pieEntry2 = new PieEntry(videoPct);
        pieEntry2.setX(1.0F);
        PieEntry pieEntry3 = new PieEntry(audioPct);
        pieEntry3.setX(2.0F);
        PieEntry pieEntry4 = new PieEntry(documentPct);
        pieEntry4.setX(3.0F);
        PieEntry pieEntry5 = new PieEntry(bigFilePct);
        pieEntry5.setX(4.0F);
        PieEntry pieEntry6 = new PieEntry(appPct);
        pieEntry6.setX(5.0F);
        PieEntry pieEntry7 = new PieEntry(otherPct);
        pieEntry7.setX(6.0F);
        PieEntry pieEntry8 = new PieEntry(freePct);
        pieEntry8.setX(7.0F);

        entries.add(pieEntry);
        entries.add(pieEntry2);
        entries.add(pieEntry3);
        entries.add(pieEntry4);
        entries.add(pieEntry5);
        entries.add(pieEntry6);
        if (otherPct > 0.0f) entries.add(pieEntry7);
        entries.add(pieEntry8);

        PieDataSet pieDataSet = new PieDataSet(entries, "");
        pieDataSet.setSliceSpace(1.5F);
        pieDataSet.setSelectionShift(5.0F);

        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(this.getResources().getColor(R.color.color_bg_type_image));
        colors.add(this.getResources().getColor(R.color.color_bg_type_video));
        colors.add(this.getResources().getColor(R.color.color_bg_type_audio));
        colors.add(this.getResources().getColor(R.color.color_bg_type_document));
        colors.add(this.getResources().getColor(R.color.color_bg_type_big_file));
        colors.add(this.getResources().getColor(R.color.color_bg_type_app));

        // A color for "other" is added only when its entry was added, so the color list keeps the
        // same length and order as the entries. The legend row for "other" is shown or hidden to
        // match.
        if (otherPct > 0.0f) {
            this.otherTypeView.setVisibility(View.VISIBLE);
            colors.add(this.getResources().getColor(R.color.color_bg_type_other));
        } else otherTypeView.setVisibility(View.GONE);

        colors.add(this.getResources().getColor(R.color.color_bg_type_free));
        pieDataSet.setColors(colors);
        pieDataSet.setDrawValues(false);

        PieData pieData = new PieData(pieDataSet);
        storagePieChart.setData(pieData);
        // Clears any earlier slice highlight so the new data starts with nothing selected, before
        // the 1.5-second Y animation redraws it.
        storagePieChart.highlightValues(null);
        storagePieChart.animateY(1500, Easing.EaseInOutQuad);
        storagePieChart.invalidate();
    }

    /**
     * Flips one item's checked state and adjusts the running size and count by that item only. It
     * also records the list size as totalSelectableCount, which onItemCheckChanged compares
     * against to show the header checkbox as all-checked.
     */
    private void setItemChecked(ArrayList<FileItem> thumbList, int index, boolean checked) {
        totalSelectableCount = thumbList.size();
        thumbList.get(index).checked = checked;
        if (checked) {
            selectedSize += thumbList.get(index).size;
            selectedCount++;
        } else {
            selectedSize -= thumbList.get(index).size;
            selectedCount--;
        }
    }

    /**
     * Colors the status bar background, plus the navigation bar on API 21 and above, and tints the
     * back arrows and category icons.
     */
    private void applyStatusBarStyle() {
        AppUtils.applyStatusBarColor(getWindow(), getApplicationContext(),
                findViewById(R.id.status_bar_background),
                getResources().getColor(R.color.color_violet));
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_violet_01));
        }
        ((ImageView) findViewById(R.id.img_back)).setColorFilter(getResources().getColor(R.color.color_white));
        ((ImageView) findViewById(R.id.img_back_2)).setColorFilter(getResources().getColor(R.color.color_white));
        ((ImageView) findViewById(R.id.img_image)).setColorFilter(getResources().getColor(R.color.color_very_peri_06));
        ((ImageView) findViewById(R.id.img_video)).setColorFilter(getResources().getColor(R.color.color_very_peri_06));
        ((ImageView) findViewById(R.id.img_audio)).setColorFilter(getResources().getColor(R.color.color_very_peri_06));
        ((ImageView) findViewById(R.id.img_document)).setColorFilter(getResources().getColor(R.color.color_very_peri_06));
        ((ImageView) findViewById(R.id.img_big_files)).setColorFilter(getResources().getColor(R.color.color_very_peri_06));
        ((ImageView) findViewById(R.id.img_app_manage)).setColorFilter(getResources().getColor(R.color.color_very_peri_06));
    }

    /**
     * Shows how much was freed, plays the done animation, and then credits the selected size to
     * free space before refreshing the labels. These label updates run right after playback
     * starts, not when it ends. When the animation ends, a 300 ms fade-out follows, and
     * onCleanAnimDone runs after that.
     */
    private void showCleanResult() {
        cleanDoneInfoText.setText(String.format(getString(R.string.cleared_cache_summary_text), SizeFormatter.formatSizeValue(selectedSize), SizeFormatter.getSizeUnit(selectedSize)));
        cleanDoneAnimView.setVisibility(View.VISIBLE);
        cleanDoneAnimView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                // Runs only while cleanAnimRunning is set, so the hand-off happens once.
                // cleanAnimDone then takes over as the guard for the fade-out stage. Both flags
                // block back presses until the sequence finishes.
                if (!cleanAnimRunning) return;
                cleanAnimDone = true;
                cleanAnimRunning = false;
                Animation fadeOutAnimation = AnimationUtils.loadAnimation(ActivityFileManage.this.getApplicationContext(), R.anim.anim_fade_out_300);
                fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Clears cleanAnimDone so back presses work again, and continues to the
                        // congratulation or ad step only once.
                        if (!cleanAnimDone) return;
                        cleanAnimDone = false;
                        cleanDoneAnimView.clearAnimation();
                        cleanDoneAnimView.setVisibility(View.GONE);
                        onCleanAnimDone();
                    }
                });
                cleanDoneAnimView.setVisibility(View.GONE);
                cleanDoneAnimView.startAnimation(fadeOutAnimation);
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {
            }
        });
        cleanDoneAnimView.playAnimation();
        // freeBytes is converted to float, the float size is added, and the result is narrowed
        // back to long.
        freeBytes = (long) ((float) freeBytes + selectedSize);
        refreshSizeLabels();
    }

    /**
     * currentType 6 tells onAdClosed to show the congratulation screen. The ad cycle is the same
     * as for card taps, so the congratulation screen shows directly except when an interstitial is
     * tried and shown.
     */
    private void onCleanAnimDone() {
        currentType = 6;
        if (adCycleCount != 0 || interstitialAdLoader == null || !interstitialAdLoader.showAd())
            showCongratsAnim();
        adCycleCount++;
        if (adCycleCount == cardCycleLimit) adCycleCount = 0;
    }

    /**
     * Counts this showing toward the native-ad refresh in showFileList. It slides the
     * congratulation view up and starts both Lottie views as the slide begins. The native-ad
     * container follows at 150 ms and the more-cleaner button at 300 ms.
     */
    private void showCongratsAnim() {
        adShownCount++;
        Animation animation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.anim_move_up_long);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                trophyAnimView.setVisibility(View.VISIBLE);
                trophyAnimView.playAnimation();
                congratulationsAnimView.setVisibility(View.VISIBLE);
                congratulationsAnimView.playAnimation();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        congratulationsView.setVisibility(View.VISIBLE);
        congratulationsView.startAnimation(animation);
        new Handler().postDelayed(() -> showNativeAds(), 150L);
        new Handler().postDelayed(() -> showMoreCleanerButton(), 300L);
    }

    /**
     * Opens the in-window list for type. It first loads the native ad if there is none yet and the
     * SDK is initialized. After two congratulation screens, the existing native ad is reloaded and
     * the counter reset. The matching list then goes to showAdapter, and a type outside 0 to 4
     * binds nothing.
     */
    private void showFileList(int type) {
        if (nativeAdsView == null && AppLovinSdk.getInstance(this).isInitialized()) loadNativeAd();
        if (adShownCount == 2) {
            adShownCount = 0;
            if (nativeAdsView != null) nativeAdsView.reloadAd();
        }
        Animation animation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.animation_slide_in_left);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cleanBigFileLayout.requestLayout();
            }
        });
        currentType = type;
        cleanBigFileLayout.setVisibility(View.VISIBLE);
        cleanBigFileLayout.startAnimation(animation);
        int listType = currentType;
        if (listType == 0) {
            showAdapter(imageFiles);
        } else if (listType == 1) {
            showAdapter(videoFiles);
        } else if (listType == 2) {
            showAdapter(audioFiles);
        } else if (listType == 3) {
            showAdapter(documentFiles);
        } else if (listType == 4) {
            showAdapter(bigFiles);
        }
    }

    /**
     * A non-empty list gets a new FileListAdapter, tagged with currentType. An empty list shows
     * the no-files image and hides the count, and the count text is written either way.
     */
    private void showAdapter(ArrayList<FileItem> imageList) {
        if (imageList.size() > 0) {
            fileListAdapter = new FileListAdapter(this, imageList, currentType);
            bigFilesRecycler.setAdapter(fileListAdapter);
            itemCountText.setVisibility(View.VISIBLE);
        } else {
            noFilesFoundView.setVisibility(View.VISIBLE);
            itemCountText.setVisibility(View.GONE);
        }
        itemCountText.setText(String.format(Locale.getDefault(), "%d", imageList.size()));
    }

    /**
     * Applies the current mode and direction to all five lists, not just the open one, so every
     * category shows the same order when opened. Lists with one or no items are skipped. All five
     * lists must be non-null, which holds once a scan has completed. The open adapter is notified
     * afterwards.
     */
    private void sortLists() {
        if (sortMode == SORT_MODE_SIZE) {
            if (sortSizeAscending) {
                if (imageFiles.size() > 1) Collections.sort(imageFiles, new SizeAscComparator());
                if (videoFiles.size() > 1) Collections.sort(videoFiles, new SizeAscComparator());
                if (audioFiles.size() > 1) Collections.sort(audioFiles, new SizeAscComparator());
                if (documentFiles.size() > 1) Collections.sort(documentFiles, new SizeAscComparator());
                if (bigFiles.size() > 1) Collections.sort(bigFiles, new SizeAscComparator());
            } else {
                if (imageFiles.size() > 1) Collections.sort(imageFiles, new SizeDescComparator());
                if (videoFiles.size() > 1) Collections.sort(videoFiles, new SizeDescComparator());
                if (audioFiles.size() > 1) Collections.sort(audioFiles, new SizeDescComparator());
                if (documentFiles.size() > 1) Collections.sort(documentFiles, new SizeDescComparator());
                if (bigFiles.size() > 1) Collections.sort(bigFiles, new SizeDescComparator());
            }
        } else if (sortMode == SORT_MODE_ALPHA) {
            if (sortAlphaAscending) {
                if (imageFiles.size() > 1) Collections.sort(imageFiles, new NameAscComparator());
                if (videoFiles.size() > 1) Collections.sort(videoFiles, new NameAscComparator());
                if (audioFiles.size() > 1) Collections.sort(audioFiles, new NameAscComparator());
                if (documentFiles.size() > 1) Collections.sort(documentFiles, new NameAscComparator());
                if (bigFiles.size() > 1) Collections.sort(bigFiles, new NameAscComparator());
            } else {
                if (imageFiles.size() > 1) Collections.sort(imageFiles, new NameDescComparator());
                if (videoFiles.size() > 1) Collections.sort(videoFiles, new NameDescComparator());
                if (audioFiles.size() > 1) Collections.sort(audioFiles, new NameDescComparator());
                if (documentFiles.size() > 1) Collections.sort(documentFiles, new NameDescComparator());
                if (bigFiles.size() > 1) Collections.sort(bigFiles, new NameDescComparator());
            }
        } else if (sortMode == SORT_MODE_TIME) {
            if (sortTimeAscending) {
                if (imageFiles.size() > 1) Collections.sort(imageFiles, new TimeAscComparator());
                if (videoFiles.size() > 1) Collections.sort(videoFiles, new TimeAscComparator());
                if (audioFiles.size() > 1) Collections.sort(audioFiles, new TimeAscComparator());
                if (documentFiles.size() > 1) Collections.sort(documentFiles, new TimeAscComparator());
                if (bigFiles.size() > 1) Collections.sort(bigFiles, new TimeAscComparator());
            } else {
                if (imageFiles.size() > 1) Collections.sort(imageFiles, new TimeDescComparator());
                if (videoFiles.size() > 1) Collections.sort(videoFiles, new TimeDescComparator());
                if (audioFiles.size() > 1) Collections.sort(audioFiles, new TimeDescComparator());
                if (documentFiles.size() > 1) Collections.sort(documentFiles, new TimeDescComparator());
                if (bigFiles.size() > 1) Collections.sort(bigFiles, new TimeDescComparator());
            }
        }
        if (fileListAdapter != null) fileListAdapter.notifyDataSetChanged();
    }

    /**
     * Sets returningFromManager so the next onResume reruns startSizeTasks. showAdsFirst is passed
     * through as EXTRA_SHOW_ADS_FIRST.
     */
    private void openAppManager(boolean showAdsFirst) {
        returningFromManager = true;
        Intent intent = new Intent(this, ActivityApplicationManager.class);
        intent.putExtra("EXTRA_SHOW_ADS_FIRST", showAdsFirst);
        startActivityLogged(this, intent);
        overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_fade_out);
    }

    /**
     * Sets returningFromCleaner, so the next back press from the result view calls resetState and
     * a full rescan replaces the stale figures. The storage panel is hidden before the other
     * activity starts.
     */
    private void openAdvancedCleaner() {
        returningFromCleaner = true;
        storageInfoLayout.clearAnimation();
        storageInfoLayout.setVisibility(View.INVISIBLE);
        Intent intent = new Intent(this, ActivityAdvancedCleaning.class);
        intent.putExtra("EXTRA_KILL_WHEN_FINISH", false);
        intent.putExtra("EXTRA_IS_CAN_CALLBACK", false);
        startActivityLogged(this, intent);
        overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_fade_out);
    }

    /**
     * Clears the chart and fades in the search animation. It creates the scanner and its result
     * listener immediately, so they exist before the fade ends and checkPermissionsAndScan can
     * reach onPermissionGranted. The scan itself starts only after permissions are confirmed.
     */
    private void startScan() {
        storagePieChart.clear();
        Animation animation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.anim_fade_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                searchAnimView.setVisibility(View.VISIBLE);
                searchAnimView.playAnimation();
                checkPermissionsAndScan();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        searchAnimView.clearAnimation();
        searchAnimView.setVisibility(View.VISIBLE);
        searchAnimView.startAnimation(animation);
        storageInfoLayout.clearAnimation();
        storageInfoLayout.setVisibility(View.INVISIBLE);
        // Replaces any previous scanner, including the one made in onCreate. Its results come back
        // through onScanComplete.
        fileScanner = new StorageScanner(this);
        fileScanner.setResultListener((imageList, imageBytes, videoList, videoBytes, audioList, audioBytes, documentList, documentBytes, bigFileList, bigFileBytes, appBytes) ->
                ActivityFileManage.this.onScanComplete(imageList, imageBytes, videoList, videoBytes, audioList, audioBytes, documentList, documentBytes, bigFileList, bigFileBytes, appBytes));
    }

    /**
     * Each label shows its category's share of totalBytes. Shares under 10 percent get two
     * decimals and larger ones get one. For example, a ratio of 0.0523 shows as 5.23% and 0.256 as
     * 25.6%, since the percent format multiplies by 100. The locale's percent format decides the
     * separators and symbol placement.
     */
    private void updatePercentLabels() {
        Locale locale = Locale.getDefault();
        NumberFormat percentFormat = NumberFormat.getPercentInstance(locale);
        percentFormat.setMinimumFractionDigits(1);
        percentFormat.setMaximumFractionDigits(1);
        NumberFormat preciseFormat = NumberFormat.getPercentInstance(locale);
        preciseFormat.setMinimumFractionDigits(2);
        preciseFormat.setMaximumFractionDigits(2);

        float imageRatio = (float) imageBytes / totalBytes;
        imagePercentText.setText(imageRatio < 0.1f ? preciseFormat.format(imageRatio) : percentFormat.format(imageRatio));

        float videoRatio = (float) videoBytes / totalBytes;
        videoPercentText.setText(videoRatio < 0.1f ? preciseFormat.format(videoRatio) : percentFormat.format(videoRatio));

        float audioRatio = (float) audioBytes / totalBytes;
        audioPercentText.setText(audioRatio < 0.1f ? preciseFormat.format(audioRatio) : percentFormat.format(audioRatio));

        float documentRatio = (float) documentBytes / totalBytes;
        documentPercentText.setText(documentRatio < 0.1f ? preciseFormat.format(documentRatio) : percentFormat.format(documentRatio));

        float bigFileRatio = (float) bigFileBytes / totalBytes;
        bigFilePercentText.setText(bigFileRatio < 0.1f ? preciseFormat.format(bigFileRatio) : percentFormat.format(bigFileRatio));

        float appRatio = (float) appBytes / totalBytes;
        appPercentText.setText(appRatio < 0.1f ? preciseFormat.format(appRatio) : percentFormat.format(appRatio));

        // otherBytes is recomputed here and clamped at zero, so the "other" label never goes
        // negative even when the category totals overlap or exceed the used space.
        otherBytes = totalBytes - freeBytes - imageBytes - videoBytes - audioBytes - documentBytes - bigFileBytes - appBytes;
        if (otherBytes < 0) otherBytes = 0;
        float otherRatio = (float) otherBytes / totalBytes;
        otherPercentText.setText(otherRatio < 0.1f ? preciseFormat.format(otherRatio) : percentFormat.format(otherRatio));

        float freeRatio = (float) freeBytes / totalBytes;
        freePercentText.setText(freeRatio < 0.1f ? preciseFormat.format(freeRatio) : percentFormat.format(freeRatio));

        imagePercentText.requestLayout();
        videoPercentText.requestLayout();
        audioPercentText.requestLayout();
        documentPercentText.requestLayout();
        bigFilePercentText.requestLayout();
        appPercentText.requestLayout();
        otherPercentText.requestLayout();
        freePercentText.requestLayout();
    }

    /**
     * Deletes the file behind each checked item that has a path, and removes that item from the
     * list. After a removal, i is decremented, so the element shifted into slot i is also checked.
     * For example, with [A checked, B checked, C], A is removed at i=0, i returns to 0, and B, now
     * at index 0, is removed too.
     */
    private void removeSelectedFiles(ArrayList<FileItem> imageList) {
        for (int i = 0; i < imageList.size(); i++) {
            FileItem fileItem = imageList.get(i);
            if (fileItem.checked && fileItem.path != null) {
                new File(imageList.get(i).path).delete();
                imageList.remove(i);
                i--;
            }
        }
    }

    /**
     * Starts the scan only when both usage-stats access and storage permission are held. Otherwise
     * DialogManager gets all three launchers and the two flags, so it can ask for whichever is
     * missing.
     */
    private void checkPermissionsAndScan() {
        boolean hasUsage = AppUtils.hasUsageStatsAccess(this);
        boolean hasStorage = AppUtils.hasStoragePermission(this);
        if (hasUsage && hasStorage) onPermissionGranted();
        else
            dialogManager.showAppPermission(permissionLauncher, settingsLauncher,
                    hasStorage, storageSettingsLauncher, hasUsage);
    }

    /**
     * Configures the donut chart: a 70 percent hole in the card color, slices without labels or
     * values starting from the top (rotation -90), rotation disabled, and tap-to-highlight
     * enabled. The legend is disabled; each slice is identified through onValueSelected.
     */
    public void setupChart() {
        storagePieChart.setUsePercentValues(true);
        storagePieChart.getDescription().setEnabled(false);
        storagePieChart.setExtraOffsets(0.0F, 0.0F, 0.0F, 0.0F);
        storagePieChart.setDragDecelerationFrictionCoef(0.95F);
        storagePieChart.setDrawHoleEnabled(true);
        storagePieChart.setHoleColor(getResources().getColor(R.color.color_card_bg));
        storagePieChart.setTransparentCircleColor(getResources().getColor(R.color.color_card_bg));
        storagePieChart.setTransparentCircleAlpha(110);
        storagePieChart.setHoleRadius(70.0F);
        storagePieChart.setTransparentCircleRadius(70.0F);
        storagePieChart.setDrawCenterText(false);
        storagePieChart.setDrawEntryLabels(false);
        storagePieChart.setRotationAngle(-90.0F);
        storagePieChart.setRotationEnabled(false);
        storagePieChart.setHighlightPerTapEnabled(true);
        storagePieChart.setOnChartValueSelectedListener(this);
        Legend legend = storagePieChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setDrawInside(false);
        legend.setEnabled(false);
    }

    /**
     * Binds and loads the native ad view once, and only when shouldShowAds allows it.
     * nativeAdsView is assigned before loadAd, so if loadAd throws, the field stays set and the
     * load is not retried here.
     */
    public void loadNativeAd() {
        if (nativeAdsView == null && BillingDataSource.PremiumChecker.shouldShowAds(this)) {
            try {
                nativeAdsView = findViewById(R.id.card_native_ad);
                nativeAdsView.loadAd(logTag, adsHelper, true, true);
            } catch (Exception ex) {
                Log.i(logTag, "Exception = " + ex.getMessage());
            }
        }
    }

    /**
     * Handles the header checkbox. It zeros selectedSize, toggles all items in the open list, and
     * then updates the clean button text and background, the check icon and the count. Unlike
     * onItemCheckChanged, it leaves totalSelectableCount unchanged.
     */
    public void updateSelectionUi() {
        selectedSize = 0.0F;
        int type = currentType;
        if (type == 0) {
            toggleSelectAll(imageFiles);
        } else if (type == 1) {
            toggleSelectAll(videoFiles);
        } else if (type == 2) {
            toggleSelectAll(audioFiles);
        } else if (type == 3) {
            toggleSelectAll(documentFiles);
        } else if (type == 4) {
            toggleSelectAll(bigFiles);
        }
        if (selectedSize > 0.0F) {
            cleanText.setText(String.format(this.getString(R.string.clean_now_with_size), SizeFormatter.formatSizeValue(selectedSize), SizeFormatter.getSizeUnit(selectedSize)));
            cleanButton.setBackgroundResource(R.drawable.bg_button_clean_junk);
        } else {
            cleanText.setText(R.string.pc_clean);
            cleanButton.setBackgroundResource(R.drawable.bg_button_clean_junk_dim);
        }
        if (selectedCount > 0) checkBoxImage.setImageResource(R.drawable.ic_checked_white);
        else checkBoxImage.setImageResource(R.drawable.ic_uncheck);
        itemCountText.setText(String.format(Locale.getDefault(), "%d", selectedCount));
        if (fileListAdapter != null) fileListAdapter.notifyDataSetChanged();
    }

    /**
     * Starts the scanner created by startScan. Results arrive through the listener set there.
     */
    public void onPermissionGranted() {
        fileScanner.startScan();
    }

    /**
     * Takes the same path as a grant, so the scan runs even without the permission.
     */
    public void onPermissionDenied() {
        onPermissionGranted();
    }

    /**
     * Writes the percent labels, then zooms out the search animation. When that ends, it zooms in
     * the storage panel, and the chart is filled with updateChart only after the zoom-in ends, so
     * its own 1.5-second animation plays on a visible panel.
     */
    public void animateChartIn() {
        updatePercentLabels();
        Animation animation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.animation_zoom_out_fast);
        searchAnimView.setVisibility(View.GONE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                searchAnimView.pauseAnimation();
                searchAnimView.setVisibility(View.GONE);
                Animation zoomInAnimation = AnimationUtils.loadAnimation(ActivityFileManage.this.getApplicationContext(), R.anim.animation_zoom_in_fast);
                zoomInAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        updateChart();
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                storageInfoLayout.setVisibility(View.VISIBLE);
                storageInfoLayout.startAnimation(zoomInAnimation);
            }
        });
        searchAnimView.startAnimation(animation);
    }

    /**
     * Applies the bold or regular typeface from FontManager to the titles, percent and size
     * labels, card captions and result texts.
     */
    public void bindCardTitlesFull() {
        FontManager fontManager = new FontManager(getApplicationContext());
        fontManager.applyProductSansBold((TextView) findViewById(R.id.title_name));
        fontManager.applyProductSansBold((TextView) findViewById(R.id.title_name_clean));
        fontManager.applyProductSansRegular(storageInfoText);
        fontManager.applyProductSansRegular(storageInfoUnitText);
        fontManager.applyProductSansBold(imagePercentText);
        fontManager.applyProductSansBold(videoPercentText);
        fontManager.applyProductSansBold(audioPercentText);
        fontManager.applyProductSansBold(documentPercentText);
        fontManager.applyProductSansBold(bigFilePercentText);
        fontManager.applyProductSansBold(appPercentText);
        fontManager.applyProductSansBold(otherPercentText);
        fontManager.applyProductSansBold(freePercentText);
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_title_image));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_title_video));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_title_audio));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_title_document));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_title_big_file));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_title_app));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_title_other));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_title_free));
        fontManager.applyProductSansBold(imageSizeText);
        fontManager.applyProductSansBold(mediaSizeText);
        fontManager.applyProductSansBold(audioSizeText);
        fontManager.applyProductSansBold(documentSizeText);
        fontManager.applyProductSansBold(bigFileSizeText);
        fontManager.applyProductSansBold(appSizeText);
        fontManager.applyProductSansBold((TextView) findViewById(R.id.tv_image));
        fontManager.applyProductSansBold((TextView) findViewById(R.id.tv_media_files));
        fontManager.applyProductSansBold((TextView) findViewById(R.id.tv_audio_files));
        fontManager.applyProductSansBold((TextView) findViewById(R.id.tv_documents_files));
        fontManager.applyProductSansBold((TextView) findViewById(R.id.tv_big_files));
        fontManager.applyProductSansBold((TextView) findViewById(R.id.tv_app_manage));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_more_image_count));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_sub_media_files));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_sub_audio_files));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_sub_documents_files));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_sub_big_files));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_sub_app_manage));
        fontManager.applyProductSansBold((TextView) findViewById(R.id.tv_item_count));
        fontManager.applyProductSansBold((TextView) findViewById(R.id.tv_clean));
        fontManager.applyProductSansRegular(cleanDoneInfoText);
        fontManager.applyProductSansBold((TextView) findViewById(R.id.tv_cleaner_title));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_cleaner_des));
        fontManager.applyProductSansBold((TextView) findViewById(R.id.tv_cleaner_action));
    }

    /**
     * Delegates the file detail view to DialogManager, passing the item and its position
     * unchanged.
     */
    public void openFileDetail(FileItem fileItem, int index) {
        dialogManager.showFileDetail(fileItem, index);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Per-item check callback for the open list. After setItemChecked, it shows the clean button
     * and header checkbox only while selectedSize is above zero. The count shows the selected
     * items when any are checked and the list size otherwise. The header icon shows checked
     * exactly when every item is selected.
     */
    public void onItemCheckChanged(int position, boolean checked) {
        int type = currentType;
        if (type == 0) {
            setItemChecked(imageFiles, position, checked);
        } else if (type == 1) {
            setItemChecked(videoFiles, position, checked);
        } else if (type == 2) {
            setItemChecked(audioFiles, position, checked);
        } else if (type == 3) {
            setItemChecked(documentFiles, position, checked);
        } else if (type == 4) {
            setItemChecked(bigFiles, position, checked);
        }
        if (selectedSize > 0f) {
            cleanText.setText(String.format(this.getString(R.string.clean_now_with_size), SizeFormatter.formatSizeValue(selectedSize), SizeFormatter.getSizeUnit(selectedSize)));
            cleanButton.setBackgroundResource(R.drawable.bg_button_clean_junk);
            checkBoxLayout.setVisibility(View.VISIBLE);
            itemCountText.setText(String.format(Locale.getDefault(), "%d", selectedCount));
        } else {
            cleanText.setText(R.string.pc_clean);
            cleanButton.setBackgroundResource(R.drawable.bg_button_clean_junk_dim);
            checkBoxLayout.setVisibility(View.GONE);
            itemCountText.setText(String.format(Locale.getDefault(), "%d", totalSelectableCount));
        }
        if (selectedCount == totalSelectableCount) checkBoxImage.setImageResource(R.drawable.ic_checked_white);
        else checkBoxImage.setImageResource(R.drawable.ic_uncheck);
        checkBoxLayout.requestLayout();
    }

    /**
     * Ignored while a previous back transition or the clean animation sequence is running.
     * backPressHandling stays set until the fade-out ends, so repeated presses during the fade
     * have no effect.
     */
    @Override
    @SuppressLint({"NotifyDataSetChanged"})
    public void onBackPressed() {
        if (backPressHandling || cleanAnimRunning || cleanAnimDone) return;
        backPressHandling = true;
        // On the main screen, back either finishes (after stopScan) or asks for confirmation.
        // Inside a list or result view, it animates back to the main screen instead.
        if (cleanBigFileLayout.getVisibility() != View.VISIBLE && cleanResultLayout.getVisibility() != View.VISIBLE) {
            backPressHandling = false;
            if (forceFinish) super.onBackPressed();
            else dialogManager.showCancelProgress();
        } else {
            // Selection counters are zeroed at once, before the fade, and the views are reset when
            // it ends. The list panel is set to GONE before its fade-out starts.
            selectedSize = 0.0F;
            selectedCount = 0;
            totalSelectableCount = 0;
            cleanBigFileLayout.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.anim_fade_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Runs the teardown only once per press. It hides the list, result,
                    // congratulation and ad views, detaches the adapter, and restores the clean
                    // button and checkbox to their empty state.
                    if (!backPressHandling) return;
                    backPressHandling = false;
                    noFilesFoundView.setVisibility(View.GONE);
                    cleanResultLayout.setVisibility(View.GONE);
                    cleanBigFileLayout.clearAnimation();
                    cleanBigFileLayout.setVisibility(View.GONE);
                    bigFilesRecycler.setAdapter(null);
                    fileListAdapter = null;
                    congratulationsView.clearAnimation();
                    moreCleanerButton.clearAnimation();
                    nativeAdsContainer.clearAnimation();
                    cleanDoneAnimView.setVisibility(View.GONE);
                    congratulationsView.setVisibility(View.GONE);
                    moreCleanerButton.setVisibility(View.GONE);
                    nativeAdsContainer.setVisibility(View.GONE);
                    congratulationsAnimView.pauseAnimation();
                    congratulationsAnimView.setVisibility(View.INVISIBLE);
                    trophyAnimView.setVisibility(View.INVISIBLE);
                    selectedSize = 0.0F;
                    selectedCount = 0;
                    cleanText.setText(R.string.pc_clean);
                    cleanButton.setBackgroundResource(R.drawable.bg_button_clean_junk_dim);
                    checkBoxLayout.setVisibility(View.GONE);
                    checkBoxImage.setImageResource(R.drawable.ic_uncheck);
                    // After a visit to the advanced cleaner, everything is rescanned through
                    // resetState. Otherwise the labels and chart are redrawn from the adjusted
                    // totals, and the checked flags of the list that was open are cleared.
                    if (returningFromCleaner) {
                        returningFromCleaner = false;
                        resetState();
                    } else {
                        updatePercentLabels();
                        updateChart();
                        if (currentType == 0) {
                            for (FileItem item : imageFiles) item.checked = false;
                        } else if (currentType == 1) {
                            for (FileItem item : videoFiles) item.checked = false;
                        } else if (currentType == 2) {
                            for (FileItem item : audioFiles) item.checked = false;
                        } else if (currentType == 3) {
                            for (FileItem item : documentFiles) item.checked = false;
                        } else if (currentType == 4) {
                            for (FileItem item : bigFiles) item.checked = false;
                        }
                    }
                }
            });
            cleanBigFileLayout.setVisibility(View.GONE);
            cleanBigFileLayout.startAnimation(animation);
        }
    }

    /**
     * Lets DialogManager adjust the file-detail layout to the new configuration.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (dialogManager != null) dialogManager.adjustDetailLayout();
    }

    /**
     * The order of steps matters. Views are bound before styling, fonts, chart setup and storage
     * stats touch them, and startScan is posted 100 ms later, after these steps have finished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manage);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A false EXTRA_SHOW_ADS_FIRST starts the cycle at 2. The first tap then opens
            // directly and wraps the counter to 0, so the second tap tries an ad. With no extras
            // at all, the field keeps its default of 0.
            if (extras.getBoolean("EXTRA_SHOW_ADS_FIRST", true)) adCycleCount = 0;
            else adCycleCount = 2;
        }
        adsHelper = new AdConfig(this);
        dialogManager = new DialogManager(this);
        fileScanner = new StorageScanner(this);
        bindViews();
        applyStatusBarStyle();
        bindCardTitlesFull();
        initAppLovin();
        setupChart();
        updateStorageStats();
        new Handler().postDelayed(() -> startScan(), 100L);
    }

    /**
     * Cancels any running scan, empties the lists, destroys both ad objects and drops the
     * references, then asks the runtime for a garbage collection.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fileScanner != null) fileScanner.cancelScan();
        fileScanner = null;
        if (imageFiles != null) imageFiles.clear();
        if (videoFiles != null) videoFiles.clear();
        if (audioFiles != null) audioFiles.clear();
        if (documentFiles != null) documentFiles.clear();
        if (bigFiles != null) bigFiles.clear();
        if (nativeAdsView != null) nativeAdsView.destroy();
        nativeAdsView = null;
        if (interstitialAdLoader != null) interstitialAdLoader.destroy();
        interstitialAdLoader = null;
        Runtime.getRuntime().gc();
    }

    /**
     * With no slice selected, the center goes back to showing total capacity, and the color swatch
     * is hidden.
     */
    @Override
    public void onNothingSelected() {
        storageInfoText.setText(SizeFormatter.formatSizeValue(totalBytes));
        storageInfoUnitText.setText(SizeFormatter.getSizeUnit(totalBytes));
        chartColorImage.setVisibility(View.GONE);
    }

    /**
     * Pauses the congratulation animation while it is visible; onResume restarts it under the same
     * condition.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (congratulationsAnimView != null && congratulationsAnimView.getVisibility() == View.VISIBLE)
            congratulationsAnimView.pauseAnimation();
    }

    /**
     * Consumes the two one-shot flags. The interstitial reload deferred by onAdClosed for the app
     * manager happens here, and app sizes are recomputed after returning from that screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adPendingOnResume) {
            adPendingOnResume = false;
            if (interstitialAdLoader != null) interstitialAdLoader.reloadAds();
        }
        if (returningFromManager) {
            returningFromManager = false;
            startSizeTasks();
        }
        if (congratulationsAnimView != null && congratulationsAnimView.getVisibility() == View.VISIBLE)
            congratulationsAnimView.playAnimation();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Maps the slice's x value from updateChart back to its byte total, and shows that total with
     * its unit and color swatch in the chart center.
     */
    @Override
    public void onValueSelected(Entry entry, Highlight highlight) {
        if (entry == null) return;
        chartColorImage.setVisibility(View.VISIBLE);
        switch ((int) entry.getX()) {
            case 0:
                this.storageInfoText.setText(SizeFormatter.formatSizeValue(this.imageBytes));

                this.storageInfoUnitText.setText(SizeFormatter.getSizeUnit(this.imageBytes));
                this.chartColorImage.setImageResource(R.drawable.bg_type_image);
                break;
            case 1:
                this.storageInfoText.setText(SizeFormatter.formatSizeValue(this.videoBytes));

                this.storageInfoUnitText.setText(SizeFormatter.getSizeUnit(this.videoBytes));
                this.chartColorImage.setImageResource(R.drawable.bg_type_video);
                break;
            case 2:
                this.storageInfoText.setText(SizeFormatter.formatSizeValue(this.audioBytes));

                this.storageInfoUnitText.setText(SizeFormatter.getSizeUnit(this.audioBytes));
                this.chartColorImage.setImageResource(R.drawable.bg_type_audio);
                break;
            case 3:
                this.storageInfoText.setText(SizeFormatter.formatSizeValue(this.documentBytes));

                this.storageInfoUnitText.setText(SizeFormatter.getSizeUnit(this.documentBytes));
                this.chartColorImage.setImageResource(R.drawable.bg_type_document);
                break;
            case 4:
                this.storageInfoText.setText(SizeFormatter.formatSizeValue(this.bigFileBytes));

                this.storageInfoUnitText.setText(SizeFormatter.getSizeUnit(this.bigFileBytes));
                this.chartColorImage.setImageResource(R.drawable.bg_type_big_file);
                break;
            case 5:
                this.storageInfoText.setText(SizeFormatter.formatSizeValue(this.appBytes));

                this.storageInfoUnitText.setText(SizeFormatter.getSizeUnit(this.appBytes));
                this.chartColorImage.setImageResource(R.drawable.bg_type_app);
                break;
            case 6:
                // "Other" is recomputed from the current totals and clamped at zero, rather than
                // using the stored field.
                this.otherBytes = this.totalBytes - this.imageBytes - this.videoBytes - this.audioBytes
                        - this.documentBytes - this.bigFileBytes - this.appBytes - this.freeBytes;
                if (this.otherBytes < 0L) {
                    otherBytes = 0L;
                }
                this.storageInfoText.setText(SizeFormatter.formatSizeValue(this.otherBytes));

                this.storageInfoUnitText.setText(SizeFormatter.getSizeUnit(this.otherBytes));
                this.chartColorImage.setImageResource(R.drawable.bg_type_other);
                break;
            case 7:
                this.storageInfoText.setText(SizeFormatter.formatSizeValue(this.freeBytes));

                this.storageInfoUnitText.setText(SizeFormatter.getSizeUnit(this.freeBytes));
                this.chartColorImage.setImageResource(R.drawable.bg_type_free);
                break;
            default:
                break;
        }
        this.storageInfoText.requestLayout();
        this.storageInfoUnitText.requestLayout();
    }

    /**
     * Updates the image card's thumbnail row. When there are more than four images, an overlay on
     * the fourth slot shows count minus 3 followed by "+". For example, 10 images show "7+", the
     * hidden images together with the one under the overlay. All four slots are cleared before
     * loading the first four paths at the dimension-resource size.
     */
    public void loadThumbnailRow(ArrayList<FileItem> imageList) {
        int count = imageList.size();
        if (count > 4) {
            thumbOverlayLayout.setVisibility(View.VISIBLE);
            moreImageCountText.setVisibility(View.VISIBLE);
            moreImageCountText.setText(String.format(Locale.getDefault(), "%d+", count - 3));
        } else {
            thumbOverlayLayout.setVisibility(View.GONE);
            moreImageCountText.setVisibility(View.GONE);
        }
        thumbView1.setImageDrawable(null);
        thumbView2.setImageDrawable(null);
        thumbView3.setImageDrawable(null);
        thumbView4.setImageDrawable(null);
        int width = getResources().getDimensionPixelSize(R.dimen.img_thumb_view_width);
        int height = getResources().getDimensionPixelSize(R.dimen.img_thumb_view_height);
        try {
            runOnUiThread(() -> ActivityFileManage.this.loadThumbnails(imageList, width, height));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets forceFinish, so the following back press on the main screen finishes the activity
     * instead of showing the cancel dialog.
     */
    public void stopScan() {
        forceFinish = true;
        onBackPressed();
    }

    /**
     * Deletes the checked files of the open category. cleanAnimRunning is set first, so back
     * presses are blocked until the result sequence ends. The category total is reduced by
     * selectedSize, the items are removed, and for images the thumbnail row is refreshed. The
     * result panel then slides in, and showCleanResult starts when the slide ends.
     */
    public void confirmCleanFiles() {
        cleanAnimRunning = true;
        int type = currentType;
        if (type == 0) {
            // The compound assignment converts the long total to float, subtracts the float
            // selection, and narrows the result back to long.
            imageBytes -= selectedSize;
            removeSelectedFiles(imageFiles);
            loadThumbnailRow(imageFiles);
        } else if (type == 1) {
            videoBytes -= selectedSize;
            removeSelectedFiles(videoFiles);
        } else if (type == 2) {
            audioBytes -= selectedSize;
            removeSelectedFiles(audioFiles);
        } else if (type == 3) {
            documentBytes -= selectedSize;
            removeSelectedFiles(documentFiles);
        } else if (type == 4) {
            bigFileBytes -= selectedSize;
            removeSelectedFiles(bigFiles);
        }
        if (fileListAdapter != null) fileListAdapter.notifyDataSetChanged();
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_slide_in_left);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showCleanResult();
            }
        });
        cleanResultLayout.setVisibility(View.VISIBLE);
        cleanResultLayout.startAnimation(animation);
        // Items left after deletion, taken from the counters rather than the list. For example, 10
        // items with 4 selected leave 6. At zero, the count text is cleared and the no-files image
        // shown. The count and checkbox are hidden in both cases.
        int remainingCount = totalSelectableCount - selectedCount;
        if (remainingCount == 0) {
            itemCountText.setText("");
            noFilesFoundView.setVisibility(View.VISIBLE);
        } else itemCountText.setText(String.format(Locale.getDefault(), "%d", remainingCount));
        itemCountText.setVisibility(View.GONE);
        checkBoxLayout.setVisibility(View.GONE);
    }

    /**
     * Logs a fixed message through the imported Logger, then starts the activity. A null intent
     * returns without starting anything.
     */
    public static void startActivityLogged(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }


}
