package com.template.color.effects.gpuImage;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Applies a filter to a bitmap. The filter runs on the CPU from the pixels, so no OpenGL context
 * is needed.
 */
public class GPUImage {

    private GPUImageLookupFilter filter;

    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageLookupFilter filter) {
        this.filter = filter;
    }

    /**
     * Returns a new bitmap of the same size with the filter applied; the source is left as it is.
     */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return filter.apply(bitmap);
    }
}
