/*
 * Profile models a user profile that is read from a Decoder and written back to an Encoder with
 * the same keys, so a decoded profile can be encoded and decoded again. The constructor first lets
 * Locatable read its own fields. It then reads scalar values, a recent-activity Collection, a list
 * of Provider entries and a set of link Resources. encode mirrors that order. Provider is a nested
 * Encodeable that stores its "facilities" strings as a bitmask and rebuilds the strings when it is
 * encoded. The two Builder classes wrap the constructors as TypeDecoders, so list readers and
 * TypeResolver can create instances.
 */
package com.norvarix.android.domain;

import com.norvarix.android.connectivity.Resource;
import com.norvarix.android.domain.coding.Decoder;
import com.norvarix.android.domain.coding.DecoderUtils;
import com.norvarix.android.domain.coding.DecodingException;
import com.norvarix.android.domain.coding.Encodeable;
import com.norvarix.android.domain.coding.Encoder;
import com.norvarix.android.domain.coding.EncoderUtils;
import com.norvarix.android.domain.coding.TypeDecoder;

import java.util.ArrayList;

public class Profile extends Locatable
{
    /**
     * TypeResolver registers Profile.Builder under this identifier, so incoming data with this
     * type is decoded into a Profile.
     */
    public static final String TYPE_IDENTIFIER = "application/vnd.playup.profile";

    private final String id;              // user ID
    private final String name;            // user Name
    private final String avatarUrl;
    private final Collection recentActivity;
    private final Resource fan;
    private final boolean anonymous;
    /**
     * Filled in place by decoder.readList in the constructor, and never reassigned afterwards.
     */
    private final ArrayList<Provider> providers;
    private final Resource notifications;
    private final Resource friends;
    private final Resource directConversations;
    private final Resource playupFriends;
    private final Resource providerTokens;
    private final Resource lobby;

    private final Resource regions;

    public Profile(Decoder decoder)
            throws DecodingException
    {
        super(decoder);

        // Every key read here from "id" through "regions" is written back by encode under the same
        // name.
        this.id = DecoderUtils.requireString(decoder, "id");
        this.name = DecoderUtils.requireString(decoder, "name");

        this.avatarUrl = DecoderUtils.requireString(decoder, "avatar");

        // recent_activity is a nested object, so it is decoded from its own sub-decoder as a
        // Collection.
        this.recentActivity = new Collection(DecoderUtils.requireDecoder(decoder, "recent_activity"));
        this.fan = new Resource(DecoderUtils.requireDecoder(decoder, "fan"));

        this.anonymous = decoder.readBoolean("anonymous");
        // The list must exist before readList runs, because readList adds each decoded element
        // into the list it is given, using Provider.Builder to build each one.
        this.providers = new ArrayList<Provider>();
        decoder.readList("providers", providers, new Provider.Builder());

        // These link resources are required too, so encode writes them back.
        this.notifications = new Resource(DecoderUtils.requireDecoder(decoder, "notifications"));
        this.friends = new Resource(DecoderUtils.requireDecoder(decoder, "friends"));
        this.directConversations = new Resource(DecoderUtils.requireDecoder(decoder, "direct_conversations"));
        this.playupFriends = new Resource(DecoderUtils.requireDecoder(decoder, "playup_friends"));
        this.providerTokens = new Resource(DecoderUtils.requireDecoder(decoder, "provider_tokens"));

        this.lobby = new Resource(DecoderUtils.requireDecoder(decoder, "lobby"));

        this.regions = new Resource(DecoderUtils.requireDecoder(decoder, "regions"));
    }

    /**
     * Writes the Locatable fields, then every key the constructor reads, from id through regions.
     */
    @Override
    public void encode(Encoder encoder)
    {
        // Locatable's fields are written first, which mirrors the constructor calling
        // super(decoder) before it reads anything else.
        super.encode(encoder);

        encoder.writeString("id", this.id);
        encoder.writeString("name", this.name);

        encoder.writeString("avatar", this.avatarUrl);

        encoder.writeEncodeable("recent_activity", this.recentActivity);
        encoder.writeEncodeable("fan", this.fan);

        encoder.writeBoolean("anonymous", this.anonymous);
        // Each Provider writes itself through its own encode, so its facilities are written as
        // strings, not as the bitmask.
        encoder.writeEncodeableList("providers", this.providers);

        encoder.writeEncodeable("notifications", this.notifications);
        encoder.writeEncodeable("friends", this.friends);
        encoder.writeEncodeable("direct_conversations", this.directConversations);
        encoder.writeEncodeable("playup_friends", this.playupFriends);
        encoder.writeEncodeable("provider_tokens", this.providerTokens);

        encoder.writeEncodeable("lobby", this.lobby);

        encoder.writeEncodeable("regions", this.regions);
    }

    public String getId()
    {
        return this.id;
    }

    public String getName()
    {
        return this.name;
    }

    public String getAvatarUrl()
    {
        return this.avatarUrl;
    }

    public Collection getRecentActivity()
    {
        return this.recentActivity;
    }

    public Resource getFan()
    {
        return this.fan;
    }

    public boolean isAnonymous()
    {
        return this.anonymous;
    }

    public int getProviderCount()
    {
        return this.providers.size();
    }

    public Iterable<Provider> getProviders()
    {
        // Returns the same list instance the constructor filled, not a copy, typed as Iterable.
        return this.providers;
    }

    public Resource getNotifications()
    {
        return this.notifications;
    }

    public Resource getFriends()
    {
        return this.friends;
    }

    public Resource getDirectConversations()
    {
        return this.directConversations;
    }

    public Resource getPlayupFriends()
    {
        return this.playupFriends;
    }

    public Resource getProviderTokens()
    {
        return this.providerTokens;
    }

    public Resource getLobby()
    {
        return this.lobby;
    }

    public Resource getRegions()
    {
        return this.regions;
    }

    public static final class Provider implements Encodeable
    {
        /**
         * Each flag is a distinct power of two, so several facilities fit in one int combined with
         * OR and can be tested with AND.
         */
        public static final int FACILITY_BROADCAST = 0x0001;
        public static final int FACILITY_FRIENDS = 0x0002;
        public static final int FACILITY_SHARE = 0x0004;

        private final String name;
        private final String loginUrl;
        private final String successLocationUrl;
        private final String failureLocationUrl;

        private final Image loginIcon;
        private final Image loginDisabledIcon;
        private final Image loginHighlightedIcon;
        private final Image broadcastIcon;
        private final Image broadcastDisabledIcon;
        private final Image broadcastHighlightedIcon;

        /**
         * A bitmask of the FACILITY_ flags, built from the "facilities" string list in the
         * constructor.
         */
        private final int facilities;

        public Provider(Decoder decoder)
                throws DecodingException
        {
            this.name = DecoderUtils.requireString(decoder, "name");

            this.loginUrl = DecoderUtils.requireString(decoder, "login");
            this.successLocationUrl = DecoderUtils.requireString(decoder, "success_location");
            this.failureLocationUrl = DecoderUtils.requireString(decoder, "failure_location");

            // The six icons sit in a nested "icon" object, and each one is read through this one
            // sub-decoder.
            Decoder iconDecoder = DecoderUtils.optDecoder(decoder, "icon");
            this.loginIcon = DecoderUtils.optImage(iconDecoder, "login");
            this.loginDisabledIcon = DecoderUtils.optImage(iconDecoder, "login_disabled");
            this.loginHighlightedIcon = DecoderUtils.optImage(iconDecoder, "login_highlighted");
            this.broadcastIcon = DecoderUtils.optImage(iconDecoder, "broadcast");
            this.broadcastDisabledIcon = DecoderUtils.optImage(iconDecoder, "broadcast_disabled");
            this.broadcastHighlightedIcon = DecoderUtils.optImage(iconDecoder, "broadcast_highlighted");

            // Each recognised string ORs its flag into the mask. Unknown strings are ignored, and
            // a repeated string changes nothing because OR is idempotent. For example, ["share",
            // "broadcast", "share"] gives 0x0004 | 0x0001 = 0x0005.
            ArrayList<String> facilityStrings = decoder.readStringList("facilities");
            int facilities = 0;

            // When there is no list, facilities stays 0, the same as an empty list.
            if (facilityStrings != null) {
                for (String facility : facilityStrings) {
                    if (facility.equals("broadcast")) {
                        facilities |= FACILITY_BROADCAST;
                    } else if (facility.equals("friends")) {
                        facilities |= FACILITY_FRIENDS;
                    } else if (facility.equals("share")) {
                        facilities |= FACILITY_SHARE;
                    }
                }
            }
            this.facilities = facilities;
        }

        @Override
        public void encode(Encoder encoder)
        {
            encoder.writeString("name", name);

            encoder.writeString("login", this.loginUrl);
            encoder.writeString("success_location", this.successLocationUrl);
            encoder.writeString("failure_location", this.failureLocationUrl);

            // The anonymous ValueEncoder writes the six icons as one nested "icon" object,
            // matching how the constructor reads them. It reads the enclosing Provider's fields
            // directly.
            encoder.writeValue("icon", new Encoder.ValueEncoder()
            {
                @Override
                public void encode(Encoder encoder)
                {
                    EncoderUtils.optEncodeImage(encoder, "login", loginIcon);
                    EncoderUtils.optEncodeImage(encoder,"login_disabled", loginDisabledIcon);
                    EncoderUtils.optEncodeImage(encoder,"login_highlighted", loginHighlightedIcon);
                    EncoderUtils.optEncodeImage(encoder,"broadcast", broadcastIcon);
                    EncoderUtils.optEncodeImage(encoder,"broadcast_disabled", broadcastDisabledIcon);
                    EncoderUtils.optEncodeImage(encoder, "broadcast_highlighted", broadcastHighlightedIcon);
                }
            });

            // The strings are rebuilt in a fixed order (broadcast, friends, share), not the input
            // order. So 0x0005 is written as ["broadcast", "share"], and duplicates or unknown
            // strings from the input are not written back.
            ArrayList<String> facilityList = new ArrayList<String>();

            if ((this.facilities & FACILITY_BROADCAST) != 0) {
                facilityList.add("broadcast");
            }
            if ((this.facilities & FACILITY_FRIENDS) != 0) {
                facilityList.add("friends");
            }
            if ((this.facilities & FACILITY_SHARE) != 0) {
                facilityList.add("share");
            }

            // Written even when no flag is set, in which case the list is empty.
            encoder.writeStringList("facilities", facilityList);
        }

        public String getName()
        {
            return this.name;
        }

        public String getLoginUrl()
        {
            return this.loginUrl;
        }

        public String getSuccessLocationUrl()
        {
            return this.successLocationUrl;
        }

        public String getFailureLocationUrl()
        {
            return this.failureLocationUrl;
        }

        public Image getLoginIcon()
        {
            return this.loginIcon;
        }

        public Image getLoginDisabledIcon()
        {
            return this.loginDisabledIcon;
        }

        public Image getLoginHighlightedIcon()
        {
            return this.loginHighlightedIcon;
        }

        public Image getBroadcastIcon()
        {
            return this.broadcastIcon;
        }

        public Image getBroadcastDisabledIcon()
        {
            return this.broadcastDisabledIcon;
        }

        public Image getBroadcastHighlightIcon()
        {
            return this.broadcastHighlightedIcon;
        }

        public int getFacilities()
        {
            return this.facilities;
        }

        /**
         * Adapts the Provider constructor to TypeDecoder, so that Profile's readList call can
         * build each list element.
         */
        public static final class Builder implements TypeDecoder<Provider>
        {
            @Override
            public Provider decode(Decoder decoder)
                    throws DecodingException
            {
                return new Provider(decoder);
            }
        }
    }

    /**
     * Registered in TypeResolver's default resolver under Profile.TYPE_IDENTIFIER.
     */
    public static final class Builder implements TypeDecoder<Profile>
    {
        @Override
        public Profile decode(Decoder decoder)
                throws DecodingException
        {
            return new Profile(decoder);
        }
    }
}
