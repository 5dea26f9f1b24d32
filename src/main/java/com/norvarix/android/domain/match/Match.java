/*
 * Represents a match decoded from the Locatable base plus a required clock, a list of scores and
 * up to three links found in a ":views" list by their rel value. The scores are filled through an
 * anonymous TypeDecoder that makes one Score per element. The views list is walked by a stateful
 * ViewsDecoder that records the events, statistics and section links, which the constructor then
 * copies out. Encoding writes the Locatable fields, the clock and the scores. The bit constants
 * give state and type flags that combine with OR.
 */
package com.norvarix.android.domain.match;

import com.norvarix.android.connectivity.ResourceRepresentation;
import com.norvarix.android.domain.Locatable;
import com.norvarix.android.domain.coding.Decoder;
import com.norvarix.android.domain.coding.DecoderUtils;
import com.norvarix.android.domain.coding.DecodingException;
import com.norvarix.android.domain.coding.Encoder;
import com.norvarix.android.domain.coding.TypeDecoder;

import java.util.ArrayList;
import java.util.HashMap;

public class Match extends Locatable
{
    public static final String TYPE_PREFIX = "application/vnd.playup.sport.contest.";

    /**
     * One bit per state: MATCH_STATES_ALL is 1 | 2 | 4 = 7, and mask & MATCH_STATE_PENDING is
     * nonzero only when bit value 2 is set.
     */
    public static final int MATCH_STATE_LIVE = 1 << 0;
    public static final int MATCH_STATE_PENDING = 1 << 1;
    public static final int MATCH_STATE_COMPLETE = 1 << 2;

    public static final int MATCH_STATES_ALL = MATCH_STATE_LIVE | MATCH_STATE_PENDING | MATCH_STATE_COMPLETE;

    /**
     * Type flags reuse values 1 and 2, so MATCH_TYPE_LIVE_UPDATES equals MATCH_STATE_LIVE
     * numerically; MATCH_TYPES_ALL is 1 | 2 = 3.
     */
    public static final int MATCH_TYPE_LIVE_UPDATES = 1 << 0;
    public static final int MATCH_TYPE_RESULTS =  1 << 1;

    public static final int MATCH_TYPES_ALL = MATCH_TYPE_LIVE_UPDATES | MATCH_TYPE_RESULTS;

    private final Clock clock;
    private final ArrayList<Score> scores;
    private final ResourceRepresentation events;
    private final ResourceRepresentation statistics;
    private final ResourceRepresentation section;

    private static void encodeView(ArrayList<HashMap<String, Object>> views, String rel, ResourceRepresentation view)
    {
        if (view != null)
        {
            HashMap<String, Object> encodedView = new HashMap<String, Object>();
            encodedView.put("href", view.getHref());
            encodedView.put("type", view.getType());
            encodedView.put("rel", rel);

            views.add(encodedView);
        }
    }

    private static void encodeViews(Encoder encoder, ResourceRepresentation matchEvents, ResourceRepresentation matchStatistics, ResourceRepresentation matchSection)
    {
        ArrayList<HashMap<String, Object>> views = new ArrayList<HashMap<String, Object>>();

        encodeView(views, "contest-events", matchEvents);
        encodeView(views, "contest-statistics", matchStatistics);
        encodeView(views, "section", matchSection);

        encoder.writeHashMapList(":views", views);
    }


    /**
     * Called once per ":views" element, with one instance reused for the whole list so its fields
     * accumulate. An element whose rel matches none of the three names is ignored, and when two
     * share a rel the later one wins. decode returns null because the results are kept in the
     * fields.
     */
    private static final class ViewsDecoder implements TypeDecoder<Void>
    {
        private static ResourceRepresentation decodeResourceRepresentation(Decoder decoder) throws DecodingException
        {
            return new ResourceRepresentation(decoder.readString("type"), decoder.readString("href"));
        }


        private ResourceRepresentation events;
        private ResourceRepresentation statistics;
        private ResourceRepresentation section;


        public ResourceRepresentation getEvents() { return events; }
        public ResourceRepresentation getStatistics() { return statistics; }
        public ResourceRepresentation getSection() { return section; }

        @Override
        public Void decode(Decoder decoder) throws DecodingException
        {
            String rel = decoder.readString("rel");

            if (rel.equals("contest-events"))
                events = decodeResourceRepresentation(decoder);
            else if (rel.equals("contest-statistics"))
                statistics = decodeResourceRepresentation(decoder);
            else if (rel.equals("section"))
                section = decodeResourceRepresentation(decoder);

            return null;
        }
    }


    public Match(Decoder decoder) throws DecodingException
    {
        super(decoder);

        this.clock = new Clock(DecoderUtils.requireDecoder(decoder, "clock"));

        this.scores = new ArrayList<Score>();
        // Scores are appended to this.scores in list order.
        decoder.readList("scores", scores, new TypeDecoder<Score>()
        {
            @Override
            public Score decode(Decoder decoder) throws DecodingException
            {
                return new Score(decoder);
            }
        });

        ViewsDecoder viewsDecoder = new ViewsDecoder();
        // The form without a target list is used because decode returns null; views not present in
        // the list stay null.
        decoder.readList(":views", viewsDecoder);

        this.events = viewsDecoder.getEvents();
        this.statistics = viewsDecoder.getStatistics();
        this.section = viewsDecoder.getSection();
    }

    @Override
    public void encode(Encoder encoder)
    {
        super.encode(encoder);

        encoder.writeEncodeable("clock", clock);
        encoder.writeEncodeableList("scores", scores);
    }

    public final Clock getClock() { return clock; }

    public final Iterable<Score> getScores() { return scores; }
    public final int getScoreCount() { return scores.size(); }
    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getScoreCount() - 1.
     */
    public final Score getScore(int index) { return scores.get(index); }

    public final ResourceRepresentation getEvents() { return events; }
    public final ResourceRepresentation getStatistics() { return statistics; }
    public final ResourceRepresentation getSection() { return section; }

    public static final class Builder implements TypeDecoder<Match>
    {
        @Override
        public Match decode(Decoder decoder) throws DecodingException
        {
            return new Match(decoder);
        }
    }
}
