/*
 * Holds a player on top of the Locatable fields: a required display name and an optional logo
 * image under "logos", both written back under the same keys.
 */
package com.norvarix.android.domain.match;

import com.norvarix.android.domain.Image;
import com.norvarix.android.domain.Locatable;
import com.norvarix.android.domain.coding.Decoder;
import com.norvarix.android.domain.coding.DecoderUtils;
import com.norvarix.android.domain.coding.DecodingException;
import com.norvarix.android.domain.coding.Encoder;
import com.norvarix.android.domain.coding.EncoderUtils;

public final class Player extends Locatable
{
    private final String displayName;
    private final Image logo;

    public Player(Decoder decoder) throws DecodingException
    {
        super(decoder);

        // display_name has no default; the logo may be absent.
        this.displayName = DecoderUtils.requireString(decoder, "display_name");
        this.logo = DecoderUtils.optImage(decoder, "logos");
    }

    @Override
    public void encode(Encoder encoder)
    {
        super.encode(encoder);

        encoder.writeString("display_name", displayName);
        // Uses the optional helper to match the optional read of the logo.
        EncoderUtils.optEncodeImage(encoder, "logos", logo);
    }

    public String getDisplayName() { return displayName; }
    public Image getLogo() { return logo; }
}
