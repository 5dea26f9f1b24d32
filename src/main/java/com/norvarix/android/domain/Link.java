/*
 * Decodes a Locatable that points to a target resource, with an optional title and optional icon
 * image, and encodes all three back. The target comes from a nested "target" decoder that the
 * constructor requires.
 */
package com.norvarix.android.domain;

import com.norvarix.android.connectivity.Resource;
import com.norvarix.android.domain.coding.Decoder;
import com.norvarix.android.domain.coding.DecoderUtils;
import com.norvarix.android.domain.coding.DecodingException;
import com.norvarix.android.domain.coding.Encoder;
import com.norvarix.android.domain.coding.EncoderUtils;
import com.norvarix.android.domain.coding.TypeDecoder;

public class Link extends Locatable {

    public static final String TYPE_IDENTIFIER = "application/vnd.playup.link";

    public static final class Builder implements TypeDecoder<Link> {

        @Override
        public Link decode(Decoder decoder) throws DecodingException {
            return new Link(decoder);
        }

    }

    private final String title;
    private final Image icon;
    private final Resource target;

    public Link(Decoder decoder) throws DecodingException {
        super(decoder);
        // title defaults to an empty string, and encode always writes it, so an absent title comes
        // back as "".
        title = DecoderUtils.optString(decoder, "title", "");
        icon = DecoderUtils.optImage(decoder, "icon");
        // The target is a separate Resource built from its own nested decoder, not from this
        // object's decoder.
        target = new Resource(DecoderUtils.requireDecoder(decoder, "target"));
    }

    public void encode(Encoder encoder) {
        super.encode(encoder);
        encoder.writeString("title", title);
        EncoderUtils.optEncodeImage(encoder, "icon", icon);
        encoder.writeEncodeable("target", target);
    }

    public String getTitle() {
        return title;
    }

    public Image getIcon() {
        return icon;
    }

    public Resource getTarget() {
        return target;
    }

}
