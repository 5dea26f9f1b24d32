/*
 * Holds an explore collection with two linked resources, create and suggestions, decoded from
 * nested objects and written back as nested encodeables under the same keys.
 */
package com.norvarix.android.domain.explore;

import com.norvarix.android.connectivity.Resource;
import com.norvarix.android.domain.Collection;
import com.norvarix.android.domain.coding.Decoder;
import com.norvarix.android.domain.coding.DecoderUtils;
import com.norvarix.android.domain.coding.DecodingException;
import com.norvarix.android.domain.coding.Encoder;
import com.norvarix.android.domain.coding.TypeDecoder;

public class Explore extends Collection
{
    public static final String TYPE_IDENTIFIER = "application/vnd.playup.explore";


    private Resource create;
    private Resource suggestions;

    public Explore(Decoder decoder) throws DecodingException
    {
        super(decoder);

        // Both come through requireDecoder rather than an optional helper, so no fallback Resource
        // is built here for a missing key.
        this.create = new Resource(DecoderUtils.requireDecoder(decoder, "create"));
        this.suggestions = new Resource(DecoderUtils.requireDecoder(decoder, "suggestions"));
    }

    @Override
    public void encode(Encoder encoder)
    {
        super.encode(encoder);

        // writeEncodeable skips null, but the constructor sets both fields from decoded objects.
        encoder.writeEncodeable("create", create);
        encoder.writeEncodeable("suggestions", suggestions);
    }

    public Resource getCreate() { return create; }
    public Resource getSuggestions() { return suggestions; }


    public static final class Builder implements TypeDecoder<Explore>
    {
        @Override
        public Explore decode(Decoder decoder) throws DecodingException
        {
            return new Explore(decoder);
        }
    }
}
