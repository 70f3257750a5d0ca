/*
 * Drives MainActivity and EditorActivity through the camera, save and share flows under
 * Robolectric, with external storage pointed at a test root. setUp prepares storage, optionally
 * grants the write permission, clears the FileProvider cache and writes a 320x240 blue JPEG for
 * the editor to open. Background saves are awaited by polling the progress bar while draining the
 * main looper, so work posted back with runOnUiThread gets to run.
 */
package com.template.color.effects;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/** Taking a photo, saving and sharing. */
@RunWith(RobolectricTestRunner.class)
public class CameraSaveShareTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The folder saves are expected in: Pictures under external storage, named as the app's name
     * string.
     */
    private final File saved = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES), "Color Effects");

    private Intent setUp(boolean granted) throws Exception {
        ShadowEnvironment.setExternalStorageState("mounted");
        // Points external storage at the root that saved was built from, so later lookups of
        // Pictures land in that same folder.
        ShadowEnvironment.setExternalStorageDirectory(saved.getParentFile().getParentFile().toPath());
        if (granted) shadowOf(app).grantPermissions(WRITE);
        // FileProvider keeps its roots in a static cache that outlives each test's folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        File in = new File(app.getCacheDir(), "in.jpg");
        jpeg(in);
        // The editor reads which picture to open from the "selectedImagePath" extra.
        return new Intent(app, EditorActivity.class).putExtra("selectedImagePath", in.getPath());
    }

    private static void jpeg(File file) throws Exception {
        // Fits the screen unscaled: a LEGACY-scaled bitmap has no pixels to filter.
        Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static EditorActivity editor(Intent intent) {
        // setup runs create, start, resume and visible, so the picture is loaded and laid out
        // before any click.
        return Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
    }

    private static void await(View progress) throws Exception {
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Up to 250 rounds of 20 ms, about five seconds, before the final assert fails the test.
        for (int i = 0; i < 250 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void photoTakenOpensInEditor() throws Exception {
        setUp(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        main.findViewById(R.id.camera_button).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // Capture uses request code 0, the code the restored activity later replays.
        assertEquals(0, capture.requestCode);
        Uri uri = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.template.color.effects.provider", uri.getAuthority());
        // The photo is expected in the saved folder under the URI's last segment, named with an
        // 8-digit date and a 6-digit time.
        File photo = new File(saved, uri.getLastPathSegment());
        assertTrue(photo.getName().matches("IMAGE_\\d{8}_\\d{6}\\.jpeg"));
        // Writing a real JPEG at that path plays the camera's part before the result is delivered.
        jpeg(photo);
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);

        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), open.getComponent().getClassName());
        // Default 1 makes the check fail when the extra is absent.
        assertEquals(0, open.getIntExtra("requestCode", 1));
        assertEquals(photo.getPath(), open.getStringExtra("selectedImagePath"));
        assertEquals(app.getString(R.string.messageSaved), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getPath()));
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor(open)
                .findViewById(R.id.picture)).getDrawable()).getBitmap();
        assertEquals(320, shown.getWidth());
        assertEquals(240, shown.getHeight());

        c.pause().resume();
        main.findViewById(R.id.camera_button).performClick();
        capture = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        // A cancelled capture starts nothing new, so the next started activity is still the
        // capture intent itself.
        assertEquals(capture.intent, shadowOf(main).getNextStartedActivity());

        // The app's process is killed while the camera is in front.
        c.pause().resume();
        main.findViewById(R.id.camera_button).performClick();
        uri = shadowOf(main).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bundle state = new Bundle();
        // The Bundle is all the new instance gets, so the pending photo path has to survive
        // through instance state.
        c.pause().saveInstanceState(state).stop().destroy();
        main = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        // The result comes with no data intent, so the path can only come from the restored state.
        shadowOf(main).callOnActivityResult(0, Activity.RESULT_OK, null);
        assertEquals(new File(saved, uri.getLastPathSegment()).getPath(),
                shadowOf(main).getNextStartedActivity().getStringExtra("selectedImagePath"));
    }

    @Test
    public void saveAsksPermissionOnceThenWritesDrawnPicture() throws Exception {
        // Permission not granted, so the first save must ask before writing.
        EditorActivity a = editor(setUp(false));
        View progress = a.findViewById(R.id.progressbar), content = a.findViewById(R.id.Content_Layout);
        // Applies the blue swatch first, so there is an edit to save.
        a.findViewById(R.id.button_blue).performClick();
        a.findViewById(R.id.save_button).performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE}, ask.requestedPermissions);
        // While the request is pending, no progress shows and nothing is written.
        assertEquals(View.GONE, progress.getVisibility());
        assertFalse(saved.exists());
        shadowOf(app).grantPermissions(WRITE);
        // Replays the request code and permission the activity asked with, now granted.
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        await(progress);
        File[] files = saved.listFiles();
        assertEquals(1, files.length);
        Bitmap out = BitmapFactory.decodeFile(files[0].getPath());
        // The JPEG has the content layout's size, so it is the drawn view that was saved.
        assertEquals(content.getWidth(), out.getWidth());
        assertEquals(content.getHeight(), out.getHeight());
        assertEquals(app.getString(R.string.messageSaved), ShadowToast.getTextOfLatestToast());

        // With the grant in place, the next edit saves at once and Back then asks nothing.
        assertTrue(files[0].delete());
        a.findViewById(R.id.button_blue).performClick();
        a.findViewById(R.id.save_button).performClick();
        await(progress);
        assertEquals(1, saved.list().length);
        // Two toasts in all, one per finished save.
        assertEquals(2, ShadowToast.shownToastCount());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // After a save, Back finishes without showing the unsaved-changes dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Records the share status so the test can check that the callback fired.
     */
    public static class HeardEditor extends EditorActivity {
        Boolean shared;

        @Override
        public void onShareTaskFinished(boolean status, String message) {
            // Stays null when no callback comes, and unboxing it in assertTrue then throws.
            shared = status;
        }
    }

    @Test
    public void shareSendsPictureToChooser() throws Exception {
        HeardEditor a = Robolectric.buildActivity(HeardEditor.class, setUp(true)).setup().get();
        a.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.template.color.effects.provider", uri.getAuthority());
        // Left open: closing it needs --add-opens java.base/java.io on Java 17.
        assertNotNull(BitmapFactory.decodeStream(app.getContentResolver().openInputStream(uri)));
        assertEquals("Look what I made with Color Effects: https://play.google.com/store/apps/details?id="
                + "com.template.color.effects", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(app.getString(R.string.title), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(a.shared);
    }
}
