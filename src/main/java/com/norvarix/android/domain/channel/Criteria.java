/*
 * Decodes a criteria object holding three optional links (explore, suggestions, create) and a list
 * of Reference entries read from the "criteria" key. One anonymous TypeDecoder wraps each link's
 * nested decoder in a Resource. encode mirrors the constructor, writing the three links and then
 * the reference list under "criteria" again.
 */
package com.norvarix.android.domain.channel;

import com.norvarix.android.connectivity.Resource;
import com.norvarix.android.domain.Locatable;
import com.norvarix.android.domain.coding.Decoder;
import com.norvarix.android.domain.coding.DecodingException;
import com.norvarix.android.domain.coding.Encoder;
import com.norvarix.android.domain.coding.TypeDecoder;

import java.util.ArrayList;

public final class Criteria extends Locatable {
    public static final String TYPE_IDENTIFIER = "application/vnd.playup.criteria";

    private final Resource explore;

    private final Resource suggestions;

    private final Resource create;

    private final ArrayList<Reference> references;

    public Criteria(Decoder decoder) throws DecodingException {
        super(decoder);
        references = new ArrayList<Reference>();

        TypeDecoder<Resource> resourceDecoder = new TypeDecoder<Resource>() {
            public Resource decode(Decoder decoder) throws DecodingException {
                return new Resource(decoder);
            }
        };

        // With HashMapDecoder, read returns null for an absent key without calling the
        // TypeDecoder, so any of these three fields may be null and the getters pass that through.
        explore = decoder.read("explore", resourceDecoder);
        suggestions = decoder.read("suggestions", resourceDecoder);
        create = decoder.read("create", resourceDecoder);

        // A Reference that fails to decode becomes null here instead of propagating, and
        // HashMapDecoder.readList skips null results. One bad entry is therefore dropped while the
        // rest still load; for example, three entries with the second malformed give a list of
        // two.
        decoder.readList("criteria", references, new TypeDecoder<Reference>() {
            public Reference decode(Decoder decoder) throws DecodingException {
                Reference ref = null;

                try {
                    ref = new Reference(decoder);
                } catch (DecodingException ex) {
                }

                return ref;
            }
        });
    }

    @Override
    public void encode(Encoder encoder) {
        super.encode(encoder);
        encoder.writeEncodeable("explore", explore);
        encoder.writeEncodeable("suggestions", suggestions);
        encoder.writeEncodeable("create", create);
        encoder.writeEncodeableList("criteria", references);
    }

    public Resource getExplore() {
        return explore;
    }

    public Resource getSuggestions() {
        return suggestions;
    }

    public Resource getCreate() {
        return create;
    }

    public int getReferenceCount() {
        return references.size();
    }

    public Reference getReference(int index) {
        return references.get(index);
    }

    /**
     * Returns the backing list itself, so iterating it shows the live contents.
     */
    public Iterable<Reference> getReferences() {
        return references;
    }

    public static final class Builder implements TypeDecoder<Criteria> {
        public Criteria decode(Decoder decoder) throws DecodingException {
            return new Criteria(decoder);
        }
    }
}
