/*
 * Checks three things. JsonUtil turns nested maps, lists, booleans and nulls into JSON text and
 * back without change. A ValueObject round-trips through its JSON text and nests as an object
 * inside a map. PreferencesUtil stores maps as JSON, and it is initialized before any get or put.
 */
package com.pridalio.android.gamebase.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsonAndPreferencesTest {

    /**
     * Holds a key mapped to null, a list and a nested map, so the round trip must keep each kind.
     * A fresh map is built on every call, so comparisons use an untouched copy.
     */
    private static Map<String, Object> nestedMap() {
        Map<String, Object> inner = new LinkedHashMap<>();
        inner.put("flag", true);
        inner.put("none", null);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("name", "cabal");
        map.put("level", 3);
        map.put("tags", Arrays.asList("a", "b"));
        map.put("inner", inner);
        return map;
    }

    @Test
    public void mapGoesToJsonAndBackUnchanged() throws Exception {
        Map<String, Object> map = nestedMap();
        String json = JsonUtil.toJSONString(map);
        // Map equality ignores order, so only content is checked, and level must come back as the
        // Integer 3 for equals to hold.
        assertEquals(map, JsonUtil.toMap(json));
    }

    @Test
    public void valueObjectRoundTripsAndNestsAsObject() throws Exception {
        GamebaseEventMessage message = new GamebaseEventMessage("loggedOut", "{\"x\":1}");
        GamebaseEventMessage back = ValueObject.fromJson(message.toJsonString(), GamebaseEventMessage.class);
        assertEquals("loggedOut", back.category);
        assertEquals("{\"x\":1}", back.data);
        // Empty text gives null rather than an exception.
        assertNull(ValueObject.fromJson("", GamebaseEventMessage.class));

        Map<String, Object> holder = new HashMap<>();
        holder.put("event", message);
        // The value object is written as a nested JSON object, not as its JSON string.
        JSONObject json = (JSONObject) JsonUtil.toJSONObject(holder);
        assertEquals("loggedOut", json.getJSONObject("event").getString("category"));
    }

    @Test
    public void preferencesKeepMapsAndRejectNonObjectText() throws Exception {
        PreferencesUtil.initialize(RuntimeEnvironment.getApplication());
        PreferencesUtil.putMap("map", nestedMap());
        assertEquals(nestedMap(), PreferencesUtil.getMap("map"));

        // A key never written gives null.
        assertNull(PreferencesUtil.getMap("absent"));

        // Valid JSON that is not an object makes getMap throw JSONException instead of returning
        // null.
        PreferencesUtil.putString("text", "[1,2]");
        try {
            PreferencesUtil.getMap("text");
            fail("a JSON array is no map");
        } catch (JSONException expected) {
        }

        // After removal, the key reads as absent again.
        PreferencesUtil.remove("map");
        assertNull(PreferencesUtil.getMap("map"));
    }
}
