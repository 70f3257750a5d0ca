/*
 * Replacement for the photo picker library's (me.crosswall.photo.pick) picker view: a native ad
 * block above a grid of the device's photos, listed from MediaStore off the main thread.
 */
package me.crosswall.photo.pick.views;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;

import java.util.ArrayList;
import java.util.List;

import me.crosswall.photo.pick.PickConfig;
import me.crosswall.photo.pick.adapter.ThumbPhotoAdapter;
import me.crosswall.photo.pick.model.NativeSettings;

public class CustomPickPhotoView extends LinearLayout {

    public enum TYPE {
        GALLERY_WITH_IMAGES
    }

    /** Told on the main thread when the photo list starts and stops loading. */
    public interface IProgressSetter {
        void startProgressBar();

        void stopProgressBar();
    }

    private final FrameLayout nativeContainer;
    private final GridView grid;
    private final List<String> photos = new ArrayList<>();
    private final ThumbPhotoAdapter adapter;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private IProgressSetter progressSetter;
    private NativeSettings nativeSettings;
    private int pickMode;
    private String lastActionId;
    /** Set by stop(): the loader quits and its result is not shown. */
    private volatile boolean stopped;

    public CustomPickPhotoView(Context context) {
        this(context, null);
    }

    public CustomPickPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        nativeContainer = new FrameLayout(context);
        addView(nativeContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        grid = new GridView(context);
        int spacing = dp(2);
        grid.setHorizontalSpacing(spacing);
        grid.setVerticalSpacing(spacing);
        adapter = new ThumbPhotoAdapter(context, photos);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ThumbPhotoAdapter.IItemsListener listener = getListener();
                if (listener != null && pickMode == PickConfig.MODE_SINGLE_PICK) {
                    listener.itemSingleClicked(adapter.getItem(position));
                }
            }
        });
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setProgressSetter(IProgressSetter progressSetter) {
        this.progressSetter = progressSetter;
    }

    public void setNativeSettings(NativeSettings nativeSettings) {
        this.nativeSettings = nativeSettings;
    }

    /**
     * Lays out the grid and starts listing the photos. Only single pick is implemented; the
     * parameters named option* are kept from the library's signature and are not used here.
     */
    public void setup(TYPE type, int option1, int spanCount, int pickMode, int maxPick, boolean option2,
                      int option3, int option4, int option5, int option6) {
        this.pickMode = pickMode;
        grid.setNumColumns(spanCount);
        loadPhotos();
    }

    /** Ends a load still running; its result is not shown. */
    public void stop() {
        stopped = true;
    }

    private ThumbPhotoAdapter.IItemsListener getListener() {
        if (getContext() instanceof ThumbPhotoAdapter.IItemsListener) {
            return (ThumbPhotoAdapter.IItemsListener) getContext();
        }
        return null;
    }

    private void loadPhotos() {
        stopped = false;
        if (progressSetter != null) {
            progressSetter.startProgressBar();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> found = new ArrayList<>();
                Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA}, null, null,
                        MediaStore.Images.Media.DATE_ADDED + " DESC");
                if (cursor != null) {
                    try {
                        while (!stopped && cursor.moveToNext()) {
                            String path = cursor.getString(0);
                            if (path != null) {
                                found.add(path);
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressSetter != null) {
                            progressSetter.stopProgressBar();
                        }
                        if (stopped) {
                            return;
                        }
                        photos.clear();
                        photos.addAll(found);
                        adapter.notifyDataSetChanged();
                        ThumbPhotoAdapter.IItemsListener listener = getListener();
                        if (listener != null) {
                            listener.dataReady();
                        }
                    }
                });
            }
        }).start();
    }

    /** Shows the native ad for actionId above the grid, or removes it when show is false. */
    public void refreshNativeAds(boolean show, String actionId) {
        nativeContainer.removeAllViews();
        if (!show || nativeSettings == null) {
            return;
        }
        lastActionId = actionId;
        Activity activity = (Activity) getContext();
        CMSAd ad = CMSMain.getNativeAdForActionID(activity, actionId);
        if (ad == null) {
            return;
        }
        LinearLayout block = new LinearLayout(activity);
        block.setOrientation(HORIZONTAL);
        block.setGravity(Gravity.CENTER_VERTICAL);
        block.setPadding(dp(8), dp(8), dp(8), dp(8));
        block.setBackgroundColor(nativeSettings.getNativeBgdColor());

        TextView title = new TextView(activity);
        title.setText(ad.getName());
        title.setTextColor(nativeSettings.getNativeTitleColor());
        block.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        TextView cta = new TextView(activity);
        cta.setText(ad.getCallToAction());
        cta.setTextColor(nativeSettings.getNativeCtaTextColor());
        cta.setPadding(dp(12), dp(6), dp(12), dp(6));
        GradientDrawable ctaBackground = new GradientDrawable();
        ctaBackground.setColor(nativeSettings.getNativeCtaBgdColor());
        if (nativeSettings.isNativeCtaStroke()) {
            ctaBackground.setStroke(dp(3), nativeSettings.getNativeCtaStrokeColor());
        }
        if (nativeSettings.isNativeCtaRadius()) {
            ctaBackground.setCornerRadius(dp(5));
        }
        cta.setBackground(ctaBackground);
        block.addView(cta, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The ad network's required mark (AdChoices), when it has one.
        View mustInclude = ad.mustIncludeView(activity);
        if (mustInclude != null) {
            block.addView(mustInclude);
        }

        nativeContainer.addView(block);
        List<View> clickable = new ArrayList<>();
        clickable.add(title);
        clickable.add(cta);
        ad.registerViewForInteraction(activity, block, clickable);
        CMSMain.nativeAdUsed(activity, ad.getAdID());
    }

    /** A click on the native ad: a fresh one takes its place. */
    public void onNativeClick(String id) {
        refreshNativeAds(true, lastActionId);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
