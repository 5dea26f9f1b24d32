/*
 * Decodes a feature story: a locatable item holding a list of story blocks of mixed subtypes, a
 * link resource and a criteria reference. Each block's concrete class is chosen at runtime from
 * its type identifier through TypeResolver. The element decoder returns null, after logging, for
 * anything that does not resolve to a Block. encode writes the same three keys after the parent's
 * fields.
 */
package com.norvarix.android.domain.story;

import android.util.Log;

import com.norvarix.android.connectivity.Resource;
import com.norvarix.android.domain.Locatable;
import com.norvarix.android.domain.TypeResolver;
import com.norvarix.android.domain.channel.Reference;
import com.norvarix.android.domain.coding.Decoder;
import com.norvarix.android.domain.coding.DecodingException;
import com.norvarix.android.domain.coding.Encoder;
import com.norvarix.android.domain.coding.TypeDecoder;

import java.util.ArrayList;

public class FeatureStory extends Locatable {

    public static final String TYPE_IDENTIFIER = "application/vnd.playup.feature-story";

    public static final class Builder implements TypeDecoder<FeatureStory> {

        @Override
        public FeatureStory decode(Decoder decoder) throws DecodingException {
            return new FeatureStory(decoder);
        }
    }
    /**
     * Filled in place by readList during construction; getBlocks exposes this same list as an
     * Iterable.
     */
    private final ArrayList<Block> blocks = new ArrayList<Block>();
    private final Resource link;
    private final Reference criteria;

    public FeatureStory(Decoder decoder) throws DecodingException {
        super(decoder);
        // Blocks are polymorphic, so this element decoder reads each entry's type identifier and
        // lets TypeResolver build the matching class, e.g. a TitleBlock for the title block
        // identifier.
        decoder.readList("blocks", blocks, new TypeDecoder<Block>() {
            @Override
            public Block decode(Decoder decoder) throws DecodingException {
                try {
                    final Object blockObject = TypeResolver.resolve(decoder.readTypeIdentifier(), decoder);
                    // TypeResolver can return any domain type; only Block instances are accepted
                    // here.
                    if (blockObject instanceof Block) {
                        return (Block) blockObject;
                    }
                    Log.e(FeatureStory.class.getCanonicalName(), "Skipped over a non-Block included in a Story's blocks");
                } catch (TypeResolver.UnknownDomainObjectException e) {
                    Log.i(FeatureStory.class.getCanonicalName(), "Encountered unknown story block type", e);
                } catch (DecodingException e) {
                    Log.e(FeatureStory.class.getCanonicalName(), "Skipped over malformed block in story", e);
                }
                // Reached for non-Block results, unknown types and malformed entries alike; their
                // exceptions are caught here rather than thrown out of this decoder.
                return null;
            }
        });
        link = decoder.read("link", new Resource.Builder());
        // An inline decoder wraps the Reference constructor, since no Builder is passed for
        // criteria.
        criteria = decoder.read("criteria", new TypeDecoder<Reference>() {
            public Reference decode(Decoder decoder) throws DecodingException {
                return new Reference(decoder);
            }
        });
    }

    @Override
    public void encode(Encoder encoder) {
        super.encode(encoder);
        encoder.writeEncodeableList("blocks", blocks);
        encoder.writeEncodeable("link", link);
        encoder.writeEncodeable("criteria", criteria);
    }

    public Iterable<Block> getBlocks() {
        return blocks;
    }

    public Resource getLink() {
        return link;
    }

    public Reference getCriteria() {
        return criteria;
    }

}
