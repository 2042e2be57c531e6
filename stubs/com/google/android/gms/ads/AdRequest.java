// Stand-in for Google Mobile Ads (play-services-ads, ad service, not served): an ad request, which asks for nothing.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
