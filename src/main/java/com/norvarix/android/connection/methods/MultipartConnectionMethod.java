/*
 * Posts a multipart form to a URL and returns the response body as text or bytes. send runs a
 * fixed order: it copies the header pairs and an Authorization value onto the request, builds the
 * multipart entity from the parameter pairs, creates a fresh HTTP/1.1 client, and then executes.
 * After execution the client is shut down and the stored header and parameter lists are emptied
 * and dropped, so a later send posts an empty form.
 */
package com.norvarix.android.connection.methods;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

public class MultipartConnectionMethod extends HttpPost {

    private DefaultHttpClient httpclient;
    private MultipartEntity multipartEntity;


    private List<NameValuePair> paramNameValuePair;
    private List<NameValuePair> header;
    private String authenticator;

    /**
     * Stores the lists by reference without copying them, so the caller's lists are the ones
     * release empties.
     */
    public MultipartConnectionMethod(String url, List<NameValuePair> header, String authenticator, List<NameValuePair> paramNameValuePair) {
        super(url);

        this.header = header;
        this.authenticator = authenticator;
        this.paramNameValuePair = paramNameValuePair;

    }

    private void setHeaders() {
        if ((header != null) && (header.size() > 0)) {
            Iterator<NameValuePair> iterator = header.iterator();
            while (iterator.hasNext()) {
                NameValuePair nameValuePair = iterator.next();
                setHeader(nameValuePair.getName(), nameValuePair.getValue());
            }
        }
        // Set after the header pairs so that, since setHeader replaces a same-named header, this
        // value overrides any Authorization pair in the list.
        if (authenticator != null) {
            setHeader("Authorization", authenticator);
        }
    }

    public Object send(int returnType) {

        // setParameters must come before sendRequest, which attaches the entity it builds, and
        // createHttpClient supplies the client that sendRequest executes with.
        setHeaders();
        setParameters(paramNameValuePair);
        createHttpClient();
        return sendRequest(returnType);

    }

    private void createHttpClient() {
        httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

    }

    // returnType 0 yields a StringBuffer, 2 a byte array; anything else sends nothing and yields null
    private Object sendRequest(int returnType) {
        Object obj = null;

        setEntity(multipartEntity);

        try {
            switch (returnType) {
                case 0:
                    // The response body is decoded as UTF-8 and wrapped in a StringBuffer.
                    obj = new StringBuffer(EntityUtils.toString(httpclient.execute(this).getEntity(), "UTF-8"));
                    break;
                case 2:
                    obj = EntityUtils.toByteArray(httpclient.execute(this).getEntity());
                    break;
                default:
            }
        } catch (ParseException e) {
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        } finally {
            // Runs on success and failure alike; any caught exception leaves obj null, so null is
            // returned.
            release();
        }

        return obj;
    }

    private void release() {
        httpclient.getConnectionManager().shutdown();
        httpclient = null;
        authenticator = null;

        //**header cleaning**
        if (header != null) {
            // Empties the list object that was passed to the constructor, not only this field.
            header.clear();
            header = null;
        }
        if (paramNameValuePair != null) {
            paramNameValuePair.clear();
            paramNameValuePair = null;
        }
        // **end header of cleaning**
    }

    private void setParameters(List<NameValuePair> paramNameValuePair) {

        // A new entity is built on every call, so parts never accumulate across sends.
        multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

        if ((paramNameValuePair != null) && (paramNameValuePair.size() > 0)) {

            Iterator<NameValuePair> iterator = paramNameValuePair.iterator();
            while (iterator.hasNext()) {

                NameValuePair nameValuePair = iterator.next();
                // names containing "multipart" carry a file path to upload
                if (nameValuePair.getName().contains("multipart")) {
                    File file = new File(nameValuePair.getValue());
                    // The part keeps the full parameter name, and the value is used as the file
                    // path.
                    multipartEntity.addPart(nameValuePair.getName(), new FileBody(file));
                } else {
                    try {
                        // If the encoding is unsupported, this part is skipped and the rest are
                        // still added.
                        multipartEntity.addPart(nameValuePair.getName(), new StringBody(nameValuePair.getValue()));
                    } catch (UnsupportedEncodingException e) {
                    }
                }
            }
        }
    }



}
