package com.norvarix.android.connectivity.http;

import android.content.Context;

import com.norvarix.android.connectivity.ConnectionScheme;
import com.norvarix.android.connectivity.LocatableCache;
import com.norvarix.android.connectivity.LocatableResourceHandler;
import com.norvarix.android.connectivity.RawResourceHandler;
import com.norvarix.android.connectivity.ResourceRepresentation;
import com.norvarix.android.connectivity.Response;
import com.norvarix.android.domain.Credentials;
import com.norvarix.android.domain.Locatable;
import com.norvarix.android.utility.ByteArrayBufferOutputStream;

import java.io.OutputStream;
import java.net.URL;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The http and https transport. Fetches run on a pool of worker threads; the returned future is
 * the task itself, and the task also posts its result to the handler, if one is given.
 */
public class HttpConnectionScheme implements ConnectionScheme
{
    /**
     * Thrown when a credentials challenge cannot be answered.
     */
    public static class CredentialsRetrievalException extends Exception
    {
        private static final long serialVersionUID = 1L;

        public CredentialsRetrievalException(String detailMessage)
        {
            super(detailMessage);
        }

        public CredentialsRetrievalException(Throwable cause)
        {
            super(cause);
        }
    }

    /**
     * Thrown for a response whose status is not 2xx.
     */
    public static class InvalidStatusCodeException extends Exception
    {
        private static final long serialVersionUID = 1L;

        public InvalidStatusCodeException(int statusCode)
        {
            super("Received HTTP status code " + statusCode);
        }
    }


    private static final HttpConnectionScheme sharedInstance = new HttpConnectionScheme();

    public static HttpConnectionScheme getSharedInstance()
    {
        return sharedInstance;
    }


    /**
     * Four threads, like the image loader's pool.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final HttpClient httpClient = new HttpClient();


    private HttpConnectionScheme()
    {
    }


    HttpClient getHttpClient()
    {
        return this.httpClient;
    }

    @Override
    public String[] getSchemeIdentifiers()
    {
        return new String[] { "http", "https" };
    }

    @Override
    public Future<Locatable> fetch(int cachePolicy, ResourceRepresentation location)
    {
        return fetch(cachePolicy, location, null);
    }

    @Override
    public Future<Locatable> fetch(int cachePolicy, ResourceRepresentation location, LocatableResourceHandler<? extends Locatable> handler)
    {
        final HttpFetchLocatableTask task = HttpFetchLocatableTask.create(this, cachePolicy, location, handler, true);
        this.executor.execute(task);
        return task;
    }

    @Override
    public Future<Response> rawFetch(ResourceRepresentation location, OutputStream out, RawResourceHandler<? extends Context> handler)
    {
        final HttpRawFetchTask task = HttpRawFetchTask.create(this, location, out, handler, true);
        this.executor.execute(task);
        return task;
    }

    /**
     * The retry after a credentials challenge. It is called from inside a running fetch, which
     * blocks on the result, so it runs on the calling thread rather than waiting for a free
     * worker. The returned task is already done.
     */
    Future<Locatable> fetchLocatableWithoutCredentialFetching(int cachePolicy, ResourceRepresentation location, LocatableResourceHandler<? extends Locatable> handler)
    {
        final HttpFetchLocatableTask task = HttpFetchLocatableTask.create(this, cachePolicy, location, handler, false);
        task.run();
        return task;
    }

    /**
     * The raw counterpart of fetchLocatableWithoutCredentialFetching, run on the calling thread in
     * the same way.
     */
    Future<Response> rawFetchWithoutCredentialFetching(ResourceRepresentation location, RawResourceHandler<? extends Context> handler, OutputStream out)
    {
        final HttpRawFetchTask task = HttpRawFetchTask.create(this, location, out, handler, false);
        task.run();
        return task;
    }

    /**
     * Answers a credentials challenge by requesting the challenge's own resource, without
     * caching; the body is discarded. Any failure, including a status other than 2xx, is thrown
     * as CredentialsRetrievalException.
     */
    void fetchCredentials(Credentials credentials) throws CredentialsRetrievalException
    {
        // A Locatable always has a preferred representation, but its href may be absent.
        final ResourceRepresentation representation = credentials.getResource().getPreferredRepresentation();
        if (representation.getHref() == null)
            throw new CredentialsRetrievalException("Received credential challenge without an href to fetch");

        try
        {
            final LinkedList<String> acceptTypes = new LinkedList<String>();
            acceptTypes.add(representation.getType());
            if (!representation.getType().equals("*/*"))
                acceptTypes.add("*/*");
            final HttpResponse httpResponse = new HttpResponse(new ByteArrayBufferOutputStream(4096));

            this.httpClient.get(new URL(representation.getHref()), acceptTypes, LocatableCache.POLICY_NO_CACHING, httpResponse);
        }
        catch (Exception ex)
        {
            throw new CredentialsRetrievalException(ex);
        }
    }
}
