package com.google.android.gms.ads;

/** Stand-in for the ad request, written from AbstractBaseActivity's calls: new Builder().build(). */
public final class AdRequest {
    private AdRequest() {}

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
