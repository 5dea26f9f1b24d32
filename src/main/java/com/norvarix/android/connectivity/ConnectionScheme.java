/*
 * A transport for the URL schemes it names: fetch yields a decoded Locatable under an int cache
 * policy, while rawFetch streams the body into an OutputStream and yields the Response.
 */
package com.norvarix.android.connectivity;

import android.content.Context;

import com.norvarix.android.domain.Locatable;

import java.io.OutputStream;
import java.util.concurrent.Future;

public interface ConnectionScheme {
  /**
   * ConnectionSchemeResolver uses each identifier as a lookup key and matches it against the
   * lowercased URL scheme.
   */
  public String[] getSchemeIdentifiers();
  
  public Future<Locatable> fetch( int cachePolicy, ResourceRepresentation location );
  
  public Future<Locatable> fetch( int cachePolicy, ResourceRepresentation location, LocatableResourceHandler<? extends Locatable> handler );
  
  public Future<Response> rawFetch( ResourceRepresentation location, OutputStream out, RawResourceHandler<? extends Context> handler );
}
