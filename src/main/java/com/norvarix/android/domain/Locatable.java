/*
 * Base of the domain objects here: each carries its own Resource, an optional Share read from
 * ":share" and, only when the decoder is a ResourceMetaDataDecoder, host and expiry metadata. The
 * subclasses shown run this constructor before reading their own fields and call super.encode
 * before writing them. The generic type identifier comes from the resource's inlined
 * representation. Parcelling goes through a HashMap: writeToParcel encodes into a map with
 * HashMapEncoder, and CREATOR decodes that map with HashMapDecoder and TypeResolver to rebuild the
 * object from its type identifier.
 */
package com.norvarix.android.domain;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.norvarix.android.connectivity.Resource;
import com.norvarix.android.domain.coding.Decoder;
import com.norvarix.android.domain.coding.DecoderUtils;
import com.norvarix.android.domain.coding.DecodingException;
import com.norvarix.android.domain.coding.Encodeable;
import com.norvarix.android.domain.coding.Encoder;
import com.norvarix.android.domain.coding.EncoderUtils;
import com.norvarix.android.domain.coding.HashMapDecoder;
import com.norvarix.android.domain.coding.HashMapEncoder;
import com.norvarix.android.domain.coding.ResourceMetaDataDecoder;
import com.norvarix.android.domain.coding.ResourceMetaDataEncoder;
import com.norvarix.android.domain.coding.TypeDecoder;
import com.norvarix.android.utility.DomainUtils;

import java.util.Date;
import java.util.HashMap;

public class Locatable implements Encodeable, Parcelable {

    /**
     * Immutable host and expiry date, created only by decode from a ResourceMetaDataDecoder and
     * written back only through a ResourceMetaDataEncoder.
     */
    public static final class MetaData {

        private final String host;
        private final Date expiryDate;

        static MetaData decode(ResourceMetaDataDecoder decoder) {
            final String host = decoder.readHost();
            final Date expiryDate = decoder.readExpiryDate();
            return new MetaData(host, expiryDate);
        }

        private MetaData(String host, Date expiryDate) {
            this.host = host;
            this.expiryDate = expiryDate;
        }

        void encode(ResourceMetaDataEncoder encoder) {
            encoder.writeHost(host);
            encoder.writeExpiryDate(expiryDate);
        }

        public String getHost() {
            return host;
        }

        public Date getExpiryDate() {
            return expiryDate;
        }

    }

    public static final class Share implements Encodeable {

        /**
         * Returns null rather than throwing when the value's generic type identifier is not the
         * share type, so a ":share" entry of another type leaves share null.
         */
        static class Builder implements TypeDecoder<Share> {

            @Override
            public Share decode(Decoder decoder) throws DecodingException {
                final String typeIdentifier = DomainUtils.genericTypeIdentifier(decoder.readTypeIdentifier());
                final Share sharing;
                if (Share.TYPE_IDENTIFIER.equals(typeIdentifier)) {
                    sharing = new Share(decoder);
                } else {
                    sharing = null;
                }
                return sharing;
            }

        }

        public static final String TYPE_IDENTIFIER = "application/vnd.playup.client.share";

        private final String url;
        private final String prefill;
        private final Image image;

        /**
         * url and prefill are read with plain readString, while image is optional.
         */
        private Share(Decoder decoder) throws DecodingException {
            url = decoder.readString("url");
            prefill = decoder.readString("prefill");
            image = DecoderUtils.optImage(decoder, "image");
        }

        public String getUrl() {
            return url;
        }

        public String getPrefill() {
            return prefill;
        }

        public Image getImage() {
            return image;
        }

        @Override
        public void encode(Encoder encoder) {
            // The type identifier is written so that Builder can recognise the entry when it is
            // decoded again.
            encoder.writeTypeIdentifier(TYPE_IDENTIFIER);
            encoder.writeString("url", url);
            encoder.writeString("prefill", prefill);
            EncoderUtils.optEncodeImage(encoder, "image", image);
        }

    }

    public static final Parcelable.Creator<Locatable> CREATOR = new Parcelable.Creator<Locatable>() {

        @Override
        public Locatable createFromParcel(Parcel source) {
            try {
                HashMap<String,Object> map = source.readHashMap(HashMap.class.getClassLoader());
                HashMapDecoder decoder = new HashMapDecoder(map);
                String typeIdentifier = decoder.readTypeIdentifier();
                // TypeResolver chooses what to build from the type identifier stored in the map.
                return TypeResolver.resolve(typeIdentifier, decoder);
            } catch(Exception e) {
                Log.e(Resource.class.getCanonicalName(), "Exception encountered creating Locatable from a parcel", e);
                throw new RuntimeException(e);
            }
        }

        @Override
        public Locatable[] newArray(int size) {
            return new Locatable[size];
        }

    };

    private final String typeIdentifier;
    private final Resource resource;
    private final Share share;
    private final MetaData metaData;

    /**
     * The resource is decoded from the same decoder as the object and must have a preferred
     * representation; it comes first because typeIdentifier is derived from it below.
     */
    protected Locatable(Decoder decoder) throws DecodingException {
        resource = new Resource(decoder);
        if (resource.getPreferredRepresentation() == null) {
            throw new DecodingException("Attempted to construct a Locatable whose inlined resource has no preferred representation");
        }
        // Metadata exists only when the decoder can supply it; otherwise it stays null.
        if (decoder instanceof ResourceMetaDataDecoder) {
            metaData = MetaData.decode((ResourceMetaDataDecoder) decoder);
        } else {
            metaData = null;
        }
        share = decoder.read(":share", new Share.Builder());
        try {
            // A null anywhere in this chain, such as no inlined representation, surfaces as a
            // NullPointerException and is rethrown as DecodingException, so callers see an
            // ordinary decoding failure.
            typeIdentifier = DomainUtils.genericTypeIdentifier(resource.getInlinedRepresentation().getType());
        } catch (NullPointerException e) {
            throw new DecodingException(e);
        }
    }

    @Override
    public void encode(Encoder encoder) {
        resource.encode(encoder);
        encoder.writeEncodeable(":share", share);
        // Metadata is written only to encoders that accept it, and only when it was decoded.
        if (encoder instanceof ResourceMetaDataEncoder && metaData != null) {
            metaData.encode((ResourceMetaDataEncoder) encoder);
        }
    }

    public final String getTypeIdentifier() {
        return typeIdentifier;
    }

    public final Resource getResource() {
        return resource;
    }

    public final Share getShare() {
        return share;
    }

    public final MetaData getMetaData() {
        return metaData;
    }

    /**
     * Default subject is null; the method is not final, so subtypes may return their own.
     */
    public String getSharingSubject(Resources res) {
        return null;
    }

    @Override
    public int describeContents() {
        // Returns 0: the parcel holds only a map of encoded values, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Encodes into a fresh HashMap and writes that map; CREATOR reads it back with readHashMap
        // and decodes it, so encode and the decoding constructors must agree on keys.
        HashMap<String, Object> map = new HashMap<String, Object>();
        HashMapEncoder encoder = new HashMapEncoder(map);
        encode(encoder);
        dest.writeMap(map);
    }

}
