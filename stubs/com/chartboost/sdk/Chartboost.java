// Stand-in for the Chartboost SDK class, not the real SDK: test-mode ads that fill every request (see README).
package com.chartboost.sdk;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    private static final Set<String> interstitials = new HashSet<>(), videos = new HashSet<>();

    public static void startWithAppId(Activity activity, String appId, String appSignature) {}
    public static void onCreate(Activity activity) {}
    public static void onStart(Activity activity) {}
    public static void onResume(Activity activity) {}
    public static void onPause(Activity activity) {}
    public static void onStop(Activity activity) {}
    public static void onDestroy(Activity activity) {}

    // Caching always succeeds at once; a show shows nothing and, like auto-caching, keeps the location cached.
    public static void cacheInterstitial(String location) { interstitials.add(location); }
    public static boolean hasInterstitial(String location) { return interstitials.contains(location); }
    public static void showInterstitial(String location) {}

    public static void cacheRewardedVideo(String location) { videos.add(location); }
    public static boolean hasRewardedVideo(String location) { return videos.contains(location); }
    public static void showRewardedVideo(String location) {}
}
