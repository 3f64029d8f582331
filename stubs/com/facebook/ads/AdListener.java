// Stand-in for the Facebook Audience Network SDK class, not the real SDK: test-mode ads that fill every request (see README).
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);
    void onAdLoaded(Ad ad);
    void onAdClicked(Ad ad);
}
