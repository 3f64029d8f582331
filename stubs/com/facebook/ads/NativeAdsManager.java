// Stand-in for the Facebook Audience Network SDK class, not the real SDK: test-mode ads that fill every request (see README).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {
    private final int count;
    private Listener listener;

    public interface Listener {
        void onAdsLoaded();
        void onAdError(AdError adError);
    }

    public NativeAdsManager(Context context, String placementId, int count) { this.count = count; }

    public void setListener(Listener l) { listener = l; }

    // Always fills as many ads as asked for; onAdsLoaded is posted to the main thread.
    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(() -> { if (listener != null) listener.onAdsLoaded(); });
    }

    public int getUniqueNativeAdCount() { return count; }

    public NativeAd nextNativeAd() { return new NativeAd(); }
}
