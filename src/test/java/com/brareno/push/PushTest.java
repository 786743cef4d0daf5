package com.brareno.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.brareno.base.PPBase;
import com.brareno.ui.activity.pushactivity.PPPushService;
import com.brareno.unity3d.UnityTestHost;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * A local push: its alarm reaches PPReceiver, which shows the message as a notification; cancelling removes it.
 * A remote push: the FCM service shows its message with the large icon it names; a click on it reaches Unity.
 * Two local pushes of one type: a click on each gives its own message.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends UnityTestHost {

	@Test
	public void alarmShowsTheNotificationAndCancelRemovesIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PPBase.initialize(app);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

		PPPushLocal.Factory.getInstance().registerAlarm(app, 7, 60000, "{\"title\":\"Energy\",\"content\":\"Full again\"}");
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());

		alarm.operation.send(); // what AlarmManager does when the alarm goes off
		for (int i = 0; i < 200 && notifications.size() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		Notification shown = notifications.getNotification(app.getPackageName() + ":", 7);
		assertEquals("Energy", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Full again", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		PPPushLocal.Factory.getInstance().cancelAlarm(app, 7);
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void remoteMessageIsShownAsANotification() throws Exception {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		PPPushService service = Robolectric.buildService(PPPushService.class).create().get();
		Map<String, String> data = new HashMap<String, String>();
		data.put("title", "Raid tonight");
		data.put("content", "Join at nine");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		data.put("gcm_notification_large_icon", "http://127.0.0.1:" + server.port() + server.addProfileImage("raid.png", png.toByteArray()));
		service.onMessageReceived(new RemoteMessage("fcm", data));
		for (int i = 0; i < 600 && shadowOf(manager).size() == 0; i++) { // the icon may take up to its 10 s wait
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Raid tonight", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertNotNull(shown.getLargeIcon());

		shown.contentIntent.send(); // the user taps it
		JSONObject click = new JSONObject(received("main", "onReceiveNotification")).getJSONObject("value");
		assertEquals("Raid tonight", click.getString("title"));
	}

	@Test
	public void eachLocalPushOpensItsOwnMessage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		PPPushLocal.Factory.getInstance().registerAlarm(app, 7, 60000, "{\"title\":\"Energy\",\"content\":\"Full again\"}");
		PPPushLocal.Factory.getInstance().registerAlarm(app, 8, 60000, "{\"title\":\"Chest\",\"content\":\"Ready to open\"}");
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			alarm.operation.send();
		}
		for (int i = 0; i < 200 && notifications.size() < 2; i++) {
			step();
			Thread.sleep(20);
		}
		notifications.getNotification(app.getPackageName() + ":", 7).contentIntent.send();
		assertEquals("Energy", new JSONObject(received("main", "onReceiveNotification")).getJSONObject("value").getString("title"));
		notifications.getNotification(app.getPackageName() + ":", 8).contentIntent.send();
		assertEquals("Chest", new JSONObject(received("main", "onReceiveNotification")).getJSONObject("value").getString("title"));
	}
}
