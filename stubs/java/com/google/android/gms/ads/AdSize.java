package com.google.android.gms.ads;

/** Stand-in for the ad size, written from AbstractBaseActivity's calls: only SMART_BANNER. */
public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {}
}
