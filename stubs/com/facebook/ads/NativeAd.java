// Stand-in for the Facebook Audience Network SDK class, not the real SDK: test-mode ads that fill every request (see README).
package com.facebook.ads;

import android.view.View;
import android.widget.ImageView;

public class NativeAd {
    private View registered;

    // Placeholder image: nothing is downloaded.
    public static class Image {}

    public String getAdTitle() { return "Sponsored"; }

    public String getAdBody() { return "Ad body"; }

    public String getAdCallToAction() { return "Open"; }

    public Image getAdIcon() { return new Image(); }

    public Image getAdCoverImage() { return new Image(); }

    public static void downloadAndDisplayImage(Image image, ImageView view) {}

    public void registerViewForInteraction(View view) { registered = view; }
}
