package com.norvarix.android.utility.image;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Base class for AsyncTask specialisations used to retrieve bitmaps and perform some work with them in the background.
 * <p>
 * This implementation displays the loaded {@link android.graphics.drawable.Drawable} image into the provided
 * {@link android.widget.ImageView} control.
 * <p>
 * Implementations of this class have little control over how the image is blended into the target. It simply does a
 * cross-fade from a transparent drawable to the new one.
 */
public abstract class BitmapAsyncTask<T> extends AsyncTask<T,Void,Drawable> {

    /**
     * Use a weak reference to the {@link android.widget.ImageView} control so that it can be garbage collected
     * independently of the {@link BitmapAsyncTask}.
     */
    private final WeakReference<ImageView> imageViewReference;

    /**
     * A constructor to be used by subclasses.
     *
     * @param imageView the {@link ImageView} control to paint the image into when loaded.
     */
    public BitmapAsyncTask (ImageView imageView) {
        // Only a weak reference is held, so get() may return null once the view is gone. Every
        // user of this reference must check for that.
        imageViewReference = new WeakReference<ImageView>(imageView);
    }

    /**
     * Retrieves the {@link android.widget.ImageView} control that will have the new image applied to it when loaded.
     *
     * @return the image view control.
     */
    public final WeakReference<ImageView> getImageViewReference () {
        // Callers get the reference rather than the view, so they must call get() each time and
        // treat null as the view no longer existing.
        return imageViewReference;
    }

    /**
     * Retrieves the cache key used when adding the loaded image to the cache.  Typically this will be some unique
     * representation of the data used to load the image (e.g. URL or resource ID).
     *
     * @return the key used to find and retrieve the image from the cache.
     */
    public abstract String getCacheKey ();

    /**
     * Runs on the UI thread. If the drawable is null or the task was cancelled, the view keeps
     * whatever it already shows, normally the AsyncResourceDrawable placeholder.
     */
    @Override
    protected void onPostExecute (Drawable newDrawable) {

        // Only continue if we have a valid drawable, and the task hasn't been cancelled.
        if (!isCancelled() && (newDrawable != null)) {

            // Attempt to retrieve a reference to the target ImageView.
            ImageView imageView = imageViewReference.get();

            // If the ImageView is still valid...
            if (imageView != null) {

                // ...and if this task is still the one currently associated with this ImageView...
                BitmapAsyncTask<?> bitmapAsyncTask = ImageLoader.getBitmapAsyncTask(imageView);
                // The view may since have been given another task or a finished image, for example
                // when it is reused for a different item. getBitmapAsyncTask then returns
                // something else or null, and this stale result is dropped.
                if (bitmapAsyncTask == this) {

                    // Create and start a transition between a template transparent drawable, and the specified new
                    // drawable.  This will perform a cross-fade between the two.
                    TransitionDrawable td = new TransitionDrawable(new Drawable[] {
                            new ColorDrawable(Color.TRANSPARENT),
                            newDrawable
                    });
                    imageView.setImageDrawable(td);
                    // The fade from the first layer to the new drawable lasts 200 ms.
                    td.startTransition(200);
                    imageView.setImageDrawable(td);
                }
            }
        }
    }
}
