/*
 * Holds two images for a story block: the main one is read with requireImage and the overlay with
 * optImage. The Builder lets type-driven decoding create it, and encode mirrors the constructor's
 * keys.
 */
package com.norvarix.android.domain.story;

import com.norvarix.android.domain.Image;
import com.norvarix.android.domain.coding.Decoder;
import com.norvarix.android.domain.coding.DecoderUtils;
import com.norvarix.android.domain.coding.DecodingException;
import com.norvarix.android.domain.coding.Encoder;
import com.norvarix.android.domain.coding.EncoderUtils;
import com.norvarix.android.domain.coding.TypeDecoder;

/**
 * A block containing an image with an optional overlay image.
 */
public final class ImageBlock extends Block {

    public static final String TYPE_IDENTIFIER = "application/vnd.playup.story.block.image";

    public static final class Builder implements TypeDecoder<ImageBlock> {

        @Override
        public ImageBlock decode(Decoder decoder) throws DecodingException {
            return new ImageBlock(decoder);
        }
    }

    private final Image image;
    private final Image overlay;

    public ImageBlock(Decoder decoder) throws DecodingException {
        super(decoder);
        image = DecoderUtils.requireImage(decoder, "image");
        overlay = DecoderUtils.optImage(decoder, "overlay");
    }

    @Override
    public void encode(Encoder encoder) {
        super.encode(encoder);
        // The main image is encoded directly into a value list, whereas the overlay, decoded
        // through the optional helper, goes through optEncodeImage.
        encoder.writeValueList("image", image.encode());
        EncoderUtils.optEncodeImage(encoder, "overlay", overlay);
    }

    public Image getImage() {
        return image;
    }

    public Image getOverlay() {
        return overlay;
    }

}
