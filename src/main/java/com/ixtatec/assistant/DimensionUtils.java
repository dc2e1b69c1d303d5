/*
 * Converts density-independent pixels to pixels and truncates, so 10 dip at density 2.75 gives 27.
 */
package com.ixtatec.assistant;

import android.content.res.Resources;
import android.util.TypedValue;

public class DimensionUtils {
    public static int dipToPx(Resources resource, int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, resource.getDisplayMetrics());
    }
}
