package com.norvarix.android.utility.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import com.norvarix.android.R;

/**
 * A drawable implementation for rendering a broken image.
 * This drawable uses a static variable to cache the broken link bitmap to avoid re-loading it multiple times.
 */
public class BrokenLinkDrawable extends Drawable {

    /**
     * Default paint flags: 0x2 for bilinear bitmap filtering, and 0x4 for dithering.
      */
    private static final int DEFAULT_PAINT_FLAGS = Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG;

    /**
     * The cached bitmap used for rendering broken links.
     */
    private static Bitmap errorBitmap;

    /**
     * The width of the cached bitmap.
     */
    private static int errorBitmapWidth = 0;

    /**
     * The height of the cached bitmap.
     */
    private static int errorBitmapHeight = 0;

    /**
     * Attempts to load the broken link drawable into the cache.  If this has already been performed, then it does
     * nothing.
     *
     * @param res Handle to the application's resources.
     */
    private static void verifyBitmapLoaded (Resources res) {

        // If the static bitmap variable is null, then need to load it.
        if (errorBitmap == null) {

            // Load and store the dimensions of the broken link image.
            Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.broken_link);
            // The dimensions are kept separately because setBounds centres a rectangle of exactly
            // this size. The bitmap is drawn at its own size, not stretched to the bounds.
            errorBitmapWidth = bitmap.getWidth();
            errorBitmapHeight = bitmap.getHeight();

            // Set our bitmap variable to the image that we just loaded.
            errorBitmap = BitmapFactory.decodeResource(res, R.drawable.broken_link);
        }
    }

    /**
     * The internal paint instance used to render the broken link to.
     */
    private final Paint paint;

    /**
     * The internal bounds rectangle to render the broken link into.
     */
    private Rect rect = new Rect();

    /**
     * The resources this drawable was made with, used again by its constant state.
     */
    private final Resources res;

    /**
     * Creates a new broken link drawable instance from an Android application context.
     * This constructor ensures that the bitmap used for rendering the broken link is loaded into the cache, using
     * <code>{@link #verifyBitmapLoaded(Resources)}</code>.
     *
     * @param res Handle to the application's resources.
     */
    public BrokenLinkDrawable (Resources res) {
        // Loads the shared bitmap before draw or setBounds can need errorBitmap or its dimensions.
        verifyBitmapLoaded(res);
        this.res = res;
        paint = new Paint(DEFAULT_PAINT_FLAGS);
    }

    /**
     * Every instance draws the same shared bitmap, so a new drawable is made the same way as this one.
     */
    @Override
    public ConstantState getConstantState() {
        return new ConstantState() {
            @Override
            public Drawable newDrawable() {
                return new BrokenLinkDrawable(res);
            }

            @Override
            public int getChangingConfigurations() {
                return 0;
            }
        };
    }

    @Override
    public void draw(Canvas canvas) {
        // A null source rectangle draws the whole bitmap into rect. Until setBounds has been
        // called, rect is empty and nothing is drawn.
        canvas.drawBitmap(errorBitmap, null, rect, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the bitmap covers only the centred part of the bounds.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Centres the bitmap inside the bounds. For example, a 48x48 bitmap in bounds
        // (0,0)-(200,100) gives rect (76,26)-(124,74).
        Gravity.apply(Gravity.CENTER, errorBitmapWidth, errorBitmapHeight, getBounds(), rect);
    }
}
