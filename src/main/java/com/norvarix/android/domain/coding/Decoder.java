/*
 * Reads typed values by key from one decoded object. getDecoder, getListDecoders, read and
 * readList descend into nested objects, each handing a new Decoder for the nested value to the
 * caller or to a TypeDecoder. Failures are reported as the checked DecodingException.
 */
package com.norvarix.android.domain.coding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface Decoder {
    /**
     * In HashMapDecoder this is true when at least one key does not start with a colon;
     * colon-prefixed keys such as :type hold metadata.
     */
    public boolean isFullyRealised() throws DecodingException;

    public String readTypeIdentifier() throws DecodingException;

    public byte readByte(String key) throws DecodingException;

    public boolean readBoolean(String key) throws DecodingException;

    public short readShort(String key) throws DecodingException;

    public int readInt(String key) throws DecodingException;

    public long readLong(String key) throws DecodingException;

    public String readString(String key) throws DecodingException;

    public HashMap<String, Object> readHashMap(String key) throws DecodingException;

    public Decoder getDecoder(String key) throws DecodingException;

    public ArrayList<Decoder> getListDecoders(String key) throws DecodingException;

    public ArrayList<String> readStringList(String key) throws DecodingException;

    public ArrayList<HashMap<String, Object>> readHashMapList(String key) throws DecodingException;

    public <T> T read(String key, TypeDecoder<T> elementDecoder) throws DecodingException;

    /**
     * This form decodes each element but keeps no results. In HashMapDecoder, the three-argument
     * form below adds each non-null result to the given list.
     */
    public <T> void readList(String key, TypeDecoder<T> elementDecoder) throws DecodingException;

    public <T> void readList(String key, List<T> list, TypeDecoder<T> elementDecoder) throws DecodingException;
}
