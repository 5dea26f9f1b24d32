/*
 * Collects fields in the inherited map like HashMapEncoder, then turns that map tree into org.json
 * objects on request. getJsonObject walks the map recursively: HashMaps become JSONObjects,
 * ArrayLists become JSONArrays, and any other value is put as is. The type identifier gets a
 * "+json" suffix when written.
 */
package com.norvarix.android.domain.coding;

import com.norvarix.android.utility.DomainUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonEncoder extends HashMapEncoder
{

    /**
     * Recurses with jsonObjectFromHashMap and keeps element order; only ArrayList and HashMap are
     * converted, so other collection types reach JSONArray.put unchanged.
     */
    private static JSONArray jsonArrayFromArrayList(ArrayList<Object> list)
    {
        JSONArray array = new JSONArray();

        for (Object arrayObject : list)
        {
            if (arrayObject instanceof HashMap)
                array.put(jsonObjectFromHashMap((HashMap<String, Object>) arrayObject));
            else if (arrayObject instanceof ArrayList)
                array.put(jsonArrayFromArrayList((ArrayList<Object>)arrayObject));
            else
                array.put(arrayObject);
        }

        return array;
    }

    private static JSONObject jsonObjectFromHashMap(HashMap<String, Object> map)
    {
        JSONObject jsonObject = new JSONObject();

        for (Map.Entry<String, Object> entry : map.entrySet())
        {
            String key = entry.getKey();
            Object value = entry.getValue();

            try
            {
                if (value instanceof HashMap)
                    jsonObject.put(key, jsonObjectFromHashMap((HashMap<String, Object>)value));
                else if (value instanceof ArrayList)
                    jsonObject.put(key, jsonArrayFromArrayList((ArrayList<Object>)value));
                else
                    jsonObject.put(key, value);
            }
            catch (JSONException ex)
            {
                // The JSONObject should only raise an error when it reaches a null key, we should not be getting
                // a null key using this HashMap so raise up as a runtime exception.
                throw new IllegalStateException("Encountered null key whilst trying to encode JSON", ex);
            }
        }

        return jsonObject;
    }

    @Override
    public void writeTypeIdentifier(String typeIdentifier)
    {
        // Stores the result of DomainUtils.genericTypeIdentifier with "+json" appended, replacing
        // what HashMapEncoder would store.
        this.hashMap.put(TYPE_IDENTIFIER_KEY, DomainUtils.genericTypeIdentifier(typeIdentifier) + "+json");
    }

    public JsonEncoder()
    {
        // Supplies its own empty map, so writes work without calling setHashMap.
        super(new HashMap<String, Object>());
    }

    /**
     * Builds a new JSONObject from the current map on each call; later writes do not change an
     * object already returned.
     */
    final JSONObject getJsonObject()
    {
        return JsonEncoder.jsonObjectFromHashMap(hashMap);
    }
}
