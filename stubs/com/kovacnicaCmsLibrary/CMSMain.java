/*
 * Stand-in for the CMS ad SDK's entry point. It has no server and serves no ads: no banner, no
 * native ad, and no interstitial is ever shown.
 */
package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.view.ViewGroup;

import com.kovacnicaCmsLibrary.models.ads.CMSAd;

public class CMSMain {

    public static ViewGroup bannerViewForActionID(Activity activity, String actionId) {
        return null;
    }

    public static CMSAd getNativeAdForActionID(Activity activity, String actionId) {
        return null;
    }

    /** Returns whether an interstitial was shown: never here. */
    public static boolean showInterstitialForActionID(Activity activity, String actionId) {
        return false;
    }

    public static boolean showExitInterstitialForActionID(Activity activity, String actionId) {
        return false;
    }

    public static boolean shouldRemoveNativeAd() {
        return false;
    }

    public static void nativeAdUsed(Activity activity, String adId) {
    }
}
