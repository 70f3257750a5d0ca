/*
 * Checks the main screen's behaviour under Robolectric in four areas. These are the loading
 * overlay that appears and goes away during start-up, the storage-permission flow with its
 * rationale and settings dialogs, back and takeover-ad handling, and native-ad binding driven by
 * remote settings. HookedMain counts calls of the permission hook, while deny and click simulate a
 * refused request and a dialog button press followed by draining the main looper. The native-ad
 * test edits the private values map of the Constants singleton by reflection and restores it in a
 * finally block, so later tests see the original settings.
 */
package com.template.color.effects;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.models.ads.CMSAd;

import helpers.Constants;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Every permission request in these tests is for this permission, and each goes with request
     * code 122.
     */
    private static final String PERM = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * The class is public and static so Robolectric can instantiate it as an activity. It replaces
     * the permission hook with a counter, without calling super, so the test can see how often the
     * granted path reached the hook.
     */
    public static class HookedMain extends MainActivity {
        int hooks;

        @Override
        protected void onRequestedPermission(String permission, int code) {
            hooks++;
        }
    }

    @Test
    public void startShowsButtonsAndLoadingComesAndGoes() {
        // The controller stops after postCreate so the hierarchy listener is attached before
        // resume, which is when the loading overlay comes and goes.
        ActivityController<MainActivity> c =
                Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null);
        ViewGroup content = c.get().findViewById(android.R.id.content);
        final List<View> added = new ArrayList<>(), removed = new ArrayList<>();
        content.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View p, View v) { added.add(v); }
            public void onChildViewRemoved(View p, View v) { removed.add(v); }
        });
        MainActivity a = c.resume().visible().get();
        // Exactly one view is added to the content during resume: the overlay whose first child is
        // a ProgressBar.
        assertEquals(1, added.size());
        assertTrue(((ViewGroup) added.get(0)).getChildAt(0) instanceof ProgressBar);
        // The same overlay is removed again before resume returns, which leaves only the original
        // layout.
        assertEquals(added, removed);
        assertEquals(1, content.getChildCount());
        View gallery = a.findViewById(R.id.gallery_button), camera = a.findViewById(R.id.camera_button);
        assertTrue(gallery.isShown());
        assertTrue(camera.isShown());
        // The two buttons share one size, and the camera button must end inside the content width.
        assertEquals(gallery.getWidth(), camera.getWidth());
        assertEquals(gallery.getHeight(), camera.getHeight());
        assertTrue(camera.getRight() <= content.getWidth());
    }

    @Test
    public void refusedPermissionOffersRationaleOrSettings() {
        HookedMain a = Robolectric.buildActivity(HookedMain.class).setup().get();
        ShadowActivity sa = shadowOf(a);
        View gallery = a.findViewById(R.id.gallery_button);
        // With the rationale turned on, a refusal is expected to show the explanation dialog
        // (permission_storage) rather than the settings dialog.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(PERM, true);
        gallery.performClick();
        PermissionsRequest req = sa.getLastRequestedPermission();
        assertEquals(122, req.requestCode);
        assertEquals(PERM, req.requestedPermissions[0]);

        // Pressing positive on the rationale dialog asks again, so the last request is a new
        // object.
        click(deny(a, R.string.permission_storage), AlertDialog.BUTTON_POSITIVE);
        // The arguments are evaluated left to right: the old request is compared first, and then
        // req becomes the new request for the next check.
        assertNotSame(req, req = sa.getLastRequestedPermission());
        AlertDialog d = deny(a, R.string.permission_storage);
        // While the rationale dialog is still open, a click on the button must make no new
        // request.
        gallery.performClick();
        assertSame(req, sa.getLastRequestedPermission());
        // Pressing negative only closes the dialog; the next button click is what requests again.
        click(d, AlertDialog.BUTTON_NEGATIVE);
        gallery.performClick();
        assertNotSame(req, req = sa.getLastRequestedPermission());

        // When the rationale is off after a denial, Android treats the refusal as permanent, so
        // the dialog now points to the settings screen (no_storage_permission).
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(PERM, false);
        click(deny(a, R.string.no_storage_permission), AlertDialog.BUTTON_NEGATIVE);
        gallery.performClick();
        assertNotSame(req, req = sa.getLastRequestedPermission());

        // Pressing positive here opens the app's details settings for a result, using the same
        // code 122.
        click(deny(a, R.string.no_storage_permission), AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = sa.getNextStartedActivityForResult();
        assertEquals(122, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.template.color.effects", settings.intent.getDataString());
        // The user returns from settings with the permission still refused, so the hook must not
        // run.
        sa.callOnActivityResult(122, Activity.RESULT_CANCELED, null);
        assertEquals(0, a.hooks);
        gallery.performClick();
        assertNotSame(req, sa.getLastRequestedPermission());
        // The permission is granted before the second return from settings. Both returns pass
        // RESULT_CANCELED, so what decides the outcome is the permission itself, not the result
        // code.
        shadowOf(a.getApplication()).grantPermissions(PERM);
        sa.callOnActivityResult(122, Activity.RESULT_CANCELED, null);
        assertEquals(1, a.hooks);
        // The gallery still starts even though the hook is overridden without super, so starting
        // it does not go through that hook.
        assertEquals(GalleryActivity.class.getName(),
                sa.getNextStartedActivityForResult().intent.getComponent().getClassName());

        // The gallery's base class checks the permission it was asked for.
        GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        final boolean[] allowed = {false};
        g.checkPermision(Manifest.permission.CAMERA, 7, "", "", new MasterActivity.IPermissionInterface() {
            public void permissionAllowed() { allowed[0] = true; }
            public void permissionDenied() { }
        });
        // Storage is denied and camera is granted. The result for code 7 can therefore only pass
        // if the check looks at CAMERA, the permission that request named.
        shadowOf(g.getApplication()).denyPermissions(PERM);
        shadowOf(g.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(g).callOnActivityResult(7, Activity.RESULT_CANCELED, null);
        assertTrue(allowed[0]);
    }

    @Test
    public void backFinishesAndOnlyBackIdTakeoverFinishes() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.onBackPressed();
        assertTrue(a.isFinishing());
        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A takeover hidden with the Back or SaveShare id leaves the screen open; only the Exit id
        // finishes it.
        b.takeoverADhiddenForActionID(b.getString(R.string.Back));
        b.takeoverADhiddenForActionID(b.getString(R.string.SaveShare));
        assertFalse(b.isFinishing());
        b.takeoverADhiddenForActionID(b.getString(R.string.Exit));
        assertTrue(b.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void nativeAdBindsInHomeColoursUnlessDisabled() throws Exception {
        // Reaches the singleton's private values map by reflection so remote settings can be set
        // directly. The saved map holds a copy to put back afterwards.
        Field f = Constants.class.getDeclaredField("values");
        f.setAccessible(true);
        Map<String, String> values = (Map<String, String>) f.get(Constants.getInstance());
        Map<String, String> saved = new HashMap<>(values);
        try {
            // Colour values are six hex digits without a '#'; color() adds the '#' before parsing.
            values.put("nativeHomeBgdColor", "102030");
            values.put("nativeHomeTitleColor", "405060");
            values.put("nativeHomeCtaTextColor", "708090");
            values.put("nativeHomeCtaBgdColor", "A0B0C0");
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The anonymous subclass uses an instance initializer to set the ad's protected fields
            // directly.
            CMSAd ad = new CMSAd() {{ name = " Big\n  Sale "; callToAction = "Install"; adID = "1"; }};
            assertTrue(a.showNativeAd(ad));
            View block = a.findViewById(R.id.nativeAd);
            View logo = a.findViewById(R.id.logoI);
            TextView title = a.findViewById(R.id.txtNativeAdTitle);
            TextView cta = a.findViewById(R.id.txtNativeAdButtonTitle);
            assertEquals(View.VISIBLE, block.getVisibility());
            // While the ad is showing, the logo is hidden in its place.
            assertEquals(View.GONE, logo.getVisibility());
            // The title is trimmed, and inner runs of whitespace, including the newline, collapse
            // to one space: " Big\n  Sale " becomes "Big Sale".
            assertEquals("Big Sale", title.getText().toString());
            assertEquals("Install", cta.getText().toString());
            assertEquals(color("nativeHomeTitleColor"), title.getCurrentTextColor());
            assertEquals(color("nativeHomeCtaTextColor"), cta.getCurrentTextColor());
            assertEquals(color("nativeHomeBgdColor"), ((ColorDrawable) block.getBackground()).getColor());
            // The CTA background is a GradientDrawable, whose colour comes back as a
            // ColorStateList.
            assertEquals(color("nativeHomeCtaBgdColor"),
                    ((GradientDrawable) cta.getBackground()).getColor().getDefaultColor());

            // Setting nativeHome to NO turns the block off: showNativeAd returns false and the
            // logo comes back.
            values.put("nativeHome", "NO");
            assertFalse(a.showNativeAd(ad));
            assertEquals(View.GONE, block.getVisibility());
            assertEquals(View.VISIBLE, logo.getVisibility());

            // The gallery opens with a gallery key missing.
            values.remove("nativeGalleryCtaStroke");
            // The removals add up, so the second build runs with both gallery keys missing.
            assertNotNull(Robolectric.buildActivity(GalleryActivity.class).setup().get());
            values.remove("nativeGalleryBgdColor");
            assertNotNull(Robolectric.buildActivity(GalleryActivity.class).setup().get());
        } finally {
            // Calling clear and then putAll restores exactly the saved entries, dropping any that
            // were added and re-adding any that were removed.
            values.clear();
            values.putAll(saved);
        }
    }

    private static int color(String key) {
        // Builds the colour the screen should have used: "102030" becomes "#102030", which parses
        // to the opaque colour 0xFF102030.
        return Color.parseColor("#" + Constants.getInstance().getValue(key));
    }

    private static AlertDialog deny(Activity a, int message) {
        // Feeds a denial for code 122 straight into the activity. It returns the dialog that the
        // denial raised, after checking that the dialog shows the expected message.
        a.onRequestPermissionsResult(122, new String[]{PERM}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals(a.getString(message), shadowOf(d).getMessage().toString());
        return d;
    }

    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // A dialog click may post work, so idling the main looper runs it before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
