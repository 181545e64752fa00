/*
 * A RelativeLayout card that requests a native ad from both Facebook Audience Network and AdMob,
 * then shows one of the two inside the card. init inflates a dark or light parent layout and finds
 * the card, the two ad containers, and the background views that belong with the AdMob ad.
 * loadNativeAds starts the enabled requests. The asynchronous load callbacks then decide which
 * container is visible from fbPreferred and the other container's current visibility. Shared flags
 * (fbFailed/amFailed, fbLoaded/amLoaded, fbPreferred) pass state between the two networks'
 * callbacks, and a NativeAdCallback reports clicks, loads and total failure to the hosting screen.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.billing.BillingDataSource;

import ads.NativeAdCallback;

import java.util.ArrayList;
import java.util.List;

public class NativeAdView extends RelativeLayout {

    /**
     * Default log tag, replaced by every loadNativeAds call and used by the callbacks that run
     * after it.
     */
    private String logTag = "BD_NativeAdView";

    /**
     * Layouts inflated into each container when an ad arrives; setLayouts can replace them, and
     * the value in effect when the load callback runs is the one used.
     */
    private int fbLayoutRes = R.layout.native_ads_fb_card;
    private int amLayoutRes = R.layout.native_ads_am_card;
    private Context context;

    /**
     * Decides which network's ad wins when both load; the render-failure paths flip it so a later
     * callback from the other network takes over.
     */
    private boolean fbPreferred = true;
    //flag: helps to determine whether should load ad or not, ads will be loaded if enabled = true
    private boolean fbEnabled = true;
    /**
     * Set only after an ad is rendered or displayed without error, and read by the other network's
     * failure path to decide whether to reveal its container instead.
     */
    private boolean fbLoaded = false;
    private boolean amLoaded = false;
    // A network that was not requested, or whose request failed, counts as failed.
    private boolean fbFailed = true;
    private boolean amFailed = true;

    /**
     * Kept so the load callback can read the ad's assets and destroy can release it.
     */
    private NativeAd fbNativeAd; // Facebook Ad
    private AdLoader amAdLoader; // Admob Ad
    /**
     * Supplies the per-network enable checks and the placement, app and unit ids; created in init
     * and replaceable through loadAd.
     */
    private AdConfig adsManager;    // Manager

    private NativeAdLayout fbAdContainer;
    private FrameLayout amContainer;

    private View cardView;      //  Card View of whole Ad
    /**
     * Background and four edge images shown and hidden together with the AdMob container through
     * setBgVisibility.
     */
    private View adBgView;
    private ImageView edge1, edge2, edge3, edge4;

    private final int zero = 0;
    private final int one = 1;

    /**
     * Both shorter constructors delegate here with a null AttributeSet and style 0, so init always
     * runs exactly once.
     */
    public NativeAdView(Context context) {
        this(context, null);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Builds the view tree once per instance: reads the theme attribute, inflates the matching
     * parent layout attached to this view, and caches the child views used by the load callbacks.
     */
    @SuppressLint("Recycle")
    private void init(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;

        // ads manager
        adsManager = new AdConfig(context);

        // read attribute
        TypedArray arr = context.obtainStyledAttributes(attrs,
                R.styleable.NativeAdView, defStyle, 0);
        // Reads the first attribute of the NativeAdView styleable, defaulting to 0 when it is not
        // set in XML.
        int type = arr.getInteger(0, 0);

        View parentView;
        // Only a value of 1 selects the dark layout; 0 or any other value falls through to the
        // light layout.
        if (type == one) {
            // Night Theme
            parentView = LayoutInflater.from(context)
                    .inflate(R.layout.native_ad_parrent_view_dark, this, true);
        } else {
            // Day Theme
            parentView = LayoutInflater.from(context)
                    .inflate(R.layout.native_ad_parrent_view_light, this, true);
        }

        // find views / ad containers in parent view
        cardView = parentView.findViewById(R.id.card_view_ads);
        // These lookups can return null if a layout lacks the id; later code null-checks
        // fbAdContainer and cardView before some uses.
        amContainer = parentView.findViewById(R.id.native_ad_am_container);
        fbAdContainer = parentView.findViewById(R.id.native_ad_fb_container);
        adBgView = parentView.findViewById(R.id.view_bg_native_ad_am_container);
        edge1 = parentView.findViewById(R.id.img_edge_1);
        edge2 = parentView.findViewById(R.id.img_edge_2);
        edge3 = parentView.findViewById(R.id.img_edge_3);
        edge4 = parentView.findViewById(R.id.img_edge_4);
    }

    /**
     * Applies one visibility value to all five background views, so they always match the AdMob
     * container they decorate.
     */
    private void setBgVisibility(int newVisibility) {
        adBgView.setVisibility(newVisibility);
        edge1.setVisibility(newVisibility);
        edge2.setVisibility(newVisibility);
        edge3.setVisibility(newVisibility);
        edge4.setVisibility(newVisibility);
    }

    /**
     * Stores the tag and flags before the ads gate check, so they apply to later callbacks even
     * when this call returns early.
     */
    public void loadNativeAds(String logTag, boolean fbPreferred, boolean fbEnabled) {
        // read values
        this.logTag = logTag;
        this.fbPreferred = fbPreferred;
        this.fbEnabled = fbEnabled;
        // no ads load
        if (!BillingDataSource.PremiumChecker.shouldShowAds(context)) {
            // Returning here leaves the failure flags as they were and never calls notifyAdFailed,
            // so the host gets no callback at all when ads are not shown.
            return;
        }
        // Both flags are reset to failed; each load method clears its own flag only when it
        // actually issues a request, so a skipped network counts as failed.
        fbFailed = true;
        amFailed = true;

        try {
            // Each network is started in its own try block, so an exception while starting one
            // does not stop the other from loading.
            if (fbAdContainer != null) {
                loadFbAds();
            }
        } catch (Exception e) {
            Log.i(logTag, "loadNativeAds: Exception = " + e.getMessage());
        }

        try {
            if (fbAdContainer != null) {
                loadAmAds();
            }
        } catch (Exception e) {
            Log.i(logTag, "loadNativeAds: Exception = " + e.getMessage());
        }
        // Fires onAdFailed right away only if neither network issued a request, for example when
        // fbEnabled is false and AdMob is disabled; otherwise the error callbacks report failure
        // later.
        notifyAdFailed();
    }

    /**
     * Swaps in the given AdConfig before loading, since loadFbAds and loadAmAds read their checks
     * and ids from adsManager.
     */
    public void loadAd(String logTag, AdConfig adConfig, boolean fbPreferred, boolean fbEnabled) {
        adsManager = adConfig;
        loadNativeAds(logTag, fbPreferred, fbEnabled);
    }

    /**
     * Releases the current Facebook ad and drops the AdMob loader, then repeats the last request
     * using the tag and flags stored by the previous loadNativeAds call.
     */
    public void reloadAd() {
        destroy();
        loadNativeAds(logTag, fbPreferred, fbEnabled);
    }

    // Shows the empty card while the ad is loading.
    public void showLoading() {
        if (cardView != null) {
            cardView.setVisibility(VISIBLE);
        }
    }

    // Set Facebook & Admob Ad layouts
    public void setLayouts(int fbLayoutRes, int amLayoutRes) {
        // A value of 0 means keep the current layout, so either network's layout can be changed
        // alone.
        if (fbLayoutRes != 0) {
            this.fbLayoutRes = fbLayoutRes;
        }
        if (amLayoutRes != 0) {
            this.amLayoutRes = amLayoutRes;
        }
    }

    // ====================================   LOAD FACEBOOK ADS   ====================================

    private void loadFbAds() {
        //  No need for fbads call when disabled
        if (!fbEnabled) {
            return;
        }

        //  No need for fbads call when not allowed by the ads manager
        if (!adsManager.canShowFbAds()) {
            return;
        }

        //  Facebook Native Ad
        fbNativeAd = new NativeAd(context, adsManager.getFbNativePlacementId());

        //  Native Ad listener
        NativeAdListener nativeAdListener = new NativeAdListener() {
            // Media and impression events are received but not acted on.
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            // Marks Facebook as failed and lets notifyAdFailed report to the host only if AdMob
            // has also failed or was never requested.
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i(logTag, "loadNativeFbAds: onError = " + adError.getErrorMessage());
                fbFailed = true;
                notifyAdFailed();
            }

            // Method to show ads when fbAds successfully loaded
            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    // The host is notified before rendering, so onAdLoaded is still reported even
                    // if the rendering below throws.
                    notifyAdLoaded();

                    Log.i(logTag, "loadNativeFbAds: onAdLoaded");

                    if (cardView != null) {
                        cardView.setVisibility(VISIBLE);
                    }

                    // show the Fb ad when it is preferred,
                    // otherwise only when the AdMob ad isn't shown
                    if (fbPreferred) {
                        // Facebook preferred: it replaces an AdMob ad already shown, hiding the
                        // AdMob container and its background.
                        if (amContainer.getVisibility() == VISIBLE) {
                            amContainer.setVisibility(GONE);
                            setBgVisibility(GONE);
                        }
                        fbAdContainer.setVisibility(VISIBLE);
                    } else {
                        // Facebook not preferred: it is shown only when no AdMob ad is visible,
                        // for example when AdMob has not loaded yet or failed.
                        if (amContainer.getVisibility() != VISIBLE) {
                            fbAdContainer.setVisibility(VISIBLE);
                        }
                    }

                    // Inflates the ad view with chosen layout
                    RelativeLayout adView = (RelativeLayout) LayoutInflater.from(context).inflate(fbLayoutRes, fbAdContainer, false);

                    // Adds Ad's view to its container
                    fbAdContainer.addView(adView);

                    //  Also binds Ad's components to xml
                    AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                    Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                    //  Sponsored Label
                    TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);

                    //  Setting up Facebook Ad's components
                    nativeAdTitle.setText(fbNativeAd.getAdvertiserName());
                    nativeAdSocialContext.setText(fbNativeAd.getAdSocialContext());
                    nativeAdBody.setText(fbNativeAd.getAdBodyText());
                    nativeAdCallToAction.setText(fbNativeAd.getAdCallToAction());
                    if (fbNativeAd.hasCallToAction()) {
                        nativeAdCallToAction.setVisibility(View.VISIBLE);
                    } else {
                        nativeAdCallToAction.setVisibility(View.INVISIBLE);
                    }
                    sponsoredLabel.setText(fbNativeAd.getSponsoredTranslation());

                    //  "AdOptionsView" Adchoices
                    LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                    AdOptionsView adOptionsView = new AdOptionsView(context, fbNativeAd, fbAdContainer);
                    adChoicesContainer.removeAllViews();
                    adChoicesContainer.addView(adOptionsView, 0);

                    //  Setting up clickable views on Ad
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);

                    //  To enable clicks on ads
                    fbNativeAd.registerViewForInteraction(
                            fbAdContainer,
                            nativeAdMedia,
                            nativeAdIcon,
                            clickableViews);

                    // Reached only after the view is bound and registered for clicks, so the AdMob
                    // failure path reveals this container only when it holds a working ad.
                    fbLoaded = true;
                } catch (Exception ex) {
                    // Any rendering error hands priority to AdMob, so a later AdMob onAdLoaded
                    // takes its non-preferred branch, hides this container and shows its own.
                    fbPreferred = false;

                    if(fbAdContainer.getVisibility() == VISIBLE) {
                        fbAdContainer.setVisibility(GONE);
                    }

                    // If AdMob has already loaded, its container and background are revealed now
                    // in place of the broken Facebook ad.
                    if(amLoaded && amContainer != null) {
                        if(amContainer.getVisibility() != VISIBLE) {
                            amContainer.setVisibility(VISIBLE);
                            setBgVisibility(VISIBLE);
                        }
                    }

                    ex.printStackTrace();
                }
            }

            //  Facebook ad clicks
            @Override
            public void onAdClicked(Ad ad) {
                notifyAdClicked();
            }
        };

        // The listener is attached before loadAd so no callback is missed, and fbFailed is cleared
        // only here, after both early returns, so a skipped request stays counted as failed.
        fbNativeAd.setAdListener(nativeAdListener);
        fbFailed = false;
        fbNativeAd.loadAd();
    }

    // ====================================   FACEBOOK ADS CODE ENDS   ====================================



    // ====================================   LOAD ADMOB ADS   ====================================

    private void loadAmAds() {
        // Every step is wrapped so a failure to set up AdMob only prints a stack trace; amFailed
        // then stays true unless the request was already issued.
        try {
            // can't call admob ads
            if (!adsManager.isAdmobEnabled()) {
                // With AdMob disabled no request is made and amFailed stays true, so the result
                // depends on Facebook alone.
                return;
            }

            //  Initialize AdMob with the app id
            MobileAds.initialize(context, adsManager.getAmAppId());

            //  Admob ad loader ( builder pattern )
            AdLoader.Builder builder = new AdLoader.Builder(context, adsManager.getAmNativeUnitId());

            // Renders the ad into amContainer but does not change visibility; the AdListener's
            // onAdLoaded decides whether the container is shown.
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    try {
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // Inflated without a parent and cast to UnifiedNativeAdView, so the AdMob
                        // layout must have that view as its root or the cast throws into the catch
                        // below.
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) inflater.inflate(amLayoutRes, null);
                        populateAmAd(unifiedNativeAd, adView);
                        // Old children are cleared first, so the container holds only the latest
                        // AdMob ad.
                        amContainer.removeAllViews();
                        amContainer.addView(adView);
                    } catch (Exception ex) {
                        // On a render error, priority goes back to Facebook, the AdMob container
                        // and background are hidden, and a Facebook ad that loaded is made
                        // visible.
                        fbPreferred = true;

                        if (amContainer.getVisibility() == VISIBLE) {
                            amContainer.setVisibility(GONE);
                            setBgVisibility(GONE);
                        }

                        if (fbLoaded && fbAdContainer != null) {
                            if (fbAdContainer.getVisibility() != VISIBLE) {
                                fbAdContainer.setVisibility(VISIBLE);
                            }
                        }

                        ex.printStackTrace();
                    }
                }
            });

            //  Optional ad options
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            // Video ads start muted, passed to the loader as native ad options.
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            builder.withNativeAdOptions(adOptions);

            //  Let's build
            amAdLoader = builder.withAdListener(new AdListener() {
                // Marks AdMob as failed and lets notifyAdFailed report only once Facebook has also
                // failed or was never requested.
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.i(logTag, "loadNativeAmAds: onAdFailedToLoad");
                    amFailed = true;
                    notifyAdFailed();
                }

                @Override
                public void onAdClicked() {
                    // handle admob clicks
                    notifyAdClicked();
                }

                @Override
                public void onAdImpression() {
                }

                // Mirrors Facebook's arbitration: when Facebook is preferred, AdMob fills the card
                // only if the Facebook container is not visible; otherwise AdMob hides Facebook
                // and always shows itself with its background.
                @Override
                public void onAdLoaded() {
                    Log.i(logTag, "loadNativeAmAds: onAdLoaded");

                    try {
                        if (cardView != null) {
                            cardView.setVisibility(VISIBLE);
                        }

                        if (fbPreferred) {
                            //  only if the fb ad isn't shown
                            if (fbAdContainer.getVisibility() != VISIBLE) {
                                amContainer.setVisibility(VISIBLE);
                                setBgVisibility(VISIBLE);
                            }
                        } else {
                            if (fbAdContainer.getVisibility() == VISIBLE) {
                                fbAdContainer.setVisibility(GONE);
                            }

                            amContainer.setVisibility(VISIBLE);
                            setBgVisibility(VISIBLE);
                        }

                        // Set after the visibility change, so the Facebook error path can reveal
                        // AdMob only once this branch has run without throwing.
                        notifyAdLoaded();
                        amLoaded = true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    super.onAdLoaded();
                }
            }).build();

            // Cleared just before the request, mirroring fbFailed, so only an issued request can
            // later be reported as a failure.
            amFailed = false;
            // The request registers the device id from the device_test_id string resource as a
            // test device.
            amAdLoader.loadAd(new AdRequest.Builder().addTestDevice(context.getString(R.string.device_test_id)).build());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Binds each asset view to its role in the UnifiedNativeAdView, fills it from the ad, then
     * registers the ad; exceptions are caught here, so the caller still adds the view even when
     * binding stops partway.
     */
    private void populateAmAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        try {
            // The view roles are assigned before any asset is read, because the code below reaches
            // each view through these getters.
            adView.setMediaView((com.google.android.gms.ads.formats.MediaView) adView.findViewById(R.id.ad_media));

            // Set other ad assets.
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

            // Set the headline.
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

            // These assets are checked before trying to display them.
            if (nativeAd.getBody() == null) {
                // A missing text asset is made INVISIBLE, which keeps its space in the layout so
                // the card keeps its shape.
                adView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }

            if (nativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }

            if (nativeAd.getIcon() == null) {
                // A missing icon is GONE rather than INVISIBLE, so its space is removed from the
                // layout.
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }

            // The price and store results here can be overridden by the empty-text checks further
            // down.
            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }

            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }

            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
            //  If ad price is null or if ad price is null/not null but empty text
            if (nativeAd.getPrice() == null || (nativeAd.getPrice() != null && nativeAd.getPrice().isEmpty())) {
                // Catches what the earlier null check missed: an empty price, for example "", was
                // first set VISIBLE with blank text and is now removed with GONE; the store check
                // below works the same way.
                adView.getPriceView().setVisibility(View.GONE);
            }

            if (nativeAd.getStore() == null || (nativeAd.getStore() != null && nativeAd.getStore().isEmpty())) {
                adView.getStoreView().setVisibility(View.GONE);
            }

            // Register the native ad with its view.
            adView.setNativeAd(nativeAd);

            // Get the video controller for the ad.
            VideoController vc = nativeAd.getVideoController();

            // Set video lifecycle callbacks when the controller reports video content.
            if (vc.hasVideoContent()) {
                // Video lifecycle callbacks are attached only for ads that report video content;
                // onVideoEnd only defers to the default behaviour.
                vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        super.onVideoEnd();
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // ====================================   ADMOB ADS CODE END   ====================================

    // ====================================   REST ALL   ====================================

    public void destroy() {
        // Destroys and drops the Facebook ad so its listener no longer drives this view; the AdMob
        // loader is only dereferenced, and the inflated ad views stay in their containers.
        try {
            if (fbNativeAd != null) {
                fbNativeAd.destroy();
                fbNativeAd = null;
            }

            if (amAdLoader != null) {
                amAdLoader = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback for the hosting screen. It is fired on clicks from either network, once for each
     * network whose load callback runs, and once when no network has an ad.
     */
    private NativeAdCallback callback;

    /**
     * Can be set at any time; events raised while it is null are dropped rather than queued.
     */
    public void setNativeAdViewCallback(NativeAdCallback callback) {
        this.callback = callback;
    }

    /**
     * The notify methods tolerate a null callback, so the listener can be set before or after
     * loading starts, or not at all.
     */
    private void notifyAdClicked() {
        if (callback != null) {
            callback.onAdClicked();
        }
    }

    private void notifyAdLoaded() {
        if (callback != null) {
            callback.onAdLoaded();
        }
    }

    private void notifyAdFailed() {
        // Fires only when both flags are set, so with both networks requested the host hears of
        // failure once from whichever error callback arrives second, and not at all if either
        // request is still pending or succeeded.
        if (fbFailed && amFailed && callback != null) {
            callback.onAdFailed();
        }
    }
}
