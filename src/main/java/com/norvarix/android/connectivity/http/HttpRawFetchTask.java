/*
 * Fetches a resource over HTTP and streams its raw body into a caller-supplied stream, then
 * reports the response or the failure to an optional handler when the task completes. A response
 * delegate copies the body as it arrives, except that a JSON body whose generic type identifier is
 * the credentials type is diverted into a private buffer. After the request, a filled buffer marks
 * a credentials challenge: the callable decodes it, passes the credentials to the connection
 * scheme and repeats the fetch through rawFetchWithoutCredentialFetching. Otherwise a non-2xx
 * status counts as failure. As in the locatable task, call() stores its result or exception in
 * fields that done() reads.
 */
package com.norvarix.android.connectivity.http;

import android.content.Context;
import android.util.Log;

import com.norvarix.android.connectivity.LocatableCache;
import com.norvarix.android.connectivity.RawResourceHandler;
import com.norvarix.android.connectivity.ResourceRepresentation;
import com.norvarix.android.connectivity.Response;
import com.norvarix.android.domain.Credentials;
import com.norvarix.android.domain.TypeResolver;
import com.norvarix.android.domain.coding.JsonDecoder;
import com.norvarix.android.utility.ByteArrayBufferOutputStream;
import com.norvarix.android.utility.DomainUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

class HttpRawFetchTask extends FutureTask<Response>
{
    private final HttpRawFetchCallable httpRawFetchCallable;

    private static final class HttpRawFetchCallable implements Callable<Response>
    {
        private final HttpConnectionScheme httpConnectionScheme;
        private final ResourceRepresentation resourceRepresentation;
        private final OutputStream responseStream;
        private final RawResourceHandler<? extends Context> rawResourceHandler;
        private final boolean allowCredentialFetching;

        /**
         * Null unless the delegate saw a credentials body; set inside the delegate during the
         * request and tested after the client's get() returns.
         */
        private ByteArrayBufferOutputStream credentialsBuffer;

        private Response response;
        private Exception exception;

        public Response getResponse()
        {
            return response;
        }

        public Exception getException()
        {
            return exception;
        }

        public RawResourceHandler<? extends Context> getRawResourceHandler()
        {
            return rawResourceHandler;
        }

        /**
         * Requires credentialsBuffer to be set; any failure, including a resolved type that is not
         * Credentials and so fails the cast, is wrapped in CredentialsRetrievalException.
         */
        private Credentials decodeCredentials(HttpResponse response) throws HttpConnectionScheme.CredentialsRetrievalException
        {
            try
            {
                final String content = new String(this.credentialsBuffer.buffer(), 0, this.credentialsBuffer.length(), response.getContentCharSet());
                final JsonDecoder decoder = new JsonDecoder(new JSONObject(content), response.getUrl().getHost(), response.getExpiryDate());
                final String resourceType = decoder.readTypeIdentifier();
                return (Credentials) TypeResolver.resolve(resourceType, decoder);
            }
            catch (Exception ex)
            {
                Log.d(HttpConnectionScheme.class.getCanonicalName(), "Failed to produce Credentials from credentials buffer", ex);
                throw new HttpConnectionScheme.CredentialsRetrievalException(ex);
            }
        }


        public HttpRawFetchCallable(HttpConnectionScheme httpConnectionScheme, ResourceRepresentation resourceRepresentation, OutputStream responseStream, RawResourceHandler<? extends Context> rawResourceHandler, boolean allowCredentialFetching)
        {
            this.httpConnectionScheme = httpConnectionScheme;
            this.resourceRepresentation = resourceRepresentation;
            this.responseStream = responseStream;
            this.rawResourceHandler = rawResourceHandler;
            this.allowCredentialFetching = allowCredentialFetching;
        }

        /**
         * Declared to throw, but every exception is caught and stored, so done() reports it
         * through the handler.
         */
        @Override
        public Response call() throws Exception
        {
            try
            {
                // Wrapping the caller's stream means ordinary bodies are written straight to the
                // caller, never buffered here.
                final HttpResponse httpResponse = new HttpResponse(this.responseStream);

                final LinkedList<String> acceptTypes = new LinkedList<String>();
                acceptTypes.add(this.resourceRepresentation.getType());
                if (!this.resourceRepresentation.getType().equals("*/*"))
                    acceptTypes.add("*/*");
                final URL url = new URL(this.resourceRepresentation.getHref());

                final HttpClient.ResponseDelegate delegate = new HttpClient.ResponseDelegate()
                {
                    @Override
                    public void processInput(HttpResponse response, InputStream input) throws IOException
                    {
                        boolean credentialsResponse = false;
                        // By default the body goes to the stream the response exposes; only a
                        // credentials body is redirected.
                        OutputStream responseOutput = response.getResponse();

                        final String contentType = response.getContentType();
                        if (DomainUtils.isJsonContentType(contentType))
                        {
                            final String typeIdentifier = DomainUtils.genericTypeIdentifier(contentType);
                            if (typeIdentifier.equals("application/vnd.playup.credentials"))
                            {
                                credentialsResponse = true;
                                // Credentials bodies go into a 4096-byte growable buffer, so the
                                // caller's stream never receives the challenge.
                                responseOutput = new ByteArrayBufferOutputStream(4096);
                            }
                        }

                        final byte[] buffer = new byte[1024];

                        int count;
                        // Copies in 1024-byte chunks and stops as soon as read returns 0 or -1.
                        while ((count=input.read(buffer)) > 0)
                            responseOutput.write(buffer, 0, count);

                        // The buffer is published only after the whole body has been copied.
                        if (credentialsResponse)
                            HttpRawFetchCallable.this.credentialsBuffer = (ByteArrayBufferOutputStream) responseOutput;
                    }
                };

                // Raw fetches always use POLICY_USE_CACHE; there is no parameter for another
                // policy.
                this.httpConnectionScheme.getHttpClient().get(url, acceptTypes, LocatableCache.POLICY_USE_CACHE, delegate, httpResponse);

                // The challenge path skips the status check, so its status code is never tested.
                if (this.credentialsBuffer != null)
                {
                    if (!this.allowCredentialFetching)
                        throw new HttpConnectionScheme.CredentialsRetrievalException("Received credential challenge for request where credential fetching has been disallowed");

                    Credentials credentials = decodeCredentials(httpResponse);
                    this.httpConnectionScheme.fetchCredentials(credentials);
                    // The repeated fetch writes into the same caller stream and its response
                    // replaces this one.
                    this.response = this.httpConnectionScheme.rawFetchWithoutCredentialFetching(this.resourceRepresentation, this.rawResourceHandler, this.responseStream).get();
                }
                else
                {
                    // Integer division groups statuses by hundreds: 204/100 is 2 and passes, while
                    // 304/100 is 3 and 404/100 is 4, both thrown as InvalidStatusCodeException.
                    if (httpResponse.getStatusCode() / 100 != 2)
                        throw new HttpConnectionScheme.InvalidStatusCodeException(httpResponse.getStatusCode());
                    this.response = httpResponse;
                }
            }
            catch (Exception ex)
            {
                this.exception = ex;
            }
            return this.response;
        }
    }


    public static HttpRawFetchTask create(HttpConnectionScheme httpConnectionScheme, ResourceRepresentation resourceRepresentation, OutputStream responseStream, RawResourceHandler<? extends Context> rawResourceHandler, boolean allowCredentialFetching)
    {
        HttpRawFetchCallable httpRawFetchCallable = new HttpRawFetchCallable(httpConnectionScheme, resourceRepresentation, responseStream, rawResourceHandler, allowCredentialFetching);
        return new HttpRawFetchTask(httpRawFetchCallable);
    }


    private HttpRawFetchTask(HttpRawFetchCallable callable)
    {
        super(callable);
        this.httpRawFetchCallable = callable;
    }


    /**
     * Unlike the locatable task, success is posted without a type check, so no exception is caught
     * here.
     */
    @Override
    protected void done()
    {
        super.done();

        if (!isCancelled()) // Post result on non-cancelled task only
        {
            RawResourceHandler<? extends Context> rawResourceHandler = this.httpRawFetchCallable.getRawResourceHandler();

            if (rawResourceHandler != null)
            {
                if (this.httpRawFetchCallable.getException() != null)
                    rawResourceHandler.postFailure(this.httpRawFetchCallable.getException());
                else
                    rawResourceHandler.postSuccess(this.httpRawFetchCallable.getResponse());
            }
        }
    }
}
