/*
 * Implements Decoder over a parsed map of string keys to values, in which nested objects are
 * HashMaps and arrays are Lists. Each reader casts the value stored under its key, and a value of
 * the wrong type surfaces as a DecodingException wrapping the ClassCastException. Nested
 * navigation wraps the child map in a new HashMapDecoder, so the decoders form a tree that mirrors
 * the data. Object-valued reads return null for an absent key, while primitive reads throw. Keys
 * starting with a colon carry metadata: :type for the type identifier, and ::host and
 * ::expiry_date for the ResourceMetaDataDecoder side.
 */
package com.norvarix.android.domain.coding;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class HashMapDecoder implements Decoder, ResourceMetaDataDecoder {
    /**
     * Kept as given, not copied, so later changes to the map are visible to this decoder and to
     * any child decoders built from its nested maps.
     */
    private final HashMap<String, Object> hashMap;

    public HashMapDecoder(HashMap<String, Object> hashMap) {
        this.hashMap = hashMap;
    }

    @Override
    public boolean isFullyRealised() throws DecodingException {
        // Returns true as soon as one key lacks a leading colon. A map holding only colon-prefixed
        // keys, or an empty map, gives false.
        for (String key : hashMap.keySet()) {
            if (!key.startsWith(":")) {
                return true;
            }
        }

        return false;
    }

    @Override
    public Decoder getDecoder(String key) throws DecodingException {
        try {
            // Because of erasure, the cast checks only that the value is a HashMap, not its key or
            // value types. A String stored here throws DecodingException, while an absent key
            // gives null without error.
            HashMap<String, Object> nestedHashMap = (HashMap<String, Object>) hashMap.get(key);
            return nestedHashMap != null ? new HashMapDecoder(nestedHashMap) : null;
        } catch (ClassCastException e) {
            throw new DecodingException(e);
        }
    }

    @Override
    public ArrayList<Decoder> getListDecoders(String key) throws DecodingException {
        try {
            // The value must be an ArrayList, whereas readStringList and readHashMapList accept
            // any List. Each element is cast as the loop takes it, so a non-map element also ends
            // in DecodingException.
            ArrayList<HashMap<String, Object>> hashMaps = (ArrayList<HashMap<String, Object>>) hashMap.get(key);
            ArrayList<Decoder> decoders = null;
            if (hashMaps != null) {
                decoders = new ArrayList<Decoder>(hashMaps.size());
                for (HashMap<String, Object> nestedHashMap : hashMaps) {
                    decoders.add(new HashMapDecoder(nestedHashMap));
                }
            }
            return decoders;
        } catch (ClassCastException e) {
            throw new DecodingException(e);
        }
    }

    @Override
    public String readTypeIdentifier() throws DecodingException {
        try {
            return (String) hashMap.get(":type");
        } catch (ClassCastException e) {
            throw new DecodingException(e);
        }
    }

    @Override
    public byte readByte(String key) throws DecodingException {
        try {
            // Unboxing a null value throws NullPointerException, which is wrapped as well, so
            // every primitive reader in this class throws DecodingException for an absent key. The
            // casts do not widen: a number stored as an Integer and read with readLong throws
            // instead of converting.
            return (Byte) hashMap.get(key);
        } catch (ClassCastException e) {
            throw new DecodingException(e);
        } catch(NullPointerException e){
            throw new DecodingException(e);
        }
    }

    @Override
    public boolean readBoolean(String key) throws DecodingException {
        try {
            return (Boolean) hashMap.get(key);
        } catch (ClassCastException e) {
            throw new DecodingException(e);
        } catch(NullPointerException e){
            throw new DecodingException(e);
        }
    }

    @Override
    public short readShort(String key) throws DecodingException {
        try {
            return (Short) hashMap.get(key);
        } catch (ClassCastException e) {
            throw new DecodingException(e);
        } catch(NullPointerException e){
            throw new DecodingException(e);
        }
    }

    @Override
    public int readInt(String key) throws DecodingException {
        try {
            return (Integer) hashMap.get(key);
        } catch (ClassCastException e) {
            throw new DecodingException(e);
        } catch(NullPointerException e){
            throw new DecodingException(e);
        }
    }

    @Override
    public long readLong(String key) throws DecodingException {
        try {
            return (Long) hashMap.get(key);
        } catch (ClassCastException e) {
            throw new DecodingException(e);
        } catch(NullPointerException e){
            throw new DecodingException(e);
        }
    }

    @Override
    public String readString(String key) throws DecodingException {
        try {
            // Unlike the primitive readers, an absent key returns null here without error.
            return (String) hashMap.get(key);
        } catch (ClassCastException e) {
            throw new DecodingException(e);
        }
    }

    @Override
    public HashMap<String, Object> readHashMap(String key) throws DecodingException {
        try {
            return (HashMap<String, Object>) hashMap.get(key);
        } catch (ClassCastException e) {
            throw new DecodingException(e);
        }
    }

    @Override
    public <T> T read(String key, TypeDecoder<T> elementDecoder) throws DecodingException {
        try {
            HashMap<String, Object> nestedHashMap = (HashMap<String, Object>) hashMap.get(key);
            // elementDecoder runs only when the key holds a map. For an absent key it is never
            // called and null is returned, while a DecodingException thrown inside it propagates
            // unchanged.
            return nestedHashMap != null ? elementDecoder.decode(new HashMapDecoder(nestedHashMap)) : null;
        } catch (ClassCastException e) {
            throw new DecodingException(e);
        }
    }

    @Override
    public ArrayList<String> readStringList(String key) throws DecodingException {
        try {
            // Each element is cast as it is added, so one non-string element fails the whole call
            // with DecodingException; a null element is added as null.
            List<Object> list = (List<Object>) hashMap.get(key);
            ArrayList<String> stringsResult = null;
            if (list != null) {
                stringsResult = new ArrayList<String>(list.size());
                for (Object value : list) {
                    stringsResult.add((String) value);
                }
            }

            return stringsResult;
        } catch (ClassCastException e) {
            throw new DecodingException(e);
        }
    }

    @Override
    public ArrayList<HashMap<String, Object>> readHashMapList(String key) throws DecodingException {
        try {
            ArrayList<HashMap<String, Object>> hashMaps = null;
            List<Object> list = (List<Object>) hashMap.get(key);
            if (list != null) {
                hashMaps = new ArrayList<HashMap<String, Object>>(list.size());

                for (Object value : list) {
                    hashMaps.add((HashMap<String, Object>) value);
                }
            }

            return hashMaps;
        } catch (ClassCastException e) {
            throw new DecodingException(e);
        }
    }

    @Override
    public <T> void readList(String key, TypeDecoder<T> elementDecoder) throws DecodingException {
        // With a null list, every element is still decoded and any DecodingException still
        // propagates, but the results are discarded.
        readList(key, null, elementDecoder);
    }

    @Override
    public <T> void readList(String key, List<T> list, TypeDecoder<T> elementDecoder) throws DecodingException {
        try {
            // Has the same ArrayList requirement as getListDecoders; an absent key decodes nothing
            // and leaves the list untouched.
            ArrayList<HashMap<String, Object>> hashMapList = (ArrayList<HashMap<String, Object>>) hashMap.get(key);
            if (hashMapList != null) {
                for (HashMap<String, Object> nestedHashMap : hashMapList) {
                    T encodeable = elementDecoder.decode(new HashMapDecoder(nestedHashMap));
                    // Null results are skipped, so a TypeDecoder can drop a bad element by
                    // returning null, as Criteria does for its references.
                    if (encodeable != null) {
                        if (list != null) {
                            list.add(encodeable);
                        }
                    }
                }
            }
        } catch (ClassCastException e) {
            throw new DecodingException(e);
        }
    }

    @Override
    public String readHost() {
        // The metadata readers do not catch ClassCastException, so a wrongly typed value throws it
        // unchecked; an absent key gives null.
        return (String) hashMap.get("::host");
    }

    @Override
    public Date readExpiryDate() {
        return (Date) hashMap.get("::expiry_date");
    }

}
