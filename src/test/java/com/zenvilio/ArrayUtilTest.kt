/*
 * Checks ArrayUtil's conversions among ReadableArray, JSONArray, Object[] and WritableArray,
 * passing the same fixture through each. The assertions fix how numbers, nulls and empty nested
 * containers come out on each path.
 */
package com.zenvilio

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableType
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/** Nested data throughout: a map and an array inside an array. */
class ArrayUtilTest {

    /**
     * The elements match json below one for one, so the Readable and JSON paths can be compared
     * index by index.
     */
    private fun readable() = Arguments.createArray().apply {
        pushInt(3)
        pushString("esign")
        pushNull()
        pushMap(Arguments.createMap().apply {
            putBoolean("signed", true)
            putArray("pages", Arguments.createArray().apply { pushInt(1) })
        })
        pushArray(Arguments.createArray().apply { pushDouble(2.5) })
    }

    /**
     * By index the elements are: 0 an int, 1 a string, 2 a null, 3 a map with a boolean and a
     * one-element array, and 4 an array holding 2.5.
     */
    private val json = JSONArray("""[3, "esign", null, {"signed": true, "pages": [1]}, [2.5]]""")

    @Test
    fun readableArrayToJsonArrayTurnsNumbersIntoDoubles() {
        val converted = ArrayUtil.toJSONArray(readable())
        // The 3 pushed with pushInt comes back as 3.0, the Double that the conversion gives for
        // every number.
        assertEquals(3.0, converted.get(0))
        assertEquals("esign", converted.get(1))
        assertTrue(converted.isNull(2))
        assertEquals(1.0, converted.getJSONObject(3).getJSONArray("pages").get(0))
        assertEquals(true, converted.getJSONObject(3).getBoolean("signed"))
        assertEquals(2.5, converted.getJSONArray(4).get(0))
        // Converting back to a writable array keeps index 2 as a null rather than dropping it.
        assertEquals(ReadableType.Null, ArrayUtil.jsonArrayToWritableArray(converted)!!.getType(2))
    }

    @Test
    fun jsonArrayToObjectsKeepsJsonNull() {
        val objects = ArrayUtil.toArray(json)
        // From JSON the number stays an Integer and the null stays JSONObject.NULL, unlike the
        // Readable path tested next.
        assertEquals(3, objects[0])
        assertSame(JSONObject.NULL, objects[2])
        @Suppress("UNCHECKED_CAST")
        val map = objects[3] as Map<String, Any?>
        assertEquals(true, map["signed"])
        // The nested JSON array becomes an Object[] inside the map.
        assertArrayEquals(arrayOf<Any>(1), map["pages"] as Array<*>)
        assertArrayEquals(arrayOf<Any>(2.5), objects[4] as Array<*>)
    }

    @Test
    fun readableArrayToObjects() {
        val objects = ArrayUtil.toArray(readable())
        assertEquals(3.0, objects[0])
        // From the Readable side the same 3 is a Double and the null is a Java null.
        assertNull(objects[2])
        // Nested arrays are turned into lists before comparing, because arrays inside a map
        // compare by reference.
        assertEquals(mapOf("signed" to true, "pages" to listOf(1.0)), (objects[3] as Map<*, *>).mapValues { (_, v) ->
            if (v is Array<*>) v.toList() else v
        })
        assertArrayEquals(arrayOf<Any>(2.5), objects[4] as Array<*>)
    }

    @Test
    fun objectsToWritableArray() {
        val writable = ArrayUtil.toWritableArray(
            arrayOf(3, 1.5, "esign", null, mapOf("signed" to true, "pages" to arrayOf<Any>(1)), arrayOf<Any>("a"))
        )
        assertEquals(6, writable.size())
        // The int 3 is read back through getDouble as 3.0, with zero tolerance.
        assertEquals(3.0, writable.getDouble(0), 0.0)
        assertEquals(ReadableType.Null, writable.getType(3))
        assertEquals(true, writable.getMap(4).getBoolean("signed"))
        assertEquals(1.0, writable.getMap(4).getArray("pages").getDouble(0), 0.0)
        assertEquals("a", writable.getArray(5).getString(0))

        // Longs and JSON nulls, as toArray(JSONArray) leaves them, keep their places.
        val fromJson = ArrayUtil.toWritableArray(ArrayUtil.toArray(JSONArray("""[3000000000, null, {"n": null, "big": 3000000000}]""")))
        // 3000000000 does not fit in an int, so it comes from JSON as a Long and is written as the
        // double 3e9.
        assertEquals(3e9, fromJson.getDouble(0), 0.0)
        assertEquals(ReadableType.Null, fromJson.getType(1))
        assertEquals(ReadableType.Null, fromJson.getMap(2).getType("n"))
        assertEquals(3e9, fromJson.getMap(2).getDouble("big"), 0.0)
    }

    @Test
    fun jsonArrayToWritableArrayAndNullForAnEmptyOne() {
        val writable = ArrayUtil.jsonArrayToWritableArray(json)!!
        assertEquals(5, writable.size())
        assertEquals(ReadableType.Number, writable.getType(0))
        assertEquals(ReadableType.Null, writable.getType(2))
        assertEquals(1.0, writable.getMap(3).getArray("pages").getDouble(0), 0.0)
        assertEquals(2.5, writable.getArray(4).getDouble(0), 0.0)
        // An empty outer array gives null, not an empty WritableArray.
        assertNull(ArrayUtil.jsonArrayToWritableArray(JSONArray()))

        // Only the outer array gives null when empty; nested empty ones stay, and longs are kept.
        val nested = ArrayUtil.jsonArrayToWritableArray(JSONArray("""[[], {}, {"pages": [], "big": 3000000000}, 3000000000]"""))!!
        assertEquals(0, nested.getArray(0).size())
        // The empty object at index 1 is kept as a Map rather than becoming null.
        assertEquals(ReadableType.Map, nested.getType(1))
        assertEquals(0, nested.getMap(2).getArray("pages").size())
        assertEquals(3e9, nested.getMap(2).getDouble("big"), 0.0)
        assertEquals(3e9, nested.getDouble(3), 0.0)
    }
}
