/*
 * Builds and shows a bottom-sheet dialog that either asks for a star rating or confirms leaving
 * the app, with a native ad or an animation area beside the text. initDialog must run first: it
 * inflates the layout, caches the views and wires the click handlers, and showDialog then picks
 * the mode and shows the dialog. Star clicks set feedbackMode and rateMode, and onOkClicked reads
 * them to open the store page, compose feedback mail or shake the stars. loadNativeAd,
 * showNativeAdContent and showLottieContent switch hasNativeAd and visibility, and
 * updateLayoutParams resizes the panels for the current orientation.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bralarix.cleanmaster.batterysaver.batterydoctor.ActivityBatteryDoctor;
import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.AdConfig;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.NativeAdView;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.billing.BillingDataSource;

import app.db.BatteryDoctorDatabase;

import ads.NativeAdCallback;

public class RateDialogManager {
    private final String logTag = "BD_RateDialogManager";
    private final Activity activity;
    private final FontManager fontManager;
    private Dialog dialog;
    private TextView messageText, actionButtonText, cancelButtonText;
    /**
     * Message text and pixel size as inflated, kept so showDialog(true) can restore them after
     * showDialog(false) has replaced them.
     */
    private CharSequence rateMessageText;
    private float rateMessageSize;
    private BatteryDoctorDatabase ratingStore;

    /**
     * Any star turns feedbackMode on, and four or five stars also turn rateMode on.
     */
    private boolean feedbackMode = false;
    private boolean rateMode = false;
    /**
     * Selects the ad branch in updateLayoutParams; initDialog and loadNativeAd set it, and
     * showLottieContent clears it.
     */
    private boolean hasNativeAd = false;
    /**
     * isExitDialog true means the rating view with stars; false means the plain exit confirmation.
     * exitAppOnCancel decides whether the cancel button also exits the app.
     */
    private boolean isExitDialog, exitAppOnCancel;

    private LinearLayout mainContainer, contentContainer;
    private FrameLayout lottieContainer;
    private ImageView star1, star2, star3, star4, star5;
    private View starsContainer;
    private NativeAdView nativeAdsView;

    public RateDialogManager(Activity activity) {
        this.activity = activity;
        this.fontManager = new FontManager(activity);
    }

    /**
     * One to three stars label the action button for feedback and leave rateMode off, so OK
     * composes the feedback mail.
     */
    private void onOneStarClicked(View view) {
        star1.setImageResource(R.drawable.ic_star);
        star2.setImageResource(R.drawable.ic_star_dim);
        star3.setImageResource(R.drawable.ic_star_dim);
        star4.setImageResource(R.drawable.ic_star_dim);
        star5.setImageResource(R.drawable.ic_star_dim);
        actionButtonText.setText(R.string.du_feedback);
        feedbackMode = true;
        rateMode = false;
    }

    private void onTwoStarsClicked(View view) {
        star1.setImageResource(R.drawable.ic_star);
        star2.setImageResource(R.drawable.ic_star);
        star3.setImageResource(R.drawable.ic_star_dim);
        star4.setImageResource(R.drawable.ic_star_dim);
        star5.setImageResource(R.drawable.ic_star_dim);
        actionButtonText.setText(R.string.du_feedback);
        feedbackMode = true;
        rateMode = false;
    }

    private void onThreeStarsClicked(View view) {
        star1.setImageResource(R.drawable.ic_star);
        star2.setImageResource(R.drawable.ic_star);
        star3.setImageResource(R.drawable.ic_star);
        star4.setImageResource(R.drawable.ic_star_dim);
        star5.setImageResource(R.drawable.ic_star_dim);
        actionButtonText.setText(R.string.du_feedback);
        feedbackMode = true;
        rateMode = false;
    }

    /**
     * Four or five stars set both flags, and onOkClicked tests rateMode first, so OK opens the
     * store page.
     */
    private void onFourStarsClicked(View view) {
        star1.setImageResource(R.drawable.ic_star);
        star2.setImageResource(R.drawable.ic_star);
        star3.setImageResource(R.drawable.ic_star);
        star4.setImageResource(R.drawable.ic_star);
        star5.setImageResource(R.drawable.ic_star_dim);
        actionButtonText.setText(R.string.rate_now);
        feedbackMode = true;
        rateMode = true;
    }

    private void onFiveStarsClicked(View view) {
        star1.setImageResource(R.drawable.ic_star);
        star2.setImageResource(R.drawable.ic_star);
        star3.setImageResource(R.drawable.ic_star);
        star4.setImageResource(R.drawable.ic_star);
        star5.setImageResource(R.drawable.ic_star);
        actionButtonText.setText(R.string.rate_now);
        feedbackMode = true;
        rateMode = true;
    }

    /**
     * Always dismisses the dialog, and exits the app only from the rating view when initDialog got
     * exitOnCancel true. The cast requires the host activity to be an ActivityBatteryDoctor.
     */
    private void onExitClicked(View view) {
        dialog.dismiss();
        if (isExitDialog && exitAppOnCancel) {
            ((ActivityBatteryDoctor) activity).performExit();
        }
    }

    private void onOkClicked(View view) {
        try {
            // Plain exit confirmation: OK closes the dialog and exits the app.
            if (!isExitDialog) {
                dialog.dismiss();
                ((ActivityBatteryDoctor) activity).performExit();
            }
            else if (rateMode) {
                // The rated flag is stored before the store page opens, so it stays set even if
                // startActivity throws and the catch below swallows the error.
                ratingStore.updateBooleanSetting("COLUMN_IS_RATED", true);
                // Opens the app's Play Store page, built from the current package name.
                Intent rateIntent = new Intent("android.intent.action.VIEW",
                        Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                activity.startActivity(rateIntent);
            } else if (feedbackMode) {
                // SENDTO with a mailto URI is handled by mail apps; the subject comes from a
                // string resource.
                Intent feedbackIntent = new Intent("android.intent.action.SENDTO");
                feedbackIntent.setData(Uri.parse("mailto:feedback@support.example"));
                feedbackIntent.putExtra("android.intent.extra.SUBJECT", activity.getString(R.string.feed_back_string));
                activity.startActivity(feedbackIntent);
            } else {
                // No star chosen yet: shake the stars as a hint
                Animation shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.animation_shake_horizontal);
                starsContainer.startAnimation(shakeAnimation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not set hasNativeAd itself; callers set it first so that updateLayoutParams takes the
     * ad branch.
     */
    private void showNativeAdContent() {
        if (nativeAdsView != null) nativeAdsView.setVisibility(View.VISIBLE);
        lottieContainer.setVisibility(View.GONE);
        mainContainer.setBackgroundResource(R.drawable.bg_dialog_rate_view);
        mainContainer.requestLayout();
        updateLayoutParams();
    }

    public void showLottieContent() {
        hasNativeAd = false;
        if (nativeAdsView != null) nativeAdsView.setVisibility(View.GONE);
        lottieContainer.setVisibility(View.VISIBLE);
        // Transparent background here, in place of the dialog background drawable used in ad mode.
        mainContainer.setBackgroundColor(activity.getResources().getColor(R.color.color_transparent));
        updateLayoutParams();
    }

    @SuppressLint("InflateParams")
    public void initDialog(boolean exitOnCancel, BatteryDoctorDatabase ratingPrefs, boolean withAd) {
        // Both modes are reset so each new dialog starts with no star chosen.
        rateMode = feedbackMode = false;
        exitAppOnCancel = exitOnCancel;
        hasNativeAd = withAd;
        dialog = new Dialog(activity, R.style.BottomDialog);
        ratingStore = ratingPrefs;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // If the window or the inflater is missing, it returns before any view is cached, and a
        // later showDialog call would hit null fields.
        if (dialog.getWindow() == null) return;

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null) return;

        View dialogView = layoutInflater.inflate(R.layout.dialog_rate_app, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogView);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Full width and content height, anchored to the bottom with the slide animation style.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        messageText = dialogView.findViewById(R.id.content_dialog);
        fontManager.applyProductSansRegular(messageText);
        rateMessageText = messageText.getText();
        rateMessageSize = messageText.getTextSize();

        TextView exitBtnText = dialogView.findViewById(R.id.tv_exit);
        fontManager.applyProductSansBold(exitBtnText);

        TextView okBtnText = dialogView.findViewById(R.id.tv_ok);
        fontManager.applyProductSansBold(okBtnText);

        contentContainer = dialogView.findViewById(R.id.view_content_dialog);
        nativeAdsView = dialogView.findViewById(R.id.card_native_ad);
        lottieContainer = dialogView.findViewById(R.id.view_lottie_anim);
        mainContainer = dialogView.findViewById(R.id.view_main_dialog);
        FrameLayout exitButton = dialogView.findViewById(R.id.btn_exit);
        FrameLayout okButton = dialogView.findViewById(R.id.btn_ok);
        starsContainer = dialogView.findViewById(R.id.view_star);

        star1 = dialogView.findViewById(R.id.btn_star_1);
        star2 = dialogView.findViewById(R.id.btn_star_2);
        star3 = dialogView.findViewById(R.id.btn_star_3);
        star4 = dialogView.findViewById(R.id.btn_star_4);
        star5 = dialogView.findViewById(R.id.btn_star_5);

        cancelButtonText = dialogView.findViewById(R.id.tv_exit);
        actionButtonText = dialogView.findViewById(R.id.tv_ok);

        star1.setOnClickListener(this::onOneStarClicked);
        star2.setOnClickListener(this::onTwoStarsClicked);
        star3.setOnClickListener(this::onThreeStarsClicked);
        star4.setOnClickListener(this::onFourStarsClicked);
        star5.setOnClickListener(this::onFiveStarsClicked);
        exitButton.setOnClickListener(this::onExitClicked);
        okButton.setOnClickListener(this::onOkClicked);

        // Any error while switching to the ad layout falls back to the animation layout.
        try {
            if (hasNativeAd) showNativeAdContent();
            else showLottieContent();
        } catch (Exception e) {
            e.printStackTrace();
            showLottieContent();
        }
    }

    public void loadNativeAd(AdConfig adConfig) {
        try {
            // The ad path runs only when ads are allowed and a network is connected; otherwise the
            // animation area shows.
            if (BillingDataSource.PremiumChecker.shouldShowAds(activity) && AppUtils.isNetworkConnected(activity)) {
                hasNativeAd = true;
                // The ad area is shown before the ad loads; onAdFailed below switches back to the
                // animation.
                showNativeAdContent();
                nativeAdsView.setNativeAdViewCallback(new NativeAdCallback() {
                    @Override
                    public void onAdFailed() { showLottieContent(); }

                    @Override
                    public void onAdLoaded() { }

                    @Override
                    public void onAdClicked() { }
                });
                nativeAdsView.loadAd(logTag, adConfig, false, true);
            } else {
                showLottieContent();
            }
        } catch (Exception e) {
            Log.i(logTag, "Exception = " + e.getMessage());
            showLottieContent();
        }
    }

    public void destroyNativeAd() {
        // After this call nativeAdsView is null; the two show methods skip it, and only a new
        // initDialog finds the view again.
        if (nativeAdsView != null) nativeAdsView.destroy();
        nativeAdsView = null;
    }

    public void showDialog(boolean isExit) {
        isExitDialog = isExit;
        // Layout is refreshed before showing, so a rotation since the last show is applied.
        updateLayoutParams();
        if (isExitDialog) {
            // Rating view: stars go back to dim and both modes are cleared so an earlier pick is
            // not reused, and the saved message text and size are restored.
            star1.setImageResource(R.drawable.ic_star_dim);
            star2.setImageResource(R.drawable.ic_star_dim);
            star3.setImageResource(R.drawable.ic_star_dim);
            star4.setImageResource(R.drawable.ic_star_dim);
            star5.setImageResource(R.drawable.ic_star_dim);
            messageText.setText(rateMessageText);
            messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rateMessageSize);
            fontManager.applyProductSansRegular(messageText);
            starsContainer.setVisibility(View.VISIBLE);
            // The cancel label matches what onExitClicked will do: exit the app or just close.
            if (exitAppOnCancel) cancelButtonText.setText(R.string.pc_exit_application);
            else cancelButtonText.setText(R.string.sm_btn_cancel);
            actionButtonText.setText(R.string.du_feedback);
            feedbackMode = rateMode = false;
        } else {
            // Exit confirmation: stars hidden, a bold title-sized message, and OK labelled as
            // exit.
            messageText.setText(R.string.do_you_really_want_to_exit);
            messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.tv_title_text_size));
            fontManager.applyProductSansBold(messageText);
            starsContainer.setVisibility(View.GONE);
            cancelButtonText.setText(R.string.sm_btn_cancel);
            actionButtonText.setText(R.string.pc_exit_application);
        }
        dialog.show();
    }

    /**
     * Sets the main container vertical in portrait and horizontal in landscape, then sizes either
     * the ad and content panels or the content and animation panels. Any exception is printed, and
     * the params not yet applied stay as they were.
     */
    public void updateLayoutParams() {
        try {
            int screenOrientation = activity.getResources().getConfiguration().orientation;
            // Every orientation other than landscape counts as portrait.
            boolean isPortrait = (screenOrientation != Configuration.ORIENTATION_LANDSCAPE);
            int screenWidth = AppUtils.getScreenWidth(activity);

            LinearLayout.LayoutParams mainLinearLayout = (LinearLayout.LayoutParams) mainContainer.getLayoutParams();
            mainLinearLayout.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mainLinearLayout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (isPortrait) mainContainer.setOrientation(LinearLayout.VERTICAL);
            else mainContainer.setOrientation(LinearLayout.HORIZONTAL);
            mainContainer.setLayoutParams(mainLinearLayout);

            LinearLayout.LayoutParams nativeAdLayoutParams = (LinearLayout.LayoutParams) nativeAdsView.getLayoutParams();
            LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) contentContainer.getLayoutParams();
            LinearLayout.LayoutParams lottieLayoutParams = (LinearLayout.LayoutParams) lottieContainer.getLayoutParams();
            if (hasNativeAd) {
                nativeAdLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                nativeAdLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                if (isPortrait) {
                    contentLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    // In landscape the content takes 4/9 of the screen width beside the ad; for
                    // example 1080 px gives 1080*4/9 = 480 px, and integer division rounds down.
                    contentLayoutParams.width = screenWidth * 4 / 9;
                }
                contentLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                contentLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                contentLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // Portrait stacks the animation above the content with a bottom margin; landscape
                // puts it at the side with an end margin and no bottom margin.
                if (isPortrait) {
                    lottieLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lottieLayoutParams.setMarginEnd(0);
                    lottieLayoutParams.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.card_view_margin);
                } else {
                    lottieLayoutParams.width = screenWidth * 4 / 9;
                    lottieLayoutParams.setMarginEnd(activity.getResources().getDimensionPixelSize(R.dimen.card_view_margin));
                    lottieLayoutParams.bottomMargin = 0;
                }
                lottieLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            // All three params are set back in both branches; in ad mode the animation params keep
            // their last values.
            nativeAdsView.setLayoutParams(nativeAdLayoutParams);
            contentContainer.setLayoutParams(contentLayoutParams);
            lottieContainer.setLayoutParams(lottieLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
