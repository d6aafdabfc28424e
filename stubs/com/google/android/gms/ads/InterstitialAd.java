// Stand-in for the full-screen ad of Google's ads SDK, which is not served here. No ad service is
// reached, so no ad ever loads: isLoaded() answers false and the callers' no-ad branches run.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void setAdListener(AdListener adListener) {
    }
}
