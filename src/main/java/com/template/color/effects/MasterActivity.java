/*
 * Connects the ad callbacks of its parent class to this app's screens and runs one runtime
 * permission request at a time. Banner and native ad callbacks fill views looked up in the current
 * layout. Native styling is read from Constants under a key prefix chosen by whether the screen is
 * a MainActivity or an EditorActivity. The back key shows an interstitial for backButtonId, and
 * the activity finishes either at once when none is shown or later when that interstitial is
 * hidden. checkPermision stores the permission, request code, texts and listener in fields that
 * onRequestPermissionsResult, its dialogs and onActivityResult read later, so only the latest
 * request is tracked. Subclasses plug in through onFirstInit, onRequestedPermission and
 * onDeniedPermission.
 */
package com.template.color.effects;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.customComponents.CMSAutoResizeTextView;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import helpers.Constants;
import helpers.ImageHelper;
import helpers.LoadingManager;
import helpers.NativeAdTitleFormat;

import java.util.ArrayList;
import java.util.List;

public class MasterActivity extends CMSActivity {

    /**
     * Container found through the resource name "adView" at runtime, so a layout without that id
     * gets no banner. It is kept so bannerUnavaibleForActionID can hide it later.
     */
    RelativeLayout adView;
    /**
     * Action id of the interstitial shown on back. It starts as the Exit string, which selects the
     * exit interstitial branch in onBackPressed.
     */
    protected String backButtonId;

    ImageView logoI;
    View nativeAd;
    private LinearLayout llNativeItemRoot;
    private CMSAutoResizeTextView txtNativeAdTitle;
    private ImageView imgNativeAd;
    private RelativeLayout rlMustViewHolder;
    private CMSAutoResizeTextView txtNativeAdButtonTitle;
    private ProgressBar pgLoading;
    /**
     * Set once a native ad is bound, so nativeAvaiableForActionID does not replace it; cleared by
     * removeNativeAd.
     */
    boolean nativeShowed = false;
    /**
     * True from onCreate until the first window focus change, so onFirstInit runs once per
     * activity instance.
     */
    boolean firstInit;

    /**
     * Callback for checkPermision, told the result after the onRequestedPermission or
     * onDeniedPermission hook has run.
     */
    public interface IPermissionInterface {
        void permissionAllowed();

        void permissionDenied();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backButtonId = getString(R.string.Exit);
        firstInit = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstInit) {
            onFirstInit();
            firstInit = false;
        }
    }

    /**
     * Hook for subclasses; empty here.
     */
    protected void onFirstInit() {

    }

    @Override
    public void bannerAvaiableForActionID(String actionId) {
        ViewGroup banner = CMSMain.bannerViewForActionID(this, getString(R.string.Banner));

        adView = findViewById(this.getResources().getIdentifier("adView", "id", this.getPackageName()));
        if (banner != null && adView != null) {
            adView.removeAllViews();
            adView.addView(banner);
            adView.setVisibility(View.VISIBLE);
            adView.requestFocus();
        }
        super.bannerAvaiableForActionID(actionId);
    }

    @Override
    public void bannerUnavaibleForActionID(String actionId) {
        if (adView != null)
            adView.setVisibility(View.GONE);
    }


    public String getBackButtonId() {
        return backButtonId;
    }

    public void setBackButtonId(String backButtonId) {
        this.backButtonId = backButtonId;
    }

    @Override
    public void onBackPressed() {
        if (getBackButtonId().equalsIgnoreCase(getString(R.string.Exit))) {
            if (!CMSMain.showExitInterstitialForActionID(this, getBackButtonId())) finish();
        } else {
            if (!CMSMain.showInterstitialForActionID(this, getBackButtonId())) finish();
        }
    }

    @Override
    public void takeoverADhiddenForActionID(String actionId) {
        super.takeoverADhiddenForActionID(actionId);
        if (actionId.equalsIgnoreCase(getBackButtonId())) finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * State of the latest permission request, read later by the result callback, the dialogs and
     * onActivityResult. A new request overwrites it.
     */
    private String permission;
    private String message;
    private String settingsMessage;
    private int permissionCode;
IPermissionInterface listener;
    /**
     * Short form. The listener is cleared so a listener from an earlier call is not notified, and
     * the settings text always comes from resources. An empty message falls back to the storage
     * permission text. If the permission is already granted, only onRequestedPermission runs, at
     * once and with no system dialog.
     */
    public void checkPermision(String permission, int permissionCode, String message) {
        listener=null;
        this.permission = permission;
        this.permissionCode = permissionCode;
        this.message = message;
        this.settingsMessage = getString(R.string.permission_storage_save_settings);

        if (this.message.equals("")) this.message = getString(R.string.permission_storage);
        if (ContextCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    permissionCode);
        } else
            onRequestedPermission(permission, permissionCode);
    }
    /**
     * Full form. An empty message or settingsMessage falls back to a resource text. When the
     * permission is already granted, the hook and then the listener run before this method
     * returns; otherwise both wait for onRequestPermissionsResult.
     */
    public void checkPermision(String permission, int permissionCode, String message, String settingsMessage, IPermissionInterface listener) {
        this.listener=listener;
        this.permission = permission;
        this.permissionCode = permissionCode;
        this.message = message;
        this.settingsMessage = settingsMessage;

        if (this.message.equals("")) this.message = getString(R.string.permission_storage);
        if (this.settingsMessage.equals(""))
            this.settingsMessage = getString(R.string.permission_storage_save_settings);
        if (ContextCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    permissionCode);
        } else {
            onRequestedPermission(permission, permissionCode);
            if(listener!=null)listener.permissionAllowed();
        }
    }


    @Override
    public void onRequestPermissionsResult(int permissionCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(permissionCode, permissions, grantResults);
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (permissionCode == this.permissionCode) {
                    onRequestedPermission(permission, this.permissionCode);
                    if(listener!=null)listener.permissionAllowed();
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (permissionCode == this.permissionCode) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(message);
                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Asking again leads back into onRequestPermissionsResult with the
                                // same stored code.
                                ActivityCompat.requestPermissions(MasterActivity.this,
                                        new String[]{permission},
                                        MasterActivity.this.permissionCode);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining tells the hook and then the listener about the denial.
                                onDeniedPermission(permission, MasterActivity.this.permissionCode);
                                if(listener!=null)listener.permissionDenied();
                            }
                        });
                        builder.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(settingsMessage);
                        builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Opens the system details page for this package. The stored code
                                // is used as the request code so that onActivityResult rechecks
                                // the grant on return.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, MasterActivity.this.permissionCode);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onDeniedPermission(permission, MasterActivity.this.permissionCode);
                                if(listener!=null)listener.permissionDenied();
                            }
                        });
                        builder.show();
                    }
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return, the grant is checked for the requested permission and resultCode is not
        // read. The hook and the listener hear either outcome.
        if (requestCode == this.permissionCode && permission != null)
            if (ContextCompat.checkSelfPermission(this, permission)
                    == PackageManager.PERMISSION_GRANTED) {
                onRequestedPermission(permission, permissionCode);
                if(listener!=null)listener.permissionAllowed();
            } else {
                onDeniedPermission(permission, permissionCode);
                if(listener!=null)listener.permissionDenied();
            }
    }

    /**
     * Hook run on each grant path; empty here.
     */
    protected void onRequestedPermission(String permission, int permissionCode) {

    }

    /**
     * Hook run on each denial path; empty here.
     */
    protected void onDeniedPermission(String permission, int permissionCode) {

    }


    @Override
    public void nativeAvaiableForActionID(String actionId) {
        if (actionId.equalsIgnoreCase(getString(R.string.Native))) {
            if (!nativeShowed) showNativeAd(CMSMain.getNativeAdForActionID(this, getString(R.string.Native)));
        }
    }

    /**
     * True only for a MainActivity whose nativeHome value is YES or an EditorActivity whose
     * nativeEditor value is YES. This match is case-sensitive, unlike the other YES checks in this
     * class, and any other subclass never shows native ads.
     */
    boolean shouldShowNative() {
        return (this instanceof MainActivity) && Constants.getInstance().getValue("nativeHome") != null && Constants.getInstance().getValue("nativeHome").equals("YES") ||
                (this instanceof EditorActivity) && Constants.getInstance().getValue("nativeEditor") != null && Constants.getInstance().getValue("nativeEditor").equals("YES") ;
    }

    /**
     * Key prefix for the native styling values. Any activity that is not a MainActivity gets
     * nativeEditor; on the home screen, for example, the title colour key becomes
     * nativeHomeTitleColor.
     */
    String nativePrefix() {
        if((this instanceof MainActivity)){
            return "nativeHome";
        }else
        return "nativeEditor";
    }
    /**
     * Returns true only when the ad was bound to the views. A null ad changes nothing and returns
     * false. A non-null ad on a screen where native ads are off hides any native ad already shown.
     */
    public boolean showNativeAd(CMSAd ad) {

        if (ad != null) {
            if (shouldShowNative()) {
                // Views are looked up on each call so the current layout is used; logoI is the
                // only one checked for null before use.
                logoI = findViewById(R.id.logoI);
                nativeAd = findViewById(R.id.nativeAd);
                llNativeItemRoot = findViewById(R.id.llNativeItemRoot);
                txtNativeAdTitle = findViewById(R.id.txtNativeAdTitle);
                imgNativeAd = findViewById(R.id.imgNativeAd);
                rlMustViewHolder = findViewById(R.id.rlMustViewHolder);
                txtNativeAdButtonTitle = findViewById(R.id.txtNativeAdButtonTitle);
                pgLoading = findViewById(R.id.pgLoading);
                nativeShowed = true;


                nativeAd.setVisibility(View.VISIBLE);
                if (logoI != null) logoI.setVisibility(View.GONE);

                String prefix=nativePrefix();
                // Colour values are stored without the hash, which is added before parsing, so a
                // stored ff0000 becomes #ff0000.
                nativeAd.setBackgroundColor(Color.parseColor("#" + Constants.getInstance().getValue(prefix+"BgdColor")));

                txtNativeAdTitle.setText(NativeAdTitleFormat.formatTitleText(ad.getName()));
                txtNativeAdTitle.setTextColor(Color.parseColor("#" + Constants.getInstance().getValue(prefix+"TitleColor")));


                // The call-to-action background is built in code, with 5dp rounded corners when
                // CtaRadius is YES and a 3dp border when CtaStroke is YES.
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.RECTANGLE);
                if(Constants.getInstance().getValue(prefix+"CtaRadius").equalsIgnoreCase("YES")){
                    float radius= ImageHelper.convertDpToPixel(5,this);
                    // Eight values give an x and a y radius for each of the four corners.
                    shape.setCornerRadii(new float[]{radius,radius,radius,radius,radius,radius,radius,radius});
                }
                shape.setColor(Color.parseColor("#" + Constants.getInstance().getValue(prefix+"CtaBgdColor")));

                if(Constants.getInstance().getValue(prefix+"CtaStroke").equalsIgnoreCase("YES")){
                    int strokeInt= (int) ImageHelper.convertDpToPixel(3,this);
                    shape.setStroke(strokeInt, Color.parseColor("#" + Constants.getInstance().getValue(prefix+"CtaStrokeColor")));
                }

                txtNativeAdButtonTitle.setText(ad.getCallToAction());
                txtNativeAdButtonTitle.setTextColor(Color.parseColor("#" + Constants.getInstance().getValue(prefix+"CtaTextColor")));
                txtNativeAdButtonTitle.setBackgroundDrawable(shape);

                // Ad content stays hidden behind the spinner until the image has loaded. On
                // failure or cancel the spinner stays and the content stays hidden.
                llNativeItemRoot.setVisibility(View.INVISIBLE);
                pgLoading.setVisibility(View.VISIBLE);
                String link = ad.splashHorizontalLink();
                ImageLoader.getInstance().displayImage(link, imgNativeAd, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        pgLoading.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Guards against these fields being null when the load finishes.
                        if (pgLoading != null && llNativeItemRoot != null) {
                            pgLoading.setVisibility(View.INVISIBLE);
                            llNativeItemRoot.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }


                });

                // Title, button and image are the views that take clicks for the ad.
                List<View> mViews = new ArrayList<>();
                mViews.add(txtNativeAdTitle);
                mViews.add(txtNativeAdButtonTitle);
                mViews.add(imgNativeAd);

                ad.registerViewForInteraction(this, nativeAd, mViews);

                // Any view from an earlier ad is removed before the new required view is added, so
                // the holder keeps at most one child.
                View mustView = ad.mustIncludeView(this);
                if (rlMustViewHolder != null) {
                    if (rlMustViewHolder.getChildCount() > 0) {
                        rlMustViewHolder.removeAllViews();
                    }
                }
                if (mustView != null) rlMustViewHolder.addView(mustView);

                // The ad is reported as used only after it has been bound.
                CMSMain.nativeAdUsed(this, ad.getAdID());
                return true;
            } else {
                removeNativeAd();
            }
        }
        return false;
    }

    /**
     * Clears the flag so the next native callback can show an ad again, and shows the logo in its
     * place.
     */
    public void removeNativeAd() {
        nativeShowed = false;
        if (nativeAd != null) nativeAd.setVisibility(View.GONE);
        if (logoI != null) logoI.setVisibility(View.VISIBLE);
    }

    @Override
    public void nativeDidClick(String adId) {
        super.nativeDidClick(adId);
        showNativeAd(CMSMain.getNativeAdForActionID(this, getString(R.string.Native)));
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(!isFinishing()&&CMSMain.shouldRemoveNativeAd())
            removeNativeAd();
    }
    @Override
    public void startInterstitialAvaiableForActionID(String s) {
        super.startInterstitialAvaiableForActionID(s);
        LoadingManager.getInstance().startInterstitialAvaiableForActionID();
    }

    @Override
    public void startInterstitialUnavaiableForActionID(String s) {
        super.startInterstitialUnavaiableForActionID(s);
        LoadingManager.getInstance().startInterstitialUnavaiableForActionID();
    }

    @Override
    public void cmsStarted() {
        super.cmsStarted();
        LoadingManager.getInstance().cmsStarted(this, getString(R.string.Start), Constants.getInstance().getValue("showLoadingAfterCMSRestart").equalsIgnoreCase("YES"));
    }
}
