package com.norvarix.android.utility.image;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

/**
 * The placeholder an image view shows while a {@link BitmapAsyncTask} loads its image. It links the view to the task,
 * which is how {@link ImageLoader#getBitmapAsyncTask(android.widget.ImageView)} finds the task for a view.
 * <p/>
 * The constructor gets no resources to build a loading image from, so the placeholder is transparent.
 */
public class AsyncResourceDrawable extends ColorDrawable {

    /**
     * Use a weak reference to the task so that the placeholder does not keep a finished or cancelled task alive.
     */
    private final WeakReference<BitmapAsyncTask<?>> bitmapAsyncTaskReference;

    /**
     * Creates a placeholder for the task that loads the image.
     *
     * @param bitmapAsyncTask the task loading the image for the view that shows this drawable.
     */
    public AsyncResourceDrawable (BitmapAsyncTask<?> bitmapAsyncTask) {
        super(Color.TRANSPARENT);
        bitmapAsyncTaskReference = new WeakReference<BitmapAsyncTask<?>>(bitmapAsyncTask);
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
     * @return null: the placeholder has no child drawable.
     */
    public Drawable getChildDrawable () {
        return null;
    }
}
