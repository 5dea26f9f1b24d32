/*
 * A handler base for decoded Locatables. It finds, by reflection, the parameter type of the
 * subclass's own onSuccess and delivers a Locatable only when it is an instance of that type.
 */
package com.norvarix.android.connectivity;

import android.util.Log;

import com.norvarix.android.domain.Locatable;

import java.io.InvalidClassException;
import java.lang.reflect.Method;

public abstract class LocatableResourceHandler<T extends Locatable> extends ResourceHandler<T> {
  @Override
  protected abstract void onSuccess(T locatable);

  @Override
  protected abstract void onFailure(Exception exception);
  
  private Class<?> getDomainClass() {
    final String signatures[] = 
    {
      "onSuccess"
    };
    
    // getDeclaredMethods sees only the concrete class, and the synthetic bridge taking Locatable
    // is skipped, so onSuccess must be declared directly in that class or the
    // IllegalStateException below is thrown.
    for( Method m: getClass().getDeclaredMethods() ) {
      for( String s: signatures ) {
        if( m.getName().equals( s ) ) {
          if( !m.isSynthetic() ) {
            return ( m.getParameterTypes()[0] );
          }
        }
      }
    }
    
    throw new IllegalStateException( "Broken LocatableResourceHandler " + getClass().getName() );
  }
  
  public final void attemptPostSuccess(Locatable locatable) throws InvalidClassException {
    // A handler whose onSuccess takes type X accepts X and its subclasses; any other Locatable is
    // logged at debug level and rejected with InvalidClassException.
    if( getDomainClass().isAssignableFrom( locatable.getClass() ) ) {
      // this will invoke with a properly cast result
      postSuccess( (T)locatable );
    } else {
      Log.d( LocatableResourceHandler.class.getCanonicalName(), 
          "LocatableResourceHandler<" + getDomainClass().getName() + "> does not accept locatables of class \"" + locatable.getClass().getName() + "\"" );
      throw new InvalidClassException(
          "LocatableResourceHandler<" + getDomainClass().getName() + "> does not accept locatables of class \"" + locatable.getClass().getName() + "\"" );
    }
  }
}
