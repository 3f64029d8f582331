// Stand-in for the Facebook Audience Network SDK class, not the real SDK: test-mode ads that fill every request (see README).
package com.facebook.ads;

public class AdSettings {
    // Every stand-in ad is a test ad already.
    public static void addTestDevice(String deviceHash) {}
}
