package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's banner size: not the real library; only the size the app uses.
 */
public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
