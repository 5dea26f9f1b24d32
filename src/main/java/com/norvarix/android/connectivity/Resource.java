/*
 * A decoded resource holding a list of alternative representations, an inlined representation
 * built from the resource's own :type and :href or :self, and a list of views. The constructor
 * reads these in a fixed order, appends the inlined representation last, and then picks the first
 * representation whose content type is known or special. encode writes the same shape back.
 * Parceling goes through a HashMap encoder and decoder so a Resource can cross Android Parcels.
 * Subclasses change the inlined representation and the preference rule through the two protected
 * hooks.
 */
package com.norvarix.android.connectivity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.norvarix.android.domain.TypeResolver;
import com.norvarix.android.domain.coding.Decoder;
import com.norvarix.android.domain.coding.DecoderUtils;
import com.norvarix.android.domain.coding.DecodingException;
import com.norvarix.android.domain.coding.Encodeable;
import com.norvarix.android.domain.coding.Encoder;
import com.norvarix.android.domain.coding.HashMapDecoder;
import com.norvarix.android.domain.coding.HashMapEncoder;
import com.norvarix.android.domain.coding.TypeDecoder;

import java.util.ArrayList;
import java.util.HashMap;

public class Resource implements Encodeable, Parcelable {
  private final ResourceRepresentation inlinedRepresentation;
  private final ResourceRepresentation preferredRepresentation;
  
  private final ArrayList<ResourceRepresentation> representations = new ArrayList<ResourceRepresentation>();
  private final ArrayList<ResourceView> views;
  
  protected ResourceRepresentation decodeInlinedResourceRepresentation(Decoder decoder) throws DecodingException {
    // When :href is absent this falls back to :self, and to null when both are missing; the type
    // comes from the decoder's type identifier.
    String inlinedHref = DecoderUtils.optString( decoder, ":href", DecoderUtils.optString( decoder, ":self", null ) );
    String inlinedType = decoder.readTypeIdentifier();
    
    return new ResourceRepresentation( inlinedType, inlinedHref );
  }
  
  protected boolean isSpecialContentType( String contentType ) {
    // These are prefix matches, so "text/html; charset=utf-8" and "video/mp4" both count.
    return contentType.startsWith( "text/html" ) || contentType.startsWith( "video/" );
  }
  
  protected ResourceRepresentation findPreferredResourceRepresentation() {
    // The scan follows list order, so earlier entries win; the inlined representation, which is
    // added last, is chosen only when nothing before it qualifies.
    for( ResourceRepresentation representation: representations ) {
      final String contentType = representation.getType();
      
      if( TypeResolver.isKnownType( contentType ) || isSpecialContentType( contentType ) ) {
        return representation;
      }
    }
    
    return null;
  }
  
  public Resource(Decoder decoder) throws DecodingException {
    // Order matters here: the inlined representation must be appended after the decoded list
    // because encode drops the last element, and the preference is computed last because it reads
    // the full list.
    decoder.readList( ":representations", representations, new ResourceRepresentation.Builder() );
    inlinedRepresentation = decodeInlinedResourceRepresentation( decoder );
    representations.add( inlinedRepresentation );
    
    views = new ArrayList<ResourceView>();
    decoder.readList( ":views", views, new ResourceView.Builder() );
    
    // This runs inside the constructor, so a subclass overriding the hook sees its own fields
    // before they are initialised.
    preferredRepresentation = findPreferredResourceRepresentation();
  }
  
  @Override
  public void encode(Encoder encoder) {
    encoder.writeString( ":type", inlinedRepresentation.getType() );
    encoder.writeString( ":href", inlinedRepresentation.getHref() );
    
    // the inlined representation is always last and is encoded through :type and :href above
    int representationsToEncodeCount = (representations.size() - 1);
    ArrayList<ResourceRepresentation> representationsToEncode = new ArrayList<ResourceRepresentation>( representationsToEncodeCount );
    
    // For example, with three entries only indexes 0 and 1 go under :representations, and the
    // inlined third one travels as :type and :href.
    for( int i = 0; i < representationsToEncodeCount; ++i ) {
      representationsToEncode.add( representations.get( i ) );
    }
    encoder.writeEncodeableList( ":representations", representationsToEncode );

    encoder.writeEncodeableList( ":views", views );
  }
  
  public ResourceRepresentation getPreferredRepresentation() {
    return preferredRepresentation;
  }
  
  public ResourceRepresentation getInlinedRepresentation() {
    return inlinedRepresentation;
  }
  
  public int getRepresentationCount() {
    return representations.size();
  }
  
  public ResourceRepresentation getResourceRepresentation( int index ) {
    return representations.get( index );
  }
  
  public Iterable<ResourceRepresentation> getRepresentations() {
    return representations;
  }
  
  public int getViewCount() {
    return views.size();
  }
  
  public ResourceView getView( int index ) {
    return views.get( index );
  }
  
  /**
   * Returns the first view whose rel equals the argument, or null if there is none; rel itself
   * must not be null.
   */
  public ResourceView getView( String rel ) {
    for( ResourceView view: views ) {
      if( rel.equals( view.getRel() ) ) {
        return view;
      }
    }
    
    return null;
  }
  
  public Iterable<ResourceView> getViews() {
    return views;
  }

  @Override
  public String toString()
  {
    return preferredRepresentation != null ?
      preferredRepresentation.toString() :
      "No preferred representation";
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel( Parcel parcel, int flags ) {
    // Encoding into a map lets the Parcel carry the same keys that createFromParcel reads back
    // through HashMapDecoder.
    HashMap<String, Object> map = new HashMap<String, Object>();
    HashMapEncoder encoder = new HashMapEncoder( map );
    encode( encoder );
    
    parcel.writeMap( map );
  }
  
  public static final Parcelable.Creator<Resource> CREATOR = new Parcelable.Creator<Resource>() {
    @SuppressWarnings("unchecked")
    @Override
    public Resource createFromParcel( Parcel source ) {
      try {
        HashMap<String, Object> map = source.readHashMap( HashMap.class.getClassLoader() );
        HashMapDecoder decoder = new HashMapDecoder( map );
        // This always builds a plain Resource, so a subclass such as InlineableResource comes back
        // from a Parcel as the base type.
        return new Resource( decoder );
      }
      catch( Exception e ) {
        // createFromParcel cannot throw checked exceptions, so a decoding failure is logged and
        // rethrown unchecked.
        Log.e( Resource.class.getCanonicalName(), "Exception encountered creating Resource from a parcel", e );
        throw new RuntimeException( e );
      }
    }

    @Override
    public Resource[] newArray( int size ) {
      return new Resource[size];
    }
  };

  public static class Builder implements TypeDecoder<Resource> {
    @Override
    public Resource decode(Decoder decoder) throws DecodingException {
      return new Resource( decoder );
    }
  }
}
