/*
 * Holds one side's score in a match: a required summary, a list of summary strings, a total, an
 * active flag and the nested team, read from and written to the same keys.
 */
package com.norvarix.android.domain.match;

import com.norvarix.android.domain.coding.Decoder;
import com.norvarix.android.domain.coding.DecoderUtils;
import com.norvarix.android.domain.coding.DecodingException;
import com.norvarix.android.domain.coding.Encodeable;
import com.norvarix.android.domain.coding.Encoder;

import java.util.ArrayList;

public final class Score implements Encodeable
{
    private final String summary;
    private final ArrayList<String> summaries;
    private final int total;
    private final boolean active;
    private final Team team;

    public Score(Decoder decoder) throws DecodingException
    {
        this.summary = DecoderUtils.requireString(decoder, "summary");

        ArrayList<String> summaries = decoder.readStringList("summaries");
        // A null list becomes an empty one, so getSummariesCount returns 0 and encode writes an
        // empty list instead of skipping the key.
        this.summaries = summaries == null ? new ArrayList<String>() : summaries;

        // total defaults to 0 and active to false when absent.
        this.total = DecoderUtils.optInt(decoder, "total", 0);
        this.active = DecoderUtils.optBoolean(decoder, "active", false);

        // The team is a required nested object decoded as a Team.
        this.team = new Team(DecoderUtils.requireDecoder(decoder, "team"));
    }

    @Override
    public void encode(Encoder encoder)
    {
        encoder.writeString("summary", summary);
        encoder.writeStringList("summaries", summaries);
        encoder.writeInt("total", total);
        encoder.writeBoolean("active", active);

        encoder.writeEncodeable("team", team);
    }

    public String getSummary() { return summary; }

    public Iterable<String> getSummaries() { return summaries; }
    public int getSummariesCount() { return summaries.size(); }
    /**
     * Index into summaries, valid from 0 to getSummariesCount() - 1.
     */
    public String getSummary(int index) { return summaries.get(index); }

    public int getTotal() { return total; }
    public boolean isActive() { return active; }

    public Team getTeam() { return team; }
}
