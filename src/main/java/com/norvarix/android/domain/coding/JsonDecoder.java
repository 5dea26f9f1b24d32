package com.norvarix.android.domain.coding;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Converts the JSON tree to HashMaps and ArrayLists up front, then reads it as a HashMapDecoder.
 * The host and expiry date are stored in the top-level map only, under the keys
 * HashMapEncoder uses for them.
 */
public class JsonDecoder extends HashMapDecoder
{

    /**
     * Integral numbers become Integer when they fit, else Long, because HashMapDecoder reads ints
     * by casting to Integer. Other numbers become Double.
     */
    private static Number numberFromJsonNumber(Number number)
    {
        if (number instanceof Double || number instanceof Float || number instanceof BigDecimal)
            return number.doubleValue();
        if (number instanceof BigInteger && ((BigInteger) number).bitLength() >= 64)
            return number.doubleValue();

        final long value = number.longValue();
        if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE)
            return (int) value;
        return value;
    }

    private static Object valueFromJsonValue(Object value)
    {
        // JSONObject.NULL becomes null, so an explicit null reads like an absent key.
        if (value == null || value == JSONObject.NULL)
            return null;
        else if (value instanceof JSONObject)
            return hashMapFromJsonObject((JSONObject) value);
        else if (value instanceof JSONArray)
            return arrayListFromJsonArray((JSONArray) value);
        else if (value instanceof Number)
            return numberFromJsonNumber((Number) value);
        else
            return value;
    }

    private static ArrayList<Object> arrayListFromJsonArray(JSONArray array)
    {
        ArrayList<Object> list = new ArrayList<Object>(array.length());

        for (int i = 0, ii = array.length(); i < ii; i++)
            list.add(valueFromJsonValue(array.opt(i)));

        return list;
    }

    private static HashMap<String, Object> hashMapFromJsonObject(JSONObject jsonObject)
    {
        HashMap<String, Object> map = new HashMap<String, Object>();

        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext())
        {
            String key = keys.next();
            map.put(key, valueFromJsonValue(jsonObject.opt(key)));
        }

        return map;
    }

    private static HashMap<String, Object> hashMapFromJsonObject(JSONObject jsonObject, String host, Date expiryDate)
    {
        HashMap<String, Object> map = hashMapFromJsonObject(jsonObject);
        map.put(HashMapEncoder.HOST_KEY, host);
        map.put(HashMapEncoder.EXPIRY_DATE_KEY, expiryDate);
        return map;
    }

    public JsonDecoder(JSONObject jsonObject, String host, Date expiryDate)
    {
        super(hashMapFromJsonObject(jsonObject, host, expiryDate));
    }
}
