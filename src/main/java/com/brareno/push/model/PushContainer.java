package com.brareno.push.model;

import android.app.Notification;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A push message as its JSON gives it, with the notification settings it carries.
 */
public class PushContainer {
	private final String id;
	private final int alarmId;
	private final String type;
	private final String title;
	private final String content;
	private final String url;
	private final String extraInfo;
	private final int badge;
	private final boolean incr;
	private final int defaults;
	private final long[] vibrates;
	private final int[] lights;
	private final int priority;
	private final boolean onGoing;
	private final boolean autoCancel;
	private final boolean onlyAlertOnce;
	private final boolean customView;
	private final int titleColor;
	private final int contentColor;
	private final int notifyBgColor;
	private final String notifyBgImageUrl;
	private final String notifyTopBgImageUrl;
	private final String gcmNotificationLargeIcon;

	/** The title defaults to the app's name. */
	public PushContainer(Context context, JSONObject json) {
		id = json.optString("id");
		alarmId = json.optInt("id");
		type = json.optString("type");
		title = json.optString("title", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
		content = json.optString("content");
		url = json.optString("url");
		extraInfo = json.optString("extra_info");
		badge = json.optInt("badge");
		incr = json.optBoolean("incr");
		defaults = json.optInt("defaults", Notification.DEFAULT_ALL);
		vibrates = pattern(json.optJSONArray("vibrates"));
		JSONArray l = json.optJSONArray("lights"); // argb, on ms, off ms
		lights = l == null ? null : new int[] {l.optInt(0), l.optInt(1), l.optInt(2)};
		priority = json.optInt("priority");
		onGoing = json.optBoolean("on_going");
		autoCancel = json.optBoolean("auto_cancel", true);
		onlyAlertOnce = json.optBoolean("only_alert_once");
		customView = json.optBoolean("custom_view");
		titleColor = color(json, "title_color", Color.BLACK);
		contentColor = color(json, "content_color", Color.DKGRAY);
		notifyBgColor = color(json, "notify_bg_color", 0);
		notifyBgImageUrl = json.optString("notify_bg_image_url");
		notifyTopBgImageUrl = json.optString("notify_top_bg_image_url");
		gcmNotificationLargeIcon = json.optString("gcm_notification_large_icon");
	}

	private static long[] pattern(JSONArray array) {
		if (array == null) {
			return null;
		}
		long[] pattern = new long[array.length()];
		for (int i = 0; i < pattern.length; i++) {
			pattern[i] = array.optLong(i);
		}
		return pattern;
	}

	/** A colour given as "#rrggbb" or "#aarrggbb". */
	private static int color(JSONObject json, String key, int defaultColor) {
		String value = json.optString(key);
		return TextUtils.isEmpty(value) ? defaultColor : Color.parseColor(value);
	}

	/** Only a message with content is shown. */
	public boolean isAvailable() {
		return !TextUtils.isEmpty(content);
	}

	public String getId() {
		return id;
	}

	public int getAlarmId() {
		return alarmId;
	}

	public String getType() {
		return type;
	}

	public CharSequence getTitleForHtml() {
		return Html.fromHtml(title);
	}

	public CharSequence getContentForHtml() {
		return Html.fromHtml(content);
	}

	public String getUrl() {
		return url;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public int getBadge() {
		return badge;
	}

	public boolean isIncr() {
		return incr;
	}

	public int getDefaults() {
		return defaults;
	}

	public long[] getVibrates() {
		return vibrates;
	}

	public int[] getLights() {
		return lights;
	}

	public int getPriority() {
		return priority;
	}

	public boolean isOnGoing() {
		return onGoing;
	}

	public boolean isAutoCancel() {
		return autoCancel;
	}

	public boolean isOnlyAlertOnce() {
		return onlyAlertOnce;
	}

	public boolean isCustomView() {
		return customView;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public int getContentColor() {
		return contentColor;
	}

	public int getNotifyBgColor() {
		return notifyBgColor;
	}

	public String getNotifyBgImageUrl() {
		return notifyBgImageUrl;
	}

	public String getNotifyTopBgImageUrl() {
		return notifyTopBgImageUrl;
	}

	public String getGcmNotificationLargeIcon() {
		return gcmNotificationLargeIcon;
	}
}
