// Stand-in for the ad callbacks of Google's ads SDK, which is not served here. The stand-in
// InterstitialAd never loads an ad, so onAdClosed is never called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
