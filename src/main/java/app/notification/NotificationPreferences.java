/*
 * Persists the default notification channel settings in a private SharedPreferences file. A
 * synchronized singleton exposes getters and setters for the default channel ID, name and options,
 * and the options are stored as a JSON string. Writes use apply(), which commits them to disk
 * asynchronously while later reads on the same preferences object see them at once.
 */
package app.notification;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import com.pridalio.android.gamebase.base.log.Logger;

class NotificationPreferences
{
	private static final String PREFERENCE_NAME = "com.pridalio.Notification.Preferences";
	private static final String KEY_DEFAULT_CHANNEL_ID = "default-channel-id";
	private static final String KEY_DEFAULT_CHANNEL_NAME = "default-channel-name";
	private static final String KEY_DEFAULT_OPTIONS = "default-options";

	private static NotificationPreferences instance;

	private SharedPreferences preferences;

	private NotificationPreferences(Context context)
	{
		preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	static synchronized NotificationPreferences getInstance(Context context)
	{
		if (instance == null) {
			instance = new NotificationPreferences(context);
		}
		return instance;
	}

	String getDefaultChannelId()
	{
		return preferences.getString(KEY_DEFAULT_CHANNEL_ID, null);
	}

	void setDefaultChannelId(String channelId)
	{
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(KEY_DEFAULT_CHANNEL_ID, channelId);
		editor.apply();
	}

	String getDefaultChannelName()
	{
		return preferences.getString(KEY_DEFAULT_CHANNEL_NAME, null);
	}

	void setDefaultChannelName(String channelName)
	{
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(KEY_DEFAULT_CHANNEL_NAME, channelName);
		editor.apply();
	}

	/**
	 * Returns null both when nothing is stored and when the stored JSON cannot be parsed. Callers
	 * cannot tell the two cases apart, and NotificationChannelManager treats both by falling back
	 * to the default options.
	 */
	NotificationOptions getDefaultOptions()
	{
		String json = preferences.getString(KEY_DEFAULT_OPTIONS, null);
		if (json == null) {
			return null;
		}

		try {
			return new NotificationOptions(new JSONObject(json));
		} catch (JSONException e) {
			Logger.e("NotificationPreferences", "Failed to get default notification options", e);
		}

		return null;
	}

	/**
	 * Passing null removes the stored options. If serialisation throws, the key is left as it was,
	 * and apply() still runs with no change to that key.
	 */
	void setDefaultOptions(@Nullable NotificationOptions options)
	{
		SharedPreferences.Editor editor = preferences.edit();
		if (options != null) {
			try {
				editor.putString(KEY_DEFAULT_OPTIONS, options.toJson().toString());
			} catch (JSONException e) {
				Logger.e("NotificationPreferences", "Failed to set default notification options", e);
			}
		} else {
			editor.remove(KEY_DEFAULT_OPTIONS);
		}
		editor.apply();
	}
}
