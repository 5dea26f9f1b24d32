/*
 * Decodes and re-encodes a collection that carries one display style string on top of what
 * Collection itself reads and writes. The Builder adapts the constructor to the TypeDecoder
 * interface, so type-driven decoding can build it from a Decoder.
 */
package com.norvarix.android.domain.section;

import com.norvarix.android.domain.Collection;
import com.norvarix.android.domain.coding.Decoder;
import com.norvarix.android.domain.coding.DecoderUtils;
import com.norvarix.android.domain.coding.DecodingException;
import com.norvarix.android.domain.coding.Encoder;
import com.norvarix.android.domain.coding.TypeDecoder;

public class Block extends Collection {
    public static final String TYPE_IDENTIFIER = "application/vnd.playup.block";

    /**
     * Stored in place of a missing "style" value.
     */
    private static final String STYLE_DEFAULT = "tile";

    public static final class Builder implements TypeDecoder<Block> {

        @Override
        public Block decode(Decoder decoder) throws DecodingException {
            return new Block(decoder);
        }
    }

    private final String style;

    public Block(Decoder decoder) throws DecodingException {
        super(decoder);
        style = DecoderUtils.optString(decoder, "style", STYLE_DEFAULT);
    }

    @Override
    public void encode(Encoder encoder) {
        // Parent fields go first, and style is written under the same key the constructor reads,
        // so an encoded block decodes back to the same style.
        super.encode(encoder);
        encoder.writeString("style", style);
    }

    public String getStyle() {
        return style;
    }

}
