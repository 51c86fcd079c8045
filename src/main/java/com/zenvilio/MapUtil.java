/*
 * Converts between React Native bridge maps (ReadableMap, WritableMap), org.json JSONObjects and
 * plain Java Maps. Nested maps are handled by recursion here and nested arrays are handed to
 * ArrayUtil. The readers on the Readable side turn every number into a Double. Both writers put an
 * Integer as an int and any other Number as a double, and they accept either Java null or
 * JSONObject.NULL as null. Every method is static and none keeps state between calls.
 */
package com.zenvilio;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapUtil
{
    /**
     * Nothing is kept on instances, so an object of this class has no use beyond holding the
     * static methods.
     */
    public MapUtil()
    {
    }

    /**
     * Every Number becomes a double, as in ArrayUtil. Nested maps and arrays are converted
     * recursively.
     */
    public static JSONObject toJSONObject(ReadableMap readableMap) throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = readableMap.getType(key);
            switch (type) {
                case Null:
                    // JSONObject.NULL is used because JSONObject.put with a Java null removes the
                    // key instead of storing it.
                    jsonObject.put(key, JSONObject.NULL);
                    break;
                case Boolean:
                    jsonObject.put(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    jsonObject.put(key, readableMap.getDouble(key));
                    break;
                case String:
                    jsonObject.put(key, readableMap.getString(key));
                    break;
                case Map:
                    jsonObject.put(key, toJSONObject(readableMap.getMap(key)));
                    break;
                case Array:
                    jsonObject.put(key, ArrayUtil.toJSONArray(readableMap.getArray(key)));
            }
        }
        return jsonObject;
    }

    /**
     * Copies into a HashMap, so key order is not kept. Numbers keep the type org.json parsed: 3
     * stays an Integer and 3000000000 is a Long, which toWritableMap later writes as a double.
     */
    public static Map<String, Object> toMap(JSONObject jsonObject) throws JSONException
    {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // JSONObject.NULL is kept as is, as ArrayUtil.toArray keeps it.
            Object value = jsonObject.get(key);
            if (value instanceof JSONObject)
                value = toMap((JSONObject)value);
            // A value just turned into a Map fails this test, so at most one of the two
            // conversions runs for a key.
            if (value instanceof JSONArray)
                value = ArrayUtil.toArray((JSONArray)value);
            map.put(key, value);
        }
        return map;
    }

    /**
     * Walks the same way as toJSONObject but fills a HashMap; nested arrays become whatever
     * ArrayUtil.toArray returns for a ReadableArray.
     */
    public static Map<String, Object> toMap(ReadableMap readableMap)
    {
        Map<String, Object> map = new HashMap<>();
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = readableMap.getType(key);
            switch (type) {
                case Null:
                    // The HashMap keeps the key with a Java null, unlike toMap(JSONObject), which
                    // leaves JSONObject.NULL in place.
                    map.put(key, null);
                    break;
                case Boolean:
                    map.put(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    map.put(key, readableMap.getDouble(key));
                    break;
                case String:
                    map.put(key, readableMap.getString(key));
                    break;
                case Map:
                    map.put(key, toMap(readableMap.getMap(key)));
                    break;
                case Array:
                    map.put(key, ArrayUtil.toArray(readableMap.getArray(key)));
            }
        }
        return map;
    }

    /**
     * Chooses the put method by the value's runtime class, so the order of the tests matters: 3
     * goes through putInt, while 3L or 2.5 go through putDouble as 3.0 and 2.5. A value of any
     * other class, such as a List, matches no branch and its key is not written.
     */
    public static WritableMap toWritableMap(Map<String, Object> map)
    {
        WritableMap writableMap = Arguments.createMap();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value == null || value == JSONObject.NULL) {
                writableMap.putNull(key);
            } else if (value instanceof Boolean) {
                writableMap.putBoolean(key, (Boolean)value);
            } else if (value instanceof Integer) {
                writableMap.putInt(key, (Integer)value);
            } else if (value instanceof Number) {
                writableMap.putDouble(key, ((Number)value).doubleValue());
            } else if (value instanceof String) {
                writableMap.putString(key, (String)value);
            } else if (value instanceof Map) {
                writableMap.putMap(key, toWritableMap((Map)value));
            } else if (value.getClass().isArray()) {
                // The cast needs an Object[]; a primitive array such as int[] passes isArray but
                // throws ClassCastException here.
                writableMap.putArray(key, ArrayUtil.toWritableArray((Object[])value));
            }
        }
        return writableMap;
    }

    /**
     * Returns null rather than an empty map when the input is null or has no keys, as
     * ArrayUtil.jsonArrayToWritableArray does for arrays. Nested empty maps and arrays stay empty.
     */
    public static WritableMap jsonToWritableMap(JSONObject jsonObject)
    {
        WritableMap writableMap = new WritableNativeMap();
        if (jsonObject == null)
            return null;
        if (jsonObject.length() <= 0)
            return null;
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                // get cannot miss for a key just taken from keys(), but JSONException is checked,
                // so it is caught per key and the loop goes on with the remaining keys.
                Object value = jsonObject.get(key);
                if (value == null || value == JSONObject.NULL) {
                    writableMap.putNull(key);
                } else if (value instanceof Boolean) {
                    writableMap.putBoolean(key, (Boolean)value);
                } else if (value instanceof Integer) {
                    // Integer is tested before Number so small whole numbers stay ints; a Long
                    // such as 3000000000 falls through to putDouble as 3.0E9.
                    writableMap.putInt(key, (Integer)value);
                } else if (value instanceof Number) {
                    writableMap.putDouble(key, ((Number)value).doubleValue());
                } else if (value instanceof String) {
                    writableMap.putString(key, value.toString());
                } else if (value instanceof JSONObject) {
                    // An empty nested object gets a fresh empty map because the recursive call
                    // returns null for it, which would not give an empty map.
                    writableMap.putMap(key, ((JSONObject)value).length() > 0
                            ? jsonToWritableMap((JSONObject)value) : new WritableNativeMap());
                } else if (value instanceof JSONArray) {
                    // Arrays are handled the same way: jsonArrayToWritableArray gives null for an
                    // empty array, so an empty JSONArray becomes a new WritableNativeArray.
                    writableMap.putArray(key, ((JSONArray)value).length() > 0
                            ? ArrayUtil.jsonArrayToWritableArray((JSONArray)value) : new WritableNativeArray());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return writableMap;
    }
}
