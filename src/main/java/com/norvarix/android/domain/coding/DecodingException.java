/*
 * Checked exception used throughout decoding, with constructors taking a message, a wrapped cause,
 * or both.
 */
package com.norvarix.android.domain.coding;

public class DecodingException extends Exception {
    public DecodingException(String message, Exception cause) {
        super(message, cause);
    }

    public DecodingException(String message) {
        super(message);
    }

    public DecodingException(Exception cause) {
        super(cause);
    }
}
