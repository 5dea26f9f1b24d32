package com.norvarix.android.utility.image;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

/**
 * The placeholder an image view shows while a {@link BitmapAsyncTask} loads its image. It links the view to the task,
 * which is how {@link ImageLoader#getBitmapAsyncTask(android.widget.ImageView)} finds the task for a view.
 * <p/>
 * Drawing, bounds, alpha, colour filter, opacity and intrinsic size are delegated to the child drawable, if there is
 * one. The constructor gets no resources to build a child from, so a new placeholder has none and draws nothing.
 */
public class AsyncResourceDrawable extends Drawable {

    /**
     * Use a weak reference to the task so that the placeholder does not keep a finished or cancelled task alive.
     */
    private final WeakReference<BitmapAsyncTask<?>> bitmapAsyncTaskReference;

    /**
     * The drawable shown while the task runs, or null for none.
     */
    private final Drawable childDrawable;

    /**
     * Creates a placeholder for the task that loads the image.
     *
     * @param bitmapAsyncTask the task loading the image for the view that shows this drawable.
     */
    public AsyncResourceDrawable (BitmapAsyncTask<?> bitmapAsyncTask) {
        bitmapAsyncTaskReference = new WeakReference<BitmapAsyncTask<?>>(bitmapAsyncTask);
        childDrawable = null;
    }

    /**
     * Retrieves the task loading the image.
     *
     * @return the task, or null once it has been garbage collected.
     */
    public BitmapAsyncTask<?> getBitmapAsyncTask () {
        return bitmapAsyncTaskReference.get();
    }

    /**
     * Retrieves the drawable shown while the task runs.
     *
     * @return the child drawable, or null when there is none.
     */
    public Drawable getChildDrawable () {
        return childDrawable;
    }

    @Override
    public void draw (Canvas canvas) {
        if (childDrawable != null) {
            childDrawable.draw(canvas);
        }
    }

    @Override
    protected void onBoundsChange (Rect bounds) {
        if (childDrawable != null) {
            childDrawable.setBounds(bounds);
        }
    }

    @Override
    public void setAlpha (int alpha) {
        if (childDrawable != null) {
            childDrawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter (ColorFilter cf) {
        if (childDrawable != null) {
            childDrawable.setColorFilter(cf);
        }
    }

    @Override
    public int getOpacity () {
        // Nothing is drawn without a child, so the placeholder is then transparent.
        return childDrawable != null ? childDrawable.getOpacity() : PixelFormat.TRANSPARENT;
    }

    @Override
    public int getIntrinsicWidth () {
        return childDrawable != null ? childDrawable.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight () {
        return childDrawable != null ? childDrawable.getIntrinsicHeight() : -1;
    }
}
