package com.norvarix.android.connectivity;

import java.io.OutputStream;
import java.net.URL;
import java.util.Date;

/**
 * The undecoded result of a raw fetch: the caller's body stream plus the metadata the transport
 * read from the response. The setters are public so the transport, which lives in another
 * package, can fill them in.
 */
public class Response
{
    /**
     * Used when the response declares no charset.
     */
    private static final String DEFAULT_CONTENT_CHARSET = "UTF-8";

    private final OutputStream response;
    private String contentType;
    private String contentCharSet;
    private URL url;
    private Date expiryDate;


    public Response(OutputStream responseOutputStream)
    {
        this.response = responseOutputStream;
    }


    /**
     * The stream the body is written into, as given to the constructor.
     */
    public OutputStream getResponse()
    {
        return this.response;
    }

    /**
     * The media type without parameters, e.g. "application/vnd.playup.channel+json"; null when
     * the response had no Content-Type.
     */
    public String getContentType()
    {
        return this.contentType;
    }

    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }

    /**
     * Never null: without a declared charset this is UTF-8.
     */
    public String getContentCharSet()
    {
        return this.contentCharSet != null ? this.contentCharSet : DEFAULT_CONTENT_CHARSET;
    }

    public void setContentCharSet(String contentCharSet)
    {
        this.contentCharSet = contentCharSet;
    }

    /**
     * The URL the body came from, after any redirects.
     */
    public URL getUrl()
    {
        return this.url;
    }

    public void setUrl(URL url)
    {
        this.url = url;
    }

    /**
     * Null when the response carried no expiry; such a response counts as stale at once.
     */
    public Date getExpiryDate()
    {
        return this.expiryDate;
    }

    public void setExpiryDate(Date expiryDate)
    {
        this.expiryDate = expiryDate;
    }
}
