// Stand-in for the Facebook Audience Network SDK class, not the real SDK: test-mode ads that fill every request (see README).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final Handler main = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {}

    public void setAdListener(InterstitialAdListener l) { listener = l; }

    // Always fills; callbacks are posted to the main thread, never made inside the call.
    public void loadAd() {
        main.post(() -> { loaded = true; if (listener != null) listener.onAdLoaded(this); });
    }

    public boolean isAdLoaded() { return loaded; }

    // Shows nothing: reports displayed, then dismissed. Reload before the next show.
    public void show() {
        loaded = false;
        main.post(() -> { if (listener != null) listener.onInterstitialDisplayed(this); });
        main.post(() -> { if (listener != null) listener.onInterstitialDismissed(this); });
    }
}
