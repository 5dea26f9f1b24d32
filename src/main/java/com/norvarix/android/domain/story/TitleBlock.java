/*
 * Story block holding just a title, read through requireString and encoded back under the same
 * "title" key after Locatable's fields.
 */
package com.norvarix.android.domain.story;

import com.norvarix.android.domain.coding.Decoder;
import com.norvarix.android.domain.coding.DecoderUtils;
import com.norvarix.android.domain.coding.DecodingException;
import com.norvarix.android.domain.coding.Encoder;
import com.norvarix.android.domain.coding.TypeDecoder;

public class TitleBlock extends Block {

    public static final String TYPE_IDENTIFIER = "application/vnd.playup.story.block.title";

    public static final class Builder implements TypeDecoder<TitleBlock> {

        @Override
        public TitleBlock decode(Decoder decoder) throws DecodingException {
            return new TitleBlock(decoder);
        }
    }
    private final String title;

    public TitleBlock(Decoder decoder) throws DecodingException {
        super(decoder);
        title = DecoderUtils.requireString(decoder, "title");
    }

    @Override
    public void encode(Encoder encoder) {
        super.encode(encoder);
        encoder.writeString("title", title);
    }

    /**
     * final keeps subclasses from overriding the title getter, while TitleBlock itself stays open
     * to extension.
     */
    public final String getTitle() {
        return title;
    }

}
