/*
 * Converts the screen size from pixels to density-independent units for ad slots. For example, a
 * 1080 px wide screen at density 3.0 gives an express width of 360.
 */
package com.qualador.yyxcemf.adde.ad;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 广告尺寸计算
 */
public class AdScreenUtils {

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static float getExpressWidth(Context context) {
        return getScreenWidth(context) / metrics(context).density;
    }

    /**
     * screenHeight is taken in pixels and divided by density, like the width.
     */
    public static float getExpressHeight(Context context, int screenHeight) {
        return screenHeight / metrics(context).density;
    }
}
