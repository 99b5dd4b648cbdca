package fr.rendatec.strasbourg.util;

import android.content.Context;
import android.util.TypedValue;

public final class DensityUtils {

    /**
     * Converts density-independent pixels to pixels for the screen of the given context, rounded to
     * the nearest pixel.
     */
    public static int dpToPx(int dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    private DensityUtils() {
    }
}
