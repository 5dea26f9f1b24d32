/*
 * Shared supertype for story blocks; it adds no fields and passes the decoder straight to
 * Locatable.
 */
package com.norvarix.android.domain.story;

import com.norvarix.android.domain.Locatable;
import com.norvarix.android.domain.coding.Decoder;
import com.norvarix.android.domain.coding.DecodingException;

/**
 * Base class for all story blocks.
 */
public abstract class Block extends Locatable {
    public Block(Decoder decoder) throws DecodingException {
        super(decoder);
    }
}
