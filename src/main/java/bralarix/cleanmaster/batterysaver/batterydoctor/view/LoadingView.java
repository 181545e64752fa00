package bralarix.cleanmaster.batterysaver.batterydoctor.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The loading phase of a screen: a dimmed layer with a spinner over the activity's content for
 * LOADING_TIME ms, which then goes away and tells the listener. It starts when made.
 */
public class LoadingView {
    /**
     * How long the layer stays after show starts a run, in ms.
     */
    private static final long LOADING_TIME = 2000;
    private final ViewGroup content;
    private final FrameLayout overlay;
    /**
     * Main-looper handler, so finishLoading runs on the UI thread that owns the views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnFinishedListener listener;
    private boolean running;

    public interface OnFinishedListener {
        void onFinished();
    }

    /**
     * One Runnable instance is kept so release can cancel exactly the callback that show posted.
     */
    private final Runnable finish = this::finishLoading;

    /**
     * Clears running before the listener runs, so a listener that calls show starts a fresh run.
     */
    private void finishLoading() {
        running = false;
        content.removeView(overlay);
        if (listener != null) {
            listener.onFinished();
        }
    }

    public LoadingView(Activity activity) {
        content = activity.findViewById(android.R.id.content);
        overlay = new FrameLayout(activity);
        // Alpha 153 of 255 is about 60% black.
        overlay.setBackgroundColor(Color.argb(153, 0, 0, 0));
        // Touches under the layer are swallowed while loading.
        overlay.setClickable(true);
        // A 48 dp spinner; at density 2.0 it is 96 px square.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        overlay.addView(new CircularLoadingView(activity, null), new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        show();
    }

    public void setOnFinishedListener(OnFinishedListener listener) {
        this.listener = listener;
    }

    // Shows the layer; a run already going keeps its end time.
    public void show() {
        // The parent check stops a second show from adding the layer twice.
        if (overlay.getParent() == null) {
            content.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (!running) {
            running = true;
            handler.postDelayed(finish, LOADING_TIME);
        }
    }

    // Stops the run without telling the listener.
    public void release() {
        handler.removeCallbacks(finish);
        running = false;
        content.removeView(overlay);
    }
}
