/*
 * TypeResolver turns a type identifier plus its Decoder into a domain object by choosing a
 * registered TypeDecoder. Lookup first tries an exact match in a Hashtable, keyed by the
 * identifier after DomainUtils.genericTypeIdentifier. If that fails, it tries an ordered list of
 * prefix registrations, where the first prefix the type starts with wins. A static default
 * resolver of Locatable decoders is filled once when the class loads, and resolve, isKnownType and
 * GenericTypeDecoder all go through it. Unknown types raise UnknownDomainObjectException, and
 * GenericTypeDecoder wraps that in a DecodingException for callers that accept only that
 * exception.
 */
package com.norvarix.android.domain;

import android.util.Pair;

import com.norvarix.android.domain.channel.Channel;
import com.norvarix.android.domain.channel.Criteria;
import com.norvarix.android.domain.channel.Reference;
import com.norvarix.android.domain.client.Startup;
import com.norvarix.android.domain.coding.Decoder;
import com.norvarix.android.domain.coding.DecodingException;
import com.norvarix.android.domain.coding.TypeDecoder;
import com.norvarix.android.domain.competition.Summary;
import com.norvarix.android.domain.explore.Explore;
import com.norvarix.android.domain.match.Match;
import com.norvarix.android.domain.match.Team;
import com.norvarix.android.domain.section.Block;
import com.norvarix.android.domain.section.Section;
import com.norvarix.android.domain.story.FeatureStory;
import com.norvarix.android.domain.story.FeatureTopicBlock;
import com.norvarix.android.domain.story.ImageBlock;
import com.norvarix.android.domain.story.Story;
import com.norvarix.android.domain.story.SummaryBlock;
import com.norvarix.android.domain.story.TitleBlock;
import com.norvarix.android.domain.story.TopicBlock;
import com.norvarix.android.utility.DomainUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Main decoder for turning decoded data into domain objects by type identifier.
 */
public class TypeResolver<T> {
    //-----------------------------------------------------------------------------------------------------------------------------
    // STATIC
    private static TypeResolver<Locatable> defaultResolver = new TypeResolver<Locatable>();

    static {
        // Init default resolver
        defaultResolver.addTypeDecoder("application/vnd.playup.block", new Block.Builder());
        defaultResolver.addTypeDecoder("application/vnd.playup.channel", new Channel.Builder());
        defaultResolver.addTypeDecoder("application/vnd.playup.collection", new Collection.Builder());
        defaultResolver.addTypeDecoder("application/vnd.playup.collection.tail", new Collection.Tail.Builder());
        defaultResolver.addTypeDecoder("application/vnd.playup.content-pair", new ContentPair.Builder());
        defaultResolver.addTypeDecoder("application/vnd.playup.credentials", new Credentials.Builder());
        defaultResolver.addTypeDecoder("application/vnd.playup.criteria", new Criteria.Builder());
        defaultResolver.addTypeDecoder("application/vnd.playup.explore", new Explore.Builder());
        defaultResolver.addTypeDecoder("application/vnd.playup.feature-story", new FeatureStory.Builder());
        defaultResolver.addTypeDecoder("application/vnd.playup.story.block.topic.feature", new FeatureTopicBlock.Builder());
        defaultResolver.addTypeDecoder("application/vnd.playup.story.block.image", new ImageBlock.Builder());
        defaultResolver.addTypeDecoder("application/vnd.playup.link", new Link.Builder());
        defaultResolver.addTypeDecoder(Profile.TYPE_IDENTIFIER, new Profile.Builder());
        defaultResolver.addTypeDecoder("application/vnd.playup.reference", new Reference.Builder());
        defaultResolver.addTypeDecoder(Section.TYPE_IDENTIFIER, new Section.Builder());
        defaultResolver.addTypeDecoder("application/vnd.playup.client.startup", new Startup.Builder());
        defaultResolver.addTypeDecoder("application/vnd.playup.block-story", new Story.Builder());
        defaultResolver.addTypeDecoder(Stream.TYPE_IDENTIFIER, new Stream.Builder());
        defaultResolver.addTypeDecoder("application/vnd.playup.sport.competition.summary", new Summary.Builder());
        defaultResolver.addTypeDecoder("application/vnd.playup.story.block.summary", new SummaryBlock.Builder());
        defaultResolver.addTypeDecoder("application/vnd.playup.sport.team", new Team.Builder());
        defaultResolver.addTypeDecoder("application/vnd.playup.story.block.title", new TitleBlock.Builder());
        defaultResolver.addTypeDecoder("application/vnd.playup.story.block.topic", new TopicBlock.Builder());
        defaultResolver.addTypeDecoder(Video.TYPE_IDENTIFIER, new Video.Builder());

        // Any contest type that starts with this prefix, such as
        // "application/vnd.playup.sport.contest.x", decodes as a Match, so new contest subtypes
        // need no exact registration.
        defaultResolver.addPrefixedTypeDecoder("application/vnd.playup.sport.contest.", new Match.Builder());
    }

    /**
     * Keeps the unresolved type exactly as the caller passed it, before any generic form is
     * derived, so the handler can report or inspect it.
     */
    public static class UnknownDomainObjectException extends Exception {
        private static final long serialVersionUID = 2L;
        private String type;

        public UnknownDomainObjectException(String type) {
            super("Unknown domain object type '" + type + "'");
            this.type = type;
        }

        public String getType() {
            return this.type;
        }
    }

    /**
     * Always uses the static default resolver, so only the decoders registered in the static block
     * are reachable from here.
     */
    public static Locatable resolve(String typeIdentifier, Decoder decoder)
            throws DecodingException, UnknownDomainObjectException {
        return TypeResolver.defaultResolver.resolveObject(typeIdentifier, decoder);
    }

    /**
     * Checks the generic form of the type against the exact map and the type as given against the
     * prefixes. This lets a caller test a type before calling resolve, without having to catch
     * UnknownDomainObjectException.
     */
    public static boolean isKnownType(String type) {
        String genericType = DomainUtils.genericTypeIdentifier(type);
        return TypeResolver.defaultResolver.typeDecoderMap.get(genericType) != null ||
                TypeResolver.defaultResolver.findPrefixedTypeDecoder(type) != null;
    }

    //-----------------------------------------------------------------------------------------------------------------------------
    // DECODER METHODS
    private final Hashtable<String, TypeDecoder<? extends T>> typeDecoderMap;
    /**
     * List order matters: when two prefixes both match a type, the one earlier in the list is
     * used.
     */
    private final ArrayList<Pair<String, TypeDecoder<? extends T>>> prefixedTypeDecoders;

    public TypeResolver() {
        this.typeDecoderMap = new Hashtable<String, TypeDecoder<? extends T>>();

        this.prefixedTypeDecoders = new ArrayList<Pair<String, TypeDecoder<? extends T>>>();
    }

    /**
     * Returns the decoder that this registration replaced, or null when the type was new.
     * Hashtable rejects null keys and values with a NullPointerException.
     */
    public TypeDecoder<? extends T> addTypeDecoder(String type,
                                                   TypeDecoder<? extends T> typeDecoder) {
        return this.typeDecoderMap.put(type, typeDecoder);
    }

    /**
     * A prefix that is already registered is removed and added again at the end, so replacing it
     * also moves it behind every other prefix. That can change which decoder wins when prefixes
     * overlap.
     */
    public TypeDecoder<? extends T> addPrefixedTypeDecoder(String typePrefix,
                                                           TypeDecoder<? extends T> typeDecoder) {
        for (Iterator<Pair<String, TypeDecoder<? extends T>>> iterator = this.prefixedTypeDecoders.iterator(); iterator.hasNext();) {
            Pair<String, TypeDecoder<? extends T>> decoder = iterator.next();

            if (typePrefix.equals(decoder.first)) {
                // Keep old decoder to return at the end
                TypeDecoder<? extends T> previous = decoder.second;

                iterator.remove();

                this.prefixedTypeDecoders.add(new Pair<String, TypeDecoder<? extends T>>(typePrefix, typeDecoder));

                return previous;
            }
        }

        this.prefixedTypeDecoders.add(new Pair<String, TypeDecoder<? extends T>>(typePrefix, typeDecoder));

        return null;
    }

    /**
     * Uses a plain startsWith test and scans in list order, returning the first match or null.
     */
    private final TypeDecoder<? extends T> findPrefixedTypeDecoder(String type) {
        for (Pair<String, TypeDecoder<? extends T>> decoder : this.prefixedTypeDecoders) {
            if (type.startsWith(decoder.first)) {
                return decoder.second;
            }
        }

        return null;
    }

    public T resolveObject(String type, Decoder decoder) throws DecodingException, UnknownDomainObjectException {
        if (type == null) {
            throw new IllegalStateException("Cannot resolve type with null as the typeIdentifier");
        }

        // The exact map and the prefix fallback both see the generic form of the type.
        String genericType = DomainUtils.genericTypeIdentifier(type);
        TypeDecoder<? extends T> typeDecoder = this.typeDecoderMap.get(genericType);

        if (typeDecoder == null) {
            typeDecoder = this.findPrefixedTypeDecoder(genericType);
        }

        if (typeDecoder != null) {
            return typeDecoder.decode(decoder);
        } else {
            // The exception reports the original type, not the generic one that was looked up.
            throw new UnknownDomainObjectException(type);
        }
    }

    /**
     * Reads the type identifier from the decoder itself. This lets a list of mixed domain objects
     * be decoded by one TypeDecoder, with unknown types surfacing as a DecodingException.
     */
    public static final class GenericTypeDecoder implements TypeDecoder<Locatable> {
        @Override
        public Locatable decode(Decoder decoder) throws DecodingException {
            try {
                return TypeResolver.defaultResolver.resolveObject(decoder.readTypeIdentifier(), decoder);
            } catch (UnknownDomainObjectException e) {
                throw new DecodingException(e);
            }
        }
    }
}
