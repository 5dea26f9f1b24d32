/*
 * Contract for objects that write their own fields into an Encoder.
 */
package com.norvarix.android.domain.coding;

public interface Encodeable {
    public void encode(Encoder encoder);
}
