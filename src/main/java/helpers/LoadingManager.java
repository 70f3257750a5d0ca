package helpers;

import android.app.Activity;
import android.app.Application;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.kovacnicaCmsLibrary.CMSMain;

/**
 * Covers the screen with a loading indicator while the ad SDK decides on the start interstitial.
 */
public class LoadingManager {

    private static LoadingManager instance;

    /** The application whose SDK has started once; a new process is a first start again. */
    private Application startedIn;
    private Activity activity;
    private String startActionId;
    private View loadingView;

    public static LoadingManager getInstance() {
        if (instance == null) {
            instance = new LoadingManager();
        }
        return instance;
    }

    /**
     * Shows the indicator over the activity on the first start, and on a later start only when
     * showLoadingAfterRestart is true.
     */
    public void cmsStarted(Activity activity, String startActionId, boolean showLoadingAfterRestart) {
        boolean firstStart = startedIn != activity.getApplication();
        startedIn = activity.getApplication();
        if (!firstStart && !showLoadingAfterRestart) {
            return;
        }
        hideLoading();
        this.activity = activity;
        this.startActionId = startActionId;

        FrameLayout overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(0x99000000);
        // Swallows taps on the screen below while loading.
        overlay.setClickable(true);
        overlay.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        activity.addContentView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingView = overlay;
    }

    public void startInterstitialAvaiableForActionID() {
        Activity shownOn = activity;
        hideLoading();
        if (shownOn != null) {
            CMSMain.showInterstitialForActionID(shownOn, startActionId);
        }
    }

    public void startInterstitialUnavaiableForActionID() {
        hideLoading();
    }

    private void hideLoading() {
        if (loadingView != null && loadingView.getParent() != null) {
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);
        }
        loadingView = null;
        activity = null;
    }
}
