/*
 * Base for compatibility-library activities, with the same banner, back-key interstitial and
 * single permission request flow as MasterActivity but without native ads. Rewarded video, native,
 * options and takeover-display callbacks from the parent are overridden as empty methods, so those
 * events do nothing here. Permission state lives in fields set by checkPermision and read by
 * onRequestPermissionsResult, its dialogs and onActivityResult. The listener type is
 * MasterActivity.IPermissionInterface. Subclasses plug in through onFirstInit,
 * onRequestedPermission and onDeniedPermission.
 */
package com.template.color.effects;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CMSAppCompatActivity;
import com.kovacnicaCmsLibrary.CMSMain;

import helpers.Constants;
import helpers.LoadingManager;

public class MasterAppCombatActivity extends CMSAppCompatActivity {
    RelativeLayout adView;
    /**
     * Action id of the interstitial shown on back, set through setBackButtonId and read by
     * onBackPressed and takeoverADhiddenForActionID.
     */
    protected String backButtonId;

    /**
     * True from onCreate until the first window focus change, so onFirstInit runs once per
     * instance.
     */
    boolean firstInit;
    public interface IPermissionInterface {
        void permissionAllowed();

        void permissionDenied();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstInit = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // hasFocus is not checked, so the first focus event, gained or lost, triggers the hook,
        // and it cannot run again after the flag is cleared.
        super.onWindowFocusChanged(hasFocus);
        if (firstInit) {
            onFirstInit();
            firstInit = false;
        }
    }

    protected void onFirstInit() {

    }

    /**
     * Resolves a drawable id from its name at runtime; getIdentifier returns 0 when no drawable
     * has that name.
     */
    public int getRes(String name) {
        return getResources().getIdentifier(name, "drawable", getPackageName());
    }

    @Override
    public void bannerAvaiableForActionID(String actionId) {
        ViewGroup banner = CMSMain.bannerViewForActionID(this, getString(R.string.Banner));
        adView = findViewById(this.getResources().getIdentifier("adView", "id", this.getPackageName()));
        if (banner != null && adView != null) {
            adView.removeAllViews();
            adView.setVisibility(View.VISIBLE);
            adView.addView(banner);
            adView.requestFocus();
        }

    }

    @Override
    public void bannerUnavaibleForActionID(String actionId) {
        if (adView != null)
            adView.setVisibility(View.GONE);
    }

    @Override
    public void videoRewardedForActionID(String s) {

    }

    @Override
    public void videoRewardedAvaiableForActionID(String s) {

    }

    @Override
    public void videoRewardedUnavaiableForActionID(String s) {

    }

    @Override
    public void nativeDidClick(String s) {

    }

    /**
     * True only when an active network exists and reports itself connected; with no active network
     * the result is false.
     */
    public static boolean isOnline(Context con) {
        ConnectivityManager cm = (ConnectivityManager) con
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm.getActiveNetworkInfo() != null && cm
                .getActiveNetworkInfo().isConnected());
    }

    public String getBackButtonId() {
        return backButtonId;
    }

    public void setBackButtonId(String backButtonId) {
        this.backButtonId = backButtonId;
    }

    @Override
    public void onBackPressed() {
        if (!CMSMain.showInterstitialForActionID(this, getBackButtonId())) finish();
    }

    @Override
    public void optionsReady() {

    }

    @Override
    public void takeoverADdisplayedForActionID(String s) {

    }

    @Override
    public void takeoverADhiddenForActionID(String actionId) {
        if (actionId.equalsIgnoreCase(getBackButtonId())) finish();
    }

    @Override
    public void nativeAvaiableForActionID(String s) {

    }

    @Override
    public void nativeUnavaiableForActionID(String s) {

    }

    /**
     * State of the latest permission request, read by the result callback, the dialogs and
     * onActivityResult. A new request overwrites it.
     */
    private String permission;
    private String message;
    private String settingsMessage;
    private int permissionCode;

    MasterActivity.IPermissionInterface listener;

    /**
     * Short form. The listener is cleared, and the settings text comes from no_storage_permission
     * rather than the text MasterActivity uses. An empty message falls back to the storage
     * permission text. If the permission is already granted, only onRequestedPermission runs.
     */
    public void checkPermision(String permission, int permissionCode, String message) {
        listener=null;
        this.permission = permission;
        this.permissionCode = permissionCode;
        this.message = message;
        this.settingsMessage = getString(R.string.no_storage_permission);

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
     * Full form. Empty texts fall back to resources. When the permission is already granted, the
     * hook and then the listener run before this method returns; otherwise both wait for
     * onRequestPermissionsResult.
     */
    public void checkPermision(String permission, int permissionCode, String message, String settingsMessage, MasterActivity.IPermissionInterface listener) {
        this.listener=listener;
        this.permission = permission;
        this.permissionCode = permissionCode;
        this.message = message;
        this.settingsMessage = settingsMessage;

        if (this.message.equals("")) this.message = getString(R.string.permission_storage);
        if (this.settingsMessage.equals("")) this.settingsMessage = getString(R.string.no_storage_permission);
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
                                // Asking again leads back here with the same stored code.
                                ActivityCompat.requestPermissions(MasterAppCombatActivity.this,
                                        new String[]{permission},
                                        MasterAppCombatActivity.this.permissionCode);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onDeniedPermission(permission, MasterAppCombatActivity.this.permissionCode);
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
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                // The settings page is opened under the stored code so
                                // onActivityResult rechecks the grant on return.
                                startActivityForResult(intent, MasterAppCombatActivity.this.permissionCode);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onDeniedPermission(permission, MasterAppCombatActivity.this.permissionCode);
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
        // The grant is checked for the requested permission, and the hook and the listener hear
        // either outcome.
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
    public void startInterstitialAvaiableForActionID(String s) {
        super.startInterstitialAvaiableForActionID(s);
        LoadingManager.getInstance().startInterstitialAvaiableForActionID();
    }
    @Override
    public void startInterstitialUnavaiableForActionID(String s) {
        // Passes the missing start interstitial on to LoadingManager after the parent has handled
        // it.
        super.startInterstitialUnavaiableForActionID(s);
        LoadingManager.getInstance().startInterstitialUnavaiableForActionID();
    }

    @Override
    public void cmsStarted() {
        super.cmsStarted();
        LoadingManager.getInstance().cmsStarted(this, getString(R.string.Start), Constants.getInstance().getValue("showLoadingAfterCMSRestart").equalsIgnoreCase("YES"));
    }


}
