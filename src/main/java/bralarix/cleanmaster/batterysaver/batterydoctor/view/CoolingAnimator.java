package bralarix.cleanmaster.batterysaver.batterydoctor.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

/**
 * The cooling/optimizing run: blue waves spread from the middle of the activity's content for
 * COOLING_TIME ms, then the layer goes away and the listener hears onCoolingFinished. It starts
 * when made; with singleWave one wave is drawn instead of a stream of them.
 */
public class CoolingAnimator {
    private static final long COOLING_TIME = 3000;
    private final ViewGroup content;
    private final View overlay;
    private final WaveAnimation wave;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CoolingListener listener;

    public interface CoolingListener {
        void onCoolingFinished();
    }

    /**
     * A single Runnable is kept so stop can remove exactly the one that was posted.
     */
    private final Runnable finish = this::finishCooling;

    private void finishCooling() {
        end();
        if (listener != null) {
            listener.onCoolingFinished();
        }
    }

    public CoolingAnimator(Activity activity, boolean singleWave) {
        // The activity's content root is a FrameLayout, which is why FrameLayout params are used
        // below.
        content = activity.findViewById(android.R.id.content);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // Waves are a third of the screen width, e.g. 360 px on a 1080 px screen.
        wave = new WaveAnimation(Color.rgb(64, 170, 255), screenWidth / 3, 0.5f);
        wave.setAnimationTime(1000);
        wave.setSingleWave(singleWave);
        wave.setWaveInterpolator(new LinearInterpolator());
        overlay = new View(activity);
        overlay.setBackground(wave);
        // Touches under the layer are swallowed while it runs.
        overlay.setClickable(true);
        // Added last, so it sits above the existing content and covers it completely.
        content.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        wave.startAnimation();
        // Posted on the main looper, so the layer is removed on the UI thread.
        handler.postDelayed(finish, COOLING_TIME);
    }

    public void setCoolingListener(CoolingListener listener) {
        this.listener = listener;
    }

    // Ends the run early without telling the listener.
    public void stop() {
        // Removing the timed finish first keeps it from firing after an early stop.
        handler.removeCallbacks(finish);
        end();
    }

    // The waves stop after the one under way.
    private void end() {
        wave.setSingleWave(true);
        content.removeView(overlay);
    }
}
