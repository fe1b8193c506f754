/*
 * Stand-in for SMS billing under MicroEmulator, which looks up org.microemu.cldc.<scheme>.Connection
 * for Connector.open("sms://..."). It answers unpaid: send() throws, so the game reports a failed
 * payment. Only test code sets paid, after which send() succeeds and nothing is sent anywhere.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

	public static boolean paid = false;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
		return this;
	}

	public Message newMessage(String type) {
		return new TextMessage() {
			public void setPayloadText(String data) {
			}
		};
	}

	public void send(Message msg) throws IOException {
		if (!paid) {
			throw new IOException("unpaid");
		}
	}

	public void close() throws IOException {
	}
}
