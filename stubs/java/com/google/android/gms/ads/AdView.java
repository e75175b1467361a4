package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** Stand-in for the ad banner view, written from AbstractBaseActivity's calls: a plain empty view, no ad is loaded. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {}

    public void setAdSize(AdSize adSize) {}

    public void loadAd(AdRequest request) {}
}
