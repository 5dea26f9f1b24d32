/*
 * Story block carrying a single text string, read with requireString and written back under the
 * same "text" key after the parent's fields.
 */
package com.norvarix.android.domain.story;

import com.norvarix.android.domain.coding.Decoder;
import com.norvarix.android.domain.coding.DecoderUtils;
import com.norvarix.android.domain.coding.DecodingException;
import com.norvarix.android.domain.coding.Encoder;
import com.norvarix.android.domain.coding.TypeDecoder;

public class SummaryBlock extends Block {
    public static final String TYPE_IDENTIFIER = "application/vnd.playup.story.block.summary";

    public static final class Builder implements TypeDecoder<SummaryBlock> {

        @Override
        public SummaryBlock decode(Decoder decoder) throws DecodingException {
            return new SummaryBlock(decoder);
        }
    }
    private final String text;

    public SummaryBlock(Decoder decoder) throws DecodingException {
        super(decoder);
        text = DecoderUtils.requireString(decoder, "text");
    }

    @Override
    public void encode(Encoder encoder) {
        super.encode(encoder);
        encoder.writeString("text", text);
    }

    /**
     * Declared final, so subclasses cannot change what text is reported, though the class itself
     * can still be extended.
     */
    public final String getText() {
        return text;
    }

}
