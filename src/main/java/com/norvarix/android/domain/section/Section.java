/*
 * Models a locatable section with an optional title and a nested collection of blocks. Both are
 * decoded from, and encoded back to, the same keys. The Builder adapts the constructor to the
 * TypeDecoder interface so type-driven decoding can build sections.
 */
package com.norvarix.android.domain.section;

import com.norvarix.android.domain.Collection;
import com.norvarix.android.domain.Locatable;
import com.norvarix.android.domain.coding.Decoder;
import com.norvarix.android.domain.coding.DecoderUtils;
import com.norvarix.android.domain.coding.DecodingException;
import com.norvarix.android.domain.coding.Encoder;
import com.norvarix.android.domain.coding.TypeDecoder;

public class Section extends Locatable {
    public static final String TYPE_IDENTIFIER = "application/vnd.playup.section";

    public static class Builder implements TypeDecoder<Section> {
        @Override
        public Section decode(Decoder decoder) throws DecodingException {
            return new Section(decoder);
        }
    }

    private final String title;
    private final Collection blocks;

    public Section(Decoder decoder) throws DecodingException {
        super(decoder);
        // Title may be absent, in which case the field holds null.
        title = DecoderUtils.optString(decoder, "title", null);
        // The nested "blocks" object is read through requireDecoder rather than an optional
        // helper, and is wrapped as a plain Collection.
        blocks = new Collection(DecoderUtils.requireDecoder(decoder, "blocks"));
    }

    @Override
    public void encode(Encoder encoder) {
        super.encode(encoder);
        encoder.writeString("title", title);
        encoder.writeEncodeable("blocks", blocks);
    }

    public String getTitle() {
        return title;
    }

    public Collection getBlocks() {
        return blocks;
    }

}
