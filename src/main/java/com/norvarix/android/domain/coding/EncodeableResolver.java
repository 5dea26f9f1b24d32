/*
 * Maps an object of type T to an Encodeable that can write it to an Encoder.
 */
package com.norvarix.android.domain.coding;

public interface EncodeableResolver<T> {
    public Encodeable resolveEncodeable(T object);
}
