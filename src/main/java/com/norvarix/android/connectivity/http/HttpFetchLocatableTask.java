/*
 * Fetches a resource over HTTP, decodes its JSON body into a domain object and reports the outcome
 * to an optional handler once the task finishes. The inner callable does the network and decoding
 * work and stores either the decoded object or the caught exception in its own fields instead of
 * throwing. The outer FutureTask's done() then reads those fields and posts failure or success.
 * When the decoded object is a credentials challenge, the callable passes it to the connection
 * scheme and repeats the fetch through fetchLocatableWithoutCredentialFetching, handing over the
 * same cache policy, representation and handler.
 */
package com.norvarix.android.connectivity.http;

import android.util.Log;

import com.norvarix.android.connectivity.LocatableResourceHandler;
import com.norvarix.android.connectivity.ResourceRepresentation;
import com.norvarix.android.domain.Credentials;
import com.norvarix.android.domain.Locatable;
import com.norvarix.android.domain.TypeResolver;
import com.norvarix.android.domain.coding.DecodingException;
import com.norvarix.android.domain.coding.JsonDecoder;
import com.norvarix.android.utility.ByteArrayBufferOutputStream;
import com.norvarix.android.utility.DomainUtils;

import java.io.InvalidClassException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

class HttpFetchLocatableTask extends FutureTask<Locatable>
{
    /**
     * Kept so done() can read the callable's result, exception and handler, which FutureTask
     * itself does not expose.
     */
    private final HttpFetchCallable httpFetchCallable;

    private static final class HttpFetchCallable implements Callable<Locatable>
    {
        private final HttpConnectionScheme httpConnectionScheme;
        private final int locatableCachePolicy;
        private final ResourceRepresentation resourceRepresentation;
        private final LocatableResourceHandler<? extends Locatable> locatableResourceHandler;
        private final boolean allowCredentialFetching;

        /**
         * Both fields are written by call() on the worker thread and read by done() after
         * completion; both can be set at once, for example when a credentials challenge is
         * rejected after decoding.
         */
        private Locatable locatable;
        private Exception exception;


        public Exception getException()
        {
            return exception;
        }

        public Locatable getLocatable()
        {
            return locatable;
        }

        public LocatableResourceHandler<? extends Locatable> getLocatableResourceHandler()
        {
            return locatableResourceHandler;
        }


        public HttpFetchCallable(HttpConnectionScheme httpConnectionScheme,
                                 int locatableCachePolicy,
                                 ResourceRepresentation resourceRepresentation,
                                 LocatableResourceHandler<? extends Locatable> locatableResourceHandler,
                                 boolean allowCredentialFetching)
        {
            this.httpConnectionScheme = httpConnectionScheme;
            this.locatableCachePolicy = locatableCachePolicy;
            this.resourceRepresentation = resourceRepresentation;
            this.locatableResourceHandler = locatableResourceHandler;
            this.allowCredentialFetching = allowCredentialFetching;
        }

        /**
         * Never throws: every exception ends up in the exception field, so get() on this task
         * returns null or a partial result rather than raising an ExecutionException.
         */
        @Override
        public Locatable call()
        {
            try
            {
                final LinkedList<String> acceptTypes = new LinkedList<String>();
                acceptTypes.add(resourceRepresentation.getType());
                if (!resourceRepresentation.getType().equals("*/*"))
                    acceptTypes.add("*/*");
                final URL url = new URL(resourceRepresentation.getHref());

                // The body is collected in memory, starting at 16384 bytes; the HttpResponse wraps
                // this stream so the client's writes land here.
                final ByteArrayBufferOutputStream output = new ByteArrayBufferOutputStream(16384);
                final HttpResponse httpResponse = new HttpResponse(output);

                this.httpConnectionScheme.getHttpClient().get(url, acceptTypes, this.locatableCachePolicy, httpResponse);

                // A non-JSON response is rejected before any parsing; this DecodingException is
                // outside the inner try, so it is not logged but still stored by the outer catch.
                if (!DomainUtils.isJsonContentType(httpResponse.getContentType()))
                    throw new DecodingException("Unknown content type '" + httpResponse.getContentType() + "'");

                try
                {
                    // Only the first length() bytes of the backing buffer are decoded, using the
                    // charset reported by the response.
                    final String content = new String(output.buffer(), 0, output.length(), httpResponse.getContentCharSet());
                    // The decoder receives the host and expiry date of the response, not the
                    // requested URL.
                    final JsonDecoder decoder = new JsonDecoder(new JSONObject(content), httpResponse.getUrl().getHost(), httpResponse.getExpiryDate());
                    final String resourceType = decoder.readTypeIdentifier();
                    // The type identifier read from the JSON selects which domain class
                    // TypeResolver builds.
                    this.locatable = TypeResolver.resolve(resourceType, decoder);
                }
                catch (UnsupportedEncodingException ex)
                {
                    // Each catch only logs and rethrows, so the outer catch still records the
                    // exception for done().
                    Log.d(HttpConnectionScheme.class.getCanonicalName(), "Unknown encoding '" + httpResponse.getContentCharSet() + "' retrieved from URL '" + url.toString() + "'", ex);
                    throw ex;
                }
                catch (JSONException ex)
                {
                    Log.d(HttpConnectionScheme.class.getCanonicalName(), "Failed to parse JSON retrieved from URL '" + url.toString() + "'", ex);
                    throw ex;
                }
                catch (DecodingException ex)
                {
                    Log.d(HttpConnectionScheme.class.getCanonicalName(), "Failed to parse JSON as a valid domain object", ex);
                    throw ex;
                }
                catch (TypeResolver.UnknownDomainObjectException ex)
                {
                    Log.d(HttpConnectionScheme.class.getCanonicalName(), "Failed to parse JSON as a valid domain object", ex);
                    throw ex;
                }

                // A type different from the one requested is only logged as a warning; the decoded
                // object is kept.
                if (!this.locatable.getResource().getPreferredRepresentation().getType().equals(this.resourceRepresentation.getType()))
                    Log.w(HttpConnectionScheme.class.getCanonicalName(), "Loaded resource " + this.resourceRepresentation.toString() + " but returned locatable has type \"" + this.locatable.getResource().getPreferredRepresentation().getType() + "\"");

                if (this.locatable.getTypeIdentifier().equals("application/vnd.playup.credentials"))
                {
                    // The challenge becomes a failure when credential fetching is disallowed for
                    // this request.
                    if (!this.allowCredentialFetching)
                        throw new HttpConnectionScheme.CredentialsRetrievalException("Received credential challenge for request where credential fetching has been disallowed");

                    this.httpConnectionScheme.fetchCredentials((Credentials) this.locatable);
                    // get() blocks this worker until the repeated fetch finishes, and its result
                    // replaces the credentials object; failures from get() land in the outer
                    // catch.
                    this.locatable = this.httpConnectionScheme.fetchLocatableWithoutCredentialFetching(this.locatableCachePolicy, this.resourceRepresentation, this.locatableResourceHandler).get();
                }
            }
            catch (Exception ex)
            {
                this.exception = ex;
            }
            return this.locatable;
        }
    }


    public static HttpFetchLocatableTask create(HttpConnectionScheme httpConnectionScheme,
                                                int locatableCachePolicy,
                                                ResourceRepresentation resourceRepresentation,
                                                LocatableResourceHandler<? extends Locatable> locatableResourceHandler,
                                                boolean allowCredentialFetching)
    {
        HttpFetchCallable httpFetchCallable = new HttpFetchCallable(httpConnectionScheme, locatableCachePolicy,
                resourceRepresentation, locatableResourceHandler, allowCredentialFetching);
        return new HttpFetchLocatableTask(httpFetchCallable);
    }


    private HttpFetchLocatableTask(HttpFetchCallable callable)
    {
        super(callable);
        this.httpFetchCallable = callable;
    }


    /**
     * Runs on completion, whether the task ended normally or was cancelled; cancelled tasks post
     * nothing.
     */
    @Override
    protected void done()
    {
        super.done();

        if (!isCancelled()) // Post result on non-cancelled task only
        {
            LocatableResourceHandler<? extends Locatable> locatableResourceHandler = this.httpFetchCallable.getLocatableResourceHandler();

            if (locatableResourceHandler != null)
            {
                // A stored exception takes precedence, even when a locatable was also decoded.
                if (this.httpFetchCallable.getException() != null)
                    locatableResourceHandler.postFailure(this.httpFetchCallable.getException());
                else
                {
                    try
                    {
                        // An InvalidClassException from attemptPostSuccess is turned into a
                        // failure post instead of escaping done().
                        locatableResourceHandler.attemptPostSuccess(this.httpFetchCallable.getLocatable());
                    }
                    catch (InvalidClassException ex)
                    {
                        locatableResourceHandler.postFailure(ex);
                    }
                }
            }
        }
    }
}
