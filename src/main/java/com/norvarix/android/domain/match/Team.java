/*
 * Holds a team on top of the Locatable fields: a required display name, name, short name and
 * nickname defaulting to empty strings, and an optional logo, all written back under the keys they
 * were read from. Builder adapts the constructor to TypeDecoder.
 */
package com.norvarix.android.domain.match;

import com.norvarix.android.domain.Image;
import com.norvarix.android.domain.Locatable;
import com.norvarix.android.domain.coding.Decoder;
import com.norvarix.android.domain.coding.DecoderUtils;
import com.norvarix.android.domain.coding.DecodingException;
import com.norvarix.android.domain.coding.Encoder;
import com.norvarix.android.domain.coding.EncoderUtils;
import com.norvarix.android.domain.coding.TypeDecoder;

public final class Team extends Locatable
{
    public static final String TYPE_IDENTIFIER = "application/vnd.playup.sport.team";


    private final String name;
    private final String displayName;
    private final String shortName;
    private final String nickname;
    private final Image logo;

    public Team(Decoder decoder) throws DecodingException
    {
        super(decoder);

        this.displayName = DecoderUtils.requireString(decoder, "display_name");
        this.name = DecoderUtils.optString(decoder, "name", "");
        this.shortName = DecoderUtils.optString(decoder, "short_name", "");
        // The key is "nick_name" though the field and getter say nickname; encode writes the same
        // key back.
        this.nickname = DecoderUtils.optString(decoder, "nick_name", "");

        this.logo = DecoderUtils.optImage(decoder, "logos");
    }

    /**
     * Locatable fields go first; the empty-string defaults are written too, since writeString
     * skips only null.
     */
    public void encode(Encoder encoder)
    {
        super.encode(encoder);

        encoder.writeString("display_name", displayName);
        encoder.writeString("name", name);
        encoder.writeString("short_name", shortName);
        encoder.writeString("nick_name", nickname);

        EncoderUtils.optEncodeImage(encoder, "logos", logo);
    }

    public String getName() { return name; }
    public String getDisplayName() { return displayName; }
    public String getShortName() { return shortName; }
    public String getNickname() { return nickname; }
    public Image getLogo() { return logo; }


    public static class Builder implements TypeDecoder<Team>
    {
        @Override
        public Team decode(Decoder decoder) throws DecodingException
        {
            return new Team(decoder);
        }
    }
}
