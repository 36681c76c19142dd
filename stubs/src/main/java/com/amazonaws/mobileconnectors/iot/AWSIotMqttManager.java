package com.amazonaws.mobileconnectors.iot;

import com.amazonaws.auth.AWSCredentialsProvider;

import standin.Broker;

// Stands in for the AWS IoT MQTT client: connects to the in-process standin.Broker.
public class AWSIotMqttManager {

	public AWSIotMqttManager(String mqttClientId, String endpoint) {
	}

	/**
	 * Credentials are ignored; Connected is reported at once, without a network.
	 */
	public void connect(AWSCredentialsProvider credentialsProvider, AWSIotMqttClientStatusCallback statusCallback) {
		statusCallback.onStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connecting, null);
		statusCallback.onStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected, null);
	}

	public void subscribeToTopic(String topic, AWSIotMqttQos qos, AWSIotMqttNewMessageCallback callback) {
		Broker.subscribe(topic, callback);
	}
}
