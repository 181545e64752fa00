/*
 * Builds, shows and handles the app's modal dialogs on behalf of one host Activity: cleaning and
 * file details, APK actions, permission requests, update and feature notices, and pickers for
 * power mode, brightness and screen timeout. Each show method makes a new Dialog, stores it in the
 * single dialog field, inflates a layout with no parent, styles its texts through textStyler and
 * wires its buttons to private callbacks. The callbacks read the host's runtime type with
 * instanceof or casts, call that host's methods, and close whatever Dialog the field holds at that
 * moment. Picker choices are kept in fields between the show call and the OK tap (items and
 * selectedIndex, selectedValue, brightness), and the detail layouts are kept so adjustDetailLayout
 * and adjustContentOrientation can resize them. Two calls must come first: setForAppUsage before
 * showAppPermission, and a show method that assigns settings before any callback that reads it.
 */
package app.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.safedk.android.utils.Logger;
import com.shawnlin.numberpicker.NumberPicker;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import appinfo.AppInfo;
import app.db.BatteryDoctorDatabase;
import junk.JunkFileAdapter;
import app.powersaver.adapters.SavingPlanAdapter;
import bralarix.cleanmaster.batterysaver.batterydoctor.ActivityBatteryDoctor;
import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.UpgradeCallback;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivityAppUsage;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivityDeviceInformation;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivityRequestPermission;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivitySmartCharging;
import bralarix.cleanmaster.batterysaver.batterydoctor.applock.ActivityAppsLockHome;
import bralarix.cleanmaster.batterysaver.batterydoctor.appmanage.ActivityApplicationManager;
import bralarix.cleanmaster.batterysaver.batterydoctor.appmanage.ApkFilesFragment;
import bralarix.cleanmaster.batterysaver.batterydoctor.clean.ActivityAdvancedCleaning;
import bralarix.cleanmaster.batterysaver.batterydoctor.filemanage.ActivityFileManage;
import bralarix.cleanmaster.batterysaver.batterydoctor.powersaver.ActivityNewSavingPlan;
import bralarix.cleanmaster.batterysaver.batterydoctor.powersaver.ActivityNewSchedule;
import bralarix.cleanmaster.batterysaver.batterydoctor.powersaver.ActivityPowerSaver;
import bralarix.cleanmaster.batterysaver.batterydoctor.powersaver.ActivitySettingCharger;
import bralarix.cleanmaster.batterysaver.batterydoctor.view.RoundImageView;

import java.io.File;
import java.util.ArrayList;

import model.FileItem;
import app.model.PowerMode;

public class DialogManager {

    /**
     * Host that every dialog is built on and that every callback inspects with instanceof or casts
     * to pick what to do; it never changes after construction.
     */
    private final Activity activity;
    /**
     * Font helper built from the host in the constructor; each show method passes its title, body
     * and button views to its bold or regular styling calls.
     */
    public FontManager textStyler;
    /**
     * The one Dialog this manager tracks. Each show method overwrites it without closing the
     * previous one, so a callback or dismissDialogNow always acts on the most recently created
     * Dialog, even if an older one is still on screen.
     */
    private Dialog dialog;
    /**
     * Settings store used by onOverlayCheckClick and onNewFeatureButton. It is assigned only by
     * showNewVersionUpdate, showFastChargeDialog, showOverlayPermission and
     * showUninstallOldDialog, so those two callbacks rely on showOverlayPermission or
     * showFastChargeDialog having set it first.
     */
    private BatteryDoctorDatabase settings;
    /**
     * Power modes loaded by the two save-mode pickers; selectedIndex is a position in this list
     * and the OK callbacks read items.get(selectedIndex).
     */
    private ArrayList<PowerMode> items = new ArrayList<>();
    /**
     * Value chosen in the screen timeout picker, in the picker's range 1 to 7; it is seeded from
     * the show call and updated on every wheel change.
     */
    private int selectedValue = 0;
    /**
     * Position in items that the save-mode OK buttons apply. The pickers seed it with the
     * preselected mode's position, and setSelectedIndex lets outside code move it.
     */
    private int selectedIndex = 0;
    /**
     * Set through setForAppUsage; in showAppPermission it switches the texts for the
     * device-information and file-manager hosts and forces the cool-down button background for
     * every host.
     */
    private boolean alternateText = false;
    /**
     * Container whose orientation flips between landscape and portrait; assigned by
     * showJunkFileDetail, showFileDetail and showFastChargeDialog, and read by both adjust
     * methods.
     */
    private LinearLayout contentLayout;
    /**
     * Large preview area of the detail dialogs; adjustDetailLayout sizes it, and the show methods
     * hide it when there is nothing to preview.
     */
    private FrameLayout previewLayout;
    /**
     * Text details block of the detail dialogs; adjustDetailLayout gives it full width and wrapped
     * height.
     */
    private LinearLayout detailsLayout;
    /**
     * Radio icon of the overlay dialog's "don't ask again" row, kept so onOverlayCheckClick can
     * flip its image.
     */
    private ImageView checkIcon;
    /**
     * Working brightness of the brightness picker: the seek bar's progress, or the sentinel 1000
     * while automatic brightness is chosen. onBrightnessOkClick hands this value to the host as it
     * stands.
     */
    private int brightness;
    /**
     * Seek bar of the brightness picker, kept so onAutoBrightnessClick can read its position when
     * leaving automatic mode.
     */
    private IndicatorSeekBar brightnessBar;
    /**
     * Auto-brightness icon whose color filter shows whether automatic mode is on; the seek
     * listener and onAutoBrightnessClick recolor it.
     */
    private ImageView autoIcon;

    /**
     * Only stores the host and builds the font helper; no dialog exists until a show method runs,
     * so dismissDialogNow before then does nothing.
     */
    public DialogManager(Activity activity) {
        this.activity = activity;
        this.textStyler = new FontManager(activity);
    }

    // -----------------------------------------------------------------------
    // Cancel progress dialog
    // -----------------------------------------------------------------------

    public void showCancelProgress() {
        // Asks whether to stop the host's running task. Stop calls the host's matching stop
        // method, while continue, back or an outside tap resume the work through dismissDialog.
        dialog = null;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Without a window the method returns before anything is shown, but the dialog field still
        // holds the new, unshown Dialog, so later callbacks would act on it.
        if (dialog.getWindow() == null) return;

        // The inflater is looked up from the host; if it is null the method returns and the dialog
        // field keeps the unshown Dialog.
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null) return;

        // Inflating with a null parent drops the root layout's size parameters, which is why the
        // window is sized explicitly a few lines below.
        View view = layoutInflater.inflate(R.layout.dialog_cancel_progress_notice, null, false);
        // An outside tap cancels the dialog, which fires onStopCancel and so resumes work, the
        // same as continue, not the same as stop.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        // Full width and content height; setting this after setContentView makes it apply to the
        // window that now holds the view.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A color of 0 is fully transparent, so only the inflated layout's own background is drawn
        // behind the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        TextView noticeText = view.findViewById(R.id.tv_notice);

        textStyler.applyProductSansBold(view.findViewById(R.id.tv_title));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_notice));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_stop));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_continue));

        View stopButton = view.findViewById(R.id.btn_stop);
        View continueButton = view.findViewById(R.id.btn_continue);

        // The host type picks the notice text and the continue button's background. For a host
        // that matches none of these four types, the layout's default text and background stay.
        if (activity instanceof ActivityAdvancedCleaning) {
            noticeText.setText(R.string.mistake_touch_dialog_clean_content);
            continueButton.setBackgroundResource(R.drawable.bg_button_clean_junk);
        } else if (activity instanceof ActivitySmartCharging) {
            noticeText.setText(R.string.disable_smart_charge_effect_description);
            continueButton.setBackgroundResource(R.drawable.bg_button_battery_optimize);
        } else if (activity instanceof ActivityApplicationManager) {
            noticeText.setText(R.string.do_you_really_want_to_exit);
            continueButton.setBackgroundResource(R.drawable.bg_button_app_manager);
        } else if (activity instanceof ActivityFileManage) {
            noticeText.setText(R.string.do_you_really_want_to_exit);
            continueButton.setBackgroundResource(R.drawable.bg_button_clean_junk);
        }

        // Each listener forwards to a private callback; the dialog field is read when the tap
        // happens, not captured here.
        stopButton.setOnClickListener(v -> onStopCleanClick(v));
        continueButton.setOnClickListener(v -> onContinueClick(v));
        // Cancel covers back and the outside tap, so cancelling ends up in the same resume path
        // that continue uses.
        dialog.setOnCancelListener(d -> onStopCancel(d));
        dialog.show();
    }

    // -----------------------------------------------------------------------
    // Junk / cache warning and detail
    // -----------------------------------------------------------------------

    @SuppressLint("InflateParams")
    public void showJunkWarning() {
        // Confirms a clean before it runs. Clean calls confirmCleanFiles on an
        // ActivityAdvancedCleaning or ActivityFileManage host, and cancel only closes the dialog.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() == null) return;

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null) return;

        View view = layoutInflater.inflate(R.layout.dialog_junk_clean_file_warning, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        FrameLayout cancelBtn = view.findViewById(R.id.btn_cancel);
        FrameLayout cleanBtn = view.findViewById(R.id.btn_clean);
        // Selecting a TextView is what lets a marquee-ellipsized title scroll, if the layout gives
        // it that ellipsize mode.
        view.findViewById(R.id.tv_title).setSelected(true);

        textStyler.applyProductSansBold(view.findViewById(R.id.tv_title));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_content));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_cancel));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_clean));

        // Both buttons close the dialog; only the clean button also starts work on the host.
        cancelBtn.setOnClickListener(v -> onCleanWarnCancel(v));
        cleanBtn.setOnClickListener(v -> onCleanWarnOk(v));

        dialog.show();
    }

    @SuppressLint("InflateParams")
    public void showJunkFileDetail(int type, String filePath, double size, ArrayList<String> fileList) {
        // fileName starts as the full path and is cut to the part after the last slash below. For
        // example, "/sdcard/Movies/a.mp4" becomes "a.mp4", and a path with no slash stays whole.
        String fileName = filePath;

        // Shows one junk entry with its size and the list of its paths. For types 4 and 5 it adds
        // a play or view action and, for images and videos, a preview of the first path. Clean all
        // deletes every listed path.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() == null) return;

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflater is used without a null check here, so a null service would throw before the
        // dialog is shown.
        View view = layoutInflater.inflate(R.layout.dialog_junk_clean_file_detail, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // These three views are stored in fields that showFileDetail also writes, so
        // adjustDetailLayout always works on the most recently shown detail dialog.
        contentLayout = view.findViewById(R.id.view_content_dialog);
        previewLayout = view.findViewById(R.id.view_preview_media);
        detailsLayout = view.findViewById(R.id.view_content_details);

        ImageView previewIcon = view.findViewById(R.id.img_file_format);
        RoundImageView previewImage = view.findViewById(R.id.img_thumb_big_view);
        ImageView videoIcon = view.findViewById(R.id.img_icon_play_big_file);

        // Called after the fields are assigned; any earlier, it would return early on nulls or
        // resize the previous dialog's views.
        adjustDetailLayout();

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        FrameLayout cleanButton = view.findViewById(R.id.btn_clean);
        TextView titleText = view.findViewById(R.id.tv_title);
        TextView sizeText = view.findViewById(R.id.tv_size_size);

        // Selects the title in the same way as the other dialogs, so a marquee-ellipsized title
        // can scroll.
        view.findViewById(R.id.tv_title).setSelected(true);

        textStyler.applyProductSansBold(view.findViewById(R.id.tv_title));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_size_size));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_size));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_path));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_cancel));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_clean));

        // lastIndexOf returns -1 when there is no slash, and then the full path is kept as the
        // name.
        if (filePath.lastIndexOf("/") != -1) {
            fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        }

        titleText.setText(fileName);
        // The double size is turned into display text by SizeFormatter, with the unit chosen
        // there.
        sizeText.setText(SizeFormatter.formatSizeWithUnit(size));

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter receives the whole path list and shows every entry; the list is also what
        // clean all deletes.
        recyclerView.setAdapter(new JunkFileAdapter(activity, fileList));
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);

        // Only types 4 and 5 get a preview or an open action. For any other type the preview is
        // hidden, and the cancel button just closes the dialog through onJunkFileAction.
        if (type == 4 || type == 5) {
            TextView cancelText = view.findViewById(R.id.tv_cancel);
            // The label follows the file name's type: video or audio files say play, and
            // everything else says view.
            if (AppUtils.isVideoFile(fileName) || AppUtils.isAudioFile(fileName)) {
                cancelText.setText(R.string.play);
            } else {
                cancelText.setText(R.string.view);
            }

            // A preview appears only for video or image names. It loads fileList.get(0), so for
            // these types the list must hold at least one path.
            if (AppUtils.isVideoFile(fileName) || AppUtils.isImageFile(fileName)) {
                previewLayout.setVisibility(View.VISIBLE);
                // A video shows the large play icon over the preview, and an image shows the
                // format icon instead.
                if (AppUtils.isVideoFile(fileName)) {
                    previewIcon.setVisibility(View.GONE);
                    videoIcon.setVisibility(View.VISIBLE);
                } else {
                    previewIcon.setVisibility(View.VISIBLE);
                    videoIcon.setVisibility(View.GONE);
                }
                // The load is resized to 2.5 times the dimension wide and the dimension tall.
                // Because the multiply comes before the divide, a 100 px dimension asks for 250 x
                // 100, and 101 px asks for 252 x 101.
                int dimenSize = activity.getResources().getDimensionPixelSize(R.dimen.image_preview_dialog);
                Glide.with(activity)
                        .load(Uri.parse(fileList.get(0)).toString())
                        .centerCrop()
                        .override(dimenSize * 5 / 2, dimenSize)
                        .into(previewImage);
            } else {
                // Files that are neither video nor image hide the preview but keep the play or
                // view label on the cancel button.
                previewLayout.setVisibility(View.GONE);
            }
        } else {
            previewLayout.setVisibility(View.GONE);
        }

        // One listener serves the cancel button, the preview and the play icon, so all three open
        // the first file for types 4 and 5.
        View.OnClickListener actionListener = v -> onJunkFileAction(type, fileList, v);

        view.findViewById(R.id.btn_cancel).setOnClickListener(actionListener);
        previewImage.setOnClickListener(actionListener);
        videoIcon.setOnClickListener(actionListener);
        // Clean all deletes every path in fileList and then tells the host through a cast to
        // ActivityAdvancedCleaning, so only that host can use this button.
        cleanButton.setOnClickListener(v -> onCleanAllClick(fileList, v));

        dialog.show();
    }

    @SuppressLint("InflateParams")
    public void showCacheNotice() {
        // A plain notice with one OK button that only closes it.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() == null) return;

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null) return;

        View view = layoutInflater.inflate(R.layout.dialog_app_cache_clean_notice, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        FrameLayout okButton = view.findViewById(R.id.btn_ok);
        // Selects the title in the same way as the other dialogs, so a marquee-ellipsized title
        // can scroll.
        view.findViewById(R.id.tv_title).setSelected(true);

        textStyler.applyProductSansBold(view.findViewById(R.id.tv_title));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_notice));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_ok));

        okButton.setOnClickListener(v -> onNoticeOkClick(v));
        dialog.show();
    }

    @SuppressLint("InflateParams")
    public void showAppCacheDetail(ActivityResultLauncher<Intent> settingsLauncher,
                                     String appLabel, String packageName, double size, ArrayList<String> paths) {
        // Shows an app's cache size and package. If paths is given, clean deletes those files
        // directly. If paths is null, clean opens the app's system details screen through
        // settingsLauncher so the cache can be cleared there.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() == null) return;

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null) return;

        View view = layoutInflater.inflate(R.layout.dialog_app_cache_clean_detail, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // Cancel only closes the dialog; clean goes through confirmDelete, which closes it before
        // acting.
        FrameLayout cancelBtn = view.findViewById(R.id.btn_cancel);
        FrameLayout cleanBtn = view.findViewById(R.id.btn_clean);
        TextView titleText = view.findViewById(R.id.tv_title);
        TextView sizeText = view.findViewById(R.id.tv_size_size);
        TextView pkgText = view.findViewById(R.id.tv_pkg_value);
        view.findViewById(R.id.tv_title).setSelected(true);

        textStyler.applyProductSansBold(view.findViewById(R.id.tv_title));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_size));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_size_size));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_pkg));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_pkg_value));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_clean_cache_help));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_clean_cache_help_clean));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_clean_cache_help_storage));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_clean_cache_help_clear_cache));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_cancel));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_clean));

        // With explicit paths the notice that explains manual clearing is hidden, because the
        // clean button deletes the files itself.
        if (paths != null) {
            view.findViewById(R.id.view_notice).setVisibility(View.GONE);
        }

        titleText.setText(appLabel);
        // Size text is built the same way as in the junk detail dialog.
        sizeText.setText(SizeFormatter.formatSizeWithUnit(size));
        pkgText.setText(packageName);

        cancelBtn.setOnClickListener(v -> onDetailCancel(v));
        // paths, packageName and the launcher are captured here, so a later tap uses the values
        // from this show call.
        cleanBtn.setOnClickListener(v -> confirmDelete(paths, packageName, settingsLauncher, v));

        dialog.show();
    }

    // -----------------------------------------------------------------------
    // File manager detail
    // -----------------------------------------------------------------------

    @SuppressLint("InflateParams")
    public void showFileDetail(FileItem item, int fileType) {
        // Shows one file's name, size, date and path, with a large preview or a small thumbnail
        // row chosen by fileType: 0 image, 1 video, 2 audio, 3 document, 4 APK or other. Any other
        // fileType leaves the layout's default visibility, and openFile then does nothing.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() == null) return;

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null) return;

        View view = layoutInflater.inflate(R.layout.dialog_file_manage_detail, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // These overwrite the same fields that showJunkFileDetail uses, so adjustDetailLayout now
        // targets this dialog's views.
        contentLayout = view.findViewById(R.id.view_content_dialog);
        previewLayout = view.findViewById(R.id.view_preview_media);
        detailsLayout = view.findViewById(R.id.view_content_details);

        ImageView previewIcon = view.findViewById(R.id.img_file_format);
        RoundImageView previewImage = view.findViewById(R.id.img_thumb_big_view);
        ImageView videoIcon = view.findViewById(R.id.img_icon_play_big_file);

        // Must come after the three fields are set, for the same reason as in showJunkFileDetail.
        adjustDetailLayout();

        // Selects the title in the same way as the other dialogs, so a marquee-ellipsized title
        // can scroll.
        view.findViewById(R.id.tv_title).setSelected(true);

        TextView titleText = view.findViewById(R.id.tv_title);
        titleText.setText(item.name);

        TextView sizeText = view.findViewById(R.id.tv_size_value);
        sizeText.setText(SizeFormatter.formatSizeWithUnit(item.size));

        TextView dateText = view.findViewById(R.id.tv_date_value);
        // lastModified is turned into text by AppUtils.formatDate, which decides the format.
        dateText.setText(AppUtils.formatDate(item.lastModified));

        TextView pathText = view.findViewById(R.id.tv_path_values);
        pathText.setText(item.path);

        ImageView smallThumb = view.findViewById(R.id.img_icon_big_file);
        TextView extText = view.findViewById(R.id.tv_item_format);
        ImageView smallIcon = view.findViewById(R.id.img_thumb_view);
        ImageView smallVideoIcon = view.findViewById(R.id.img_icon_play_file);
        TextView actionText = view.findViewById(R.id.tv_view);

        textStyler.applyProductSansBold(view.findViewById(R.id.tv_title));
        textStyler.applyProductSansRegular(extText);
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_size));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_date));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_path));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_size_value));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_date_value));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_path_values));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_cancel));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_view));

        // The thumbnail row and the large preview take turns: each case below shows one and hides
        // the other. thumbSize sizes the small album art, and previewSize sizes the large image.
        View thumbLayout = view.findViewById(R.id.layout_img_thumb);
        int thumbSize = activity.getResources().getDimensionPixelSize(R.dimen.image_thumb_view);
        int previewSize = activity.getResources().getDimensionPixelSize(R.dimen.image_preview_dialog);

        // Each case sets every visibility it relies on, because the layout is inflated fresh for
        // each call and its defaults are otherwise kept.
        switch (fileType) {
            case 0: // image
                smallThumb.setVisibility(View.VISIBLE);
                extText.setVisibility(View.GONE);
                smallIcon.setVisibility(View.VISIBLE);
                smallVideoIcon.setVisibility(View.GONE);
                // The image case uses a landscape icon in the small row, though that row is hidden
                // at the end of this case.
                smallThumb.setImageResource(R.drawable.ic_landscape);

                // Image and video both load item.path into the big preview at 2.5:1, the same
                // sizing as the junk preview.
                Glide.with(activity)
                        .load(Uri.parse(item.path).toString())
                        .centerCrop()
                        .override(previewSize * 5 / 2, previewSize)
                        .into(previewImage);

                thumbLayout.setVisibility(View.GONE);
                previewLayout.setVisibility(View.VISIBLE);
                previewIcon.setVisibility(View.VISIBLE);
                videoIcon.setVisibility(View.GONE);
                actionText.setText(R.string.view);
                break;

            // The video case hides the small icon and uses the big play icon in the preview, which
            // is also a tap target for opening the file.
            case 1: // video
                smallThumb.setVisibility(View.GONE);
                extText.setVisibility(View.GONE);
                smallIcon.setVisibility(View.VISIBLE);
                smallVideoIcon.setVisibility(View.VISIBLE);

                Glide.with(activity)
                        .load(Uri.parse(item.path).toString())
                        .centerCrop()
                        .override(previewSize * 5 / 2, previewSize)
                        .into(previewImage);

                actionText.setText(R.string.play);
                thumbLayout.setVisibility(View.GONE);
                previewLayout.setVisibility(View.VISIBLE);
                previewIcon.setVisibility(View.GONE);
                videoIcon.setVisibility(View.VISIBLE);
                break;

            case 2: // audio
                smallThumb.setVisibility(View.VISIBLE);
                extText.setVisibility(View.GONE);
                smallIcon.setVisibility(View.VISIBLE);
                smallVideoIcon.setVisibility(View.GONE);
                smallThumb.setImageResource(R.drawable.ic_junk_audio_file);

                // Album art loads only when the item has a URI; otherwise the small image stays
                // empty and the audio icon shows beside it.
                if (item.albumArtUri != null) {
                    Glide.with(activity)
                            .load(item.albumArtUri.toString())
                            .centerCrop()
                            .override(thumbSize, thumbSize)
                            .into(smallIcon);
                }

                actionText.setText(R.string.play);
                thumbLayout.setVisibility(View.VISIBLE);
                previewLayout.setVisibility(View.GONE);
                break;

            // A document shows the draft icon with a text label from AppUtils.getFileTypeLabel
            // laid over it.
            case 3: // document
                smallThumb.setImageResource(R.drawable.ic_junk_file_draft);
                smallThumb.setVisibility(View.VISIBLE);
                extText.setVisibility(View.VISIBLE);
                smallIcon.setVisibility(View.GONE);
                smallVideoIcon.setVisibility(View.GONE);
                extText.setText(AppUtils.getFileTypeLabel(item.path));
                actionText.setText(R.string.view);
                thumbLayout.setVisibility(View.VISIBLE);
                previewLayout.setVisibility(View.GONE);
                break;

            case 4: // APK or other file
                smallThumb.setVisibility(View.VISIBLE);
                extText.setVisibility(View.GONE);
                smallIcon.setVisibility(View.GONE);
                smallVideoIcon.setVisibility(View.GONE);

                // The match ignores case, so "Game.XAPK" and "x.Apks" count as packages. Their own
                // icon is used when present, and otherwise a generic APK icon.
                if (item.path.toLowerCase().endsWith(".apk")
                        || item.path.toLowerCase().endsWith(".xapk")
                        || item.path.toLowerCase().endsWith(".apks")) {
                    if (item.icon != null) {
                        smallThumb.setImageDrawable(item.icon);
                    } else {
                        smallThumb.setImageResource(R.drawable.ic_junk_apk);
                    }
                } else {
                    // A result of 0 means AppUtils has no icon for this path; the draft icon with
                    // a text label takes over in that case.
                    int iconRes = AppUtils.getFileIconResId(item.path);
                    if (iconRes != 0) {
                        smallThumb.setImageResource(iconRes);
                    } else {
                        smallThumb.setImageResource(R.drawable.ic_junk_file_draft);
                        extText.setVisibility(View.VISIBLE);
                        extText.setText(AppUtils.getFileTypeLabel(item.path));
                    }
                }

                actionText.setText(R.string.view);
                thumbLayout.setVisibility(View.VISIBLE);
                previewLayout.setVisibility(View.GONE);
                break;
        }

        // The view button, the preview and the play icon all open the file; cancel only closes the
        // dialog.
        View.OnClickListener openAction = v -> openFile(item, fileType, v);
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> onPreviewCancel(v));
        view.findViewById(R.id.btn_view).setOnClickListener(openAction);
        previewImage.setOnClickListener(openAction);
        videoIcon.setOnClickListener(openAction);

        dialog.show();
    }

    // -----------------------------------------------------------------------
    // APK manager – detail, confirmation, cleanup info
    // -----------------------------------------------------------------------

    @SuppressLint("InflateParams")
    public void showApkDetail(Fragment fragment, AppInfo appInfo,
                              boolean appExists, ActivityResultLauncher<Intent> installLauncher) {
        // Shows an APK file's label, package, version and path, with install or replace, share and
        // delete actions. Each of the three action callbacks closes the dialog before it acts.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() == null) return;

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null) return;

        View view = layoutInflater.inflate(R.layout.dialog_apk_manage_detail, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // Selects the title in the same way as the other dialogs, so a marquee-ellipsized title
        // can scroll.
        view.findViewById(R.id.tv_title).setSelected(true);

        textStyler.applyProductSansBold(view.findViewById(R.id.tv_title));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_package));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_package_name));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_version));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_version_name));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_path));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_path_values));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_path_values));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_install));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_share));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_cancel));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_clean));

        ((TextView) view.findViewById(R.id.tv_title)).setText(appInfo.label);
        ((TextView) view.findViewById(R.id.tv_package_name)).setText(appInfo.packageName);
        ((TextView) view.findViewById(R.id.tv_version_name)).setText(appInfo.versionName);
        ((TextView) view.findViewById(R.id.tv_path_values)).setText(appInfo.path);

        // When the package already exists on the device, the install button reads as replace; the
        // action behind it is the same install intent either way.
        if (appExists) {
            ((TextView) view.findViewById(R.id.tv_install)).setText(
                    activity.getResources().getString(R.string.pc_apk_replace));
        } else {
            ((TextView) view.findViewById(R.id.tv_install)).setText(
                    activity.getResources().getString(R.string.pc_apk_install));
        }

        ImageView appIcon = view.findViewById(R.id.icon_app);
        // Falls back to the launcher icon when the parsed APK gave no icon.
        if (appInfo.icon != null) {
            appIcon.setImageDrawable(appInfo.icon);
        } else {
            appIcon.setImageResource(R.drawable.ic_launcher);
        }

        // The fragment passed in is later cast to ApkFilesFragment by the delete callback; the
        // launcher receives the install intent.
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> onApkCancel(v));
        view.findViewById(R.id.btn_clean).setOnClickListener(v -> onApkCleanClick(fragment, v));
        view.findViewById(R.id.btn_install).setOnClickListener(v -> onApkInstallClick(appInfo, installLauncher, v));
        view.findViewById(R.id.btn_share).setOnClickListener(v -> onApkShareClick(appInfo, v));

        dialog.show();
    }

    @SuppressLint("InflateParams")
    public void showApkDeleteDialog(Fragment fragment, int count) {
        // Confirms deletion of a number of selected APK files; OK calls deleteSelectedItems on the
        // fragment, and back or an outside tap only close the dialog.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() == null) return;

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null) return;

        View view = layoutInflater.inflate(R.layout.dialog_apk_manage_delete_apk_file, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_clean));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_ok));

        TextView cleanText = view.findViewById(R.id.tv_clean);
        // count is formatted into the string resource's placeholder with the default locale, so 3
        // yields the text with 3 in place of the placeholder.
        cleanText.setText(String.format(activity.getResources().getString(R.string.pc_apk_clean_content), count));

        // This dialog has only an OK button; it is the one way to start the deletion.
        view.findViewById(R.id.btn_ok).setOnClickListener(v -> onDeleteApkConfirm(fragment, v));
        dialog.show();
    }

    // -----------------------------------------------------------------------
    // App lock permission
    // -----------------------------------------------------------------------

    @SuppressLint("InflateParams")
    public void showAppLockPermission(ActivityResultLauncher<Intent> accessibilityLauncher,
                                      boolean accessibilityEnabled,
                                      ActivityResultLauncher<Intent> overlayLauncher,
                                      boolean overlayEnabled) {
        // Asks for the permissions the app lock needs. Outside taps are ignored, back cancels and
        // refreshes the host's notice, and grant opens one settings screen per tap.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() == null) return;

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null) return;

        View view = layoutInflater.inflate(R.layout.dialog_app_lock_permission_request, null, false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        textStyler.applyProductSansBold(view.findViewById(R.id.tv_title));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_permission_1));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_permission_des_1));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_permission_2));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_permission_des_2));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_grant_now));

        View grantButton = view.findViewById(R.id.btn_grant_now);
        View checkbox1 = view.findViewById(R.id.view_per_1);
        View checkbox2 = view.findViewById(R.id.view_per_2);
        View checkbox3 = view.findViewById(R.id.view_per_3);

        // Rows are hidden per granted permission, and the third row is hidden only when both are
        // missing. Neither granted shows rows 1 and 2; only accessibility granted shows rows 2 and
        // 3; both granted shows only row 3.
        if (accessibilityEnabled) {
            checkbox1.setVisibility(View.GONE);
        }
        if (overlayEnabled) {
            checkbox2.setVisibility(View.GONE);
        }
        if (!accessibilityEnabled && !overlayEnabled) {
            checkbox3.setVisibility(View.GONE);
        }

        // The flags are captured at show time, so a permission granted while the dialog is open
        // still counts as missing on the next tap.
        grantButton.setOnClickListener(v -> onGrantClick(accessibilityEnabled, accessibilityLauncher,
                overlayEnabled, overlayLauncher, v));
        // Back or cancel lets an ActivityAppsLockHome host refresh its permission notice; other
        // hosts do nothing.
        dialog.setOnCancelListener(d -> onLockCancel(d));
        dialog.show();
    }

    // -----------------------------------------------------------------------
    // What's new / update
    // -----------------------------------------------------------------------

    @SuppressLint("InflateParams")
    public void showNewVersionUpdate(Activity activity, String packageName, String changelog,
                                     Uri thumbUri, boolean cancelable) {
        // Uses the activity parameter, not the field, for the Dialog, the inflater and both
        // callbacks. It skips the window and inflater null checks that the other dialogs make.
        // settings is replaced with a new database instance built on that parameter.
        dialog = new Dialog(activity);
        settings = new BatteryDoctorDatabase(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_new_version_update, null, false);
        // Outside taps close the dialog only when cancelable is false. When cancelable is true the
        // later button is the way out, and it also finishes the activity.
        dialog.setCanceledOnTouchOutside(!cancelable);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // Each "@"-separated line goes into the next content view in this list
        String[] lines = changelog.split("@");
        // The changelog lines are written into the four body views listed here, in order. Parts
        // beyond the fourth have no view and are not shown.
        int[] lineIds = {R.id.content_what_new_dialog_1, R.id.content_what_new_dialog_2,
                R.id.content_what_new_dialog_3, R.id.content_what_new_dialog_4};
        // Both bounds are checked, so "A@B" fills views 1 and 2 and leaves 3 and 4 as the layout
        // had them. String.split drops trailing empty parts, so "A@B@" also fills only two views.
        for (int i = 0; i < lines.length && i < lineIds.length; i++) {
            TextView lineView = view.findViewById(lineIds[i]);
            lineView.setText(lines[i]);
            // Each filled view is made visible here, so lines the changelog lacks keep the
            // layout's own visibility.
            view.findViewById(lineIds[i]).setVisibility(View.VISIBLE);
        }

        textStyler.applyProductSansBold(view.findViewById(R.id.title_what_new_dialog));
        textStyler.applyProductSansRegular(view.findViewById(R.id.content_what_new_dialog_1));
        textStyler.applyProductSansRegular(view.findViewById(R.id.content_what_new_dialog_2));
        textStyler.applyProductSansRegular(view.findViewById(R.id.content_what_new_dialog_3));
        textStyler.applyProductSansRegular(view.findViewById(R.id.content_what_new_dialog_4));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_late));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_update));

        ImageView changelogImage = view.findViewById(R.id.content_what_new_img);
        if (thumbUri != null) {
            // The image is requested at 1080 x 300 px whatever the screen size.
            Glide.with(activity)
                    .load(thumbUri)
                    .override(1080, 300)
                    .into(changelogImage);
            changelogImage.setVisibility(View.VISIBLE);
        } else {
            changelogImage.setVisibility(View.GONE);
        }

        View lateButton = view.findViewById(R.id.btn_late);
        View updateButton = view.findViewById(R.id.btn_update);

        // Later may finish the activity, depending on cancelable; update opens the store page for
        // packageName.
        lateButton.setOnClickListener(v -> onUpdateLaterClick(cancelable, activity, v));
        updateButton.setOnClickListener(v -> onUpdateClick(packageName, activity, v));

        dialog.show();
    }

    @SuppressLint("InflateParams")
    public void showFastChargeDialog(BatteryDoctorDatabase database, boolean showUpdate, boolean firstTime) {
        // Shows two feature pages in one container, fast charge and then smart charge. showUpdate
        // picks which page is visible first, and firstTime decides whether the first page's
        // buttons close the dialog or slide to the second.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() == null) return;

        // onNewFeatureButton writes its flags to this store, so it must be set before any button
        // can be tapped.
        settings = database;

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null) return;

        View view = layoutInflater.inflate(R.layout.dialog_new_feature, null, false);
        // Outside taps are ignored; back cancels, and that refreshes the main screen through
        // onNewFeatureCancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        textStyler.applyProductSansBold(view.findViewById(R.id.tv_permission_1));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_permission_des_1));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_permission_des_1_notice));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_set_1));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_late_1));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_permission_2));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_permission_des_2));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_permission_des_2_notice));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_set_2));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_late_2));

        contentLayout = view.findViewById(R.id.view_content_dialog);
        // Only the orientation is adjusted here, because this layout has no preview or details
        // block for adjustDetailLayout to size.
        adjustContentOrientation();

        View whatsNewLayout1 = view.findViewById(R.id.view_new_1);
        View whatsNewLayout2 = view.findViewById(R.id.view_new_2);

        View closeButton = view.findViewById(R.id.button_cancel);
        View enableFastButton = view.findViewById(R.id.button_set_1);
        View enableSmartButton = view.findViewById(R.id.button_set_2);
        View cancelFastButton = view.findViewById(R.id.btn_late_1);
        View cancelSmartButton = view.findViewById(R.id.btn_late_2);

        // INVISIBLE, not GONE, keeps the hidden page's layout space; the slide animation later
        // swaps which page is visible.
        if (showUpdate) {
            whatsNewLayout1.setVisibility(View.INVISIBLE);
            whatsNewLayout2.setVisibility(View.VISIBLE);
        } else {
            whatsNewLayout1.setVisibility(View.VISIBLE);
            whatsNewLayout2.setVisibility(View.INVISIBLE);
        }

        // All five buttons share one listener that switches on the tapped view's id, so a new
        // button needs a matching case in onNewFeatureButton.
        View.OnClickListener featureAction = v -> onNewFeatureButton(firstTime, whatsNewLayout1, whatsNewLayout2, v);

        enableFastButton.setOnClickListener(featureAction);
        enableSmartButton.setOnClickListener(featureAction);
        cancelFastButton.setOnClickListener(featureAction);
        cancelSmartButton.setOnClickListener(featureAction);
        closeButton.setOnClickListener(featureAction);

        dialog.setOnCancelListener(d -> onNewFeatureCancel(d));
        dialog.show();
    }

    // -----------------------------------------------------------------------
    // VIP feature
    // -----------------------------------------------------------------------

    @SuppressLint("InflateParams")
    public void showVipUpgrade(UpgradeCallback callback) {
        // Offers the paid upgrade: close only closes the dialog, and upgrade closes it and calls
        // callback.startUpgrade.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() == null) return;
        // The background is cleared before inflation, and no setLayout call follows, so the window
        // keeps the size its dialog theme gives it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null) return;

        View view = layoutInflater.inflate(R.layout.dialog_vip_upgrade, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);

        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_vip_content));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_upgrade_now));

        View closeButton = view.findViewById(R.id.btn_close);
        View upgradeButton = view.findViewById(R.id.btn_upgrade_now);

        closeButton.setOnClickListener(v -> onVipCloseClick(v));
        // The callback is captured here and is only invoked by the upgrade button.
        upgradeButton.setOnClickListener(v -> onVipUpgradeClick(callback, v));

        dialog.show();
    }

    // -----------------------------------------------------------------------
    // Anti-theft help
    // -----------------------------------------------------------------------

    @SuppressLint("InflateParams")
    public void showAntiTheftHelp() {
        // Help notice for anti-theft with one OK button that only closes it.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() == null) return;

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null) return;

        View view = layoutInflater.inflate(R.layout.dialog_anti_theft_help, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        textStyler.applyProductSansBold(view.findViewById(R.id.tv_title));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_notice));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_ok));

        view.findViewById(R.id.btn_ok).setOnClickListener(v -> onAntiTheftOkClick(v));
        dialog.show();
    }

    // -----------------------------------------------------------------------
    // Alerts help
    // -----------------------------------------------------------------------

    @SuppressLint("InflateParams")
    public void showAlertsHelp() {
        // Help notice for alerts with one OK button that only closes it.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() == null) return;

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null) return;

        View view = layoutInflater.inflate(R.layout.dialog_alerts_help, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_notice));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_ok));

        view.findViewById(R.id.btn_ok).setOnClickListener(v -> onAlertOkClick(v));
        dialog.show();
    }

    // -----------------------------------------------------------------------
    // Power mode and brightness pickers
    // -----------------------------------------------------------------------

    @SuppressLint("InflateParams")
    public void showSaveModePicker(BatteryDoctorDatabase database) {
        // Lets the user pick a power mode, with the one stored as next to run preselected; OK
        // passes the chosen PowerMode object to an ActivityPowerSaver host.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() == null) return;

        // The inflater is used without a null check here, unlike most dialogs in this class.
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int scrollPosition = 0;
        View view = layoutInflater.inflate(R.layout.dialog_pick_save_mode, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        textStyler.applyProductSansBold(view.findViewById(R.id.title_dialog));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_cancel));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_ok));

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_plan_saver);
        // Replaces the shared items list, so a save-mode dialog still open from an earlier call
        // would read this new list on OK.
        items = database.getSaveModes();
        // The stored setting is parsed as a decimal int; a value that is not a number throws here,
        // after the Dialog was created but before it is shown.
        int runningModeId = Integer.parseInt(database.getString("COLUMN_BATTERY_SAVER_MODE_WILL_RUN"));
        // The first mode whose id matches is marked selected and collapsed, and its index becomes
        // the scroll target. Ids [3, 7, 9] with stored 7 give index 1. If nothing matches, no mode
        // is marked and the index stays 0.
        for (PowerMode mode : items) {
            if (mode.id == runningModeId) {
                mode.selected = true;
                mode.expanded = false;
                scrollPosition = items.indexOf(mode);
                break;
            }
        }
        // OK without a tap applies the preselected mode.
        selectedIndex = scrollPosition;

        // The adapter is handed this manager along with the list it renders.
        SavingPlanAdapter adapter = new SavingPlanAdapter(activity, items, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(adapter);
        // Scrolls so the preselected mode is in view when the list opens.
        recyclerView.smoothScrollToPosition(scrollPosition);

        FrameLayout cancelBtn = view.findViewById(R.id.btn_cancel);
        FrameLayout okBtn = view.findViewById(R.id.btn_ok);
        cancelBtn.setOnClickListener(v -> onSaveModeCancel(v));
        okBtn.setOnClickListener(v -> onSaveModeOkClick(v));

        dialog.show();
    }

    @SuppressLint("InflateParams")
    public void showSaveModePickerWithSelection(BatteryDoctorDatabase database, int modeId) {
        // Same picker as showSaveModePicker, but the preselected mode comes from modeId. OK passes
        // only the chosen mode's id to an ActivityNewSchedule host.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() == null) return;

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null) return;

        int scrollPosition = 0;
        View view = layoutInflater.inflate(R.layout.dialog_pick_save_mode, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        textStyler.applyProductSansBold(view.findViewById(R.id.title_dialog));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_cancel));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_ok));

        // Replaces the shared items list, as showSaveModePicker does.
        items = database.getSaveModes();
        // The first mode with id modeId is marked selected and collapsed; with no match nothing is
        // marked and the position stays 0.
        for (PowerMode mode : items) {
            if (mode.id == modeId) {
                mode.selected = true;
                mode.expanded = false;
                scrollPosition = items.indexOf(mode);
                break;
            }
        }
        selectedIndex = scrollPosition;

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_plan_saver);
        SavingPlanAdapter adapter = new SavingPlanAdapter(activity, items, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.smoothScrollToPosition(scrollPosition);

        FrameLayout cancelBtn = view.findViewById(R.id.btn_cancel);
        FrameLayout okBtn = view.findViewById(R.id.btn_ok);
        // Separate callbacks from showSaveModePicker, because the chosen result goes to a
        // different host type.
        cancelBtn.setOnClickListener(v -> onScheduleModeCancel(v));
        okBtn.setOnClickListener(v -> onScheduleModeOkClick(v));

        dialog.show();
    }

    @SuppressLint("InflateParams")
    public void showBrightnessPicker(int currentBrightness) {
        // Lets the user pick a brightness or automatic mode. The working value lives in the
        // brightness field until OK hands it to the host; cancel drops it.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() == null) return;

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null) return;

        View view = layoutInflater.inflate(R.layout.dialog_pick_brightnees_value, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        textStyler.applyProductSansBold(view.findViewById(R.id.title_dialog));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_cancel));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_ok));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_auto_brightness));

        autoIcon = view.findViewById(R.id.icon_auto);
        brightness = currentBrightness;
        brightnessBar = view.findViewById(R.id.seek_bar_brightness);
        // ${PROGRESS} is the seek bar library's placeholder for the current progress, so 40 shows
        // as "40%".
        brightnessBar.setIndicatorTextFormat("${PROGRESS}%");

        // 1000 marks automatic brightness
        if (brightness == 1000) {
            // The highlight color marks automatic mode as on.
            autoIcon.setColorFilter(activity.getResources().getColor(R.color.color_very_peri_06));
            // The bar needs some position in automatic mode, so it is set to 50 while the working
            // value stays 1000 until the user drags or taps auto.
            brightnessBar.setProgress(50);
        } else {
            autoIcon.setColorFilter(activity.getResources().getColor(R.color.color_icon));
            // currentBrightness becomes the bar's progress as given, so it must lie in the bar's
            // range for the bar to match it.
            brightnessBar.setProgress(currentBrightness);
        }

        brightnessBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Dragging leaves automatic mode. The icon is recolored only when the value is
                // still 1000, and then the progress replaces the sentinel.
                if (brightness == 1000) {
                    autoIcon.setColorFilter(activity.getResources().getColor(R.color.color_icon));
                }
                brightness = seekParams.progress;
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });

        FrameLayout autoBtn = view.findViewById(R.id.btn_auto);
        FrameLayout cancelBtn = view.findViewById(R.id.btn_cancel);
        FrameLayout okBtn = view.findViewById(R.id.btn_ok);
        // Auto toggles between the sentinel and the bar's position; see onAutoBrightnessClick.
        autoBtn.setOnClickListener(v -> onAutoBrightnessClick(v));
        cancelBtn.setOnClickListener(v -> onBrightnessCancel(v));
        okBtn.setOnClickListener(v -> onBrightnessOkClick(v));

        dialog.show();
    }

    // -----------------------------------------------------------------------
    // Smart charging tips
    // -----------------------------------------------------------------------

    @SuppressLint("InflateParams")
    public void showSmartChargingTips() {
        // Tips notice for smart charging with one OK button that only closes it.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() == null) return;

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null) return;

        View view = layoutInflater.inflate(R.layout.dialog_smart_charging_tips, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        textStyler.applyProductSansBold(view.findViewById(R.id.tv_title));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_notice));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_ok));

        view.findViewById(R.id.btn_ok).setOnClickListener(v -> onSmartTipsOkClick(v));
        dialog.show();
    }

    // -----------------------------------------------------------------------
    // Feature notice (fast charging / charge history)
    // -----------------------------------------------------------------------

    @SuppressLint("InflateParams")
    public void showFeatureNotice(boolean fastCharging) {
        // One layout serves two notices: true shows the fast-charging title and tips, and false
        // shows the charge-history ones. OK only closes it.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() == null) return;

        // The inflater is used without a null check here.
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_feature_notice, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        textStyler.applyProductSansBold(view.findViewById(R.id.tv_title_feature));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_ok));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_feature_tip_1));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_feature_tip_2));

        if (fastCharging) {
            ((TextView) view.findViewById(R.id.tv_title_feature)).setText(R.string.fast_charging);
            ((TextView) view.findViewById(R.id.tv_feature_tip_1)).setText(R.string.smart_charging_tip_1);
            ((TextView) view.findViewById(R.id.tv_feature_tip_2)).setText(R.string.smart_charging_tip_2);
        } else {
            ((TextView) view.findViewById(R.id.tv_title_feature)).setText(R.string.bd_charge_history);
            ((TextView) view.findViewById(R.id.tv_feature_tip_1)).setText(R.string.charging_history_tip_1);
            ((TextView) view.findViewById(R.id.tv_feature_tip_2)).setText(R.string.charging_history_tip_2);
        }

        FrameLayout okBtn = view.findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(v -> onFeatureOkClick(v));
        dialog.show();
    }

    // -----------------------------------------------------------------------
    // Overlay permission (fast charge)
    // -----------------------------------------------------------------------

    @SuppressLint("InflateParams")
    public void showOverlayPermission(boolean checked, BatteryDoctorDatabase database) {
        // Asks for the overlay permission. checked selects the plain description, while unchecked
        // shows a "don't ask again" row that toggles the stored "NEW_VALUE_15" flag. Outside taps
        // are ignored.
        dialog = new Dialog(activity);
        // Must be set before the icon state is read below and before onOverlayCheckClick can run.
        settings = database;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() == null) return;

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null) return;

        View view = layoutInflater.inflate(R.layout.dialog_overlay_permission_request, null, false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // The two states never show together: one view is visible and the other is gone.
        if (checked) {
            view.findViewById(R.id.tv_permission_des).setVisibility(View.VISIBLE);
            view.findViewById(R.id.view_ask).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.tv_permission_des).setVisibility(View.GONE);
            view.findViewById(R.id.view_ask).setVisibility(View.VISIBLE);
        }

        textStyler.applyProductSansBold(view.findViewById(R.id.tv_title));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_permission_des));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_permission_1));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_permission_des_1));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_do_not_show_again));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_ok));

        View grantButton = view.findViewById(R.id.btn_ok);
        View checkButton = view.findViewById(R.id.btn_ask);
        checkIcon = view.findViewById(R.id.img_check);
        // The icon starts from the stored flag, so reopening the dialog shows the last saved
        // choice.
        checkIcon.setImageResource(settings.getBoolean("NEW_VALUE_15")
                ? R.drawable.ic_radio_button_checked
                : R.drawable.ic_radio_button_uncheck);

        grantButton.setOnClickListener(v -> onOverlayGrantClick(v));
        checkButton.setOnClickListener(v -> onOverlayCheckClick(v));
        // Back or cancel finishes an ActivityRequestPermission host, or opens the fast-charge
        // guide on the main screen.
        dialog.setOnCancelListener(d -> onOverlayCancel(d));
        dialog.show();
    }

    // -----------------------------------------------------------------------
    // Permission requests (usage stats, storage, write-settings, notification policy)
    // -----------------------------------------------------------------------

    @SuppressLint("InflateParams")
    void showWriteSettingPermission() {
        // Reuses the write-setting layout but puts in the notification-policy access texts; grant
        // opens the policy access settings when they are not yet granted. Outside taps are
        // ignored, and no cancel listener is set.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() == null) return;

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null) return;

        View view = layoutInflater.inflate(R.layout.dialog_permission_write_setting_request, null, false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        textStyler.applyProductSansBold(view.findViewById(R.id.tv_title));
        TextView permission1 = view.findViewById(R.id.tv_permission_1);
        TextView permission1Des = view.findViewById(R.id.tv_permission_des_1);
        // The texts are replaced before styling, so the styled text is the policy-access wording.
        permission1.setText(R.string.permission_notification_policy_access_setting);
        permission1Des.setText(R.string.permission_notification_policy_access_setting_des);

        textStyler.applyProductSansRegular(permission1);
        textStyler.applyProductSansRegular(permission1Des);
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_grant_now));

        FrameLayout grantButton = view.findViewById(R.id.btn_grant_now);
        grantButton.setOnClickListener(v -> onPolicyGrantClick(v));
        dialog.show();
    }

    @SuppressLint("InflateParams")
    public void showAppPermission(ActivityResultLauncher<String> writeLauncher,
                                  ActivityResultLauncher<Intent> writeSettingsLauncher,
                                  boolean storageGranted,
                                  ActivityResultLauncher<Intent> usageLauncher,
                                  boolean usageGranted) {
        // Asks for usage-data access and storage access. The host type picks the description texts
        // and the button color, and the booleans say which rows to hide and which screens grant
        // still has to open. Outside taps are ignored.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() == null) return;

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null) return;

        View view = layoutInflater.inflate(R.layout.dialog_app_permission_request, null, false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        textStyler.applyProductSansBold(view.findViewById(R.id.tv_title));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_permission_1));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_permission_des_1));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_permission_2));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_permission_des_2));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_grant_now));

        // Hosts not named in this chain keep the layout's default texts.
        if (activity instanceof ActivityAdvancedCleaning) {
            TextView desc1 = view.findViewById(R.id.tv_permission_des_1);
            desc1.setText(R.string.to_clean_system_cache_please_enable_permission);
            TextView desc2 = view.findViewById(R.id.tv_permission_des_2);
            desc2.setText(R.string.permission_storage_des);
        } else if (activity instanceof ActivityApplicationManager) {
            TextView desc1 = view.findViewById(R.id.tv_permission_des_1);
            desc1.setText(R.string.permission_usage_data_access_app_manage_des);
            TextView desc2 = view.findViewById(R.id.tv_permission_des_2);
            desc2.setText(R.string.permission_storage_app_manage_des);
        } else if (activity instanceof ActivityAppUsage) {
            TextView desc1 = view.findViewById(R.id.tv_permission_des_1);
            desc1.setText(R.string.permission_usage_data_access_for_app_usage);
        } else if (activity instanceof ActivityDeviceInformation || activity instanceof ActivityFileManage) {
            // The alternateText flag must be set through setForAppUsage before showAppPermission
            // is called. It changes the texts for the device info and file manager hosts and also
            // the button background.
            if (alternateText) {
                TextView perm1 = view.findViewById(R.id.tv_permission_1);
                perm1.setText(R.string.permission_usage_data_access);
                TextView desc1 = view.findViewById(R.id.tv_permission_des_1);
                desc1.setText(R.string.permission_usage_data_access_for_app_usage);
            } else {
                TextView perm1 = view.findViewById(R.id.tv_permission_1);
                perm1.setText(R.string.permission_usage_data_access);
                TextView perm2 = view.findViewById(R.id.tv_permission_2);
                perm2.setText(R.string.pc_storage);
                TextView desc1 = view.findViewById(R.id.tv_permission_des_1);
                desc1.setText(R.string.permission_storage_find_app_size);
                TextView desc2 = view.findViewById(R.id.tv_permission_des_2);
                desc2.setText(R.string.permission_storage_find_media_file);
            }
        } else if (activity instanceof ActivityPowerSaver) {
            TextView desc1 = view.findViewById(R.id.tv_permission_des_1);
            desc1.setText(R.string.permission_usage_data_access_for_app_usage);
        }

        View grantButton = view.findViewById(R.id.btn_grant_now);
        View checkbox1 = view.findViewById(R.id.view_per_1);
        View checkbox2 = view.findViewById(R.id.view_per_2);
        View checkbox3 = view.findViewById(R.id.view_per_3);

        // Same row logic as the app-lock dialog: usage access is row 1, storage is row 2, and row
        // 3 is hidden only when both are missing.
        if (usageGranted) checkbox1.setVisibility(View.GONE);
        if (storageGranted) checkbox2.setVisibility(View.GONE);
        if (!usageGranted && !storageGranted) {
            checkbox3.setVisibility(View.GONE);
        }

        // alternateText overrides the per-host color for every host, not only the two whose texts
        // it changes.
        if (alternateText) {
            grantButton.setBackgroundResource(R.drawable.bg_button_cool_down);
        } else {
            if (activity instanceof ActivityAdvancedCleaning) {
                grantButton.setBackgroundResource(R.drawable.bg_button_clean_junk);
            } else if (activity instanceof ActivityApplicationManager) {
                grantButton.setBackgroundResource(R.drawable.bg_button_app_manager);
            } else if (activity instanceof ActivityAppUsage) {
                grantButton.setBackgroundResource(R.drawable.bg_button_battery_optimize);
            } else if (activity instanceof ActivityDeviceInformation) {
                grantButton.setBackgroundResource(R.drawable.bg_button_battery_optimize);
            } else if (activity instanceof ActivityFileManage) {
                grantButton.setBackgroundResource(R.drawable.bg_button_clean_junk);
            } else if (activity instanceof ActivityPowerSaver) {
                grantButton.setBackgroundResource(R.drawable.bg_button_battery_optimize);
            }
        }

        // Asks for a new layout pass after the background change.
        grantButton.requestLayout();
        // Argument mapping matters: usageGranted fills the accessibilityEnabled slot and
        // storageGranted fills the writeEnabled slot of onUsageGrantClick, so usage access is
        // always asked for first.
        grantButton.setOnClickListener(v -> onUsageGrantClick(usageGranted, usageLauncher, storageGranted,
                writeSettingsLauncher, writeLauncher, v));
        // Back or cancel tells the host that permission was refused; an ActivityPowerSaver host
        // gets no call.
        dialog.setOnCancelListener(d -> onPermissionCancel(d));
        dialog.show();
    }

    @SuppressLint("InflateParams")
    public void showWriteSettingRequest(ActivityResultLauncher<Intent> launcher) {
        // Asks for the system write-settings permission. With a launcher, only back closes it and
        // the result returns through the launcher. With null, an outside tap also cancels and the
        // settings screen is started directly.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() == null) return;

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null) return;

        View view = layoutInflater.inflate(R.layout.dialog_permission_write_setting_request, null, false);
        // A null launcher makes the dialog closable by an outside tap; any launcher makes it modal
        // except for back.
        dialog.setCanceledOnTouchOutside(launcher == null);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        textStyler.applyProductSansBold(view.findViewById(R.id.tv_title));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_permission_1));
        textStyler.applyProductSansRegular(view.findViewById(R.id.tv_permission_des_1));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_grant_now));

        FrameLayout grantButton = view.findViewById(R.id.btn_grant_now);
        grantButton.setOnClickListener(v -> onWriteSettingGrantClick(launcher, v));
        // Back or an outside tap finishes an ActivityRequestPermission host or turns off the saver
        // on an ActivityPowerSaver host.
        dialog.setOnCancelListener(d -> onWriteSettingCancel(d));
        dialog.show();
    }

    // -----------------------------------------------------------------------
    // App info / install / share helpers
    // -----------------------------------------------------------------------

    private void installApk(String path, ActivityResultLauncher<Intent> launcher) {
        // On Android 7 and later the APK is passed as a FileProvider content URI with read
        // permission granted; older versions get a plain file URI. Any exception is only printed,
        // so a path outside the provider's roots launches nothing.
        try {
            File apkFile = new File(path);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri apkUri = providerUri(path);
                Intent installIntent = new Intent(Intent.ACTION_VIEW, apkUri);
                // Marks the request as not coming from an unknown source, an extra the system
                // package installer reads.
                installIntent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                // setDataAndType sets the same URI again together with the package-archive MIME
                // type.
                installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                launcher.launch(installIntent);
            } else {
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                launcher.launch(installIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a text/plain share with a fixed subject and a store web address built from
     * packageName; the send goes through startActivitySafely, and failures are only printed.
     */
    private void shareApp(String packageName) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "I love this app");
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=" + packageName);
            startActivitySafely(activity, shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -----------------------------------------------------------------------
    // Screen timeout picker
    // -----------------------------------------------------------------------

    @SuppressLint("InflateParams")
    public void showTimeoutPicker(int selectedTimeout) {
        // Picks a screen timeout from seven labelled steps; OK passes the step number, 1 to 7, to
        // an ActivityNewSavingPlan host.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() == null) return;

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null) return;

        View view = layoutInflater.inflate(R.layout.dialog_pick_screen_time_out_value, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        textStyler.applyProductSansBold(view.findViewById(R.id.title_dialog));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_cancel));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_ok));

        // The value is kept in the field because the wheel listener and the OK callback read it
        // from there.
        selectedValue = selectedTimeout;

        NumberPicker timePicker = view.findViewById(R.id.number_picker);
        timePicker.setTypeface(textStyler.getProductSansRegular());
        timePicker.setSelectedTypeface(textStyler.getProductSansRegular());

        // The seven labels line up with values 1 to 7, so value 1 shows the first label and value
        // 3 shows the third.
        String[] timeLabels = new String[]{
                activity.getString(R.string.timeout_15s),
                activity.getString(R.string.timeout_30s),
                activity.getString(R.string.timeout_1m),
                activity.getString(R.string.timeout_2m),
                activity.getString(R.string.timeout_5m),
                activity.getString(R.string.timeout_10m),
                activity.getString(R.string.timeout_30m)
        };

        timePicker.setMinValue(1);
        timePicker.setMaxValue(7);
        timePicker.setDisplayedValues(timeLabels);
        // With wrapping off, the wheel stops at the first and last label instead of looping
        // around.
        timePicker.setWrapSelectorWheel(false);
        timePicker.setValue(selectedValue);
        // Every wheel change updates selectedValue, so OK applies whatever value the wheel shows
        // last.
        timePicker.setOnValueChangedListener((picker, oldVal, newVal) -> onPickerValueChanged(picker, oldVal, newVal));

        FrameLayout cancelBtn = view.findViewById(R.id.btn_cancel);
        FrameLayout okBtn = view.findViewById(R.id.btn_ok);
        cancelBtn.setOnClickListener(v -> onTimeoutCancel(v));
        okBtn.setOnClickListener(v -> onTimeoutOkClick(v));

        dialog.show();
    }

    // -----------------------------------------------------------------------
    // Uninstall old version
    // -----------------------------------------------------------------------

    @SuppressLint("InflateParams")
    public void showUninstallOldDialog(String packageName) {
        // Offers to uninstall the package named by packageName; later only closes the dialog. Like
        // showNewVersionUpdate it makes no window or inflater null checks, and it replaces
        // settings with a new database instance.
        dialog = new Dialog(activity);
        settings = new BatteryDoctorDatabase(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_uninstall_old_version, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        FrameLayout lateButton = view.findViewById(R.id.btn_late);
        FrameLayout uninstallButton = view.findViewById(R.id.btn_uninstall);

        textStyler.applyProductSansRegular(view.findViewById(R.id.title_dialog));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_late));
        textStyler.applyProductSansBold(view.findViewById(R.id.tv_uninstall));

        lateButton.setOnClickListener(v -> onUninstallLaterClick(v));
        // The package name is captured so the uninstall request targets it on tap.
        uninstallButton.setOnClickListener(v -> onUninstallClick(packageName, v));

        dialog.show();
    }

    // -----------------------------------------------------------------------
    // Dialog content layout
    // -----------------------------------------------------------------------

    public void adjustContentOrientation() {
        // Stacks contentLayout vertically in portrait and places it side by side in landscape. It
        // does nothing until a dialog has assigned contentLayout, and the orientation comes from
        // the host's current configuration.
        if (contentLayout == null) return;
        try {
            int orientation = activity.getResources().getConfiguration().orientation;
            boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

            // The cast needs contentLayout's parent to be a LinearLayout; any other parent throws
            // here, and the catch only prints it.
            LinearLayout.LayoutParams contentParams =
                    (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            contentParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            contentParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            if (isLandscape) {
                contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            } else {
                contentLayout.setOrientation(LinearLayout.VERTICAL);
            }
            // Setting the params again after changing them is what makes the view lay itself out
            // with the new values.
            contentLayout.setLayoutParams(contentParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the detail dialogs' preview next to or above the details, by orientation. It needs all
     * three layout fields; if any is null it does nothing.
     */
    public void adjustDetailLayout() {
        if (contentLayout == null || previewLayout == null || detailsLayout == null) return;
        try {
            int orientation = activity.getResources().getConfiguration().orientation;
            boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
            // Screen width comes from AppUtils.getScreenWidth and drives the landscape preview
            // width below.
            int screenWidth = AppUtils.getScreenWidth(activity);

            LinearLayout.LayoutParams contentParams =
                    (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            contentParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            contentParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            if (isLandscape) {
                contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            } else {
                contentLayout.setOrientation(LinearLayout.VERTICAL);
            }
            contentLayout.setLayoutParams(contentParams);

            LinearLayout.LayoutParams previewParams =
                    (LinearLayout.LayoutParams) previewLayout.getLayoutParams();
            LinearLayout.LayoutParams detailsParams =
                    (LinearLayout.LayoutParams) detailsLayout.getLayoutParams();
            detailsParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            detailsParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            // In landscape the preview takes 4/9 of the screen width with an end margin, so 1080
            // px gives 480 px. In portrait it is full width with a bottom margin instead.
            if (isLandscape) {
                previewParams.width = screenWidth * 4 / 9;
                previewParams.setMarginEnd(activity.getResources().getDimensionPixelSize(R.dimen.card_view_margin));
                previewParams.bottomMargin = 0;
            } else {
                previewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                previewParams.setMarginEnd(0);
                previewParams.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.card_view_margin);
            }

            // Height always wraps the preview content in both orientations.
            previewParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            previewLayout.setLayoutParams(previewParams);
            detailsLayout.setLayoutParams(detailsParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -----------------------------------------------------------------------
    // Listener callbacks
    // -----------------------------------------------------------------------

    private void onStopCleanClick(View v) {
        // Stops the host's running work. Clean step 0 stops scanning, 1 stops analysis and 2 stops
        // cleaning, and other steps stop nothing. Smart charging stops only in state 0.
        if (activity instanceof ActivityAdvancedCleaning) {
            int step = ((ActivityAdvancedCleaning) activity).getCleanStep();
            switch (step) {
                case 0:
                    ((ActivityAdvancedCleaning) activity).stopScanning();
                    break;
                case 1:
                    ((ActivityAdvancedCleaning) activity).stopAnalyzing();
                    break;
                case 2:
                    ((ActivityAdvancedCleaning) activity).stopCleaning();
                    break;
            }
        } else if (activity instanceof ActivitySmartCharging) {
            int state = ((ActivitySmartCharging) activity).getChargingState();
            if (state == 0) {
                ((ActivitySmartCharging) activity).stopOptimize();
            }
        } else if (activity instanceof ActivityApplicationManager) {
            ((ActivityApplicationManager) activity).stopTask();
        } else if (activity instanceof ActivityFileManage) {
            ((ActivityFileManage) activity).stopScan();
        }
        // dismiss, unlike cancel, does not fire the cancel listener, so stopping never reaches the
        // resume path.
        dialog.dismiss();
    }

    private void onContinueClick(View v) {
        // Resumes first and then closes; dismiss does not fire onStopCancel, so the host resumes
        // once.
        dismissDialog();
        dialog.dismiss();
    }

    private void onStopCancel(DialogInterface d) {
        dismissDialog();
    }

    /**
     * Resumes the host but does not close the dialog. It acts only when cleaning is at step 2 or
     * smart charging is in state 0; other hosts and steps are left alone.
     */
    private void dismissDialog() {
        if (activity instanceof ActivityAdvancedCleaning &&
                ((ActivityAdvancedCleaning) activity).getCleanStep() == 2) {
            ((ActivityAdvancedCleaning) activity).resumeCleaning();
        } else if (activity instanceof ActivitySmartCharging &&
                ((ActivitySmartCharging) activity).getChargingState() == 0) {
            ((ActivitySmartCharging) activity).resumeOptimize();
        }
    }

    private void onCleanWarnCancel(View v) {
        dialog.dismiss();
    }

    private void onCleanWarnOk(View v) {
        // Hosts other than these two get no call; the dialog closes either way.
        if (activity instanceof ActivityAdvancedCleaning) {
            ((ActivityAdvancedCleaning) activity).confirmCleanFiles();
        } else if (activity instanceof ActivityFileManage) {
            ((ActivityFileManage) activity).confirmCleanFiles();
        }
        dialog.dismiss();
    }

    private void onJunkFileAction(int type, ArrayList<String> fileList, View v) {
        // For types 4 and 5 it opens the first path in another app and leaves the dialog open. For
        // other types the same buttons only close the dialog.
        if (type == 4 || type == 5) {
            String filePath = fileList.get(0);
            String ext = AppUtils.getSuffixAfterDot(filePath);
            // The MIME type is looked up from the suffix AppUtils.getSuffixAfterDot returns; a
            // suffix the map does not know gives null.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            try {
                // If the path cannot be turned into a content URI, or no app can open it, the
                // exception lands in the catch and a toast is shown.
                Uri fileUri = providerUri(filePath);
                Intent openIntent;

                if (AppUtils.isImageFile(filePath)
                        || AppUtils.isVideoFile(filePath)
                        || AppUtils.isAudioFile(filePath)) {
                    openIntent = new Intent(Intent.ACTION_VIEW);
                } else {
                    openIntent = new Intent(Intent.ACTION_VIEW, fileUri);
                }
                // NEW_TASK plus a read grant lets the receiving app read the content URI.
                openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                openIntent.setDataAndType(fileUri, mimeType);
                startActivitySafely(activity, openIntent);
            } catch (Exception e) {
                Toast.makeText(activity,
                        activity.getString(R.string.system_not_supported_this_file),
                        Toast.LENGTH_LONG).show();
            }
        } else {
            dialog.dismiss();
        }
    }

    private void onCleanAllClick(ArrayList<String> fileList, View v) {
        // File.delete failures are not checked; a file that cannot be deleted is skipped silently,
        // and the host is still told the files were cleaned.
        for (String filePath : fileList) {
            new File(filePath).delete();
        }
        ((ActivityAdvancedCleaning) activity).onFilesCleaned();
        dialog.dismiss();
    }

    private void onDetailCancel(View v) {
        dialog.dismiss();
    }

    private void confirmDelete(ArrayList<String> paths, String packageName,
                               ActivityResultLauncher<Intent> launcher, View v) {
        // The dialog is closed first, so it is gone even if deletion or the settings launch fails.
        dialog.dismiss();
        if (paths != null) {
            for (String path : paths) {
                new File(path).delete();
            }
            ((ActivityAdvancedCleaning) activity).onFilesCleaned();
        } else {
            // With no paths the user clears the cache by hand on the app's system details screen;
            // a launch failure is only printed.
            try {
                Uri appUri = Uri.parse("package:" + packageName);
                Intent deleteIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                deleteIntent.setData(appUri);
                launcher.launch(deleteIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A content URI through the app's FileProvider; file:// URIs throw on Android 7+.
     */
    private Uri providerUri(String path) {
        // The authority is the app's package name plus ".provider", which must match the
        // FileProvider declared for this app.
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
    }

    private void onPreviewCancel(View v) {
        dialog.dismiss();
    }

    private void openFile(FileItem item, int fileType, View v) {
        // MIME lookup works as in onJunkFileAction. The dialog stays open after opening, and a
        // fileType outside 0 to 4 does nothing.
        String ext = AppUtils.getSuffixAfterDot(item.path);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);

        // Both groups end with setDataAndType on the same content URI. They differ only in whether
        // the intent is first built with the URI.
        switch (fileType) {
            case 1:
            case 3:
            case 4:
                try {
                    Uri fileUri = providerUri(item.path);
                    Intent openIntent = new Intent(Intent.ACTION_VIEW, fileUri);
                    openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    openIntent.setDataAndType(fileUri, mimeType);
                    startActivitySafely(activity, openIntent);
                } catch (Exception e) {
                    Toast.makeText(activity,
                            activity.getString(R.string.system_not_supported_this_file),
                            Toast.LENGTH_LONG).show();
                }
                break;
            case 0:
            case 2:
                try {
                    Uri fileUri = providerUri(item.path);
                    Intent openIntent = new Intent(Intent.ACTION_VIEW);
                    openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    openIntent.setDataAndType(fileUri, mimeType);
                    startActivitySafely(activity, openIntent);
                } catch (Exception e) {
                    Toast.makeText(activity,
                            activity.getString(R.string.system_not_supported_this_file),
                            Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private void onDeleteApkConfirm(Fragment fragment, View v) {
        // Closes before deleting. A fragment that is not an ApkFilesFragment makes the cast throw,
        // and the catch only prints it.
        try {
            dialog.dismiss();
            ((ApkFilesFragment) fragment).deleteSelectedItems();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onApkCancel(View v) {
        dialog.dismiss();
    }

    /**
     * Closes first, then asks the fragment to delete the APK it has as its current item.
     */
    private void onApkCleanClick(Fragment fragment, View v) {
        dialog.dismiss();
        try {
            ((ApkFilesFragment) fragment).deleteCurrentItem();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onApkInstallClick(AppInfo appInfo, ActivityResultLauncher<Intent> launcher, View v) {
        // installApk catches its own exceptions, so this outer try rarely sees one.
        dialog.dismiss();
        try {
            installApk(appInfo.path, launcher);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onApkShareClick(AppInfo appInfo, View v) {
        dialog.dismiss();
        try {
            shareApp(appInfo.packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only an ActivityAppsLockHome host refreshes its notice on cancel.
     */
    private void onLockCancel(DialogInterface d) {
        if (activity instanceof ActivityAppsLockHome) {
            ((ActivityAppsLockHome) activity).updatePermissionNoticeVisibility();
        }
    }

    /**
     * Opens at most one settings screen per tap. The usage-access screen comes first if
     * accessibilityEnabled is false, and otherwise the overlay screen for this package if
     * overlayEnabled is false. The dialog closes either way.
     */
    private void onGrantClick(boolean accessibilityEnabled, ActivityResultLauncher<Intent> accessibilityLauncher,
                              boolean overlayEnabled, ActivityResultLauncher<Intent> overlayLauncher, View v) {
        try {
            // NO_HISTORY keeps the settings screen out of the back stack once the user leaves it.
            if (!accessibilityEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                accessibilityLauncher.launch(
                        new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                                .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
            } else {
                // Overlay permission exists from Android 6, so below that nothing is launched for
                // it.
                if (!overlayEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    overlayLauncher.launch(
                            new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + activity.getPackageName())));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }

    private void onNoticeOkClick(View v) {
        dialog.dismiss();
    }

    /**
     * Opens this app's overlay permission screen directly, so no result comes back. Afterwards it
     * finishes an ActivityRequestPermission host or asks ActivityBatteryDoctor to check again.
     */
    private void onOverlayGrantClick(View v) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent overlayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName()));
                overlayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivitySafely(activity, overlayIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (activity instanceof ActivityRequestPermission) {
            activity.finish();
        } else if (activity instanceof ActivityBatteryDoctor) {
            ((ActivityBatteryDoctor) activity).requestRecheck();
        }
        dialog.dismiss();
    }

    private void onOverlayCheckClick(View v) {
        // Flips the stored flag and shows the new state: a stored true turns the icon to unchecked
        // and saves false, and a stored false does the reverse.
        boolean currentValue = settings.getBoolean("NEW_VALUE_15");
        checkIcon.setImageResource(currentValue
                ? R.drawable.ic_radio_button_uncheck
                : R.drawable.ic_radio_button_checked);
        settings.updateBooleanSetting("NEW_VALUE_15", !currentValue);
    }

    private void onOverlayCancel(DialogInterface d) {
        // Cancelling here either ends the permission host or moves the main screen on to the
        // fast-charge guide.
        if (activity instanceof ActivityRequestPermission) {
            activity.finish();
        } else if (activity instanceof ActivityBatteryDoctor) {
            ((ActivityBatteryDoctor) activity).showFastChargeGuide();
        }
    }

    /**
     * The activity parameter, the one given to showNewVersionUpdate, shadows the field. The store
     * address is built from packageName.
     */
    private void onUpdateClick(String packageName, Activity activity, View v) {
        dialog.dismiss();
        try {
            startActivitySafely(activity, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onUpdateLaterClick(boolean cancelable, Activity activity, View v) {
        try {
            // When cancelable is true, later also finishes the given activity, so a required
            // update cannot be skipped by staying on it.
            if (cancelable) {
                dialog.dismiss();
                activity.finish();
            } else {
                dialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dispatches the new-feature buttons by view id. Each button that ends the dialog also
     * refreshes an ActivityBatteryDoctor host. Uses settings, so showFastChargeDialog must have
     * set it.
     */
    private void onNewFeatureButton(boolean firstTime, View whatsNew1, View whatsNew2, View v) {
        try {
            switch (v.getId()) {
                // Later on page 1: on first use it closes the dialog, otherwise page 1 slides out
                // to the right and page 2 slides in from the left.
                case R.id.btn_late_1:
                    if (firstTime) {
                        dialog.dismiss();
                        if (activity instanceof ActivityBatteryDoctor) {
                            ((ActivityBatteryDoctor) activity).refreshMainScreen();
                        }
                    } else {
                        Animation slideOut = AnimationUtils.loadAnimation(activity, R.anim.anim_slide_out_right);
                        whatsNew1.setVisibility(View.INVISIBLE);
                        whatsNew1.startAnimation(slideOut);
                        Animation slideIn = AnimationUtils.loadAnimation(activity, R.anim.anim_slide_in_left);
                        whatsNew2.setVisibility(View.VISIBLE);
                        whatsNew2.startAnimation(slideIn);
                    }
                    break;
                // Later on page 2 always closes the dialog without writing any setting.
                case R.id.btn_late_2:
                    dialog.dismiss();
                    if (activity instanceof ActivityBatteryDoctor) {
                        ((ActivityBatteryDoctor) activity).refreshMainScreen();
                    }
                    break;
                // Enabling fast charge saves COLUMN_ENABLE_FAST_CHARGE as true, then either closes
                // or slides to page 2 by the same firstTime rule as later.
                case R.id.button_set_1:
                    settings.updateBooleanSetting("COLUMN_ENABLE_FAST_CHARGE", true);
                    if (firstTime) {
                        dialog.dismiss();
                        if (activity instanceof ActivityBatteryDoctor) {
                            ((ActivityBatteryDoctor) activity).refreshMainScreen();
                        }
                    } else {
                        Animation slideOut = AnimationUtils.loadAnimation(activity, R.anim.anim_slide_out_right);
                        whatsNew1.setVisibility(View.INVISIBLE);
                        whatsNew1.startAnimation(slideOut);
                        Animation slideIn = AnimationUtils.loadAnimation(activity, R.anim.anim_slide_in_left);
                        whatsNew2.setVisibility(View.VISIBLE);
                        whatsNew2.startAnimation(slideIn);
                    }
                    break;
                // The page 2 set button stores false under "NEW_VALUE_13" and closes the dialog.
                case R.id.button_set_2:
                    settings.updateBooleanSetting("NEW_VALUE_13", false);
                    dialog.dismiss();
                    if (activity instanceof ActivityBatteryDoctor) {
                        ((ActivityBatteryDoctor) activity).refreshMainScreen();
                    }
                    break;
                // Close stores true under "NEW_VALUE_14" and closes the dialog.
                case R.id.button_cancel:
                    settings.updateBooleanSetting("NEW_VALUE_14", true);
                    dialog.dismiss();
                    if (activity instanceof ActivityBatteryDoctor) {
                        ((ActivityBatteryDoctor) activity).refreshMainScreen();
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Back or cancel refreshes the main screen without writing any setting.
     */
    private void onNewFeatureCancel(DialogInterface d) {
        if (activity instanceof ActivityBatteryDoctor) {
            ((ActivityBatteryDoctor) activity).refreshMainScreen();
        }
    }

    /**
     * Opens at most one screen per tap: usage-access settings if accessibilityEnabled is false,
     * otherwise storage access if writeEnabled is false. With both true it only closes the dialog.
     */
    private void onUsageGrantClick(boolean accessibilityEnabled, ActivityResultLauncher<Intent> accessibilityLauncher,
                                   boolean writeEnabled, ActivityResultLauncher<Intent> writeSettingsLauncher,
                                   ActivityResultLauncher<String> writePermLauncher, View v) {
        try {
            if (!accessibilityEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                accessibilityLauncher.launch(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
            } else if (!writeEnabled) {
                // On Android 11 and later storage means all-files access: first this app's own
                // screen, and if launching that throws, the general all-files list. Older versions
                // make a runtime WRITE_EXTERNAL_STORAGE request.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    try {
                        Intent writeIntent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        writeIntent.addCategory("android.intent.category.DEFAULT");
                        // The data URI is "package:" followed by the application's package name,
                        // which points the settings screen at this app.
                        writeIntent.setData(Uri.parse(String.format(
                                "package:%s", activity.getApplicationContext().getPackageName())));
                        writeSettingsLauncher.launch(writeIntent);
                    } catch (Exception e) {
                        Intent fallback = new Intent();
                        fallback.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                        writeSettingsLauncher.launch(fallback);
                    }
                } else {
                    writePermLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }

    /**
     * Each known host gets its refusal handling; ActivityAppUsage shows its prompt again, and
     * other hosts do nothing.
     */
    private void onPermissionCancel(DialogInterface d) {
        if (activity instanceof ActivityAdvancedCleaning) {
            ((ActivityAdvancedCleaning) activity).onPermissionDenied();
        } else if (activity instanceof ActivityApplicationManager) {
            ((ActivityApplicationManager) activity).onPermissionDenied();
        } else if (activity instanceof ActivityAppUsage) {
            ((ActivityAppUsage) activity).showPermissionPrompt();
        } else if (activity instanceof ActivityDeviceInformation) {
            ((ActivityDeviceInformation) activity).onPermissionDenied();
        } else if (activity instanceof ActivityFileManage) {
            ((ActivityFileManage) activity).onPermissionDenied();
        }
    }

    private void onPolicyGrantClick(View v) {
        try {
            NotificationManager notificationManager =
                    (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // The version check comes first, so isNotificationPolicyAccessGranted, an Android 6
            // call, runs only where it exists. A null manager throws and is caught.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !notificationManager.isNotificationPolicyAccessGranted()) {
                Intent policyIntent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                startActivitySafely(activity, policyIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }

    /**
     * Opens this package's write-settings screen on Android 6 and later, then finishes an
     * ActivityRequestPermission host and closes the dialog, whether or not the launch worked.
     */
    private void onWriteSettingGrantClick(ActivityResultLauncher<Intent> launcher, View v) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent writeIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                writeIntent.setData(Uri.parse("package:" + activity.getPackageName()));
                // Without a launcher the settings screen is started directly, so no result comes
                // back to the caller. NEW_TASK only there: through a launcher it returns
                // "cancelled" at once.
                if (launcher != null) {
                    launcher.launch(writeIntent);
                } else {
                    writeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivitySafely(activity, writeIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (activity instanceof ActivityRequestPermission) {
            activity.finish();
        }
        dialog.dismiss();
    }

    /**
     * Cancelling either ends the permission host or turns off the battery saver, since the saver
     * cannot change settings without this permission.
     */
    private void onWriteSettingCancel(DialogInterface d) {
        if (activity instanceof ActivityRequestPermission) {
            activity.finish();
        } else if (activity instanceof ActivityPowerSaver) {
            ((ActivityPowerSaver) activity).disableBatterySaver();
        }
    }

    private void onSmartTipsOkClick(View v) {
        dialog.dismiss();
    }

    private void onFeatureOkClick(View v) {
        dialog.dismiss();
    }

    private void onSaveModeCancel(View v) {
        dialog.dismiss();
    }

    /**
     * Applies items.get(selectedIndex); an empty mode list, or an index past its end, throws here.
     * Hosts other than ActivityPowerSaver only see the dialog close.
     */
    private void onSaveModeOkClick(View v) {
        if (activity instanceof ActivityPowerSaver) {
            ((ActivityPowerSaver) activity).onPowerModePicked(items.get(selectedIndex));
        }
        dialog.dismiss();
    }

    private void onScheduleModeCancel(View v) {
        dialog.dismiss();
    }

    /**
     * Passes only the chosen mode's id; selectedIndex must lie within items, as in
     * onSaveModeOkClick.
     */
    private void onScheduleModeOkClick(View v) {
        if (activity instanceof ActivityNewSchedule) {
            ((ActivityNewSchedule) activity).setScheduleMode(items.get(selectedIndex).id);
        }
        dialog.dismiss();
    }

    private void onBrightnessCancel(View v) {
        dialog.dismiss();
    }

    private void onBrightnessOkClick(View v) {
        // The two checks are independent, and the value goes out unchanged, so 1000 reaches the
        // host as the automatic-brightness sentinel.
        if (activity instanceof ActivityNewSavingPlan) {
            ((ActivityNewSavingPlan) activity).setBrightness(brightness);
        }
        if (activity instanceof ActivitySettingCharger) {
            ((ActivitySettingCharger) activity).setBrightness(brightness);
        }
        dialog.dismiss();
    }

    private void onAutoBrightnessClick(View v) {
        // Toggles automatic mode. Leaving it takes the bar's current position, so a picker opened
        // in auto mode and never dragged yields 50. Entering it stores 1000.
        if (brightness == 1000) {
            autoIcon.setColorFilter(activity.getResources().getColor(R.color.color_icon));
            brightness = brightnessBar.getProgress();
        } else {
            autoIcon.setColorFilter(activity.getResources().getColor(R.color.color_very_peri_06));
            brightness = 1000;
        }
    }

    private void onPickerValueChanged(NumberPicker picker, int oldVal, int newVal) {
        // Stores the new wheel value; oldVal and the picker are not needed.
        selectedValue = newVal;
    }

    private void onTimeoutCancel(View v) {
        dialog.dismiss();
    }

    /**
     * OK casts the host to ActivityNewSavingPlan and passes the step number 1 to 7, so only that
     * host can show this picker.
     */
    private void onTimeoutOkClick(View v) {
        ((ActivityNewSavingPlan) activity).setScreenTimeout(selectedValue);
        dialog.dismiss();
    }

    private void onUninstallLaterClick(View v) {
        dialog.dismiss();
    }

    /**
     * Closes first, then asks the system to uninstall packageName; failures are only printed.
     */
    private void onUninstallClick(String packageName, View v) {
        try {
            dialog.dismiss();
            Uri appUri = Uri.parse("package:" + packageName);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, appUri);
            startActivitySafely(activity, uninstallIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onVipCloseClick(View v) {
        dialog.dismiss();
    }

    private void onVipUpgradeClick(UpgradeCallback callback, View v) {
        // Closes before calling back, so the callback runs with no dialog on screen.
        dialog.dismiss();
        callback.startUpgrade();
    }

    private void onAntiTheftOkClick(View v) {
        dialog.dismiss();
    }

    private void onAlertOkClick(View v) {
        dialog.dismiss();
    }

    // -----------------------------------------------------------------------
    // Simple state setters
    // -----------------------------------------------------------------------

    public void setSelectedIndex(int index) {
        // No bounds check: the OK callbacks read items.get(index) with whatever value is stored
        // here.
        selectedIndex = index;
    }

    public void setForAppUsage(boolean alternate) {
        // The flag stays set for every later showAppPermission on this manager until it is set
        // again.
        alternateText = alternate;
    }

    public void dismissDialogNow() {
        // Closes only the most recently created dialog; before any show call the field is null and
        // nothing happens.
        if (dialog != null) dialog.dismiss();
    }

    /**
     * Logs a fixed debug string through the imported Logger, returns on a null intent and
     * otherwise starts the activity. It does not catch launch exceptions; each caller in this
     * class wraps it in a try.
     */
    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
