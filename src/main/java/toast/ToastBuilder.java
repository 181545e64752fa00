/*
 * Collects the settings of one message bar through chained setters and hands them to
 * Toaster.show(), which reads the package-private fields. Resources are stored as ids and resolved
 * only when the bar is built.
 */
package toast;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Settings of one message bar shown by Toaster: text, a closing button label, face, background
 * colour and how long it stays.
 */
public class ToastBuilder {
    public enum Duration {
        /**
         * The only length defined, two seconds, in milliseconds.
         */
        LENGTH_SHORT(2000);

        final long millis;

        Duration(long millis) {
            this.millis = millis;
        }
    }

    final Context context;
    /**
     * A value of 0 means not set; Toaster adds a button only when buttonTextRes is not 0.
     */
    int messageRes;
    int buttonTextRes;
    Typeface typeface;
    int backgroundColor;
    /**
     * A builder with no setDuration call still stays for two seconds.
     */
    Duration duration = Duration.LENGTH_SHORT;

    private ToastBuilder(Context context) {
        this.context = context;
    }

    public static ToastBuilder create(Context context) {
        return new ToastBuilder(context);
    }

    public ToastBuilder setMessage(int resId) {
        this.messageRes = resId;
        return this;
    }

    public ToastBuilder setButtonText(int resId) {
        this.buttonTextRes = resId;
        return this;
    }

    public ToastBuilder setTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public ToastBuilder setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public ToastBuilder setDuration(Duration duration) {
        this.duration = duration;
        return this;
    }
}
