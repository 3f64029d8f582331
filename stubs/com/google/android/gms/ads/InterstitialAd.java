// Stand-in for the Google Mobile Ads SDK class, not the real SDK: test-mode ads that fill every request (see README).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener l) { listener = l; }

    // Always fills; callbacks are posted to the main thread, never made inside the call.
    public void loadAd(AdRequest request) {
        main.post(() -> { loaded = true; if (listener != null) listener.onAdLoaded(); });
    }

    public boolean isLoaded() { return loaded; }

    // Shows nothing: reports opened, then closed. Reload before the next show.
    public void show() {
        loaded = false;
        main.post(() -> { if (listener != null) listener.onAdOpened(); });
        main.post(() -> { if (listener != null) listener.onAdClosed(); });
    }
}
