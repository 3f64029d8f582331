// Stand-in for the Google Mobile Ads SDK class, not the real SDK: test-mode ads that fill every request (see README).
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {}

    public static class Builder {
        // Every stand-in ad is a test ad already.
        public Builder addTestDevice(String deviceId) { return this; }

        public AdRequest build() { return new AdRequest(); }
    }
}
