/*
 * A callback pair for an incoming MQTT message and for a state change, each tagged with a title
 * string.
 */
package com.example.myapplication.mqtt;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public interface Mqttmessageevent {
    void messageevent(String title, MqttMessage message);

    void stateevent(String title);
}
