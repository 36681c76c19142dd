package com.amazonaws.mobileconnectors.iot;

// Stands in for the AWS IoT MQTT quality of service levels.
public enum AWSIotMqttQos {
	QOS0, QOS1
}
