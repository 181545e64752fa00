// Stand-in for Google Mobile Ads' (legacy) formats.NativeAd: holds the Image type of the icon asset.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
