/*
 * Stand-in for the CMS ad SDK's activity (ads and remote settings). The SDK is not to be had here:
 * this screen base has no server and serves no ads. It declares, with empty bodies, the callbacks
 * the project overrides, and starts the SDK on the first onResume of the process.
 */
package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.app.Application;

public class CMSActivity extends Activity {

    /** The application whose first screen has started the SDK; a new process starts it again. */
    private static Application startedIn;

    @Override
    protected void onResume() {
        super.onResume();
        if (startedIn != getApplication()) {
            startedIn = getApplication();
            cmsStarted();
            // No start ad is ever served.
            startInterstitialUnavaiableForActionID(null);
        }
    }

    public void cmsStarted() {
    }

    public void optionsReady() {
    }

    public void bannerAvaiableForActionID(String actionId) {
    }

    public void bannerUnavaibleForActionID(String actionId) {
    }

    public void nativeAvaiableForActionID(String actionId) {
    }

    public void nativeUnavaiableForActionID(String actionId) {
    }

    public void nativeDidClick(String adId) {
    }

    public void takeoverADdisplayedForActionID(String actionId) {
    }

    public void takeoverADhiddenForActionID(String actionId) {
    }

    public void startInterstitialAvaiableForActionID(String actionId) {
    }

    public void startInterstitialUnavaiableForActionID(String actionId) {
    }

    public void videoRewardedForActionID(String actionId) {
    }

    public void videoRewardedAvaiableForActionID(String actionId) {
    }

    public void videoRewardedUnavaiableForActionID(String actionId) {
    }
}
