/*
 * Applies typefaces from the app's font assets to TextViews. An instance reads six fonts once in
 * its constructor and its apply methods reuse those objects. The static helpers read the font file
 * again on every call and keep nothing.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontManager {
    private Typeface digitalTypeface;
    private Typeface robotoLightTypeface;
    private Typeface robotoRegularTypeface;
    private Typeface robotoBoldTypeface;
    private Typeface productSansRegularTypeface;
    private Typeface productSansBoldTypeface;

    /**
     * All six assets load eagerly here, so building a FontManager costs six asset reads even when
     * only one font is used.
     */
    public FontManager(Context context) {
        digitalTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Digital.ttf");
        robotoLightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Light.ttf");
        robotoRegularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        robotoBoldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        productSansRegularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Product-Sans-Regular.ttf");
        productSansBoldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Product-Sans-Bold.ttf");
    }

    public static Typeface loadProductSansRegular(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Product-Sans-Regular.ttf");
    }

    public Typeface getProductSansRegular() {
        return productSansRegularTypeface;
    }

    public void applyRobotoCondensedBold(TextView textView) {
        textView.setTypeface(robotoBoldTypeface);
    }

    public void applyRobotoCondensedRegular(TextView textView) {
        textView.setTypeface(robotoRegularTypeface);
    }

    public void applyDigitalFont(TextView textView) {
        textView.setTypeface(digitalTypeface);
    }

    public void applyProductSansBold(TextView textView) {
        textView.setTypeface(productSansBoldTypeface);
    }

    public void applyProductSansRegular(TextView textView) {
        textView.setTypeface(productSansRegularTypeface);
    }

    /**
     * Hands the style to TextView together with the regular Product Sans face, so bold or italic
     * is derived from that face, not from the bold asset.
     */
    public void applyProductSansStyle(TextView textView, int style) {
        textView.setTypeface(productSansRegularTypeface, style);
    }

    /**
     * Creates a new Typeface on every call; when a font is applied repeatedly, an instance method
     * avoids the extra asset reads.
     */
    public static void applyProductSansBold(Context context, TextView textView) {
        Typeface productSansBold = Typeface.createFromAsset(context.getAssets(), "fonts/Product-Sans-Bold.ttf");
        textView.setTypeface(productSansBold);
    }

    public static void applyProductSansRegular(Context context, TextView textView) {
        Typeface productSansRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Product-Sans-Regular.ttf");
        textView.setTypeface(productSansRegular);
    }
}
