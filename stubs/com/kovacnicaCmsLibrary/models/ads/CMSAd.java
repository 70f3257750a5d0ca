/*
 * Stand-in for the CMS ad SDK's native ad. The SDK fills its fields; the stand-in makes none.
 */
package com.kovacnicaCmsLibrary.models.ads;

import android.app.Activity;
import android.view.View;

import java.util.List;

public class CMSAd {

    protected String name;
    protected String callToAction;
    protected String imageLink;
    protected String adID;

    public String getName() {
        return name;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String splashHorizontalLink() {
        return imageLink;
    }

    /** The SDK would count clicks on these views. */
    public void registerViewForInteraction(Activity activity, View adView, List<View> clickableViews) {
    }

    /** The view the ad network requires beside the ad (an AdChoices mark); none here. */
    public View mustIncludeView(Activity activity) {
        return null;
    }

    public String getAdID() {
        return adID;
    }
}
