// Stand-in for the Google Mobile Ads SDK class, not the real SDK: test-mode ads that fill every request (see README).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

// A plain, empty banner view.
public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context) { super(context); }

    public void setAdUnitId(String adUnitId) {}

    public void setAdSize(AdSize adSize) {}

    public void setAdListener(AdListener l) { listener = l; }

    // Always fills; onAdLoaded is posted to the main thread.
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> { if (listener != null) listener.onAdLoaded(); });
    }

    public void destroy() {}
}
