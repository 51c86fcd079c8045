/*
 * Converts arrays between React Native bridge arrays (ReadableArray, WritableArray), org.json
 * JSONArray and plain Object[]. Each converter walks the elements by index and picks a branch from
 * the element's type. Nested arrays are handled by recursing into the same method, and nested maps
 * are handed to the matching MapUtil converter. toArray(JSONArray) and toWritableArray chain into
 * a JSON-to-Object[]-to-bridge path, while jsonArrayToWritableArray goes from JSON to a bridge
 * array in one step. Every converter is static and keeps no state between calls.
 */
package com.zenvilio;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArrayUtil
{
    public ArrayUtil()
    {
    }

    /**
     * Writes each element at its own index i, so the output keeps the input's positions, and
     * nested maps and arrays are converted depth-first.
     */
    public static JSONArray toJSONArray(ReadableArray array) throws JSONException
    {
        ReadableType type = null;
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < array.size(); i++) {
            type = array.getType(i);
            switch (type) {
                case Null:
                    jsonArray.put(i, JSONObject.NULL);
                    break;
                case Boolean:
                    jsonArray.put(i, array.getBoolean(i));
                    break;
                case Number:
                    // The bridge only reports a generic Number, so every number is read as a
                    // double: an element 3 ends up as 3.0 in the JSON.
                    jsonArray.put(i, array.getDouble(i));
                    break;
                case String:
                    jsonArray.put(i, array.getString(i));
                    break;
                case Map:
                    jsonArray.put(i, MapUtil.toJSONObject(array.getMap(i)));
                    break;
                case Array:
                    jsonArray.put(i, toJSONArray(array.getArray(i)));
            }
        }
        return jsonArray;
    }

    /**
     * Nested JSONObjects become MapUtil.toMap results and nested JSONArrays become Object[].
     * JSONObject.NULL is not a JSONObject, so it passes through unchanged, which toWritableArray
     * later maps back to a null.
     */
    public static Object[] toArray(JSONArray jsonArray) throws JSONException
    {
        Object[] objArr = new Object[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            Object object = jsonArray.get(i);
            if (object instanceof JSONObject)
                object = MapUtil.toMap((JSONObject)object);
            // The result of the map branch is checked again here. Only a JSONArray element reaches
            // the recursive call.
            if (object instanceof JSONArray)
                object = toArray((JSONArray)object);
            objArr[i] = object;
        }
        return objArr;
    }

    /**
     * Unlike toJSONArray, a Null element becomes Java null rather than JSONObject.NULL. Numbers
     * still become Double, so 3 is returned as 3.0.
     */
    public static Object[] toArray(ReadableArray array)
    {
        ReadableType type = null;
        Object[] objArr = new Object[array.size()];
        for (int i = 0; i < array.size(); i++) {
            type = array.getType(i);
            switch (type) {
                case Null:
                    objArr[i] = null;
                    break;
                case Boolean:
                    objArr[i] = array.getBoolean(i);
                    break;
                case Number:
                    objArr[i] = array.getDouble(i);
                    break;
                case String:
                    objArr[i] = array.getString(i);
                    break;
                case Map:
                    objArr[i] = MapUtil.toMap(array.getMap(i));
                    break;
                case Array:
                    objArr[i] = toArray(array.getArray(i));
            }
        }
        return objArr;
    }

    /**
     * Each element is pushed in order and none is written by index. An element matching no branch
     * is skipped, which leaves the result shorter than the input.
     */
    public static WritableArray toWritableArray(Object[] objects)
    {
        WritableArray writableArray = Arguments.createArray();
        for (int i = 0; i < objects.length; i++) {
            Object object = objects[i];
            if (object == null || object == JSONObject.NULL) {
                writableArray.pushNull();
            } else if (object instanceof Boolean) {
                writableArray.pushBoolean((Boolean)object);
            } else if (object instanceof Integer) {
                writableArray.pushInt((Integer)object);
            } else if (object instanceof Number) {
                writableArray.pushDouble(((Number)object).doubleValue());
            } else if (object instanceof String) {
                writableArray.pushString((String)object);
            } else if (object instanceof Map) {
                writableArray.pushMap(MapUtil.toWritableMap((Map)object));
            } else if (object.getClass().isArray()) {
                writableArray.pushArray(toWritableArray((Object[])object));
            }
        }
        return writableArray;
    }

    /**
     * Returns null rather than an empty array when the input is null or has no elements, so
     * callers must handle null. Nested empty arrays and objects stay empty.
     */
    public static WritableArray jsonArrayToWritableArray(JSONArray jsonArray)
    {
        WritableArray writableArray = new WritableNativeArray();
        if (jsonArray == null)
            return null;
        if (jsonArray.length() <= 0)
            return null;
        for (int i = 0; i < jsonArray.length(); i++) {
            // Each element gets its own try, so a JSONException on one index is printed and only
            // that element is dropped. The rest still convert, and the result ends up one shorter.
            try {
                Object object = jsonArray.get(i);
                if (object == null || object == JSONObject.NULL) {
                    writableArray.pushNull();
                } else if (object instanceof Boolean) {
                    writableArray.pushBoolean((Boolean)object);
                } else if (object instanceof Integer) {
                    writableArray.pushInt((Integer)object);
                } else if (object instanceof Number) {
                    writableArray.pushDouble(((Number)object).doubleValue());
                } else if (object instanceof String) {
                    writableArray.pushString(object.toString());
                } else if (object instanceof JSONObject) {
                    writableArray.pushMap(((JSONObject)object).length() > 0
                            ? MapUtil.jsonToWritableMap((JSONObject)object) : new WritableNativeMap());
                } else if (object instanceof JSONArray) {
                    // Empty nested arrays are built here directly because the recursive call
                    // returns null for an empty array. Checking the length first keeps a null out
                    // of pushArray.
                    writableArray.pushArray(((JSONArray)object).length() > 0
                            ? jsonArrayToWritableArray((JSONArray)object) : new WritableNativeArray());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return writableArray;
    }
}
