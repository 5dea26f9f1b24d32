/*
 * Holds a competition summary's name, short name and region on top of the Collection fields, read
 * from and written back to the same keys. A missing key decodes as an empty string.
 */
package com.norvarix.android.domain.competition;

import com.norvarix.android.domain.Collection;
import com.norvarix.android.domain.coding.Decoder;
import com.norvarix.android.domain.coding.DecoderUtils;
import com.norvarix.android.domain.coding.DecodingException;
import com.norvarix.android.domain.coding.Encoder;
import com.norvarix.android.domain.coding.TypeDecoder;

public final class Summary extends Collection
{
    public static final String TYPE_IDENTIFIER = "application/vnd.playup.sport.competition.summary";


    private final String name;
    private final String shortName;
    private final String region;


    public Summary(Decoder decoder) throws DecodingException
    {
        // Collection fields are decoded first, from the same decoder.
        super(decoder);

        this.name = DecoderUtils.optString(decoder, "name", "");
        this.shortName = DecoderUtils.optString(decoder, "short_name", "");
        this.region = DecoderUtils.optString(decoder, "region", "");
    }

    @Override
    public void encode(Encoder encoder)
    {
        super.encode(encoder);

        // writeString skips only null, so the empty-string defaults are written back as keys with
        // empty values.
        encoder.writeString("name", name);
        encoder.writeString("short_name", shortName);
        encoder.writeString("region", region);
    }

    public String getName() { return name; }
    public String getShortName() { return shortName; }
    public String getRegion() { return region; }


    /**
     * Adapts the constructor to the TypeDecoder interface.
     */
    public static class Builder implements TypeDecoder<Summary>
    {
        @Override
        public Summary decode(Decoder decoder) throws DecodingException
        {
            return new Summary(decoder);
        }
    }
}
