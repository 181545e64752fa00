// Stand-in for Meta Audience Network's NativeAdBase: the ad an AdOptionsView describes.
package com.facebook.ads;

public class NativeAdBase implements Ad {
}
