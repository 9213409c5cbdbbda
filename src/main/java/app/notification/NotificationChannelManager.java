/*
 * Maintains the app's default Android notification channel. A process-wide singleton holds the
 * application context, the NotificationPreferences store and the system NotificationManager.
 * getDefaultChannel resolves the stored channel ID and name, then either finds the existing system
 * channel or builds and registers a new one, and keeps its name in step with the stored name. The
 * ID is generated once and persisted, so later calls reuse the same channel. When the system
 * service is missing, lookups return null and createChannel returns false after logging.
 */
package app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.dorvira.cabal.androidtv.ChannelFactory;
import com.google.android.play.core.assetpacks.A;

import java.util.UUID;

import com.pridalio.android.gamebase.base.log.Logger;
import support.AppResources;
import util.ChannelUtils;

class NotificationChannelManager
{
	private static NotificationChannelManager instance;

	private final Context appContext;
	private final NotificationPreferences preferences;
	private final NotificationManager notificationManager;

	/**
	 * The application context is kept so the singleton holds no shorter-lived context. When
	 * MetaDataReader gives a non-null default name, it overwrites the stored name each time an
	 * instance is constructed.
	 */
	private NotificationChannelManager(Context context)
	{
		appContext = context.getApplicationContext();
		preferences = NotificationPreferences.getInstance(appContext);
		notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

		if (notificationManager == null) {
			Logger.e("NotificationChannelManager", "NotificationChannelManager is not a supported system service.");
		}

		MetaDataReader reader = MetaDataReader.create(appContext);
		if (reader.getDefaultChannelName() != null) {
			setDefaultChannelName(reader.getDefaultChannelName());
		}
	}

	/**
	 * Only the context from the first call is used; contexts passed on later calls are ignored.
	 */
	static NotificationChannelManager getInstance(Context context)
	{
		if (instance == null) {
			instance = new NotificationChannelManager(context);
		}
		return instance;
	}

	/**
	 * Refuses the two reserved IDs and returns false. For an ID that already exists it still calls
	 * createNotificationChannel, and logs that the system leaves some properties of an existing
	 * channel, such as sound, unchanged.
	 */
	private boolean createChannel(NotificationChannel channel)
	{
		if (notificationManager == null) {
			Logger.e("NotificationChannelManager", "NotificationChannelManager is not a supported system service.");
			return false;
		}

		final String channelId = channel.getId();

		if (channelId.equals("miscellaneous")
			|| channelId.equals("toast-default-channel"))
		{
			Logger.e("NotificationChannelManager", "Can not create channel with default channel id.");
			return false;
		}

		if (ChannelUtils.exists(channel, findChannel(channelId))) {
			Logger.w("NotificationChannelManager", "\"" + channelId + "\" channel already exists. " +
				"Some properties may not be changed. e.g. sound, vibrate pattern, light color, ...");
		}

		notificationManager.createNotificationChannel(channel);
		Logger.d("NotificationChannelManager", "\"" + channelId + "\" channel has been created.");
		return true;
	}

	/**
	 * Stored options, or NotificationOptions.defaultOptions() when none are stored, matter only
	 * when the channel has to be built. For an existing channel, only the name is updated, and
	 * only on the returned object; this method does not register it again.
	 */
	@Nullable NotificationChannel getDefaultChannel()
	{
		String channelId = getDefaultChannelId();
		String channelName = getDefaultChannelName();

		NotificationOptions defaultOptions = preferences.getDefaultOptions();
		if (defaultOptions == null) {
			defaultOptions = NotificationOptions.defaultOptions();
		}

		NotificationChannel channel = findChannel(channelId);
		if (channel == null) {
			channel = buildChannel(channelId, channelName, defaultOptions);
		} else if (channel.getName() == null || !channelName.equals(channel.getName().toString())) {
			channel.setName(channelName);
		}

		return channel;
	}

	void setDefaultChannelName(String channelName)
	{
		preferences.setDefaultChannelName(channelName);
	}

	/**
	 * Importance comes from the options' priority. A light color of Integer.MIN_VALUE, a null
	 * vibration pattern or a null sound each mean "not set", so the channel keeps its own value
	 * for that property. The channel is returned even when createChannel refuses or fails to
	 * register it.
	 */
	@Nullable NotificationChannel buildChannel(String channelId, String channelName,
		@Nullable NotificationOptions options)
	{
		if (options == null) {
			options = NotificationOptions.defaultOptions();
		}

		A.a();
		NotificationChannel channel = ChannelFactory.createNotificationChannel(channelId, channelName,
			AppResources.toImportance(options.getPriority()));

		channel.enableLights(true);
		channel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);

		if (channel.canShowBadge()) {
			channel.setShowBadge(options.isBadgeEnabled());
		}

		int lightColor = options.getLightColor();
		if (lightColor != Integer.MIN_VALUE) {
			channel.setLightColor(lightColor);
		}

		long[] vibratePattern = options.getVibratePattern();
		if (vibratePattern != null) {
			channel.setVibrationPattern(vibratePattern);
		}

		channel.enableVibration(options.isVibrationEnabled());

		Uri sound = options.getSound();
		if (sound != null) {
			channel.setSound(sound, new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_NOTIFICATION)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.build());
		}

		createChannel(channel);

		return channel;
	}

	/**
	 * The reserved "toast-default-channel" ID is treated as an alias for the generated default ID,
	 * so callers can look up the default channel by that name.
	 */
	@Nullable NotificationChannel findChannel(String channelId)
	{
		if (notificationManager == null) {
			Logger.e("NotificationChannelManager", "NotificationChannelManager is not a supported system service.");
			return null;
		}

		if (channelId.equals("toast-default-channel")) {
			channelId = getDefaultChannelId();
		}

		return notificationManager.getNotificationChannel(channelId);
	}

	/**
	 * On first use, creates "TOAST-" plus a random UUID and persists it. Later calls read the
	 * stored value, so the ID stays the same unless the preferences are cleared.
	 */
	String getDefaultChannelId()
	{
		String channelId = preferences.getDefaultChannelId();
		if (channelId == null) {
			channelId = "TOAST-" + UUID.randomUUID().toString();
			preferences.setDefaultChannelId(channelId);
		}
		return channelId;
	}

	/**
	 * Falls back to the application name and stores it, so after the first call the name changes
	 * only through setDefaultChannelName.
	 */
	String getDefaultChannelName()
	{
		String channelName = preferences.getDefaultChannelName();
		if (channelName == null) {
			channelName = AppResources.getApplicationName(appContext);
			preferences.setDefaultChannelName(channelName);
		}
		return channelName;
	}
}
