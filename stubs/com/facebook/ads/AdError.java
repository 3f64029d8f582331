// Stand-in for the Facebook Audience Network SDK class, not the real SDK: test-mode ads that fill every request (see README).
package com.facebook.ads;

public class AdError {
    public static final int NETWORK_ERROR_CODE = 1000;
    private final int code;

    public AdError(int code) { this.code = code; }

    public int getErrorCode() { return code; }
}
