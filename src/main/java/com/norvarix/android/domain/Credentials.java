/*
 * Locatable subtype with no fields of its own: everything is decoded by the Locatable constructor.
 */
package com.norvarix.android.domain;

import com.norvarix.android.domain.coding.Decoder;
import com.norvarix.android.domain.coding.DecodingException;
import com.norvarix.android.domain.coding.TypeDecoder;

public class Credentials extends Locatable {

    public static final String TYPE_IDENTIFIER = "application/vnd.playup.credentials";

    public Credentials(Decoder decoder) throws DecodingException {
        super(decoder);
    }

    /**
     * Lets generic decoding code build Credentials through the TypeDecoder interface.
     */
    public static final class Builder implements TypeDecoder<Credentials> {

        @Override
        public Credentials decode(Decoder decoder) throws DecodingException {
            return new Credentials(decoder);
        }

    }

}
