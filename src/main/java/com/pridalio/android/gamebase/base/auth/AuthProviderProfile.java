/*
 * Holds an auth provider's user profile as a string-keyed map, and subclasses supply getUserId.
 * The map starts empty, is taken as given, or is built from any object by serialising it with Gson
 * and parsing that JSON back into a Map. If that conversion fails, the map is left empty.
 * toJsonString nests the map under "information", while toJsonStringWithFlat writes it at the top
 * level, and both return null if serialisation throws JSONException.
 */
package com.pridalio.android.gamebase.base.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public abstract class AuthProviderProfile {
	
	public abstract String getUserId();
	
	@Nullable
	public final Map<String, Object> values;

	public AuthProviderProfile() {
		this.values = new HashMap<String, Object>();
	}
	
	public AuthProviderProfile(@NonNull final Object object) {
		Map<String, Object> mappedObject = null;
		
		try {
			Gson gson = new GsonBuilder().create();
			// The JSON round trip turns the object's fields into map entries. With a raw Map
			// target, Gson reads numbers as Double and nested objects as maps.
			mappedObject = gson.fromJson(gson.toJson(object), Map.class);
		} catch (Exception e) {
			Logger.e("AuthProviderProfile", "Exception occurred when parsing the object with json.\n" + e);
			mappedObject = new HashMap<String, Object>();
		} finally {
			// The assignment sits in finally so the final field is set on both the success and the
			// failure path.
			this.values = mappedObject;
		}
	}
	
	public AuthProviderProfile(Map<String, Object> mappedObject) {
		// The map is stored without copying, so the caller's later changes show through. A null
		// map leaves values null, which toJsonString and toString handle, but the key accessors
		// need a non-null map.
		this.values = mappedObject;
	}
	
	public boolean containsKey(String key) {
		return values.containsKey(key);
	}

	public Object get(String key) {
		return values.get(key);
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public void putAll(Map<String, Object> values) {
		this.values.putAll(values);
	}

	@Nullable
	public String toJsonString() {
		if (values == null) {
			return null;
		}

		// Wraps the whole map under the single key "information" before serialising.
		Map<String, Object> map = new HashMap<String, Object>() {{
			put("information", values);
		}};

		try {
			return JsonUtil.toJSONString(map);
		} catch (JSONException e) {
			return null;
		}
	}

	@Nullable
	public String toJsonStringWithFlat() {
		try {
			return JsonUtil.toJSONString(values);
		} catch (JSONException e) {
			return null;
		}
	}
	
	@Nullable
	@Override 
	public String toString() {
		if(values == null) {
			return null;
		}
		
		return values.toString();
	}
}
