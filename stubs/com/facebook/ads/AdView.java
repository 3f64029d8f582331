// Stand-in for the Facebook Audience Network SDK class, not the real SDK: test-mode ads that fill every request (see README).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

// A plain, empty banner view.
public class AdView extends RelativeLayout implements Ad {
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) { super(context); }

    public void setAdListener(AdListener l) { listener = l; }

    // Always fills; onAdLoaded is posted to the main thread.
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> { if (listener != null) listener.onAdLoaded(this); });
    }

    public void disableAutoRefresh() {}

    public void destroy() {}
}
