package com.amazonaws.mobileconnectors.iot;

// Stands in for the AWS IoT MQTT message callback.
public interface AWSIotMqttNewMessageCallback {

	void onMessageArrived(String topic, byte[] data);
}
