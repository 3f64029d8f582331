// Stand-in for the Google Mobile Ads SDK class, not the real SDK: test-mode ads that fill every request (see README).
package com.google.android.gms.ads;

public enum AdSize { SMART_BANNER }
