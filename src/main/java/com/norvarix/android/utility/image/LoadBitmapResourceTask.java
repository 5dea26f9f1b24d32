package com.norvarix.android.utility.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * An <code>{@link android.os.AsyncTask}</code> implementation used to load specific bitmap
 * resources and optionally apply them directly into an
 * <code>{@link android.widget.ImageView}</code> control.
 * <p/>
 * This task deals with the specific expectations of Android's <code>R.drawable</code> embedded system for loading
 * embedded resources by ID.  For an example of a protocol agnostic resource loading see the
 * <code>{@link com.norvarix.android.utility.image.DownloadBitmapTask}</code> class.
 */
class LoadBitmapResourceTask extends BitmapAsyncTask<Void> {

    /**
     * Fallback width for a view when the view does not provide a width.
     */
    private static int fallbackWidth = 0;

    /**
     * Computes the appropriate sample size for a specified image size, based on the required image size, and returns
     * a decoded bitmap based on that sample size.
     * <p/>
     * Using the {@link android.graphics.BitmapFactory.Options#inSampleSize} option we are able to load a larger sized
     * image into a much smaller allocation of bitmap data, instead of decoding the full size image and downscaling it
     * afterwards.
     *
     * @param res the resources instance used to decode the image.
     * @param resourceId the ID of the resource to decode.
     * @param inWidth the actual image's original width.
     * @param inHeight the actual image's original height.
     * @param maxWidth the required maximum image's width.
     * @param maxHeight the required maximum image's height.
     * @return an optimized bitmap image.
     */
    private static Bitmap decodeSampledBitmapFromResource (
            Resources res, int resourceId, int inWidth, int inHeight, int maxWidth, int maxHeight) {

        // Calculate the maximum sample size for the image.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Same sampling rule as DownloadBitmapTask, but this decodes the resource by ID instead of
        // from a byte buffer.
        options.inSampleSize = ImageLoader.calculateSampleSize(inWidth, inHeight, maxWidth, maxHeight);

        // Decode the bitmap and return it.
        return BitmapFactory.decodeResource(res, resourceId, options);
    }

    /** A cached copy of the resources to use when loading the drawable. */
    private final Resources res;

    /** The drawable's resource ID.  Should correspond to one of the <code>R.drawable.***</code> constants. */
    private final int resourceId;

    /** A cache key that identifies the image loaded by this task.  It's reused often so it's cached locally. */
    private final String cacheKey;

    /**
     * Unlike DownloadBitmapTask, this task never stores its result in ImageLoader.cache and has no
     * broken-link fallback.
     */
    @Override
    protected Drawable doInBackground (Void... params) {

        // Attempt to retrieve the image view that this task should be writing to.
        // Use a weak reference to the actual image view so that it can still be garbage collected if not needed.
        ImageView imageView = getImageViewReference().get();

        // If the image view is still valid(ish)
        BitmapDrawable bitmapDrawable = null;
        // Without the view there is no size to scale to. Null is returned, and onPostExecute then
        // leaves the view unchanged.
        if (imageView != null) {

            // Query the metadata of the image without actually decoding the whole image, to retrieve the image's
            // original dimensions.
            BitmapFactory.Options decodeBoundsOptions = new BitmapFactory.Options();
            // The resource is read twice. This pass only fills outWidth and outHeight without
            // allocating pixels, and the second pass decodes the sampled pixels.
            decodeBoundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resourceId, decodeBoundsOptions);

            // Calculate the maximum size of an image that would be required to render into the image view.
            ImageLoader.Size size = ImageLoader.calculateScaledSize(
                decodeBoundsOptions.outWidth, decodeBoundsOptions.outHeight, imageView);

            // Decode a sample of the bitmap.
            Bitmap bitmap = decodeSampledBitmapFromResource(
                    res, resourceId, decodeBoundsOptions.outWidth, decodeBoundsOptions.outHeight, size.width, size.height);

            // Create a new drawable from the image we just loaded.
            bitmapDrawable = new BitmapDrawable(res, bitmap);
        }

        return bitmapDrawable;
    }

    /**
     * Constructor for the load bitmap resource task, links the resources, resource ID and an ImageView to render to.
     *
     * @param r the resources instance.
     * @param resId the ID of the resource to load.
     * @param imageView the image view to which this loader is attached.
     */
    public LoadBitmapResourceTask (Resources r, int resId, ImageView imageView) {
        // The base class holds the view only weakly, so this task does not keep it alive.
        super (imageView);

        res = r;
        resourceId = resId;

        // Initialize the cache key and keep a local copy.
        cacheKey = String.valueOf(resourceId);

        // Store the fallback width from the resources.
        if (fallbackWidth == 0) {
            fallbackWidth = Math.min(
                    res.getDisplayMetrics().widthPixels,
                    res.getDisplayMetrics().heightPixels
            );
        }
    }

    @Override
    public String getCacheKey () {
        // Must match the key that ImageLoader.loadImage builds with String.valueOf(resourceId),
        // which cancelPotentialWork compares against.
        return cacheKey;
    }
}
