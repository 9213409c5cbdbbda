/*
 * Builds a notification for a push message and hands it to a callback, possibly on a background
 * thread. show creates a NotificationCompat.Builder from the options and adds the title, body, big
 * text, badge and sound. For rich messages it then adds the group, buttons and images. When there
 * is no large icon or media, the callback runs synchronously on the caller's thread. Otherwise the
 * images load on a shared named executor and the callback runs there, with the same builder
 * carried over from the first step.
 */
package app.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationCompat.BigPictureStyle;
import androidx.core.app.NotificationCompat.BigTextStyle;
import androidx.core.app.NotificationCompat.Builder;
import androidx.core.app.NotificationManagerCompat;

import action.NotificationActions;
import app.push.executor.NamedExecutorBuilder;
import com.pridalio.android.gamebase.base.log.Logger;
import support.AppResources;
import support.BitmapScaler;
import support.ImageRequest;
import util.StringUtils;

import com.cynovio.android.push.message.GroupInfo;
import com.cynovio.android.push.message.LargeIconInfo;
import com.cynovio.android.push.message.MediaInfo;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.message.RichMessage;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * A Builder class for building rich push notification.
 */
class RichNotificationBuilder
{
	private static final String LOG_TAG = "nncje";

	/**
	 * A single static executor is shared by all instances, so image loads for every notification
	 * go through it.
	 */
	private static final ExecutorService executor = new NamedExecutorBuilder("push-notification").build();

	private final int notificationId;
	private final String channelId;
	private final CynoVioPushMessage pushMessage;
	private final PendingIntent contentIntent;

	public interface NotificationCallback
	{
		void onNotificationReady(int notificationId, Notification notification);
	}

	/**
	 * Constructor
	 *
	 * @param notificationId The notification ID
	 * @param channelId The notification channel ID
	 * @param pushMessage The push message
	 * @param contentIntent The content intent
	 */
	RichNotificationBuilder(int notificationId, String channelId, CynoVioPushMessage pushMessage,
		PendingIntent contentIntent)
	{
		this.notificationId = notificationId;
		this.channelId = channelId;
		this.pushMessage = pushMessage;
		this.contentIntent = contentIntent;
	}

	private void applyBadge(int badge, int badgeIconType, Builder builder)
	{
		builder.setBadgeIconType(badgeIconType);
	}

	/**
	 * Blocks on request.load(...).get(), which is why show calls it only from the executor. Any
	 * failure is logged and leaves a null icon, which is still set on the builder and returned so
	 * that applyMediaImage can derive an icon from the media.
	 */
	private Bitmap loadLargeIcon(Context context, @Nullable LargeIconInfo info, Builder builder)
	{
		if (info == null || StringUtils.isEmpty(info.getUrl())) {
			return null;
		}

		Bitmap bitmap = null;
		ImageRequest request = new ImageRequest(info.getUrl());
		try {
			bitmap = BitmapScaler.toLargeIcon(context, (Bitmap) request.load(context).get());
		} catch (Exception e) {
			Logger.e(LOG_TAG, "failed to load large icon image", e);
		}

		builder.setLargeIcon(bitmap);

		return bitmap;
	}

	private void applyBigText(CharSequence message, Builder builder)
	{
		if (message == null) {
			return;
		}

		BigTextStyle style = new BigTextStyle();
		style.bigText(message);
		builder.setStyle(style);
	}

	/**
	 * This also blocks. When no large icon was loaded, the media bitmap is scaled to become the
	 * large icon. Expandable media passes null to bigLargeIcon, while other media passes the large
	 * icon. The BigPictureStyle replaces the BigTextStyle set earlier, because a builder holds one
	 * style. A null bitmap leaves the builder unchanged, and exceptions are only logged.
	 */
	private void applyMediaImage(Context context, @Nullable MediaInfo info, Bitmap largeIcon,
		Builder builder)
	{
		if (info == null || StringUtils.isEmpty(info.getSource())) {
			return;
		}

		ImageRequest request = new ImageRequest(info.getSource());
		try {
			Bitmap bitmap = (Bitmap) request.load(context).get();
			if (bitmap == null) {
				return;
			}

			if (largeIcon == null) {
				largeIcon = BitmapScaler.toLargeIcon(context, bitmap);
				builder.setLargeIcon(largeIcon);
			}

			BigPictureStyle style = new BigPictureStyle();
			style.bigPicture(bitmap);
			if (info.isExpandable()) {
				style.bigLargeIcon((Bitmap) null);
			} else {
				style.bigLargeIcon(largeIcon);
			}

			builder.setStyle(style);

		} catch (Exception e) {
			Logger.e(LOG_TAG, "failed to load media image", e);
		}
	}

	/**
	 * Resolves the sound name as a raw resource and builds an android.resource URI from the
	 * package name and the resource ID. An unknown name gives ID 0 and leaves whatever sound
	 * createBuilder set.
	 */
	private static void applySound(Context context, String sound, Builder builder)
	{
		if (StringUtils.isEmpty(sound)) {
			return;
		}

		int soundId = AppResources.getIdentifier(context, sound, "raw");

		if (soundId > 0) {
			Uri soundUri = new Uri.Builder()
				.scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
				.authority(context.getPackageName())
				.appendPath(String.valueOf(soundId))
				.build();
			builder.setSound(soundUri, AudioManager.STREAM_NOTIFICATION);
		}
	}

	/**
	 * Posts a separate group-summary notification immediately, before the message itself is shown,
	 * then tags the builder with the group key. Does nothing below API level N. The summary ID is
	 * the key's hashCode masked to 28 bits, so it is never negative; for example, a hash of -1
	 * becomes 268435455. Each key therefore always reuses the same summary ID.
	 */
	private static void applyGroup(Context context, String channelId, @Nullable GroupInfo info,
		Builder builder)
	{
		if (info == null || StringUtils.isEmpty(info.getKey())) {
			return;
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			return;
		}

		String key = info.getKey();
		String summary = info.getDescription();
		int id = key.hashCode() & 0xFFFFFFF;
		String appName = AppResources.getApplicationName(context);

		NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle()
			.setBigContentTitle(appName)
			.setSummaryText(summary);

		Builder summaryBuilder = createBuilder(context, channelId, null)
			.setContentTitle(appName)
			.setContentText(info.getDescription())
			.setStyle(style)
			.setGroupSummary(true)
			.setGroup(key);

		NotificationManagerCompat.from(context).notify(id, summaryBuilder.build());

		builder.setGroup(key);
	}

	/**
	 * Integer.MIN_VALUE marks an unset small icon, color or light color. Each of lights, vibration
	 * and sound that the options leave unset adds its DEFAULT_ flag. For example, with only a
	 * vibration pattern given, defaults becomes DEFAULT_LIGHTS | DEFAULT_SOUND.
	 */
	private static Builder createBuilder(Context context, String channelId, @Nullable NotificationOptions options)
	{
		if (options == null) {
			options = NotificationOptions.defaultOptions();
		}

		Builder builder = new Builder(context, channelId);

		int smallIcon = options.getSmallIcon() != Integer.MIN_VALUE
			? options.getSmallIcon()
			: AppResources.getDefaultSmallIcon(context);

		builder.setSmallIcon(smallIcon)
			.setPriority(options.getPriority())
			.setAutoCancel(true)
			.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
			.setWhen(System.currentTimeMillis());

		int color = options.getColor();
		if (color != Integer.MIN_VALUE) {
			builder.setColorized(true).setColor(color);
		}

		// Light color
		int defaults = 0;
		int lightColor = options.getLightColor();
		if (lightColor != Integer.MIN_VALUE) {
			builder.setLights(lightColor, options.getLightOnMs(), options.getLightOffMs());
		} else {
			defaults |= NotificationCompat.DEFAULT_LIGHTS;
		}

		// Vibrate pattern
		long[] vibratePattern = options.getVibratePattern();
		if (vibratePattern != null) {
			builder.setVibrate(vibratePattern);
		} else {
			defaults |= NotificationCompat.DEFAULT_VIBRATE;
		}

		// Sound
		Uri sound = options.getSound();
		if (sound != null) {
			builder.setSound(sound);
		} else {
			defaults |= NotificationCompat.DEFAULT_SOUND;
		}

		// Apply default values
		builder.setDefaults(defaults);

		return builder;
	}

	/**
	 * The raw List is passed to NotificationActions.createActions together with this builder's
	 * notificationId, channelId and pushMessage. The cast treats each returned element as a
	 * NotificationCompat.Action.
	 */
	private void addActions(Context context, List actions, Builder builder)
	{
		if (actions == null || actions.size() == 0) {
			return;
		}

		for (NotificationCompat.Action action : (List<NotificationCompat.Action>) NotificationActions.createActions(
			context, actions, notificationId, channelId, pushMessage))
		{
			builder.addAction(action);
		}
	}

	/**
	 * With null options the badge is always applied; with options, only when badges are enabled.
	 * Each of the three paths below ends in exactly one onNotificationReady call.
	 */
	void show(Context context, @Nullable NotificationOptions options, NotificationCallback callback)
	{
		Builder builder = createBuilder(context, channelId, options)
			.setContentTitle(pushMessage.getTitle())
			.setContentText(pushMessage.getBody())
			.setContentIntent(contentIntent);

		if (options == null || options.isBadgeEnabled()) {
			applyBadge(pushMessage.getBadge(), 0 , builder);
		}

		applyBigText(pushMessage.getBody(), builder);
		applySound(context, pushMessage.getSound(), builder);

		// Additional information for rich messages.
		RichMessage richMessage = pushMessage.getRichMessage();
		if (richMessage == null) {
			callback.onNotificationReady(notificationId, builder.build());
			return;
		}

		GroupInfo group = richMessage.getGroup();
		applyGroup(context, channelId, group, builder);

		List actions = richMessage.getButtons();
		addActions(context, actions, builder);

		LargeIconInfo largeIconInfo = richMessage.getLargeIcon();
		MediaInfo mediaInfo = richMessage.getMedia();
		// With no images to fetch, no blocking load is needed, so the notification is completed on
		// the calling thread.
		if (largeIconInfo == null && mediaInfo == null) {
			callback.onNotificationReady(notificationId, builder.build());
			return;
		}

		// The images load here so that the blocking get() calls stay off the calling thread. The
		// large icon loads first because applyMediaImage derives an icon from the media only when
		// none was loaded.
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				Bitmap largeIcon = loadLargeIcon(context, largeIconInfo, builder);
				applyMediaImage(context, mediaInfo, largeIcon, builder);

				callback.onNotificationReady(notificationId, builder.build());
			}
		});
	}
}
