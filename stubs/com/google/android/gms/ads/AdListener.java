// Stand-in for the Google Mobile Ads SDK class, not the real SDK: test-mode ads that fill every request (see README).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {}
    public void onAdFailedToLoad(int errorCode) {}
    public void onAdLeftApplication() {}
    public void onAdOpened() {}
    public void onAdLoaded() {}
}
