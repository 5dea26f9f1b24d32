/*
 * Video is a Locatable domain object with a title, a subtitle and a link Resource. They are read
 * by plain Decoder calls and written back under the same keys after the Locatable fields. Builder
 * exposes the constructor to TypeResolver under Video.TYPE_IDENTIFIER.
 */
package com.norvarix.android.domain;

import com.norvarix.android.connectivity.Resource;
import com.norvarix.android.domain.coding.Decoder;
import com.norvarix.android.domain.coding.DecodingException;
import com.norvarix.android.domain.coding.Encoder;
import com.norvarix.android.domain.coding.TypeDecoder;

public final class Video extends Locatable {
    public static final String TYPE_IDENTIFIER = "application/vnd.playup.video";

    private final String title;
    private final String subtitle;
    private final Resource link;

    public Video(Decoder decoder) throws DecodingException {
        super(decoder);

        this.title = decoder.readString("title");
        this.subtitle = decoder.readString("subtitle");

        // "link" is a nested object, so the Resource is built from its own sub-decoder.
        this.link = new Resource(decoder.getDecoder("link"));
    }

    @Override
    public void encode(Encoder encoder) {
        // The base fields are written first, in the same order as the constructor's super(decoder)
        // call.
        super.encode(encoder);

        encoder.writeString("title", this.title);
        encoder.writeString("subtitle", this.subtitle);
        encoder.writeEncodeable("link", this.link);
    }

    public String getTitle() {
        return this.title;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public Resource getLink() {
        return this.link;
    }

    public static class Builder implements TypeDecoder<Video> {
        @Override
        public Video decode(Decoder decoder) throws DecodingException {
            return new Video(decoder);
        }
    }
}
