package com.norvarix.android.utility.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.norvarix.android.connectivity.ResourceRepresentation;
import com.norvarix.android.connectivity.Response;
import com.norvarix.android.utility.ByteArrayBufferOutputStream;

import java.util.concurrent.ExecutionException;

/**
 * An <code>{@link android.os.AsyncTask}</code> implementation used to load bitmaps from a
 * {@link com.norvarix.android.connectivity.ResourceRepresentation}, and optionally apply the image into a
 * {@link android.widget.ImageView} control.
 * <p />
 * When the resource representation refers to an image that has already been requested and loaded, the UI thread will
 * retrieve the image from cache.
 * <p />
 * When the resource representation refers to an image that has <em>not</em> already been loaded, this task is used to
 * download and decode the image, thus requiring some significant time on a background thread. See
 * {@link com.norvarix.android.utility.image.ImageLoader ImageLoader} for details on how this task is set up to be
 * executed.
 * <p />
 * After the bitmap is downloaded a <code>{@link android.graphics.drawable.BitmapDrawable}</code> is allocated to hold
 * the image, stored into the image cache of <code>ImageLoader</code>, and a new <code>Drawable</code> created from its
 * constant state is handed to the image view.
 */
public class DownloadBitmapTask extends BitmapAsyncTask<Void> {

    /** This limits the size we'll accept for an image, just in case the image is very large and causes an OOM error. */
    private static final int MAXIMUM_IMAGE_SIZE = 8 * 1024 * 1024; // 8MB.

    /**
     * Static instance of the broken-link drawable.
     */
    private static BrokenLinkDrawable brokenLinkDrawable = null;

    /**
     * Retrieves the static drawable that is used as a placeholder for broken links.
     * <p />
     * Synchronized, as download tasks call it from their worker threads; it requires an instance of the Android
     * resources to be passed in.
     *
     * @param res Handle to the application's resources.
     * @return the broken link drawable instance.
     */
    public static synchronized BrokenLinkDrawable getBrokenLinkDrawable (Resources res) {

        // If the static field isn't set yet, then this is the first call of this method, so create a new drawable.
        if (brokenLinkDrawable == null) {
            // Created once and shared by every caller. Callers derive their own instance from its
            // constant state.
            brokenLinkDrawable = new BrokenLinkDrawable(res);
        }

        // Return the shared drawable that whoever calls this method can use.
        return brokenLinkDrawable;
    }

    /**
     * Computes the appropriate sample size for a specified image size, based on the required image size, and returns
     * a decoded bitmap based on that sample size.
     * <p />
     * Using the {@link android.graphics.BitmapFactory.Options#inSampleSize} option we are able to load a larger sized
     * image into a much smaller allocation of bitmap data, instead of decoding the full size image and downscaling it
     * afterwards.
     *
     * @param byteStream a buffered byte stream containing the <code>raw</code> downloaded image data.
     * @param inWidth the actual image's original width.
     * @param inHeight the actual image's original height.
     * @param maxWidth the required maximum image's width.
     * @param maxHeight the required maximum image's height.
     * @return an optimized bitmap image.
     */
    private static Bitmap decodeSampledBitmap (
            ByteArrayBufferOutputStream byteStream, int inWidth, int inHeight, int maxWidth, int maxHeight) {

        // Calculate the maximum sample size for the image.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Only inSampleSize is set, so the decoder reads all the bytes but allocates pixels for
        // the reduced size. Only the first length() bytes of buffer() hold image data.
        options.inSampleSize = ImageLoader.calculateSampleSize(inWidth, inHeight, maxWidth, maxHeight);

        // Decode the bitmap and return it.
        return BitmapFactory.decodeByteArray(byteStream.buffer(), 0, byteStream.length(), options);
    }

    /**
     * The
     * {@link com.norvarix.android.connectivity.ResourceRepresentation ResourceRepresentation}
     * used to identify the image to be downloaded.  Its href is used as the cache key.
     */
    private final ResourceRepresentation resourceRepresentation;

    /**
     * A reference to the application's resources instance, used in constructing the
     * {@link android.graphics.drawable.Drawable} that will represent the newly loaded image.
     */
    private final Resources res;

    /**
     * Whether this task should load a broken-link drawable in the case that the image fails to download.
     */
    private final boolean displayBrokenLink;

    /**
     * Constructor for the download bitmap task, links the <code>ResourceRepresentation</code> to download the image
     * representation from, the resources instance to use to construct the drawable and an
     * <code>{@link android.widget.ImageView ImageView}</code> to reference (using a weak reference).
     *
     * @param respRep the resource representation of the image to download.
     * @param r the resources instance.
     * @param imageView the image view to which this loader is attached.
     * @param brokenLink Whether the task should display a warning image if the download was unsuccessful.
     */
    public DownloadBitmapTask (ResourceRepresentation respRep, Resources r, ImageView imageView, boolean brokenLink) {
        super (imageView);
        resourceRepresentation = respRep;
        res = r;
        displayBrokenLink = brokenLink;
    }

    @Override
    public String getCacheKey () {
        return resourceRepresentation.getHref();
    }

    @Override
    protected Drawable doInBackground (Void... params) {

        // Allocate a buffered output stream.
        final ByteArrayBufferOutputStream bos = new ByteArrayBufferOutputStream(512 * 1024, MAXIMUM_IMAGE_SIZE);

        // Perform a synchronous load of the image data, and storing the loaded data in the output stream.
        // This method call will block until the load is complete and the binary data is transferred.
        Response response = null;
        try {
            // Blocks this background thread until the body has been written into bos. An
            // interrupt, such as the one from cancel(true) in ImageLoader.cancelPotentialWork,
            // leaves response null.
            response = resourceRepresentation.synchronousRawLoad(bos);
        } catch (InterruptedException ie) {
            // Do nothing, null response will be treated by the next block as a broken link.
        } catch (ExecutionException ee) {
            // Failures are only logged. The null response falls through to the broken-link
            // handling below.
            Log.w(DownloadBitmapTask.class.getCanonicalName(), ee);
        }

        // Decode the image using the ImageLoader's calculated size.
        Drawable result = null;
        if (response != null) {

            // If the view has been collected there is no size to scale to, so nothing is decoded
            // and result stays null.
            ImageView view = getImageViewReference().get();
            if (view != null) {

                BitmapFactory.Options decodeBoundsOptions = new BitmapFactory.Options();
                // Reads only the header to fill outWidth and outHeight. No pixel memory is
                // allocated by this call.
                decodeBoundsOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bos.buffer(), 0, bos.length(), decodeBoundsOptions);

                // Calculate the maximum size of an image that would be required to render into the image view.
                ImageLoader.Size size = ImageLoader.calculateScaledSize(
                    decodeBoundsOptions.outWidth, decodeBoundsOptions.outHeight, view);

                // Decode a sample of the bitmap.
                Bitmap bitmap = decodeSampledBitmap(
                        bos, decodeBoundsOptions.outWidth, decodeBoundsOptions.outHeight, size.width, size.height);

                // Bytes that are not an image decode to null, and nothing is cached for them.
                if (bitmap != null) {
                    // Create a new drawable from the image we just loaded.
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(res, bitmap);
                    // Cached before returning, so later loads of the same href can reuse the image
                    // even if onPostExecute drops this result. The bitmap is sampled for this view's
                    // size, and other views receive that same sampled bitmap.
                    ImageLoader.cache.put(getCacheKey(), bitmapDrawable);

                    // The view gets its own Drawable instance that shares the cached bitmap. Changes
                    // to its bounds or alpha therefore do not affect the cached entry.
                    result = bitmapDrawable.getConstantState().newDrawable();
                }
            }

        }

        // Reached when the load failed, was interrupted, was no image, or the view was gone. With
        // displayBrokenLink false the task returns null and onPostExecute leaves the view
        // unchanged.
        if ((result == null) && displayBrokenLink) {
            result = getBrokenLinkDrawable(res).getConstantState().newDrawable();
        }

        // Return result for use in onPostExecute method
        return result;
    }
}
