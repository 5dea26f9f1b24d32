package com.norvarix.android.utility.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.norvarix.android.connectivity.ResourceRepresentation;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Handles thread-safe loading, caching, and lazy decoding of <code>Drawable</code> images.
 * <p/>
 * Output images are attached to the supplied {@link android.widget.ImageView} instance.  Downloads are performed
 * concurrently.
 */
public class ImageLoader {

    /**
     * Executor that runs the image loading tasks on a pool of four threads.
     */
    private static final Executor executor = new ScheduledThreadPoolExecutor(4);

    /**
     * Helper class for storing dimensions of an image, as an integral multiple of pixels.
     */
    public static final class Size {
        public int width;
        public int height;
        public Size(int w, int h) {
            width = w;
            height = h;
        }
    }

    /**
     * Creates the cache with a maximum storage size of one quarter of the maximum heap size.
     * <p/>
     * Images are stored as <code>BitmapDrawable</code> objects.  We use the cache to retrieve the image payload as a
     * <code>BitmapDrawable</code> and then generate a new <code>Drawable</code> from its constant state to set in the
     * <code>ImageView</code>.
     */
    static final LruCache<String, BitmapDrawable> cache = new LruCache<String, BitmapDrawable>(
        (int) Runtime.getRuntime().maxMemory() / 4) {
            // Entries are measured in bytes, so the constructor limit is a byte budget: a 64 MB
            // heap gives 16 MB. An entry with no bitmap counts as zero.
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                return value.getBitmap() != null ? value.getBitmap().getByteCount() : 0;
            }
    };

    /**
     * Starts the animation of the drawable.  If the provided animated resource drawable isn't an animated drawable
     * then it does nothing.
     *
     * @param animatedDrawable the animated drawable to start the animation of its internal drawable.
     */
    private static void startAnimation (AsyncResourceDrawable animatedDrawable) {
        Drawable childDrawable = animatedDrawable.getChildDrawable();
        // Other drawables are left alone. Only an AnimationDrawable child needs an explicit start.
        if (childDrawable instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) childDrawable;
            animation.start();
        }
    }

    /**
     * Calculates the sample size to be applied to an image's width and height to ensure that the decoded image isn't
     * bigger than a certain maximum resolution.
     *
     * @param imageWidth the width of the source image.
     * @param imageHeight the height of the source image.
     * @param maxWidth the maximum width the image needs to be.
     * @param maxHeight the maximum height the image needs to be.
     * @return the sample size to apply.
     */
    public static int calculateSampleSize (int imageWidth, int imageHeight, int maxWidth, int maxHeight) {

        int sampleSize = 1;

        // Images that already fit in both dimensions are decoded at full size, with sample size 1.
        if (imageHeight > maxHeight || imageWidth > maxWidth) {

            float max;
            float hRatio = (float) imageHeight / (float) maxHeight;
            float wRatio = (float) imageWidth / (float) maxWidth;
            // Takes the smaller ratio, so the image stays at least as large as the limit in one
            // dimension. For example, 4000x3000 into 1000x1000 gives hRatio 3 and wRatio 4, so the
            // sample size is 3. A ratio below 1.5 rounds to 1.
            if (hRatio < wRatio) {
                max = hRatio;
            } else {
                max = wRatio;
            }

            // Round to the nearest regular integer.
            sampleSize = Math.round(max);
        }

        return sampleSize;
    }

    /**
     * Fallback width for a view when the view does not provide a width.
     */
    private static int fallbackWidth = 0;

    /**
     * Calculate the clamped size of a full-size image, given a target <code>ImageView</code>.
     *
     * @param width the width of the full image.
     * @param height the height of the full image.
     * @param view the view that the image is to be displayed on.
     * @return a <code>Size</code> object with the clamped width and height.
     */
    @SuppressLint("NewApi")
    public static ImageLoader.Size calculateScaledSize (int width, int height, ImageView view) {

        // An image height of 0 makes this ratio infinite or NaN.
        float aspect = (float) width / (float) height;

        int targetWidth = view.getWidth();
        int targetHeight = view.getHeight();
        // A view that has not been laid out reports 0. On API 16 and later, its configured maximum
        // size is tried before the display fallback; an unset maximum is Integer.MAX_VALUE and
        // counts as 0.
        if ((targetWidth == 0 || targetHeight == 0) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            targetWidth = view.getMaxWidth() == Integer.MAX_VALUE ? 0 : view.getMaxWidth();
            targetHeight = view.getMaxHeight() == Integer.MAX_VALUE ? 0 : view.getMaxHeight();
        }
        if (targetWidth == 0) {

            // Computed once from the shorter display side and reused for all later views, e.g. 720
            // on a 720x1280 screen.
            if (fallbackWidth == 0) {
                Resources res = view.getContext().getResources();
                fallbackWidth = Math.min(
                        res.getDisplayMetrics().widthPixels,
                        res.getDisplayMetrics().heightPixels
                );
            }
            targetWidth = fallbackWidth;
            // A height of 0 forces the width branch below, so the height follows from the aspect
            // ratio.
            targetHeight = 0;
        }

        // The larger target side wins and the other side follows the aspect ratio; a square target
        // uses the height. A 300x200 view and a 1200x800 image (aspect 1.5) give 300x200. A 720
        // fallback width with the same image gives 720x480.
        if (targetWidth > targetHeight) {
            width = targetWidth;
            height = Math.round((float) width / aspect);
        } else {
            height = targetHeight;
            width = Math.round((float) height * aspect);
        }

        return new Size(width, height);
    }

    /**
     * Called from
     * <code>{@link com.norvarix.android.utility.image.BitmapAsyncTask#onPostExecute(android.graphics.drawable.Drawable)}
     * </code> to prevent the assignment of the decoded image into the image view if it is out of date, and from
     * <code>{@link #cancelPotentialWork(String, ImageView)}</code>.
     *
     * @param imageView the image view that the async task decoded image should be applied to.
     * @return null when there is no previous task currently operating on the image view, or a reference to the
     * <code>BitmapAsyncTask</code> used to load the current <code>Drawable</code>.
     */
    public static BitmapAsyncTask<?> getBitmapAsyncTask (ImageView imageView) {

        // Retrieve the drawable from the image view, and if this looks correct...
        final Drawable drawable = imageView.getDrawable();
        BitmapAsyncTask<?> bitmapAsyncTask = null;
        // Only an AsyncResourceDrawable carries a task. Once a finished image or null is set, this
        // returns null, which is how a view that was given a new image drops late results.
        if (drawable instanceof AsyncResourceDrawable) {

            final AsyncResourceDrawable asyncDrawable = (AsyncResourceDrawable) drawable;

            // Return the async drawable's image retrieval task
            bitmapAsyncTask = asyncDrawable.getBitmapAsyncTask();
        }

        return bitmapAsyncTask;
    }

    /**
     * Cancels any previous pending task attached to the image view that loads a different resource.  When the
     * attached task already loads the specified resource this method returns false to indicate that no new task is
     * needed.
     *
     * @param key the cache key of the resource to load.
     * @param imageView the image view for which the async loading task may apply its <code>Drawable</code> to.
     * @return true when there is no task trying to load the specified resource into the image view, and false if
     * there is already such a task attached to the image view.  This method will cancel any existing attached tasks if
     * they are found to reference a different resource.
     */
    public static boolean cancelPotentialWork (String key, ImageView imageView) {

        // Retrieve the bitmap task that is currently tied to this image view.  It may be null if there isn't one.
        final BitmapAsyncTask<?> bitmapTask = getBitmapAsyncTask(imageView);

        boolean potentialWork = true;
        if (bitmapTask != null) {

            // key must not be null. The same key means the running task will already deliver this
            // image, so no new task is needed.
            if (!key.equals(bitmapTask.getCacheKey())) {

                // Interrupts the task's thread if it has started, and DownloadBitmapTask treats
                // that as a failed load. A cancelled task's result is never applied to the view.
                bitmapTask.cancel(true);
            } else {

                potentialWork = false;
            }
        }

        return potentialWork;
    }

    /**
     * Loads and applies a bitmap drawable to an image view.  If the drawable is already being loaded, then no new
     * task is started.
     *
     * @param r the resource bundle used to find a specific resource.
     * @param resourceId the specific embedded drawable asset to load.
     * @param imageView the image view that the drawable should be applied to.
     */
    public static void loadImage(Resources r, int resourceId, ImageView imageView) {

        // Uses the same form as LoadBitmapResourceTask's cache key. A repeat request for the same
        // resource on the same view then matches and starts no second task.
        final String key = String.valueOf(resourceId);

        if (cancelPotentialWork(key, imageView)) {

            // Create an asynchronous task to load the drawable.
            LoadBitmapResourceTask task = new LoadBitmapResourceTask(r, resourceId, imageView);

            // Create and assign an AsyncResourceDrawable to the image view.
            AsyncResourceDrawable asyncDrawable = new AsyncResourceDrawable(task);
            // The placeholder links the view to the task. onPostExecute applies the result only
            // while the view's drawable still holds this task.
            imageView.setImageDrawable(asyncDrawable);

            // Start the drawables animation, if any.
            startAnimation(asyncDrawable);

            // Start the task
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Handles the loading of an image resource.  If the receiving image view has a pending task for a different
     * href, then that task is cancelled; if it already has a task for the same href, no new task is started.
     *
     * @param context the Android context used to find the resource.
     * @param preferredRep the preferred resource representation specifying the resource to find and load.
     * @param imageView the image view to receive the decoded drawable.
     * @param brokenLink Whether the loader should display a warning image if the image fails to load.
     */
    public static void loadImage(Context context, ResourceRepresentation preferredRep, ImageView imageView, boolean brokenLink) {

        Resources res = context.getResources();

        String href = preferredRep.getHref();

        // Without an href nothing can be loaded or cached. Setting either drawable also detaches
        // any task still running for this view.
        if (href == null) {

            Log.w(ImageLoader.class.getCanonicalName(),
                    "Can't load image whose preferred representation has no href");
            if (brokenLink) {
                imageView.setImageDrawable(DownloadBitmapTask.getBrokenLinkDrawable(res).getConstantState().newDrawable());
            } else {
                imageView.setImageDrawable(null);
            }
        } else {

            // if this is an embedded image...
            String[] components = href.split("://", 2);
            // Only the first "://" splits, so the scheme is matched exactly. Other schemes, and
            // hrefs without "://", take the download path.
            if ((components.length > 1) && components[0].equals("pu-image")) {

                // map the path to a drawable resource name.
                String resourceName = components[1].replace('/', '_').replace('-', '_');
                int resourceId = res.getIdentifier(resourceName, "drawable", context.getPackageName());

                // if we could not find the resource id then show the broken link or clear the image
                if (resourceId > 0) {

                    // load the embedded drawable resource
                    loadImage(context.getResources(), resourceId, imageView);
                } else {
                    if (brokenLink) {
                        imageView.setImageDrawable(DownloadBitmapTask.getBrokenLinkDrawable(res).getConstantState().newDrawable());
                    } else {
                        imageView.setImageDrawable(null);
                    }
                }

            } else {

                // Check the current image cache and retrieve the image from it if it's already been loaded.
                BitmapDrawable bitmapDrawable = cache.get(href);
                // A cache hit is applied immediately. Replacing the drawable also stops any
                // running task for this view from applying its older result.
                if (bitmapDrawable != null) {

                    // Attach the bitmap drawable to the image view
                    imageView.setImageDrawable(bitmapDrawable.getConstantState().newDrawable());

                } else {

                    // The href is DownloadBitmapTask's cache key, so this matches a task that is
                    // already downloading the same href into this view.
                    if (cancelPotentialWork(href, imageView)) {

                        // Initialize a new task to download the bitmap.
                        DownloadBitmapTask bitmapTask = new DownloadBitmapTask(preferredRep, res, imageView, brokenLink);

                        // Create and set a new AsyncResourceDrawable to hold this task so that the generic work
                        // cancelling can be applied (via cancelPotentialWork).
                        AsyncResourceDrawable asyncDrawable = new AsyncResourceDrawable(bitmapTask);
                        imageView.setImageDrawable(asyncDrawable);

                        // Start the drawables animation, if any.
                        startAnimation(asyncDrawable);

                        // Start the download bitmap task.
                        bitmapTask.executeOnExecutor(executor);
                    }
                }
            }
        }
    }

    /**
     * Loads an image resource from an href, wrapping it in an <code>image/*</code> resource representation.
     *
     * @param context the <code>android.content.Context</code> handle to access resources.
     * @param href the URL to determine the path of the resource to load.
     * @param imageView the <code>android.widget.ImageView</code> object to render the drawable into.
     * @param brokenLink Whether the loader should display a warning image if the image fails to load.
     */
    public static void loadImage (Context context, String href, ImageView imageView, boolean brokenLink) {
        // Accepts any image media type. A null href is handled by the overload called below.
        ResourceRepresentation preferredRep = new ResourceRepresentation("image/*", href);
        loadImage(context, preferredRep, imageView, brokenLink);
    }

    /**
     * Clears all loaded images from the cache.
     */
    public static void clearCache () {
        // Only removes entries from the cache. Drawables already given to views keep sharing their
        // bitmaps.
        cache.evictAll();
    }
}
