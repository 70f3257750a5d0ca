package helpers;

import android.content.Context;
import android.util.DisplayMetrics;

public class ImageHelper {

    /**
     * Converts dp to pixels at the screen's density.
     */
    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }
}
