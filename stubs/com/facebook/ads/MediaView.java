// Stand-in for the Facebook Audience Network SDK class, not the real SDK: test-mode ads that fill every request (see README).
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

// A plain, empty view; shows no media.
public class MediaView extends RelativeLayout {
    private NativeAd nativeAd;

    public MediaView(Context context) { super(context); }

    public MediaView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setNativeAd(NativeAd ad) { nativeAd = ad; }
}
