package com.amazonaws.mobileconnectors.iot;

// Stands in for the AWS IoT MQTT connection status callback.
public interface AWSIotMqttClientStatusCallback {

	enum AWSIotMqttClientStatus {
		Connecting, Connected, ConnectionLost, Reconnecting
	}

	void onStatusChanged(AWSIotMqttClientStatus status, Throwable throwable);
}
