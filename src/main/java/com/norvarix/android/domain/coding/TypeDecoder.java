/*
 * Builds a value of type T from a Decoder or throws DecodingException.
 */
package com.norvarix.android.domain.coding;

public interface TypeDecoder<T>
{
    T decode(Decoder decoder) throws DecodingException;
}
