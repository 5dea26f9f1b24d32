package com.norvarix.android.connectivity.http;

import android.content.Context;
import android.net.http.HttpResponseCache;
import android.text.TextUtils;
import android.util.Log;

import com.norvarix.android.connectivity.LocatableCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;

/**
 * GET requests over HttpURLConnection, the client that the platform HttpResponseCache serves.
 * Redirects are followed; the response's status code, content type, charset, final URL and
 * expiry date are filled in before the body is read.
 */
public class HttpClient
{
    /**
     * Receives the body of a response whose metadata has already been filled in.
     */
    public interface ResponseDelegate
    {
        void processInput(HttpResponse response, InputStream input) throws IOException;
    }


    private static final String RESPONSE_CACHE_DIRECTORY = "http";
    private static final long RESPONSE_CACHE_SIZE = 10 * 1024 * 1024; // 10MB.


    /**
     * Installs an HttpResponseCache in the application's cache directory. A failure is only
     * logged, and HttpResponseCache.getInstalled() then stays null.
     */
    public static void installResponseCache(Context context)
    {
        try
        {
            final File cacheDirectory = new File(context.getCacheDir(), RESPONSE_CACHE_DIRECTORY);
            HttpResponseCache.install(cacheDirectory, RESPONSE_CACHE_SIZE);
        }
        catch (IOException ex)
        {
            Log.w(HttpClient.class.getCanonicalName(), "Failed to install the HTTP response cache", ex);
        }
    }

    /**
     * Does nothing when no cache is installed.
     */
    public static void flushResponseCacheToDisk()
    {
        final HttpResponseCache cache = HttpResponseCache.getInstalled();
        if (cache != null)
            cache.flush();
    }


    /**
     * The cache policy is one of the LocatableCache policies. No caching bypasses the response
     * cache and asks for a fresh response; allowing stale accepts a cached response of any age;
     * anything else leaves caching to the response headers.
     */
    private static HttpURLConnection openConnection(URL url, List<String> acceptTypes, int cachePolicy) throws IOException
    {
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setInstanceFollowRedirects(true);
        connection.setRequestProperty("Accept", TextUtils.join(", ", acceptTypes));

        switch (cachePolicy)
        {
            case LocatableCache.POLICY_NO_CACHING:
                connection.setUseCaches(false);
                connection.setRequestProperty("Cache-Control", "no-cache");
                break;

            case LocatableCache.POLICY_USE_STALE:
                connection.setRequestProperty("Cache-Control", "max-stale");
                break;
        }

        return connection;
    }

    /**
     * The charset parameter of a Content-Type, or null when there is none.
     */
    private static String readContentCharSet(String contentType)
    {
        final String[] components = contentType.split(";");
        for (int i = 1; i < components.length; i++)
        {
            final String[] parts = components[i].split("=", 2);
            if (parts.length == 2 && parts[0].trim().equalsIgnoreCase("charset"))
            {
                final String charSet = parts[1].trim().replace("\"", "");
                if (charSet.length() > 0)
                    return charSet;
            }
        }
        return null;
    }

    /**
     * Cache-Control max-age wins over Expires, as in HTTP caching. max-age counts from the
     * response's Date, or from now when there is no Date. Null when neither header gives a time.
     */
    private static Date readExpiryDate(HttpURLConnection connection)
    {
        final String cacheControl = connection.getHeaderField("Cache-Control");
        if (cacheControl != null)
        {
            for (String directive : cacheControl.split(","))
            {
                final String[] parts = directive.split("=", 2);
                if (parts.length == 2 && parts[0].trim().equalsIgnoreCase("max-age"))
                {
                    try
                    {
                        final long maxAgeSeconds = Long.parseLong(parts[1].trim().replace("\"", ""));
                        final long date = connection.getDate();
                        return new Date((date != 0 ? date : System.currentTimeMillis()) + maxAgeSeconds * 1000);
                    }
                    catch (NumberFormatException ex)
                    {
                        // An unreadable max-age is ignored, and Expires is tried instead.
                    }
                }
            }
        }

        // 0 means Expires is absent or unreadable.
        final long expiration = connection.getExpiration();
        return expiration != 0 ? new Date(expiration) : null;
    }

    /**
     * Sends the request and fills in everything but the body.
     */
    private static void readResponseHeaders(HttpURLConnection connection, HttpResponse response) throws IOException
    {
        response.setStatusCode(connection.getResponseCode());

        final String contentType = connection.getContentType();
        if (contentType != null)
        {
            // The media type without parameters, so "a/b+json; charset=utf-8" gives "a/b+json".
            response.setContentType(contentType.split(";", 2)[0].trim());
            response.setContentCharSet(readContentCharSet(contentType));
        }

        // After redirects this is the URL that answered.
        response.setUrl(connection.getURL());
        response.setExpiryDate(readExpiryDate(connection));
    }


    /**
     * Writes the body into response.getResponse(). Any status other than 2xx throws
     * InvalidStatusCodeException once the metadata is filled in, and the body is not read.
     */
    public void get(URL url, List<String> acceptTypes, int cachePolicy, HttpResponse response) throws IOException, HttpConnectionScheme.InvalidStatusCodeException
    {
        final HttpURLConnection connection = openConnection(url, acceptTypes, cachePolicy);
        try
        {
            readResponseHeaders(connection, response);
            if (response.getStatusCode() / 100 != 2)
                throw new HttpConnectionScheme.InvalidStatusCodeException(response.getStatusCode());

            final InputStream input = connection.getInputStream();
            try
            {
                final OutputStream output = response.getResponse();
                final byte[] buffer = new byte[4096];
                int count;
                while ((count = input.read(buffer)) != -1)
                    output.write(buffer, 0, count);
            }
            finally
            {
                input.close();
            }
        }
        finally
        {
            connection.disconnect();
        }
    }

    /**
     * Hands the body to the delegate whatever the status; the caller checks the status code. For
     * a 4xx or 5xx status the body is the error body, and the delegate is not called when there
     * is none.
     */
    public void get(URL url, List<String> acceptTypes, int cachePolicy, ResponseDelegate delegate, HttpResponse response) throws IOException
    {
        final HttpURLConnection connection = openConnection(url, acceptTypes, cachePolicy);
        try
        {
            readResponseHeaders(connection, response);

            final InputStream input = response.getStatusCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (input != null)
            {
                try
                {
                    delegate.processInput(response, input);
                }
                finally
                {
                    input.close();
                }
            }
        }
        finally
        {
            connection.disconnect();
        }
    }
}
