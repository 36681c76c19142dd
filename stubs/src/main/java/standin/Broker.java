package standin;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Stands in for the AWS IoT MQTT broker: in process.
public final class Broker {

	private static final Map<String, List<AWSIotMqttNewMessageCallback>> subscribers = new HashMap<>();

	public static synchronized void subscribe(String topic, AWSIotMqttNewMessageCallback callback) {
		List<AWSIotMqttNewMessageCallback> list = subscribers.get(topic);
		if (list == null) {
			subscribers.put(topic, list = new ArrayList<>());
		}
		list.add(callback);
	}

	// Each delivery runs on a thread of its own.
	public static synchronized void publish(final String topic, final byte[] payload) {
		// Subscribers are found by the exact topic string, so MQTT wildcard filters such as + or #
		// match nothing here, unlike a real broker.
		List<AWSIotMqttNewMessageCallback> list = subscribers.get(topic);
		if (list == null) {
			return;
		}
		for (final AWSIotMqttNewMessageCallback callback : list) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					callback.onMessageArrived(topic, payload);
				}
			}).start();
		}
	}
}
