/*
 * Write-side counterpart of Decoder. Typed values are written by key, and nested objects are
 * written either as Encodeable values or through ValueEncoder callbacks that receive the Encoder
 * for the nested object.
 */
package com.norvarix.android.domain.coding;

import java.util.HashMap;
import java.util.List;

public interface Encoder {
    /**
     * Lets a caller write a nested object inline, as Reference and ReferenceView do for background
     * and images, without defining a separate Encodeable class.
     */
    public static interface ValueEncoder {
        public void encode(Encoder encoder);
    }

    public void writeTypeIdentifier(String typeIdentifier);

    public void writeByte(String key, byte value);

    public void writeBoolean(String key, boolean value);

    public void writeShort(String key, short value);

    public void writeInt(String key, int value);

    public void writeLong(String key, long value);

    public void writeString(String key, String value);

    public void writeHashMap(String key, HashMap<String, Object> value);

    public void writeEncodeable(String key, Encodeable encodeable);

    public <T extends Encodeable> void writeEncodeableList(String key, List<T> value);

    public void writeStringList(String key, List<String> value);

    public void writeHashMapList(String key, List<HashMap<String, Object>> value);

    public void writeValue(String key, ValueEncoder objectEncoder);

    public void writeValueList(String key, List<ValueEncoder> elementEncoders);

    public <T> void writeList(String key, List<T> values, TypeEncoder<T> encoder);
}
