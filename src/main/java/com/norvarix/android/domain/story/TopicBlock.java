/*
 * Story block linking to a topic: a title read through requireString, a subtitle read with plain
 * readString and a link decoded by Resource.Builder. encode writes all three back under the keys
 * they were read from, after the parent's fields.
 */
package com.norvarix.android.domain.story;

import com.norvarix.android.connectivity.Resource;
import com.norvarix.android.domain.coding.Decoder;
import com.norvarix.android.domain.coding.DecoderUtils;
import com.norvarix.android.domain.coding.DecodingException;
import com.norvarix.android.domain.coding.Encoder;
import com.norvarix.android.domain.coding.TypeDecoder;

public class TopicBlock extends Block {

    public static final String TYPE_IDENTIFIER = "application/vnd.playup.story.block.topic";

    public static final class Builder implements TypeDecoder<TopicBlock> {

        @Override
        public TopicBlock decode(Decoder decoder) throws DecodingException {
            return new TopicBlock(decoder);
        }
    }
    private final String title, subtitle;
    private final Resource link;

    public TopicBlock(Decoder decoder) throws DecodingException {
        super(decoder);
        title = DecoderUtils.requireString(decoder, "title");
        subtitle = decoder.readString("subtitle");
        // Same link handling as FeatureTopicBlock; this class differs from it only by having no
        // byline and no image.
        link = decoder.read("link", new Resource.Builder());
    }

    @Override
    public void encode(Encoder encoder) {
        // Parent fields are written first, matching the order in which the constructor reads them.
        super.encode(encoder);
        encoder.writeString("title", title);
        encoder.writeString("subtitle", subtitle);
        encoder.writeEncodeable("link", link);
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Resource getLink() {
        return link;
    }
}
