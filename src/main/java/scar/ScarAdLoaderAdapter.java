/*
 * Loads Unity SCAR interstitial and rewarded ads on top of j_2. The constructor assigns a
 * ScarQueryInfoListener over a private QueryInfoCache, and both load methods read that same cache
 * by placement id when they build the ad. Each load runs inside a Runnable passed to k_2.a, and
 * only a successful load puts the ad into b under its placement id.
 */
package scar;

import android.content.Context;

import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.g_2;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.j_2;
import com.unity3d.scar.adapter.common.k_2;

import adload.AdLoadCallback;

import adload.AdRequest2;

import querycache.QueryInfoCache;

import scarads.ScarInterstitialAd;

import scarads.ScarRewardedAd;

import querylistener.ScarQueryInfoListener;

public class ScarAdLoaderAdapter extends j_2 {

    private QueryInfoCache<QueryInfo> queryInfoCache = new QueryInfoCache<>();

    public ScarAdLoaderAdapter(d_2 adapterCommon) {
        super(adapterCommon);

        a = new ScarQueryInfoListener(queryInfoCache);
    }

    @Override
    public void c(
            final Context context, final AdRequest2 request, final h_2 callback) {
        // The QueryInfo is read when c is called, not when the Runnable runs.
        final ScarInterstitialAd ad =
                new ScarInterstitialAd(
                        context,
                        queryInfoCache.get(request.getPlacementId()),
                        request,
                        d,
                        callback);

        // Loaded ads are kept by placement id until shown
        k_2.a(
                new Runnable() {
                    @Override
                    public void run() {
                        ad.loadAd(
                                new AdLoadCallback() {
                                    // Only onAdLoaded is overridden, so a failed load leaves b
                                    // without a new entry for the placement.
                                    @Override
                                    public void onAdLoaded() {
                                        ScarAdLoaderAdapter.this.b.put(request.getPlacementId(), ad);
                                    }
                                });
                    }
                });
    }

    @Override
    public void d(
            final Context context, final AdRequest2 request, final g_2 callback) {
        // Same flow as c, but it builds a ScarRewardedAd with a g_2 callback.
        final ScarRewardedAd ad =
                new ScarRewardedAd(
                        context,
                        queryInfoCache.get(request.getPlacementId()),
                        request,
                        d,
                        callback);

        k_2.a(
                new Runnable() {
                    @Override
                    public void run() {
                        ad.loadAd(
                                new AdLoadCallback() {
                                    @Override
                                    public void onAdLoaded() {
                                        ScarAdLoaderAdapter.this.b.put(request.getPlacementId(), ad);
                                    }
                                });
                    }
                });
    }
}
