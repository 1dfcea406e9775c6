/*
 * Renders a view into a bitmap through one shared instance, laying the view out first when it has
 * no size yet.
 */
package com.common.library.util.glide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

public class BitmapUtils {
    private static final BitmapUtils INSTANCE = new BitmapUtils();

    public static BitmapUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Draws the view into a new bitmap. A view that was never laid out (inflated, not attached) is
     * first measured at the screen width and its own height.
     */
    public Bitmap view2Bitmap(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            DisplayMetrics metrics = view.getResources().getDisplayMetrics();
            // Exact screen width with unspecified height lets the view take whatever height its
            // content needs.
            view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // layout sets the bounds that getWidth and getHeight read below.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // createBitmap throws on a zero side, so each side is at least 1. ARGB_8888 costs 4 bytes
        // a pixel, so 1080 by 1920 takes about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
