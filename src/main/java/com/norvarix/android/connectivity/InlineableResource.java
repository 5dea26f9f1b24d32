/*
 * A Resource whose inlined representation can carry an already-decoded Locatable of type T. The
 * superclass constructor calls the overridden decodeInlinedResourceRepresentation, which creates
 * an InlineableResourceRepresentation. This constructor then asks that representation to decode
 * the object from the same decoder and to check it against locatableClass.
 */
package com.norvarix.android.connectivity;

import com.norvarix.android.domain.Locatable;
import com.norvarix.android.domain.coding.Decoder;
import com.norvarix.android.domain.coding.DecoderUtils;
import com.norvarix.android.domain.coding.DecodingException;
import com.norvarix.android.domain.coding.TypeDecoder;

public class InlineableResource<T extends Locatable> extends Resource {
  @Override
  protected ResourceRepresentation decodeInlinedResourceRepresentation(Decoder decoder) throws DecodingException {
    String inlinedHref = DecoderUtils.optString( decoder, ":href", DecoderUtils.optString( decoder, ":self", null ) );
    String inlinedType = decoder.readTypeIdentifier();
    
    return new InlineableResourceRepresentation<T>( inlinedType, inlinedHref );
  }
  
  @Override
  protected ResourceRepresentation findPreferredResourceRepresentation() {
    ResourceRepresentation result = super.findPreferredResourceRepresentation();
    ResourceRepresentation inlinedRepresentation = getInlinedRepresentation();
    
    // Don't force an inlined representation if we've already found something else we know how to decode!
    return (result != null && result.equals(inlinedRepresentation))? inlinedRepresentation : result;
  }
  
  public InlineableResource(Decoder decoder, TypeDecoder<T> builder, Class<?> locatableClass) throws DecodingException {
    super(decoder);
    
    // This cast holds because super(decoder) builds the inlined representation through the
    // override above, which always creates an InlineableResourceRepresentation.
    @SuppressWarnings("unchecked")
    final InlineableResourceRepresentation<T> inlineableResourceRepresentation = (InlineableResourceRepresentation<T>) getInlinedRepresentation();
    
    if(inlineableResourceRepresentation != null) {
      inlineableResourceRepresentation.tryDecodeLocatable( decoder, builder, locatableClass );
    }
  }
}
