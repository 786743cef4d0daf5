/*
 * Turns one incoming push, given as a JSON string plus a source label, into a posted Android
 * notification and the badge count that push implies. The constructor parses the JSON into a
 * PushContainer, which every other method reads. generateNotification removes any earlier
 * notification with the same tag and id, makes sure the channel exists, and fills sound,
 * vibration, lights, click intent and flags on a builder. It then passes the builder to a PPTask:
 * doWork downloads the images and builds the layout, and onSuccess posts the result. The source
 * "local" gives each alarm its own notification id and its own click PendingIntent; other sources
 * share both per push type.
 */
package com.brareno.push.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.brareno.badge.PPBadge;
import com.brareno.base.exception.PPException;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;
import com.brareno.core.internal.task.PPTask;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.task.PPTaskCallback;
import com.brareno.push.model.PushContainer;
import com.brareno.push.util.PPMsgUtil;
import com.brareno.ui.R;
import com.brareno.ui.activity.pushactivity.PPPushClickActivity;

import org.json.JSONException;
import org.json.JSONObject;

class PPPushMessage {

	private static final PPLogger logger = PPLoggerManager.getLogger(PPPushMessage.class);

	private final Context mContext;
	private final PushContainer pushContainer;
	private static final String CHANNEL_ID = "nwz_notify";

	private final String mFrom;

	/**
	 * Throws JSONException when message is not a JSON object, so no instance exists for malformed
	 * input.
	 */
	PPPushMessage(Context context,String from, String message) throws JSONException {
		this.mContext = context;
		this.mFrom = from;
		pushContainer = new PushContainer(context , new JSONObject(message));
	}

	boolean isAvailable() {
		return pushContainer.isAvailable();
	}

	String getPushType() {
		return pushContainer.getType();
	}

	String getSendId() {
		return String.valueOf(pushContainer.getId());
	}

	void showBadge() {
		// An incremental push adds one to the current count; otherwise the push's badge value
		// replaces the count.
		if (pushContainer.isIncr()) {
			PPBadge.Factory.getInstance().setBadgeCount(mContext, PPBadge.Factory.getInstance().getBadgeCount() + 1, 0);
		} else {
			PPBadge.Factory.getInstance().setBadgeCount(mContext, pushContainer.getBadge(), 0);
		}
	}

	/**
	 * The result is serialized and handed to PPPushClickActivity as "push_click_info"; a failed
	 * put is only printed, and the fields added before it remain.
	 */
	JSONObject getPushInfo() {
		JSONObject jo = new JSONObject();

		try {
			jo.put("from", mFrom);
			jo.put("send_id", pushContainer.getId());
			jo.put("type", pushContainer.getType());
			jo.put("title", pushContainer.getTitleForHtml());
			jo.put("content", pushContainer.getContentForHtml());
			jo.put("url", pushContainer.getUrl());
			jo.put("extra_info", pushContainer.getExtraInfo());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jo;
	}

	void generateNotification() {
		try {
			final NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

			// The tag combines package and push type, so notifications of different types never
			// replace each other.
			final String notifyTag = mContext.getPackageName() + ":" + pushContainer.getType();

			// Clears any notification already shown under this tag and alarm id before the new one
			// is built.
			notificationManager.cancel(notifyTag, pushContainer.getAlarmId());

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				setChannel(notificationManager, CHANNEL_ID);
			}

			NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID);

			setNotifyDefaults(builder);
			setContentIntent(builder);
			setNotifyConfigure(builder);

			new PPTask<NotificationCompat.Builder, Notification>(new PPTaskCallback()) {
				@Override
				protected Notification doWork(NotificationCompat.Builder builder) throws PPException {
					return setNotifyView(builder);
				}

				@Override
				protected void onSuccess(Notification notification) {
					// Non-local pushes post with id 0, so a new push of the same type replaces the
					// previous one; local pushes use their alarm id and stay side by side.
					int id = 0;
					if(mFrom.equals("local")) {
						id = pushContainer.getAlarmId();
					}
					notificationManager.notify(notifyTag, id, notification);
				}

				@Override
				protected void onFail(PPException e) {
					PPLog.e(e.getMessage());
				}
			}.execute(builder);
		} catch (Exception e) {
			logger.e("MessageReceived : ", e);
		}
	}

	private void setNotifyDefaults(NotificationCompat.Builder builder) {
		builder.setDefaults(pushContainer.getDefaults());

		// OR-ing the flag into the defaults leaves the value unchanged only if that bit is already
		// set, e.g. defaults 3 (sound 1 | vibrate 2) passes this test and the vibrate test but not
		// the lights test (4).
		if ((Notification.DEFAULT_SOUND | pushContainer.getDefaults()) == pushContainer.getDefaults()) {
			// A raw resource named gcm_notification_sound in the host app overrides the default
			// sound; getIdentifier returns 0 when no such resource exists.
			int soundResId = mContext.getResources().getIdentifier("gcm_notification_sound", "raw", mContext.getPackageName());

			if (soundResId != 0) {
				builder.setSound(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + soundResId));
			}
		}

		if ((Notification.DEFAULT_VIBRATE | pushContainer.getDefaults()) == pushContainer.getDefaults()) {
			if (hasPermission(mContext, "android.permission.VIBRATE")) {
				if (pushContainer.getVibrates() != null) {
					builder.setVibrate(pushContainer.getVibrates());
				}
			} else {
				// Without the VIBRATE permission, the vibrate bit is cleared from the defaults set
				// above.
				builder.setDefaults(pushContainer.getDefaults() & ~Notification.DEFAULT_VIBRATE);
			}
		}

		if ((Notification.DEFAULT_LIGHTS | pushContainer.getDefaults()) == pushContainer.getDefaults()) {
			int lightInfo[] = pushContainer.getLights();

			if (lightInfo != null) {
				// The three values are read as color, on time and off time in milliseconds, the
				// order setLights takes.
				builder.setLights(lightInfo[0], lightInfo[1], lightInfo[2]);
			}
		}
	}

	private void setContentIntent(NotificationCompat.Builder builder) {
		Intent resultIntent = new Intent(mContext, PPPushClickActivity.class);

		resultIntent.putExtra("push_click_info", getPushInfo().toString());

		// Distinct request codes give distinct PendingIntents; pushes that share a code overwrite
		// its extras through FLAG_UPDATE_CURRENT, so a remote push's click carries the latest info
		// for its type. For a local push with type hash h and alarm id 5, the code becomes 31h+5.
		int id = pushContainer.getType().hashCode();
		if (mFrom.equals("local")) {
			id = 31 * id + pushContainer.getAlarmId(); // each local push has its own notification, so its own click
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, id, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		builder.setContentIntent(pendingIntent);
	}

	private void setNotifyConfigure(NotificationCompat.Builder builder) {
		builder.setWhen(System.currentTimeMillis());
		builder.setOngoing(pushContainer.isOnGoing());
		builder.setAutoCancel(pushContainer.isAutoCancel());
		builder.setOnlyAlertOnce(pushContainer.isOnlyAlertOnce());
		builder.setPriority(pushContainer.getPriority());
	}

	private Notification setNotifyView(NotificationCompat.Builder builder) {
		builder.setTicker(pushContainer.getTitleForHtml());
		builder.setContentTitle(pushContainer.getTitleForHtml());
		builder.setContentText(pushContainer.getContentForHtml());

		int smallIconResId = mContext.getResources().getIdentifier("gcm_notification_icon", "drawable", mContext.getPackageName());
		builder.setSmallIcon(smallIconResId);

		// Falls back to the app's gcm_notification_large_icon drawable when the download yields
		// nothing.
		Bitmap largeIcon = getBitmapByUri(pushContainer.getGcmNotificationLargeIcon(), "gcm_notification_large_icon");

		// big background image
		Bitmap background_image = PPMsgUtil.getDownloadBitmap(PPMsgUtil.newNetworkImgExecutor(), pushContainer.getNotifyBgImageUrl());

		// The custom layouts are used only when the push asks for them and the background image
		// was downloaded; otherwise the plain big-text style with the large icon is used.
		if (pushContainer.isCustomView() && background_image != null) {
			if (TextUtils.isEmpty(pushContainer.getNotifyBgImageUrl())) {
				return builder.build();
			}

			RemoteViews notificationLayoutColla = new RemoteViews(mContext.getPackageName(), R.layout.pp_notification);

			notificationLayoutColla.setTextViewText(R.id.pp_tv_title,pushContainer.getTitleForHtml());
			notificationLayoutColla.setTextViewText(R.id.pp_tv_content,pushContainer.getContentForHtml());
			notificationLayoutColla.setLong(R.id.pp_tv_date, "setTime", System.currentTimeMillis());
			notificationLayoutColla.setTextColor(R.id.pp_tv_title, pushContainer.getTitleColor());
			notificationLayoutColla.setTextColor(R.id.pp_tv_content, pushContainer.getContentColor());
			notificationLayoutColla.setTextColor(R.id.pp_tv_date, pushContainer.getContentColor());
			notificationLayoutColla.setImageViewBitmap(R.id.pp_iv_picture, background_image);
			notificationLayoutColla.setViewVisibility(R.id.pp_iv_picture, View.VISIBLE);
			notificationLayoutColla.setInt(R.id.pp_iv_picture, "setBackgroundColor", pushContainer.getNotifyBgColor());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				notificationLayoutColla.setViewVisibility(R.id.pp_iv_icon, View.GONE);
				// On Android 12 and later, the background image at half size becomes the large
				// icon, e.g. 800x400 becomes 400x200, and the icon view in the expanded layout is
				// hidden.
				builder.setLargeIcon(Bitmap.createScaledBitmap(background_image, background_image.getWidth() / 2, background_image.getHeight() / 2, false));
				builder.setStyle(new NotificationCompat.BigPictureStyle().bigLargeIcon(null));
    		} else {
                // Before Android 12, a collapsed layout is also filled, with the background color
                // drawn as a one-pixel bitmap and an optional top image.
                RemoteViews notificationLayout = new RemoteViews(mContext.getPackageName(), R.layout.pp_gcm_notification_normal);

                notificationLayout.setTextViewText(R.id.pp_gcm_normal_title, pushContainer.getTitleForHtml());
                notificationLayout.setTextViewText(R.id.pp_gcm_normal_content, pushContainer.getContentForHtml());
                notificationLayout.setLong(R.id.pp_gcm_normal_date, "setTime", System.currentTimeMillis());
                notificationLayout.setTextColor(R.id.pp_gcm_normal_title, pushContainer.getTitleColor());
                notificationLayout.setTextColor(R.id.pp_gcm_normal_content, pushContainer.getContentColor());
                notificationLayout.setTextColor(R.id.pp_gcm_normal_date, pushContainer.getContentColor());
                notificationLayout.setImageViewBitmap(R.id.pp_iv_background, convertColorToBitmap(pushContainer.getNotifyBgColor()));

                if (!TextUtils.isEmpty(pushContainer.getNotifyTopBgImageUrl())) {
                    Bitmap bitmap = getBitmapByUri(pushContainer.getNotifyTopBgImageUrl(), null);
                    if (bitmap != null) {
                        notificationLayout.setImageViewBitmap(R.id.pp_gcm_expand_big_picture, bitmap);
                    }
                }

                if (TextUtils.isEmpty(pushContainer.getNotifyBgImageUrl())) {
                    return builder.build();
                }

                notificationLayout.setImageViewBitmap(R.id.pp_gcm_normal_large_icon, largeIcon);
				notificationLayoutColla.setImageViewBitmap(R.id.pp_iv_icon, largeIcon);

				builder.setContent(notificationLayout);
			}

			// The expanded layout is attached on both version paths.
			builder.setCustomBigContentView(notificationLayoutColla);
		} else {
			builder.setStyle(new NotificationCompat.BigTextStyle().bigText(pushContainer.getContentForHtml()));
			builder.setLargeIcon(largeIcon);
		}

		return builder.build();
	}

	private void setChannel(NotificationManager manager, String channelId) {
		if (manager.getNotificationChannel(channelId) != null) {
			return;
		}

		// The importance passed here is overwritten by setImportance below, so a newly created
		// channel has high importance; an existing channel is returned untouched above, so later
		// pushes do not change its settings.
		NotificationChannel channel = new NotificationChannel(channelId, "Game", NotificationManager.IMPORTANCE_DEFAULT + pushContainer.getPriority());
		channel.enableVibration(true);
		channel.enableLights(true);
		channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
		channel.setShowBadge(true);
		channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
		manager.createNotificationChannel(channel);
	}

	private Bitmap getBitmapByUri(String uri, String primaryKey) {
		Bitmap bitmap = PPMsgUtil.getDownloadBitmap(PPMsgUtil.newNetworkImgExecutor(), uri);
		// The drawable fallback applies only when a resource name is given; with a null name the
		// result can be null.
		if (bitmap == null && !TextUtils.isEmpty(primaryKey)) {
			int resId = mContext.getResources().getIdentifier(primaryKey, "drawable", mContext.getPackageName());
			return BitmapFactory.decodeResource(mContext.getResources(), resId);
		}

		return bitmap;
	}

	private Bitmap convertColorToBitmap(int color) {
		// Alpha is dropped by rebuilding the color from its RGB parts, e.g. 0x80FF0000 gives an
		// opaque red pixel; 0 gives null.
		if (color != 0) {
			Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
			bitmap.setPixel(0, 0, Color.rgb(Color.red(color), Color.green(color), Color.blue(color)));
			return bitmap;
		}
		return null;
	}

	private static boolean hasPermission(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}	
}
