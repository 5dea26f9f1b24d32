/*
 * Decodes a featured topic block for a story: a title, a subtitle, a byline, an image and a link
 * resource. encode writes each field back under the key it was read from, after Locatable's fields
 * via the Block parent.
 */
package com.norvarix.android.domain.story;

import com.norvarix.android.connectivity.Resource;
import com.norvarix.android.domain.Image;
import com.norvarix.android.domain.coding.Decoder;
import com.norvarix.android.domain.coding.DecoderUtils;
import com.norvarix.android.domain.coding.DecodingException;
import com.norvarix.android.domain.coding.Encoder;
import com.norvarix.android.domain.coding.EncoderUtils;
import com.norvarix.android.domain.coding.TypeDecoder;

public class FeatureTopicBlock extends Block {

    public static final String TYPE_IDENTIFIER = "application/vnd.playup.story.block.topic.feature";

    public static final class Builder implements TypeDecoder<FeatureTopicBlock> {

        @Override
        public FeatureTopicBlock decode(Decoder decoder) throws DecodingException {
            return new FeatureTopicBlock(decoder);
        }
    }
    private final String title, subtitle, byline;
    private final Image image;
    private final Resource link;

    public FeatureTopicBlock(Decoder decoder) throws DecodingException {
        super(decoder);
        // Only title goes through requireString; subtitle and byline use the decoder's plain
        // readString instead.
        title = DecoderUtils.requireString(decoder, "title");
        subtitle = decoder.readString("subtitle");
        byline = decoder.readString("byline");

        // The image is read through the optional helper and written back through optEncodeImage,
        // unlike ImageBlock's main image, which is read with requireImage.
        image = DecoderUtils.optImage(decoder, "image");
        // link is decoded with Resource.Builder and written back with writeEncodeable under the
        // same key.
        link = decoder.read("link", new Resource.Builder());
    }

    @Override
    public void encode(Encoder encoder) {
        super.encode(encoder);
        encoder.writeString("title", title);
        encoder.writeString("subtitle", subtitle);
         encoder.writeString("byline", byline);
        EncoderUtils.optEncodeImage(encoder, "image", image);
        encoder.writeEncodeable("link", link);
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
    public String getByline() {
        return byline;
    }
    public Image getImage() {
        return image;
    }

    public Resource getLink() {
        return link;
    }
}
