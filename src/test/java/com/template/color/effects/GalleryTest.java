/*
 * Drives the gallery flow from end to end under Robolectric. It writes two small JPEGs into the
 * app cache and answers every MediaStore query with their paths through a registered provider. It
 * then clicks the main screen's gallery button with storage permission already granted. It checks
 * that the gallery is started for a result, waits for the grid to fill from the background load,
 * taps the second photo, and confirms that the editor receives that path and shows a drawable.
 */
package com.template.color.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/** Gallery button -> permission -> GalleryActivity lists the photos -> a tap opens the editor. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void tappedPhotoOpensInEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The list order is the order the grid must show. The provider below ignores the sort it
        // is given, so new.jpg ends up at position 0 and old.jpg at position 1.
        List<String> paths = Arrays.asList(new File(app.getCacheDir(), "new.jpg").getPath(),
                new File(app.getCacheDir(), "old.jpg").getPath());
        // A single DATA column matches what the picker's loader reads with getString(0).
        final MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        for (String path : paths) {
            // Each path gets a real JPEG file, at quality 90, before its row is added, so the
            // editor later has an image on disk to load.
            Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            try (FileOutputStream out = new FileOutputStream(path)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            rows.addRow(new Object[]{path});
        }
        // The device's MediaStore: no provider answers it under Robolectric.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            // Every query gets the same cursor, whatever its URI, projection or sort. It is only
            // good for one read, because the loader moves it to the end and then closes it.
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) { return rows; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The permission is granted before the click, so the click is expected to start the
        // gallery at once, as the next assertion checks.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.gallery_button).performClick();
        // The gallery is started for a result, so its intent is taken from the for-result queue
        // rather than from getNextStartedActivity.
        Intent galleryIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(GalleryActivity.class.getName(), galleryIntent.getComponent().getClassName());

        // Building with the captured intent reproduces the launch that the main screen asked for.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, galleryIntent).setup().get();
        // The picker view holds the native ad container, then the grid.
        GridView grid = (GridView) ((ViewGroup) gallery.findViewById(R.id.gridGallery)).getChildAt(1);
        // The photos are listed on a background thread and handed to the main looper.
        for (int i = 0; i < 250 && grid.getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Both paths in cursor order show that no row was dropped or reordered.
        assertEquals(paths, Arrays.asList(grid.getItemAtPosition(0), grid.getItemAtPosition(1)));

        // Position 1 is old.jpg. Picking the second item shows that the tapped position, not a
        // default, decides which path is passed.
        grid.performItemClick(null, 1, 1);
        // The editor is started plainly, unlike the gallery, which was started for a result.
        Intent editorIntent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editorIntent.getComponent().getClassName());
        assertEquals(paths.get(1), editorIntent.getStringExtra("selectedImagePath"));

        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, editorIntent).setup().get();
        // A non-null drawable shows that the editor loaded the file at the passed path.
        assertNotNull(((ImageView) editor.findViewById(R.id.picture)).getDrawable());
    }
}
