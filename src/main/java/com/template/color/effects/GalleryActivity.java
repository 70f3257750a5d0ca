/*
 * Shows a single-pick image grid and hands the chosen image path straight to EditorActivity.
 * onCreate configures the grid, colors the container, and builds the grid's native-ad look from
 * string values read out of Constants. Ad callbacks from the base class are forwarded to the grid.
 * onStop either clears the grid's ads or stops the grid, depending on whether the activity is
 * finishing.
 */
package com.template.color.effects;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CMSMain;

import helpers.Constants;

import me.crosswall.photo.pick.PickConfig;
import me.crosswall.photo.pick.adapter.ThumbPhotoAdapter;
import me.crosswall.photo.pick.model.NativeSettings;
import me.crosswall.photo.pick.views.CustomPickPhotoView;

public class GalleryActivity extends MasterAppCombatActivity
        implements ThumbPhotoAdapter.IItemsListener, CustomPickPhotoView.IProgressSetter {

    private CustomPickPhotoView gridGallery;
    private RelativeLayout container;
    /**
     * Set by the first single click so that a second tap, landing before finish() takes effect,
     * cannot open a second editor; it is never cleared because the activity finishes right after.
     */
    boolean clicked = false;

    private void findViews() {
        container = findViewById(R.id.container);
        gridGallery = findViewById(R.id.gridGallery);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        findViews();
        if (gridGallery != null) {
            // The grid reports the start and end of its loading through this activity's
            // IProgressSetter methods.
            gridGallery.setProgressSetter(this);
        }

        gridGallery.setup(CustomPickPhotoView.TYPE.GALLERY_WITH_IMAGES, 0, 4, PickConfig.MODE_SINGLE_PICK, 1, true, -1,-1,0,7);

        if (Constants.getInstance().getValue("galleryBackgroundColor") != null) {
            // A present value must be a hex color without the '#' (for example 202020 becomes
            // #202020); unlike the native colors below, a parse failure here is not inside a try
            // block.
            int backgroundColor = Color.parseColor("#" + Constants.getInstance().getValue("galleryBackgroundColor"));
            container.setBackgroundColor(backgroundColor);
        }

        NativeSettings mNativeSettings = new NativeSettings(this);
        // Each color key must hold a hex color without the leading '#'. A missing or malformed
        // one leaves the gallery without native settings, so it shows no native ad.
        try {
            mNativeSettings.setNativeBgdColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeGalleryBgdColor")));
            mNativeSettings.setNativeTitleColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeGalleryTitleColor")));
            mNativeSettings.setNativeCtaTextColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeGalleryCtaTextColor")));
            mNativeSettings.setNativeCtaBgdColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeGalleryCtaBgdColor")));
            // Stroke and radius are on only for the value YES in any letter case; a missing value
            // gives false without throwing, because equalsIgnoreCase(null) returns false.
            mNativeSettings.setNativeCtaStroke("YES".equalsIgnoreCase(Constants.getInstance().getValue("nativeGalleryCtaStroke")));
            mNativeSettings.setNativeCtaStrokeColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeGalleryCtaStrokeColor")));
            mNativeSettings.setNativeCtaRadius("YES".equalsIgnoreCase(Constants.getInstance().getValue("nativeGalleryCtaRadius")));

            gridGallery.setNativeSettings(mNativeSettings);
        } catch (IllegalArgumentException e) {
        }

        setBackButtonId(getString(R.string.Back));

    }

    @Override
    public void optionsReady() {

    }

    @Override
    public void nativeAvaiableForActionID(String actionId) {
        // Ads are refreshed only when nativeGallery is exactly YES; this comparison is
        // case-sensitive, unlike the stroke and radius flags read in onCreate.
        if (Constants.getInstance().getValue("nativeGallery") != null && Constants.getInstance().getValue("nativeGallery").equals("YES")) {
            gridGallery.refreshNativeAds(true,actionId);
        }

    }

    @Override
    public void nativeDidClick(String s) {
        gridGallery.onNativeClick(s);
    }



    @Override
    protected void onStop() {
        super.onStop();
        if (gridGallery != null) {
            // A stop while the activity stays alive clears the grid's native ads only when CMSMain
            // asks for it, and a stop on the way out stops the grid instead; otherwise neither
            // runs.
            if (!isFinishing() && CMSMain.shouldRemoveNativeAd()) {
                gridGallery.refreshNativeAds(false,null);
            } else if (isFinishing()) {
                gridGallery.stop();
            }
        }
    }

    @Override
    public void nativeUnavaiableForActionID(String s) {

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
    public void itemClick(Object s) {

    }

    @Override
    public void itemSelected(Object s) {

    }

    @Override
    public void itemDeselected(Object s) {

    }

    @Override
    public void itemSingleClicked(Object s) {
        if(!clicked){
            clicked = true;
            Intent returnIntent = new Intent(this, EditorActivity.class);
            // s must be a String path, or the cast throws ClassCastException. The path goes under
            // both result and selectedImagePath, and finish() removes this screen so going back
            // from the editor skips the gallery.
            returnIntent.putExtra("result", (String) s);
            returnIntent.putExtra("selectedImagePath", (String) s);
            startActivity(returnIntent);
            finish();
        }

    }

    @Override
    public void itemNumOverflow(Object s) {

    }

    @Override
    public void itemMaxReached(Object s) {

    }

    @Override
    public void allSelected() {

    }

    @Override
    public void allSelectedFromGallery() {
    }

    @Override
    public void allSelectedFromResources() {

    }

    @Override
    public void dataReady() {

    }

    @Override
    public void startProgressBar() {

    }

    @Override
    public void stopProgressBar() {

    }
}
