// Stand-in for the ad service com.pesonal.adsdk.AppManage (not served): it loads and shows no ad.
// Interstitial calls hand over to the caller's callback at once; banner and native calls leave the container empty.
package com.pesonal.adsdk;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

public class AppManage {

    public static final String ADMOB = "admob";
    public static final String FACEBOOK = "facebook";
    public static final String ADMOB_I1 = "admob_i1";
    public static final String ADMOB_B1 = "admob_b1";
    public static final String ADMOB_N1 = "admob_n1";
    public static final String FACEBOOK_I1 = "facebook_i1";
    public static final String FACEBOOK_I2 = "facebook_i2";

    private static final AppManage INSTANCE = new AppManage();

    public interface MyCallback {
        void callbackCall();
    }

    public static AppManage getInstance(Context context) {
        return INSTANCE;
    }

    public void loadintertialads(Activity activity, String admobId, String facebookId) {
    }

    public void show_INTERSTIAL(Activity activity, MyCallback callback, String network) {
        callback.callbackCall();
    }

    public void show_BANNER(ViewGroup container, String admobId, String facebookId) {
    }

    public void show_NATIVE(ViewGroup container, String admobId, String facebookId) {
    }

    public void show_NATIVE1(ViewGroup container, String admobId, String facebookId) {
    }
}
