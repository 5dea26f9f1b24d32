/*
 * Response whose body goes to the given stream, adding an HTTP status code that stays 0 until code
 * in this package sets it.
 */
package com.norvarix.android.connectivity.http;

import com.norvarix.android.connectivity.Response;

import java.io.OutputStream;

public class HttpResponse extends Response
{
    private int statusCode;
    public int getStatusCode()
    {
        return this.statusCode;
    }
    void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }


    public HttpResponse(OutputStream responseOutputStream)
    {
        super(responseOutputStream);
    }
}
