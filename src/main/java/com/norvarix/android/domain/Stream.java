/*
 * Stream is a Collection that also carries a display name. The name is read as an optional "name"
 * key that falls back to an empty string, it is always written back on encode, and it fills the
 * share-subject string resource.
 */
package com.norvarix.android.domain;

import android.content.res.Resources;

import com.norvarix.android.R;
import com.norvarix.android.domain.coding.Decoder;
import com.norvarix.android.domain.coding.DecoderUtils;
import com.norvarix.android.domain.coding.DecodingException;
import com.norvarix.android.domain.coding.Encoder;
import com.norvarix.android.domain.coding.TypeDecoder;

public class Stream extends Collection {
    public static final String TYPE_IDENTIFIER = "application/vnd.playup.stream";

    private String name;

    public Stream(Decoder decoder) throws DecodingException {
        super(decoder);

        // When "name" is absent, the "" default is stored, and encode then writes "" back under
        // the key.
        this.name = DecoderUtils.optString(decoder, "name", "");
    }

    @Override
    public void encode(Encoder encoder) {
        super.encode(encoder);
        encoder.writeString("name", this.name);
    }

    public String getName() {
        return this.name;
    }

    @Override
    public String getSharingSubject(Resources res) {
        // The stream name is placed into the share_subject_stream format string.
        return res.getString(R.string.share_subject_stream, this.getName());
    }

    public static class Builder implements TypeDecoder<Stream> {
        @Override
        public Stream decode(Decoder decoder) throws DecodingException {
            return new Stream(decoder);
        }
    }
}
