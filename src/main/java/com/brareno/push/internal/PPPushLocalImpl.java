/*
 * Schedules local push notifications as AlarmManager broadcasts to PPReceiver and keeps a
 * persisted record of every scheduled alarm so the alarms can be rebuilt or cleared later.
 * registerAlarm and cancelAlarm each pair the AlarmManager call with a write to a JSON map stored
 * under KEY_LOCAL_PUSH. That map is keyed by push id and holds each alarm's absolute fire time and
 * message. reRegisterPush and cancelAllAlarm walk that map, and each read deserializes a fresh
 * map, so the rewrites their callees make do not disturb the loops. A separate string flag records
 * whether local pushes are allowed.
 */
package com.brareno.push.internal;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.reflect.TypeToken;
import com.brareno.PPReceiver;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;
import com.brareno.core.internal.util.PPLog;
import com.brareno.push.PPPushLocal;
import com.brareno.push.model.PushSaveData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PPPushLocalImpl implements PPPushLocal {
	private static final PPLogger logger = PPLoggerManager.getLogger(PPPushLocalImpl.class);

	private static final String KEY_SHARED_LOCAL_PUSH_ALLOW = "isLocalPushAllow";

	public static final String ACTION_PUSH_LOCAL = "com.brareno.push.local";
	private static final String KEY_LOCAL_PUSH = "KEY_SHARED_ALARM";

	@Override
	public void setPushAllow(boolean isPushAllow) {
		logger.i("updatePushAllow, allow : %b", isPushAllow);
		PPDataCacheManager.putString(KEY_SHARED_LOCAL_PUSH_ALLOW, Boolean.toString(isPushAllow));
	}

	@Override
	public boolean isPushAllow() {
		// The flag is stored as the text "true" or "false"; when nothing is stored, including
		// after removePushAllow, this reports true.
		return "true".equals(PPDataCacheManager.getString(KEY_SHARED_LOCAL_PUSH_ALLOW, "true"));
	}

	public void removePushAllow() {
		PPDataCacheManager.remove(KEY_SHARED_LOCAL_PUSH_ALLOW);
	}

	@Override
	public void registerAlarm(final Context context, final int pushId, final long intervalTime, final String jsonMessage) {
		logger.i("registerPush, pushId : %d, intervalTime : %d, jsonMessage : %s", pushId, intervalTime, jsonMessage);

		String alarmMsg = jsonMessage;

		// Adds the push id to the message as "id"; if the message is not a JSON object, the
		// original text is kept unchanged and scheduling still goes ahead.
		try {
			JSONObject json = new JSONObject(jsonMessage);
			json.put("id", pushId);
			alarmMsg = json.toString();
		} catch (JSONException e) {
			logger.e("invalid jsonMessage format: ", e);
		}

		PendingIntent sender = null;
		AlarmManager am = null;

		Intent intent = new Intent(context, PPReceiver.class);
		intent.setAction(ACTION_PUSH_LOCAL);
		intent.putExtra("push_id", pushId);
		intent.putExtra("message", alarmMsg);

		// Request code pushId gives each push id its own PendingIntent, so registering the same id
		// again replaces the earlier alarm and FLAG_UPDATE_CURRENT swaps in the new extras.
		sender = PendingIntent.getBroadcast(context, pushId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// The delay is turned into an absolute wall-clock time so it can be stored and recomputed
		// later, e.g. intervalTime 60000 at now T gives T+60000.
		final long aliveTime = intervalTime + System.currentTimeMillis();

		try {
			// From Android 12 on, exact alarms need the user's grant; without it the alarm is
			// still set, only as an inexact one.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
			    if(am.canScheduleExactAlarms()){
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, aliveTime, sender);
                }else{
                    am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP , aliveTime, sender);
                }
            } else {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, aliveTime, sender);
            }
		} catch (Exception e) {
			logger.d("Local Message register error : " + e.getMessage());
			am.set(AlarmManager.RTC_WAKEUP, aliveTime, sender);
		} finally {
			logger.d("Local push registered , pushId : %d, intervalTime :%d, jsonMessage %s", pushId, intervalTime, alarmMsg);
			// This runs in finally, so the record is saved whichever of the scheduling calls ran.
			saveAlarmMsg(pushId, aliveTime, alarmMsg);
		}
	}

	@Override
	public void cancelAlarm(Context context, int pushId) {
		logger.i("cancelPush, pushId : %d", pushId);

		AlarmManager am;
		PendingIntent sender;

		// PendingIntent matching ignores extras, so this intent, with the same action, component
		// and request code, finds the one made in registerAlarm.
		Intent intent = new Intent(context, PPReceiver.class);
		intent.setAction(ACTION_PUSH_LOCAL);

		try {
			am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			logger.d("Local push cancel, pushId : %d", pushId);
			if (am != null) {
				// FLAG_NO_CREATE returns null instead of creating a PendingIntent when no matching
				// alarm exists.
				sender = PendingIntent.getBroadcast(context, pushId, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				if (sender != null) {
					am.cancel(sender);
				}
			}
		} catch (Exception e) {
			PPLog.e("cancelAlarm error : " + e.getMessage());
		} finally {
			PPLog.d("remove push id : " + pushId);
			// The stored record is removed even when no alarm existed or cancelling threw.
			removeAlarmMsg(pushId);
		}
	}

	public void reRegisterPush(Context context) {
		Map<Integer, PushSaveData> alarmMsgMap = getAlarmMsg();
		for (Map.Entry<Integer, PushSaveData> entry : alarmMsgMap.entrySet()) {
			PushSaveData data = entry.getValue();

			// The remaining delay comes from the stored absolute time, e.g. aliveTime T+60000 read
			// at T+20000 gives 40000; a time already passed is cancelled, which drops its record.
			long time = data.getAliveTime() - System.currentTimeMillis();
			if (time < 0) {
				cancelAlarm(context, entry.getKey());
			} else {
				registerAlarm(context, entry.getKey(), time, data.getJsonMessage());
			}
		}
	}

	@Override
	public void cancelAllAlarm(Context context) {
		for (Integer id : getAlarmMsg().keySet()) {
			cancelAlarm(context, id);
		}
	}

	private void saveAlarmMsg(int pushId, long aliveTime, String pushMsg) {
		Map<Integer, PushSaveData> alarmMsgMap = getAlarmMsg();
		// This is a read-modify-write of the whole map; an existing entry for the same id is
		// replaced.
		alarmMsgMap.put(pushId, new PushSaveData(pushId, aliveTime, pushMsg));
		PPDataCacheManager.putString(KEY_LOCAL_PUSH, PPGsonManager.getInstance().toJson(alarmMsgMap));
	}

	public void removeAlarmMsg(int pushId) {
		Map<Integer, PushSaveData> alarmMsgMap = getAlarmMsg();
		alarmMsgMap.remove(pushId);
		PPDataCacheManager.putString(KEY_LOCAL_PUSH, PPGsonManager.getInstance().toJson(alarmMsgMap));
	}

	@Override
	public boolean checkScheduleExactAlarms(Context context){
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S){
            return false;
        }else{
            return am.canScheduleExactAlarms();
        }
    }

    @Override
    public void requestScheduleExactAlarm(Activity activity){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return;
        } else {
            // Opens the system settings screen where the user grants exact alarm scheduling; the
            // outcome is not awaited here.
            activity.startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM));
        }
    }

	private Map<Integer, PushSaveData> getAlarmMsg() {
		// With nothing stored, a new empty map is returned; otherwise Gson rebuilds the Integer
		// keys from the JSON object's string keys.
		String alarmMsgMapJson = PPDataCacheManager.getString(KEY_LOCAL_PUSH, null);
		if (alarmMsgMapJson == null) {
			return new HashMap<Integer, PushSaveData>();
		} else {
			return PPGsonManager.getInstance().fromJson(alarmMsgMapJson, new TypeToken<Map<Integer, PushSaveData>>(){}.getType());
		}
	}
}
