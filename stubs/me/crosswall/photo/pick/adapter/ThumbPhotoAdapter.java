/*
 * Replacement for the photo picker library's (me.crosswall.photo.pick) thumbnail adapter: shows
 * each photo path as a square thumbnail loaded by Universal Image Loader.
 */
package me.crosswall.photo.pick.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ThumbPhotoAdapter extends BaseAdapter {

    /** What the picker reports to its host; the items are photo paths. */
    public interface IItemsListener {
        void itemClick(Object s);

        void itemSelected(Object s);

        void itemDeselected(Object s);

        void itemSingleClicked(Object s);

        void itemNumOverflow(Object s);

        void itemMaxReached(Object s);

        void allSelected();

        void allSelectedFromGallery();

        void allSelectedFromResources();

        void dataReady();
    }

    private final Context context;
    private final List<String> photos;

    public ThumbPhotoAdapter(Context context, List<String> photos) {
        this.context = context;
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public String getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // As tall as the column is wide.
                    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                }
            };
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        ImageLoader.getInstance().displayImage("file://" + photos.get(position), imageView);
        return imageView;
    }
}
