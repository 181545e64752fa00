/*
 * Builds a message bar from a ToastBuilder's fields and adds it over the bottom of the activity's
 * content view. The bar holds a message and, if a button label was set, a button that removes the
 * bar; a delayed task posted on the bar removes it after the builder's duration.
 */
package toast;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a ToastBuilder's message as a bar at the bottom of its activity's content. The bar goes
 * away after its duration or when its button is tapped.
 */
public final class Toaster {
    private Toaster() {
    }

    public static void show(ToastBuilder builder) {
        // The builder's context has to be an Activity; any other Context fails this cast with a
        // ClassCastException.
        Activity activity = (Activity) builder.context;
        final ViewGroup content = activity.findViewById(android.R.id.content);
        // 16 dp in pixels; at a density of 2.0 this is 32 px of padding.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);

        final LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad, pad, pad);
        bar.setBackgroundColor(builder.backgroundColor);

        TextView message = new TextView(activity);
        message.setText(builder.messageRes);
        message.setTextColor(Color.WHITE);
        message.setTypeface(builder.typeface);
        // Zero width with weight 1 gives the message all width left after the button.
        bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        if (builder.buttonTextRes != 0) {
            TextView button = new TextView(activity);
            button.setText(builder.buttonTextRes);
            button.setTextColor(Color.WHITE);
            button.setTypeface(builder.typeface);
            button.setPadding(pad, 0, 0, 0);
            // The button only removes the bar; the delayed removal below stays posted.
            button.setOnClickListener(v -> content.removeView(bar));
            bar.addView(button);
        }

        content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // The delay is counted from when the task is posted, here right after the bar is added.
        bar.postDelayed(() -> content.removeView(bar), builder.duration.millis);
    }
}
