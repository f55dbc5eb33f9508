// Stand-in for the Google Mobile Ads SDK's AdSize (an ad service, not rebuilt).
package com.google.android.gms.ads;

public final class AdSize {

    /** Full screen width, height chosen by the device; given as -1 and -2. */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
