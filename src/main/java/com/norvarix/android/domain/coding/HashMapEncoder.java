/*
 * Implements the Encoder and ResourceMetaDataEncoder write calls by putting each value into a
 * HashMap under its key, so an encoded object becomes a tree of maps, ArrayLists and plain values.
 * For each nested value, encodeable or list element, a fresh HashMapEncoder writes into a new map,
 * and that map is stored in the parent under the given key. The target map may be null until the
 * one-argument constructor or setHashMap supplies it, and every write needs it set. writeString
 * and the value, map, list and encodeable writers skip a null argument; writeTypeIdentifier,
 * writeHost and writeExpiryDate store whatever they get.
 */
package com.norvarix.android.domain.coding;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class HashMapEncoder implements Encoder, ResourceMetaDataEncoder
{
    /**
     * Reserved keys for metadata and the type; a field written under the same key overwrites it,
     * or is overwritten, whichever put runs last.
     */
    static final String HOST_KEY ="::host";
    static final String EXPIRY_DATE_KEY = "::expiry_date";
    static final String TYPE_IDENTIFIER_KEY = ":type";


    protected HashMap<String, Object> hashMap;

    public HashMapEncoder()
    {
        // Leaves the target null, so setHashMap must come before any write or the put throws
        // NullPointerException.
        this(null);
    }

    public HashMapEncoder(HashMap<String, Object> hashMap)
    {
        this.hashMap = hashMap;
    }

    public void setHashMap(HashMap<String, Object> hashMap)
    {
        this.hashMap = hashMap;
    }

    /* Encoder */

    public void writeValue(String key, ValueEncoder valueEncoder)
    {
        if (valueEncoder != null)
        {
            // The child map is stored even if valueEncoder writes nothing, giving an empty map
            // under key.
            HashMap<String, Object> valueHashMap = new HashMap<String, Object>();

            HashMapEncoder encoder = new HashMapEncoder(valueHashMap);
            valueEncoder.encode(encoder);

            writeHashMap(key, valueHashMap);
        }
    }

    public void writeValueList(String key, List<ValueEncoder> valueEncoders)
    {
        if (valueEncoders != null)
        {
            // One map per encoder, kept in input order; a null element would throw when encode is
            // called on it.
            ArrayList<HashMap<String, Object>> valueHashMaps = new ArrayList<HashMap<String, Object>>(valueEncoders.size());

            for (ValueEncoder valueEncoder : valueEncoders)
            {
                HashMap<String, Object> valueHashMap = new HashMap<String, Object>();

                HashMapEncoder encoder = new HashMapEncoder(valueHashMap);
                valueEncoder.encode(encoder);

                valueHashMaps.add(valueHashMap);
            }

            writeHashMapList(key, valueHashMaps);
        }
    }

    public void writeTypeIdentifier(String typeIdentifier)
    {
        // Stored even when null, unlike writeString; JsonEncoder overrides this to change the
        // stored value.
        this.hashMap.put(TYPE_IDENTIFIER_KEY, typeIdentifier);
    }


    public void writeByte(String key, byte value)
    {
        hashMap.put(key, value);
    }

    public void writeBoolean(String key, boolean value)
    {
        hashMap.put(key, value);
    }

    public void writeShort(String key, short value)
    {
        hashMap.put(key, value);
    }

    public void writeInt(String key, int value)
    {
        hashMap.put(key, value);
    }

    public void writeLong(String key, long value)
    {
        hashMap.put(key, value);
    }

    public void writeString(String key, String value)
    {
        // A null string leaves key absent, and any earlier value under key stays.
        if(value != null)
            hashMap.put(key, value);
    }

    /**
     * The parameter shadows the field, hence this.hashMap; the given map itself is stored, so
     * later changes to it show in the output.
     */
    public void writeHashMap(String key, HashMap<String, Object> hashMap)
    {
        if (hashMap != null)
            this.hashMap.put(key, hashMap);
    }

    public void writeEncodeable(String key, Encodeable encodeable)
    {
        if (encodeable != null)
        {
            HashMap<String, Object> nestedHashMap = new HashMap<String, Object>();

            HashMapEncoder hashMapEncoder = new HashMapEncoder(nestedHashMap);
            encodeable.encode(hashMapEncoder);

            this.hashMap.put(key, nestedHashMap);
        }
    }

    public void writeStringList(String key, List<String> list)
    {
        if (list != null)
        {
            ArrayList<String> arrayList;

            // An ArrayList is stored as the same instance; any other List is copied, so the stored
            // value is always an ArrayList, which is the only list type JsonEncoder converts.
            if (list instanceof ArrayList)
                arrayList = (ArrayList<String>)list;
            else
            {
                arrayList = new ArrayList<String>(list.size());

                for (String string : list)
                    arrayList.add(string);
            }

            this.hashMap.put(key, arrayList);
        }
    }

    public void writeHashMapList(String key, List<HashMap<String, Object>> list)
    {
        if (list != null)
        {
            ArrayList<HashMap<String, Object>> arrayList;

            // Same normalisation as writeStringList.
            if (list instanceof ArrayList)
                arrayList = (ArrayList<HashMap<String, Object>>)list;
            else
            {
                arrayList = new ArrayList<HashMap<String, Object>>(list.size());

                for (HashMap<String, Object> hashMap : list)
                    arrayList.add(hashMap);
            }

            this.hashMap.put(key, arrayList);
        }
    }

    /**
     * Each element gets its own map via typeEncoder; an empty list still stores an empty
     * ArrayList.
     */
    public <T> void writeList(String key, List<T> list, TypeEncoder<T> typeEncoder)
    {
        if (list != null)
        {
            ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>(list.size());

            for (T value : list)
            {
                HashMap<String, Object> nestedHashMap = new HashMap<String, Object>();

                HashMapEncoder hashMapEncoder = new HashMapEncoder(nestedHashMap);
                typeEncoder.encode(value, hashMapEncoder);

                arrayList.add(nestedHashMap);
            }

            hashMap.put(key, arrayList);
        }
    }

    public <T extends Encodeable> void writeEncodeableList(String key, List<T> list)
    {
        if (list != null)
        {
            ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>(list.size());

            for (T encodeable : list)
            {
                HashMap<String, Object> nestedHashMap = new HashMap<String, Object>();

                HashMapEncoder hashMapEncoder = new HashMapEncoder(nestedHashMap);
                encodeable.encode(hashMapEncoder);

                arrayList.add(nestedHashMap);
            }

            hashMap.put(key, arrayList);
        }
    }

    /**
     * Stored even when null, as is the Date in writeExpiryDate.
     */
    public void writeHost(String host)
    {
        hashMap.put(HOST_KEY, host);
    }

    public void writeExpiryDate(Date expiryDate)
    {
        hashMap.put(EXPIRY_DATE_KEY, expiryDate);
    }

}
