// Stand-in for Google Mobile Ads (play-services-ads, ad service, not served): the listener of an InterstitialAd,
// which this stand-in never calls.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
