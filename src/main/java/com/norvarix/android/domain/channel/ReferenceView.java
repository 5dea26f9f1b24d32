/*
 * Holds one view of a reference: a ResourceRepresentation built from "type" and "href", a "rel"
 * string, and two optional icons read from images.icon.default and images.icon.selected. The
 * constructor hands the images object to a private ImagesDecoder, which stores the icons in its
 * own fields instead of returning them; the constructor then copies them out through its getters.
 * encode writes the same nested images.icon structure back, leaving out any icon that is null.
 */
package com.norvarix.android.domain.channel;

import com.norvarix.android.connectivity.ResourceRepresentation;
import com.norvarix.android.domain.Image;
import com.norvarix.android.domain.coding.Decoder;
import com.norvarix.android.domain.coding.DecoderUtils;
import com.norvarix.android.domain.coding.DecodingException;
import com.norvarix.android.domain.coding.Encodeable;
import com.norvarix.android.domain.coding.Encoder;
import com.norvarix.android.domain.coding.EncoderUtils;
import com.norvarix.android.domain.coding.TypeDecoder;

public final class ReferenceView implements Encodeable {
    public static final String LIVE = "live";

    public static final String STREAM = "stream";

    public static final String CHANNEL = "channel";

    private final ResourceRepresentation resourceRepresentation;

    private final String rel;

    private final Image iconDefault;

    private final Image iconSelected;

    public ReferenceView(Decoder decoder) throws DecodingException {
        // With HashMapDecoder, readString returns null for an absent key, so type, href and rel
        // can be null here; only a value of the wrong type throws.
        final String type = decoder.readString("type");
        final String href = decoder.readString("href");
        resourceRepresentation = new ResourceRepresentation(type, href);
        rel = decoder.readString("rel");
        ImagesDecoder imagesDecoder = new ImagesDecoder();
        // The return value is ignored. read calls the decoder only when images holds a map, so
        // with no images key both icon getters return their initial null.
        decoder.read("images", imagesDecoder);
        iconDefault = imagesDecoder.getIconDefault();
        iconSelected = imagesDecoder.getIconSelected();
    }

    public void encode(Encoder encoder) {
        encoder.writeString("href", resourceRepresentation.getHref());
        encoder.writeString("type", resourceRepresentation.getType());
        encoder.writeString("rel", rel);
        // The images and icon keys are written even when both icons are null, although the decoded
        // input may have had neither.
        encoder.writeValue("images", new Encoder.ValueEncoder() {
            @Override
            public void encode(Encoder encoder) {
                encoder.writeValue("icon", new Encoder.ValueEncoder() {
					@Override
					public void encode(Encoder encoder) {
						EncoderUtils.optEncodeImage(encoder, "default", iconDefault);
						EncoderUtils.optEncodeImage(encoder, "selected", iconSelected);
					}
				});
            }
        });
    }

    public ResourceRepresentation getResourceRepresentation() {
        return resourceRepresentation;
    }

    public String getRel() {
        return rel;
    }

    public Image getIconDefault() {
        return iconDefault;
    }

    public Image getIconSelected() {
        return iconSelected;
    }

    /**
     * A TypeDecoder<Void> used only for its side effects: decode returns null and the icons are
     * read back through the getters afterwards. Each ReferenceView creates its own instance
     * because the decoded icons live in its fields.
     */
    private static final class ImagesDecoder implements TypeDecoder<Void> {
    	
    	private Image iconDefault;
    	
    	private Image iconSelected;

		public Image getIconDefault() {
			return iconDefault;
		}

		public Image getIconSelected() {
			return iconSelected;
		}

		public Void decode(Decoder decoder) throws DecodingException {
			// If images has no icon key, the inner decoder never runs and both icons stay null. A
			// missing or unreadable default or selected entry nulls only that icon, because
			// optImage swallows the error.
			decoder.read("icon", new TypeDecoder<Void>() {
				
				public Void decode(Decoder decoder) throws DecodingException {
					iconDefault = DecoderUtils.optImage(decoder, "default");
					iconSelected = DecoderUtils.optImage(decoder, "selected");
					return null;
				}
			});
			return null;
		}
    }
}
