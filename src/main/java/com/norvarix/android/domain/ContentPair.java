/*
 * Decodes a Locatable holding two related items under "primary" and "secondary", each kept as an
 * InlineableResource of Locatable, and encodes them back under the same keys after the common
 * Locatable fields.
 */
package com.norvarix.android.domain;

import com.norvarix.android.connectivity.InlineableResource;
import com.norvarix.android.domain.coding.Decoder;
import com.norvarix.android.domain.coding.DecodingException;
import com.norvarix.android.domain.coding.Encoder;
import com.norvarix.android.domain.coding.TypeDecoder;

/**
 * A <code>ContentPair</code> contains an 'unknown' arrangement of a primary and secondary
 * content item.
 */
public final class ContentPair extends Locatable {

    /**
     * Lets generic decoding code build a ContentPair through the TypeDecoder interface.
     */
    public static class Builder implements TypeDecoder<ContentPair> {

        @Override
        public ContentPair decode(Decoder decoder) throws DecodingException {
            return new ContentPair(decoder);
        }

    }

    public static final String TYPE_IDENTIFIER = "application/vnd.playup.content-pair";

    private final InlineableResource<Locatable> primary;
    private final InlineableResource<Locatable> secondary;

    public ContentPair(Decoder decoder) throws DecodingException {
        super(decoder);
        // One TypeResolver.GenericTypeDecoder instance serves both sides, each constructed with
        // Locatable.class as the expected type.
        final TypeDecoder<Locatable> typeDecoder = new TypeResolver.GenericTypeDecoder();
        primary = new InlineableResource<Locatable>(decoder.getDecoder("primary"), typeDecoder, Locatable.class);
        secondary = new InlineableResource<Locatable>(decoder.getDecoder("secondary"), typeDecoder, Locatable.class);
    }

    public void encode(Encoder encoder) {
        super.encode(encoder);
        // The keys match those read in the constructor, so encoding mirrors decoding.
        encoder.writeEncodeable("primary", primary);
        encoder.writeEncodeable("secondary", secondary);

    }

    public InlineableResource<Locatable> getPrimary() {
        return primary;
    }

    public InlineableResource<Locatable> getSecondary() {
        return secondary;
    }

}
