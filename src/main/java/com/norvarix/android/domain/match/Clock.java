/*
 * Holds a match clock: a summary text plus minutes, seconds, period and extra minutes, each
 * decoded with a default and written back under the same keys.
 */
package com.norvarix.android.domain.match;

import com.norvarix.android.domain.coding.Decoder;
import com.norvarix.android.domain.coding.DecoderUtils;
import com.norvarix.android.domain.coding.DecodingException;
import com.norvarix.android.domain.coding.Encodeable;
import com.norvarix.android.domain.coding.Encoder;

public final class Clock implements Encodeable
{
    private final String summary;
    private final int minutes;
    private final int seconds;
    private final int period;
    private final int extraMinutes;

    public Clock(Decoder decoder) throws DecodingException
    {
        // Every key is optional: decoding an empty object gives summary "" and minutes, seconds,
        // period and extra_minutes of 0.
        this.summary = DecoderUtils.optString(decoder, "summary", "");
        this.minutes = DecoderUtils.optInt(decoder, "minutes", 0);
        this.seconds = DecoderUtils.optInt(decoder, "seconds", 0);
        this.period = DecoderUtils.optInt(decoder, "period", 0);
        this.extraMinutes = DecoderUtils.optInt(decoder, "extra_minutes", 0);
    }

    @Override
    public void encode(Encoder encoder)
    {
        // All five keys are written, defaults included, so a clock decoded from an empty object
        // encodes as summary "" and four zeros rather than absent keys.
        encoder.writeString("summary", summary);
        encoder.writeInt("minutes", minutes);
        encoder.writeInt("seconds", seconds);
        encoder.writeInt("period", period);
        encoder.writeInt("extra_minutes", extraMinutes);
    }

    public String getSummary() { return summary; }
    public int getMinutes() { return minutes; }
    public int getSeconds() { return seconds; }
    public int getPeriod() { return period; }
    public int getExtraMinutes() { return extraMinutes; }
}
