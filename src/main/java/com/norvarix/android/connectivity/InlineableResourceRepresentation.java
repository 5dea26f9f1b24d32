/*
 * A resource representation that can hold its target object directly, so that loading can skip a
 * fetch. tryDecodeLocatable fills it when the decoder holds a fully realised object. Otherwise
 * synchronousLoad and load fall back to the superclass and keep the result only if it is an
 * instance of locatableClass. The object and the loaded flag are volatile, so a value set on one
 * thread is visible on others.
 */
package com.norvarix.android.connectivity;

import com.norvarix.android.domain.Locatable;
import com.norvarix.android.domain.coding.Decoder;
import com.norvarix.android.domain.coding.DecodingException;
import com.norvarix.android.domain.coding.TypeDecoder;
import com.norvarix.android.utility.InstantFuture;
import com.norvarix.android.utility.NullFuture;

import java.io.InvalidClassException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class InlineableResourceRepresentation<T extends Locatable> extends ResourceRepresentation {
  private volatile T locatable;
  /**
   * Only tryDecodeLocatable sets this, so it stays false when the object arrives later through
   * load or synchronousLoad.
   */
  private volatile boolean loaded;
  private Class<?> locatableClass;
  
  InlineableResourceRepresentation(Decoder decoder) throws DecodingException {
    super(decoder);
  }
  
  InlineableResourceRepresentation(String type, String href) {
    super(type, href);
  }
  
  /**
   * This must run before synchronousLoad or load is called, because both read locatableClass,
   * which stays null until this call.
   */
  void tryDecodeLocatable(Decoder decoder, TypeDecoder<T> builder, Class<?> locatableClass) throws DecodingException {
    this.locatableClass = locatableClass;
    if(decoder.isFullyRealised()) {
      locatable = builder.decode(decoder);
      // The check runs after decoding, so a builder that produces another type fails the whole
      // decode instead of storing a wrong object.
      if( !locatableClass.isAssignableFrom( locatable.getClass() ) ) {
        throw new DecodingException("Inlineable resource representation had unexpected type \"" + locatable.getTypeIdentifier() + "\"");
      }
      
      loaded = true;
    }
  }
  
  public boolean isLoaded() {
    return loaded;
  }
  
  @Override
  public Locatable synchronousLoad(int cachePolicy) throws ExecutionException, InterruptedException {
    // An object that is already held is returned without fetching; a fetched object of the wrong
    // class is dropped, so this method can return null.
    if(locatable == null) {
      final Locatable unverifiedLocatable = super.synchronousLoad(cachePolicy);
      if( unverifiedLocatable != null && locatableClass.isAssignableFrom( unverifiedLocatable.getClass() ) ) {
        locatable = (T)unverifiedLocatable;
      }
    }
        
    return locatable;
  }
  
  @Override
  public Future<Locatable> load(int cachePolicy, final LocatableResourceHandler<? extends Locatable> handler) {
    Future<Locatable> future;
    // The handler checks the object against its own onSuccess parameter type; on a mismatch it
    // reports failure, and the returned future carries no value.
    if(locatable != null) {
      try {
        handler.attemptPostSuccess( locatable );
        future = new InstantFuture<Locatable>(locatable);
      } catch( InvalidClassException e ) {
        handler.onFailure( e );
        future = new NullFuture<Locatable>();
      }
    } else {
      future = super.load(cachePolicy, new WrappedLocatableResourceHandler(handler) {
        @Override
        protected void onSuccess(Locatable locatable) {
          // A fetched object is kept for later calls only if it matches locatableClass; otherwise
          // a DecodingException goes to the wrapped handler.
          if( InlineableResourceRepresentation.this.locatableClass.isAssignableFrom( locatable.getClass() ) ) {
            InlineableResourceRepresentation.this.locatable = (T) locatable;
            super.onSuccess( locatable );
          } else {
            onFailure( new DecodingException( "Loaded inlinable resource had unexpected type \"" + locatable.getTypeIdentifier() + "\"" ) );
          }
        }
        
        @Override
        protected void onFailure(Exception e) {
          super.onFailure( e );
        }
      });
    }
    
    return future;
  }
}
