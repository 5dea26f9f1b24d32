/*
 * Writes one T into an Encoder; writeList calls it per element.
 */
package com.norvarix.android.domain.coding;

public interface TypeEncoder<T>
{
    void encode(T value, Encoder encoder);
}
