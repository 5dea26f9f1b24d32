/*
 * Decodes a block story: a locatable item with an ordered list of polymorphic story blocks, a link
 * resource, a timestamp and an optional source made of a name and an icon. Blocks are resolved one
 * by one through TypeResolver from each entry's type identifier. For entries that are unknown,
 * malformed or not Blocks, a message is logged and the element decoder returns null. The timestamp
 * string is parsed into a Date on decode and formatted back with the same utility on encode.
 */
package com.norvarix.android.domain.story;

import android.util.Log;

import com.norvarix.android.connectivity.Resource;
import com.norvarix.android.domain.Image;
import com.norvarix.android.domain.Locatable;
import com.norvarix.android.domain.TypeResolver;
import com.norvarix.android.domain.coding.Decoder;
import com.norvarix.android.domain.coding.DecoderUtils;
import com.norvarix.android.domain.coding.DecodingException;
import com.norvarix.android.domain.coding.Encoder;
import com.norvarix.android.domain.coding.EncoderUtils;
import com.norvarix.android.domain.coding.TypeDecoder;
import com.norvarix.android.utility.Date8601Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class Story extends Locatable {

    public static final String TYPE_IDENTIFIER = "application/vnd.playup.block-story";

    public static final class Builder implements TypeDecoder<Story> {

        @Override
        public Story decode(Decoder decoder) throws DecodingException {
            return new Story(decoder);
        }
    }

    /**
     * Nested name and icon pair; it has no public constructor, so instances come only from
     * optDecode.
     */
    public static final class Source {

        /**
         * A null decoder yields null; otherwise name and icon are both read through the require
         * helpers.
         */
        static Source optDecode(Decoder decoder) throws DecodingException {
            if (decoder != null) {
                final String name = DecoderUtils.requireString(decoder, "name");
                final Image icon = DecoderUtils.requireImage(decoder, "icon");
                return new Source(name, icon);
            } else {
                return null;
            }
        }
        private final String name;
        private final Image icon;

        private Source(String name, Image icon) {
            this.name = name;
            this.icon = icon;
        }

        /**
         * Writes only the inner fields; Story.encode supplies the enclosing "source" value.
         */
        void encode(Encoder encoder) {
            encoder.writeString("name", name);
            EncoderUtils.optEncodeImage(encoder, "icon", icon);
        }

        public String getName() {
            return name;
        }

        public Image getIcon() {
            return icon;
        }

    }
    private final ArrayList<Block> blocks = new ArrayList<Block>();
    private final Resource link;
    private final Date timestamp;
    private final Source source;

    public Story(Decoder decoder) throws DecodingException {
        super(decoder);
        // Same resolving element decoder as FeatureStory's, except that for unknown types it logs
        // only the type name taken from the exception.
        decoder.readList("blocks", blocks, new TypeDecoder<Block>() {
            @Override
            public Block decode(Decoder decoder) throws DecodingException {
                try {
                    final Object resolved = TypeResolver.resolve(decoder.readTypeIdentifier(), decoder);
                    if (resolved instanceof Block) {
                        return (Block) resolved;
                    }
                    Log.e(Story.class.getCanonicalName(), "Skipped over a non-Block included in a Story's blocks");
                } catch (TypeResolver.UnknownDomainObjectException e) {
                    Log.i(Story.class.getCanonicalName(), "Encountered unknown story block type: " + e.getType());
                } catch (DecodingException e) {
                    Log.e(Story.class.getCanonicalName(), "Skipped over malformed block in story", e);
                }
                return null;
            }
        });
        link = decoder.read("link", new Resource.Builder());
        // ParseException is wrapped so the constructor reports a bad timestamp as a
        // DecodingException, e.g. a string that Date8601Utils.parse rejects.
        try {
            timestamp = Date8601Utils.parse(DecoderUtils.requireString(decoder, "timestamp"));
        } catch (ParseException e) {
            throw new DecodingException("Malformed story date", e);
        }
        // source may end up null, and getSource returns that null as it is.
        source = Source.optDecode(DecoderUtils.optDecoder(decoder, "source"));
    }

    @Override
    public void encode(Encoder encoder) {
        super.encode(encoder);
        encoder.writeEncodeableList("blocks", blocks);
        encoder.writeEncodeable("link", link);
        encoder.writeString("timestamp", Date8601Utils.format(timestamp));
        // Skipped when source is null, so no "source" key is written.
        if (source != null) {
            encoder.writeValue("source", new Encoder.ValueEncoder() {
                @Override
                public void encode(Encoder encoder) {
                    source.encode(encoder);
                }
            });
        }
    }

    public Iterable<Block> getBlocks() {
        return blocks;
    }

    public Resource getLink() {
        return link;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public Source getSource() {
        return source;
    }

}
