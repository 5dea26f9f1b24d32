/*
 * Converts dp and sp to pixels using the display metrics' density and scaledDensity. The static
 * methods read the metrics on every call. An instance reads density once in its constructor and
 * reuses it for repeated dp conversions.
 */
package com.norvarix.android.utility;

import android.content.Context;

public class PixelUtils {
    private float density;
    
    
    /**
     * Nonzero integer input never rounds to 0. At density 0.75, 1 dp truncates to 0 and is raised
     * to 1, and -1 dp is held at -1. Other values truncate toward zero.
     */
    public static int dpToPixels(Context context, int dp) {
        return dp > 0 ? Math.max(1, (int) (dp * context.getResources().getDisplayMetrics().density)) : (
               dp < 0 ? Math.min(-1, (int) (dp * context.getResources().getDisplayMetrics().density)) : 0);
    }

    
    /**
     * The float version applies the density with no rounding or clamping.
     */
    public static float dpToPixels(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }


    public static int spToPixels(Context context, int sp) {
        // Same clamping as dpToPixels, but with scaledDensity, which also reflects the user's font
        // size setting.
        return sp > 0 ? Math.max(1, (int) (sp * context.getResources().getDisplayMetrics().scaledDensity)) : (
               sp < 0 ? Math.min(-1, (int) (sp * context.getResources().getDisplayMetrics().scaledDensity)) : 0);
    }
    
    public static float spToPixels(Context context, float sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    
    PixelUtils(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }
    
    
    public float dpToPixels(float dp) {
        return dp * density;
    }
}
