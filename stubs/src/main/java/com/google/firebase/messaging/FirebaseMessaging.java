package com.google.firebase.messaging;

import java.util.HashSet;
import java.util.Set;

// Stands in for Firebase Cloud Messaging: records the topics subscribed to.
public class FirebaseMessaging {

	private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
	private final Set<String> topics = new HashSet<>();

	public static FirebaseMessaging getInstance() {
		return INSTANCE;
	}

	public synchronized void subscribeToTopic(String topic) {
		topics.add(topic);
	}
}
