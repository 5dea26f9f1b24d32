/*
 * Decodes the client startup object: required "profile" and "start" links, each wrapped in a
 * Resource, and an optional "links" collection read through Collection.Builder. The superclass
 * reads its own fields first. encode writes them first too, followed by the three values under the
 * keys they came from.
 */
package com.norvarix.android.domain.client;

import com.norvarix.android.connectivity.Resource;
import com.norvarix.android.domain.Collection;
import com.norvarix.android.domain.Locatable;
import com.norvarix.android.domain.coding.Decoder;
import com.norvarix.android.domain.coding.DecoderUtils;
import com.norvarix.android.domain.coding.DecodingException;
import com.norvarix.android.domain.coding.Encoder;
import com.norvarix.android.domain.coding.TypeDecoder;

public class Startup extends Locatable {
    public static final String TYPE_IDENTIFIER = "application/vnd.playup.client.startup";
    private final Resource profile;
    private final Resource start;
    private final Collection links;

    public Startup(Decoder decoder) throws DecodingException {
        super(decoder);
        // requireDecoder throws DecodingException when profile or start is missing, so a
        // constructed Startup never holds null for either.
        profile = new Resource(DecoderUtils.requireDecoder(decoder, "profile"));
        start = new Resource(DecoderUtils.requireDecoder(decoder, "start"));
        // Unlike the two links above, links is null when the key is absent, since
        // HashMapDecoder.read then returns null without calling the builder.
        links = decoder.read("links", new Collection.Builder());
    }

    @Override
    public void encode(Encoder encoder) {
        super.encode(encoder);
        encoder.writeEncodeable("profile", profile);
        encoder.writeEncodeable("start", start);
        encoder.writeEncodeable("links", links);
    }

    public Resource getProfile() {
        return profile;
    }

    public Resource getStart() {
        return start;
    }

    public Collection getLinks() {
        return links;
    }

    public static final class Builder implements TypeDecoder<Startup> {
        public Startup decode(Decoder decoder) throws DecodingException {
            return new Startup(decoder);
        }
    }
}
