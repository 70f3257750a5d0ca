/*
 * Opens EditorActivity on generated JPEGs and checks loading, swatch filters, reset, the colour
 * menu, the unsaved-changes dialog and the lookup filter. open paints the left half blue and the
 * right half red, saves it, optionally stamps an EXIF orientation and builds the editor on that
 * file's path. Colour checks allow a tolerance because JPEG compression and filtering shift values
 * by a few levels.
 */
package com.template.color.effects;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.view.View;
import android.widget.ImageView;

import com.template.color.effects.gpuImage.GPUImage;
import com.template.color.effects.gpuImage.GPUImageLookupFilter;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    private EditorActivity open(int w, int h, int orientation) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        int[] px = new int[w * h];
        // Columns below w/2 are blue, so in a 320-wide image x 0 to 159 is blue and 160 to 319
        // red.
        for (int i = 0; i < px.length; i++) px[i] = i % w < w / 2 ? Color.BLUE : Color.RED;
        b.setPixels(px, 0, w, 0, 0, w, h);
        File f = File.createTempFile("img", ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(f.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            // The orientation tag is written into the file after compressing, since
            // Bitmap.compress writes no EXIF orientation.
            exif.saveAttributes();
        }
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .putExtra("selectedImagePath", f.getPath());
        return Robolectric.buildActivity(EditorActivity.class, i).setup().get();
    }

    private static Bitmap shown(EditorActivity a) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.picture)).getDrawable()).getBitmap();
    }

    private static int res(EditorActivity a, int id) {
        // Tells which drawable resource a button shows, from the shadow's record of its resource
        // id.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void near(int expected, int actual, int tol) {
        assertTrue(expected + " vs " + actual, Math.abs(expected - actual) <= tol);
    }

    /**
     * A grey has near-equal channels; each neighbouring pair may differ by at most 8.
     */
    private static void grey(int c) {
        near(Color.red(c), Color.green(c), 8);
        near(Color.green(c), Color.blue(c), 8);
    }

    @Test
    public void loadSamplesFitsAndTurnsByExif() throws Exception {
        Bitmap b = shown(open(640, 400, 0));
        // 640x400 is shown at 320x200: halved to fit the 320-pixel-wide screen, keeping the 8:5
        // ratio.
        assertEquals(320, b.getWidth());
        assertEquals(200, b.getHeight());
        b = shown(open(640, 400, ExifInterface.ORIENTATION_ROTATE_90));
        // Rotate 90 swaps the sides, so the picture turns taller than wide.
        assertTrue(b.getWidth() + "x" + b.getHeight(), b.getHeight() > b.getWidth());
        assertEquals(398, b.getHeight());
    }

    @Test
    public void wideImageAsTallAsScreenIsFittedToScreenWidth() throws Exception {
        // 600x470 is about as tall as the screen, yet it is fitted by width and shown 320 wide.
        assertEquals(320, shown(open(600, 470, 0)).getWidth());
    }

    @Test
    public void swatchKeepsItsHueAndGreysTheRest() throws Exception {
        EditorActivity a = open(320, 200, 0);
        View ad = a.findViewById(R.id.nativeAd);
        // Made visible first so the later check proves the swatch click hides it.
        ad.setVisibility(View.VISIBLE);
        a.findViewById(R.id.button_blue).performClick();
        Bitmap b = shown(a);
        // x 80 lies in the blue half and x 240 in the red half of the 320x200 picture.
        int blue = b.getPixel(80, 100);
        assertTrue(Color.blue(blue) > 200 && Color.red(blue) < 60 && Color.green(blue) < 60);
        grey(b.getPixel(240, 100));
        assertEquals(R.drawable.color1_sel, res(a, R.id.button_blue));
        assertEquals(View.VISIBLE, a.findViewById(R.id.reset_button).getVisibility());
        assertEquals(View.GONE, ad.getVisibility());

        // The red half turns red again, so each swatch filters the loaded picture, not the
        // previous result.
        a.findViewById(R.id.button_red).performClick();
        b = shown(a);
        int red = b.getPixel(240, 100);
        assertTrue(Color.red(red) > 200 && Color.green(red) < 60 && Color.blue(red) < 60);
        grey(b.getPixel(80, 100));
        assertEquals(R.drawable.color5_sel, res(a, R.id.button_red));
        assertEquals(R.drawable.color1, res(a, R.id.button_blue));

        // A picture that can't be read leaves nothing to filter.
        a = Robolectric.buildActivity(EditorActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                EditorActivity.class).putExtra("selectedImagePath", "missing.jpg")).setup().get();
        a.findViewById(R.id.button_blue).performClick();
        // The view still holds a BitmapDrawable, but with no bitmap in it.
        assertNull(shown(a));
    }

    @Test
    public void resetShowsUnfilteredImage() throws Exception {
        EditorActivity a = open(320, 200, 0);
        Bitmap before = shown(a);
        a.findViewById(R.id.button_blue).performClick();
        assertNotSame(before, shown(a));
        a.findViewById(R.id.reset_button).performClick();
        // Reset puts back the very bitmap shown before filtering, not a copy of it.
        assertSame(before, shown(a));
        assertEquals(R.drawable.color1, res(a, R.id.button_blue));
        assertEquals(View.GONE, a.findViewById(R.id.reset_button).getVisibility());
    }

    @Test
    public void coloursMenuOpensAndClosesByButtonAndBack() throws Exception {
        EditorActivity a = open(320, 200, 0);
        View colors = a.findViewById(R.id.colorPickLayout), menu = a.findViewById(R.id.menu_layout);
        a.findViewById(R.id.colors_button).performClick();
        assertEquals(View.VISIBLE, colors.getVisibility());
        assertEquals(View.GONE, menu.getVisibility());
        a.findViewById(R.id.back_button).performClick();
        assertEquals(View.GONE, colors.getVisibility());
        assertEquals(View.VISIBLE, menu.getVisibility());
        a.findViewById(R.id.colors_button).performClick();
        // Back while the colour menu is open closes it instead of leaving.
        a.onBackPressed();
        assertEquals(View.GONE, colors.getVisibility());
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void backWithChangesAsksStayKeepsLeaveFinishes() throws Exception {
        EditorActivity a = open(320, 200, 0);
        a.findViewById(R.id.button_green).performClick();
        a.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof customComponents.CustomDialog);
        // Stay dismisses the dialog and keeps the editor; the second Back shows a fresh dialog.
        d.findViewById(R.id.dialog_stay).performClick();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.dialog_leave).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void lookupKeepsGreenAndGreysOtherHues() {
        GPUImageLookupFilter f = new GPUImageLookupFilter();
        // The green lookup table; setBitmap reads it as 512x512.
        f.setBitmap(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
                R.drawable.lookup_amatorka_g));
        GPUImage g = new GPUImage(RuntimeEnvironment.getApplication());
        g.setFilter(f);
        // Green, blue and red pixels and a half-transparent grey; only the green one should keep
        // its colour.
        int[] in = {Color.rgb(40, 200, 40), Color.rgb(30, 30, 220), Color.rgb(220, 30, 30),
                Color.argb(128, 128, 128, 128)};
        Bitmap src = Bitmap.createBitmap(4, 1, Bitmap.Config.ARGB_8888);
        src.setPixels(in, 0, 4, 0, 0, 4, 1);
        Bitmap out = g.getBitmapWithFilterApplied(src);
        assertNotSame(src, out);
        assertEquals(4, out.getWidth());
        assertEquals(1, out.getHeight());
        for (int i = 0; i < 4; i++) {
            int c = out.getPixel(i, 0), s = in[i];
            // l is -1 for the green pixel, meaning it should stay unchanged; the others should
            // turn into their BT.601 luma, e.g. (30,30,220) gives 8.97+17.61+25.08 = 51.66, so 52
            // on every channel.
            int l = i == 0 ? -1 : Math.round(0.299f * Color.red(s) + 0.587f * Color.green(s) + 0.114f * Color.blue(s));
            // Alpha passes through untouched, including the grey pixel's 128.
            assertEquals(Color.alpha(s), Color.alpha(c));
            near(l < 0 ? Color.red(s) : l, Color.red(c), 3);
            near(l < 0 ? Color.green(s) : l, Color.green(c), 3);
            near(l < 0 ? Color.blue(s) : l, Color.blue(c), 3);
        }
    }
}
