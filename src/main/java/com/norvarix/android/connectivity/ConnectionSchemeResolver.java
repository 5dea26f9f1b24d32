/*
 * Maps URL schemes to ConnectionScheme instances in a static table that is seeded with the shared
 * HTTP scheme when the class loads. resolveScheme takes the text before the first "://" and looks
 * it up. registerScheme adds entries or replaces existing ones.
 */
package com.norvarix.android.connectivity;

import com.norvarix.android.connectivity.http.HttpConnectionScheme;

import java.util.Hashtable;
import java.util.Locale;

public class ConnectionSchemeResolver {
  public static class InvalidSchemeException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidSchemeException(String detailMessage) {
      super(detailMessage);
    }
  };
  
  /**
   * Hashtable is synchronized, so registering and resolving from different threads share one
   * consistent table; registering an identifier a second time replaces the earlier scheme.
   */
  private static final Hashtable<String, ConnectionScheme> connectionSchemes = new Hashtable<String, ConnectionScheme>();
  static { 
    registerScheme(HttpConnectionScheme.getSharedInstance());
  }
  
  public static ConnectionScheme resolveScheme( ResourceRepresentation location ) throws InvalidSchemeException {
    final String href = location.getHref();
    
    if(href == null) {
      throw new InvalidSchemeException("Can't determine scheme for null href");
    }
    
    final String[] schemeArray = href.split( "://", 2 );
    if(schemeArray.length <= 1) {
      throw new InvalidSchemeException("No connection scheme specified for URL '" + href + "'");
    }
    
    // Lowercasing under a fixed locale makes "HTTP" match; registered identifiers are stored as
    // given, so only lowercase ones can ever match.
    final String scheme = schemeArray[0].toLowerCase( Locale.ENGLISH );
    final ConnectionScheme connectionScheme = connectionSchemes.get( scheme );
    if(connectionScheme == null) {
      throw new InvalidSchemeException("Encountered unknown connection scheme '" + scheme + "' for URL '" + href + "'");
    }
    
    return connectionScheme;
  }
  
  public static void registerScheme( ConnectionScheme scheme ) {
    for(String schemeIdentifier: scheme.getSchemeIdentifiers()) {
      connectionSchemes.put( schemeIdentifier, scheme );
    }
  }
}
