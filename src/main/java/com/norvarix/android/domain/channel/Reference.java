/*
 * Decodes a reference entry: title, subtitle and uri strings, a list of ReferenceView items under
 * "views", and an optional background image nested at background.image. title and uri fall back to
 * an empty string while subtitle falls back to null, so only subtitle needs a null check by
 * callers. encode writes the same keys back and emits background only when an image was decoded.
 * getReferenceView(String) looks up a view by its rel.
 */
package com.norvarix.android.domain.channel;

import com.norvarix.android.domain.Image;
import com.norvarix.android.domain.Locatable;
import com.norvarix.android.domain.coding.Decoder;
import com.norvarix.android.domain.coding.DecoderUtils;
import com.norvarix.android.domain.coding.DecodingException;
import com.norvarix.android.domain.coding.Encoder;
import com.norvarix.android.domain.coding.TypeDecoder;

import java.util.ArrayList;

public final class Reference extends Locatable {
    public static final String TYPE_IDENTIFIER = "application/vnd.playup.reference";

    private final String title;

    private final String subtitle;

    private final String uri;

    private final ArrayList<ReferenceView> referenceViews;

    private final Image backgroundImage;

    public Reference(Decoder decoder) throws DecodingException {
        super(decoder);
        referenceViews = new ArrayList<ReferenceView>();
        // optString swallows DecodingException and also ignores a null read, so a missing or
        // non-string value gets the given default instead of failing the constructor.
        title = DecoderUtils.optString(decoder, "title", "");
        subtitle = DecoderUtils.optString(decoder, "subtitle", null);
        uri = DecoderUtils.optString(decoder, "uri", "");

        // Unlike Criteria's reference list, a view that fails to decode is not caught here, so one
        // bad entry makes the whole Reference throw DecodingException.
        decoder.readList("views", referenceViews, new TypeDecoder<ReferenceView>() {
            public ReferenceView decode(Decoder decoder) throws DecodingException {
                return new ReferenceView(decoder);
            }
        });

        // optDecoder yields null for a missing or unreadable background, and optImage returns null
        // for a null decoder or a failed image read. Either level being absent therefore ends in
        // null rather than an exception.
        backgroundImage = DecoderUtils.optImage(DecoderUtils.optDecoder(decoder, "background"), "image");
    }

    @Override
    public void encode(Encoder encoder) {
        super.encode(encoder);
        encoder.writeString("title", title);
        encoder.writeString("subtitle", subtitle);
        encoder.writeString("uri", uri);
        encoder.writeEncodeableList("views", referenceViews);

        // Skipped when no image was decoded, so the encoded form then has no background key at
        // all.
        if (backgroundImage != null) {
            encoder.writeValue("background", new Encoder.ValueEncoder() {
                @Override
                public void encode(Encoder encoder) {
                    encoder.writeValueList("image", backgroundImage.encode());
                }
            });
        }
    }

    public final String getTitle() {
        return title;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public final String getUri() {
        return uri;
    }

    public int getReferenceViewCount() {
        return referenceViews.size();
    }

    public ReferenceView getReferenceView(int index) {
        return referenceViews.get(index);
    }

    /**
     * Returns the first view whose rel equals the argument, or null when none matches. The
     * argument must not be null because equals is called on it, while a view with a null rel
     * simply never matches.
     */
    public ReferenceView getReferenceView(String rel) {
        ReferenceView result = null;

        for (ReferenceView referenceView : referenceViews) {
            if (rel.equals(referenceView.getRel())) {
                result = referenceView;
                break;
            }
        }

        return result;
    }

    public Iterable<ReferenceView> getReferenceViews() {
        return referenceViews;
    }

    public Image getBackgroundImage() {
        return backgroundImage;
    }

    public static final class Builder implements TypeDecoder<Reference> {
        public Reference decode(Decoder decoder) throws DecodingException {
            return new Reference(decoder);
        }
    }
}
