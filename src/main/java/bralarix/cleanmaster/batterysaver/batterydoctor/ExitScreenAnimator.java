/*
 * Runs the animated goodbye screen and then closes the activity. The constructor looks up every
 * view it needs from the root view. `start` then slides the main content out, slides the exit
 * layout in and fades out the header controls. The gift and pro views fade only when the premium
 * check allows ads. Two delayed posts drive the rest: at 400 ms the goodbye text and Lottie
 * animation appear, and at 2500 ms the activity finishes.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import app.dialog.FontManager;

import bralarix.cleanmaster.batterysaver.batterydoctor.ads.billing.BillingDataSource;

class ExitScreenAnimator {

    private final Activity activity;
    private final View appMainView;
    private final RelativeLayout exitScreenLayout;
    private final TextView goodbyeTitle;
    private final TextView goodbyeContent;
    private final LottieAnimationView byeAnimation;

    private View menuButton;
    private View giftButton;
    private View appNameTitle;
    private View proIcon;

    ExitScreenAnimator(Activity activity, View rootView) {
        this.activity = activity;

        appMainView = rootView.findViewById(R.id.view_main_app);
        exitScreenLayout = rootView.findViewById(R.id.view_exit_screen);
        goodbyeTitle = rootView.findViewById(R.id.tv_goodbye);
        goodbyeContent = rootView.findViewById(R.id.tv_goodbye_content);
        byeAnimation = rootView.findViewById(R.id.lottie_bye);
        menuButton = rootView.findViewById(R.id.btn_menu);
        appNameTitle = rootView.findViewById(R.id.tv_title_app_name);
        giftButton = rootView.findViewById(R.id.btn_gift);
        proIcon = rootView.findViewById(R.id.icon_get_pro);

        FontManager.applyProductSansRegular(activity, goodbyeTitle);
        FontManager.applyProductSansRegular(activity, goodbyeContent);
    }

    /**
     * Entry point for the sequence. If any step throws, the trace is printed and the activity is
     * finished at once, so the exit still happens without the animation.
     */
    void start() {
        try {
            playExitAnimation();
        } catch (Exception e) {
            e.printStackTrace();
            if (activity != null) activity.finish();
        }
    }

    private void playExitAnimation() {

        // Each view gets its own `Animation` instance because an instance holds its own start time
        // and listener.
        Animation slideInLeft = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);
        Animation slideOutLeft = AnimationUtils.loadAnimation(activity, R.anim.slide_out_left);

        // Hide main view, show exit screen
        appMainView.setVisibility(View.GONE);
        appMainView.startAnimation(slideOutLeft);
        exitScreenLayout.setVisibility(View.VISIBLE);
        exitScreenLayout.startAnimation(slideInLeft);

        // Load exit layout animations
        Animation titleAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_move_up_fade_in);
        // This loads the same resource as `titleAnim` but as a separate instance, since the two
        // run one after the other. Only this one carries the listener that chains the title.
        Animation contentAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_move_up_fade_in);
        Animation menuFadeOut = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out_300);
        Animation appNameFadeOut = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out_300);
        Animation giftFadeOut = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out_300);
        Animation proFadeOut = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out_300);

        menuButton.setVisibility(View.INVISIBLE);
        menuButton.startAnimation(menuFadeOut);

        appNameTitle.setVisibility(View.INVISIBLE);
        appNameTitle.startAnimation(appNameFadeOut);

        // Hide gift button and pro icon only when the premium check passes
        if (BillingDataSource.PremiumChecker.shouldShowAds(activity)) {
            giftButton.setVisibility(View.INVISIBLE);
            giftButton.startAnimation(giftFadeOut);
            proIcon.setVisibility(View.INVISIBLE);
            proIcon.startAnimation(proFadeOut);
        }

        // Show title after subtitle fade completes
        contentAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Starting the Lottie animation here ties it to the content animation's start,
                // which `showGoodbyeContent` triggers 400 ms after `start`.
                byeAnimation.playAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The title stays hidden until this point, so it appears only after the content
                // animation has fully run.
                goodbyeTitle.setVisibility(View.VISIBLE);
                goodbyeTitle.startAnimation(titleAnim);
            }
        });

        // `new Handler()` binds to the calling thread's `Looper`, so `start` must run on a thread
        // that has one, normally the main thread.
        new Handler().postDelayed(() -> showGoodbyeContent(contentAnim), 400);

        // Finish activity after delay
        new Handler().postDelayed(activity::finish, 2500);
    }

    /**
     * Makes the Lottie view and the content text visible before animating. Starting the passed
     * animation fires its listener, which plays Lottie and later reveals the title.
     */
    private void showGoodbyeContent(Animation animation) {
        byeAnimation.setVisibility(View.VISIBLE);
        goodbyeContent.setVisibility(View.VISIBLE);
        goodbyeContent.startAnimation(animation);
    }
}
