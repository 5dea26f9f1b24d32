/*
 * A handler base whose success result is a raw Response, as rawFetch returns it, with a Context
 * type parameter.
 */
package com.norvarix.android.connectivity;

import android.content.Context;

public abstract class RawResourceHandler<C extends Context> extends ResourceHandler<Response> {
}
