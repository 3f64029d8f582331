// Stand-in for the Facebook Audience Network SDK class, not the real SDK: test-mode ads that fill every request (see README).
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

// A plain, empty view.
public class AdChoicesView extends LinearLayout {
    public AdChoicesView(Context context, NativeAd ad, boolean expandable) { super(context); }
}
