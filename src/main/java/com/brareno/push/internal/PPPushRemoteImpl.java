/*
 * Stores a remote-push allow flag and subscribes to or unsubscribes from Firebase Cloud Messaging
 * topics. Each such call that does not throw is mirrored in a cached JSON array of topic names
 * under "pp_sub_topic". The set methods loop over the single-topic ones, and each single call
 * reloads, edits and rewrites the cache.
 */
package com.brareno.push.internal;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessaging;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;
import com.brareno.core.internal.util.PPLog;
import com.brareno.push.PPPushRemote;

import java.util.Arrays;
import java.util.HashSet;

public class PPPushRemoteImpl implements PPPushRemote {
	private static final PPLogger logger = PPLoggerManager.getLogger(PPPushRemoteImpl.class);

	private static final String KEY_SHARED_PUSH_ALLOW = "isPushAllow";

	@Override
	public void setPushAllow(boolean isPushAllow) {
		logger.i("updatePushAllow, allow : %b", isPushAllow);
		PPDataCacheManager.putString(KEY_SHARED_PUSH_ALLOW, Boolean.toString(isPushAllow));
	}

	@Override
	public boolean isPushAllow() {
		// The flag is stored as the text "true" or "false"; with nothing stored, including after
		// removePushAllow, this reports true.
		return "true".equals(PPDataCacheManager.getString(KEY_SHARED_PUSH_ALLOW, "true"));
	}

	public void removePushAllow() {
		PPDataCacheManager.remove(KEY_SHARED_PUSH_ALLOW);
	}

	@Override
	public void subscribeToTopic(@NonNull String topic) {
		try {
			// The cache is updated as soon as this call returns without throwing; the Task it
			// returns is not waited on.
			FirebaseMessaging.getInstance().subscribeToTopic(topic);
			addSubscribeCacheTopicList(topic);
		} catch (Exception e) {
			PPLog.e(e.getMessage(), "Topic subscribe Fail : " + topic);
		}
	}

	@Override
	public void unsubscribeFromTopic(@NonNull String topic) {
		try {
			FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
			removeSubscribeCacheTopicList(topic);
		} catch (Exception e) {
			PPLog.e(e.getMessage(), "Topic unsubscribe Fail : " + topic);
		}
	}

	@Override
	public void subscribeToTopicWithHashSet(@NonNull HashSet<String> topicSet) {
		for (String s : topicSet) {
			PPLog.d("Subscription Topic : " + s);
			subscribeToTopic(s);
		}
	}

	@Override
	public void unsubscribeFromTopicWithHashSet(@NonNull HashSet<String> topicSet) {
		for (String s : topicSet) {
			PPLog.d("UnSubscription Topic : " + s);
			unsubscribeFromTopic(s);
		}
	}

	@Override
	public void deleteFcmToken() {
		PPLog.d("FCM TOKEN DELETE");
		// Asks Firebase to delete this app instance's registration token; the topic cache is left
		// as it is.
		FirebaseMessaging.getInstance().deleteToken();
	}

	/**
	 * 중복 적용 되지 않게 주제를 별도 cache 로 관리
	 */
	private void addSubscribeCacheTopicList(String topic) {
		final String PP_SUB_TOPIC = "pp_sub_topic";
		HashSet<String> topicSet = loadTopicListFromCache();
		// add returns false for a topic already present, and in that case nothing is written.
		boolean result = topicSet.add(topic);
		if (result) {
			PPLog.d("Topic Cache : " + topic);
			PPDataCacheManager.putString(PP_SUB_TOPIC, PPGsonManager.getInstance().toJson(topicSet));
		} else {
			PPLog.d("Topic Already Cache : " + topic);
		}
	}

	private void removeSubscribeCacheTopicList(String topic) {
		final String PP_SUB_TOPIC = "pp_sub_topic";
		HashSet<String> topicSet = loadTopicListFromCache();
		// remove returns false for a topic not in the cache, and in that case nothing is written.
		boolean result = topicSet.remove(topic);
		if (result) {
			PPLog.d("Topic Remove Cache : " + topic);
			PPDataCacheManager.putString(PP_SUB_TOPIC, PPGsonManager.getInstance().toJson(topicSet));
		} else {
			PPLog.d("Topic Already Remove Cache : " + topic);
		}

	}

	private HashSet<String> loadTopicListFromCache() {
		final String PP_SUB_TOPIC = "pp_sub_topic";
		// A missing or empty entry yields an empty set; otherwise the JSON string array is read
		// back, and the set collapses any duplicates.
		String cachedTopicSet = PPDataCacheManager.getString(PP_SUB_TOPIC, "");
		if (TextUtils.isEmpty(cachedTopicSet)) {
			return new HashSet<>();
		} else {
			String[] topicList = PPGsonManager.getInstance().fromJson(cachedTopicSet, String[].class);
			return new HashSet<>(Arrays.asList(topicList));
		}
	}
}
