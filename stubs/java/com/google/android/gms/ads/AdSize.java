package com.google.android.gms.ads;

/** Stand-in for the ad size, written from AbstractBaseActivity's calls: only SMART_BANNER, a 50 dp high banner. */
public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
