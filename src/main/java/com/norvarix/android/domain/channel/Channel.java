/*
 * Decodes a channel object and writes it back in the same shape. The constructor lets the
 * superclass read its own fields first. It then requires the nested "criteria" and "stream"
 * objects, wrapping the first in a Criteria and the second in an InlineableResource built with
 * Stream.Builder. encode follows the same order: superclass fields first, then the two nested
 * values under the keys they were read from.
 */
package com.norvarix.android.domain.channel;

import com.norvarix.android.connectivity.InlineableResource;
import com.norvarix.android.domain.Locatable;
import com.norvarix.android.domain.Stream;
import com.norvarix.android.domain.coding.Decoder;
import com.norvarix.android.domain.coding.DecoderUtils;
import com.norvarix.android.domain.coding.DecodingException;
import com.norvarix.android.domain.coding.Encoder;
import com.norvarix.android.domain.coding.TypeDecoder;

public class Channel extends Locatable {
    public static final String TYPE_IDENTIFIER = "application/vnd.playup.channel";

    private final Criteria criteria;

    private final InlineableResource<Stream> stream;

    public Channel(Decoder decoder) throws DecodingException {
        super(decoder);
        // requireDecoder throws DecodingException when either key is absent, so a constructed
        // Channel never holds a null criteria or stream.
        criteria = new Criteria(DecoderUtils.requireDecoder(decoder, "criteria"));
        stream = new InlineableResource<Stream>(DecoderUtils.requireDecoder(decoder, "stream"), new Stream.Builder(),
                Stream.class);
    }

    @Override
    public void encode(Encoder encoder) {
        super.encode(encoder);
        encoder.writeEncodeable("criteria", criteria);
        encoder.writeEncodeable("stream", stream);
    }

    public final Criteria getCriteria() {
        return criteria;
    }

    public final InlineableResource<Stream> getStream() {
        return stream;
    }

    public static final class Builder implements TypeDecoder<Channel> {
        public Channel decode(Decoder decoder) throws DecodingException {
            return new Channel(decoder);
        }
    }
}
