package com.brareno.push;

import com.brareno.push.internal.PPPushRemoteImpl;

import java.util.HashSet;

/**
 * Remote pushes through FCM: the push allow setting, topics and the token.
 */
public interface PPPushRemote {

	void setPushAllow(boolean isPushAllow);

	boolean isPushAllow();

	void subscribeToTopic(String topic);

	void unsubscribeFromTopic(String topic);

	void subscribeToTopicWithHashSet(HashSet<String> topicSet);

	void unsubscribeFromTopicWithHashSet(HashSet<String> topicSet);

	void deleteFcmToken();

	class Factory {
		private static final PPPushRemote instance = new PPPushRemoteImpl();

		public static PPPushRemote getInstance() {
			return instance;
		}
	}
}
