package bralarix.cleanmaster.batterysaver.batterydoctor.ads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Ad unit ids plus the switches and frequencies that the screens copy from Remote Config. The
 * remote values are kept in preferences, so every instance sees the last fetch.
 */
public class AdConfig {
    public static boolean testMode = false;

    private static final String PREFS = "ads_config";
    private final SharedPreferences prefs;

    public AdConfig(Context context) {
        // The application context is used so that holding a config does not keep an activity
        // alive.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getAmAppId() {
        return "YOUR_ADMOB_APP_ID";
    }

    public String getAdmobInterstitialId() {
        return "YOUR_ADMOB_INTERSTITIAL_ID";
    }

    public String getAmNativeUnitId() {
        return "YOUR_ADMOB_NATIVE_ID";
    }

    public String getFanInterstitialId() {
        return "YOUR_FAN_INTERSTITIAL_ID";
    }

    public String getFbNativePlacementId() {
        return "YOUR_FAN_NATIVE_ID";
    }

    public boolean isAdmobEnabled() {
        return true;
    }

    public boolean canShowFbAds() {
        return true;
    }

    // Remote "show_smart_charging" (forced on during a store review); it also lets the ad screens load ads.
    public void setSmartChargingVisible(boolean visible) {
        prefs.edit().putBoolean("smart_charging_visible", visible).apply();
    }

    /**
     * False until a fetch stores a value, so no ad screen loads ads before the first fetch.
     */
    public boolean isAdsEnabled() {
        return prefs.getBoolean("smart_charging_visible", false);
    }

    // Remote "key_ads_frequency": when off, screens use a fixed frequency instead of the remote ones.
    public void setAdsVisible(boolean visible) {
        prefs.edit().putBoolean("ads_frequency_visible", visible).apply();
    }

    /**
     * Fixed frequency is the default until a fetch turns the remote frequencies on.
     */
    public boolean isFixedFrequency() {
        return !prefs.getBoolean("ads_frequency_visible", false);
    }

    public void setMainFrequency(long frequency) {
        prefs.edit().putLong("ads_frequency_main", frequency).apply();
    }

    public void setSubFrequency(long frequency) {
        prefs.edit().putLong("ads_frequency_sub", frequency).apply();
    }

    public long getInterstitialFrequency() {
        // 4 until a fetch stores a sub frequency.
        return prefs.getLong("ads_frequency_sub", 4);
    }
}
