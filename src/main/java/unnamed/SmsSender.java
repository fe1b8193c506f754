package unnamed;

import engine.EventListener;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {

	private EventListener listener;

	private Thread thread;

	private String address;

	private String text;

	/**
	 * Private, so instances come only from send().
	 */
	private SmsSender(String address, String text, EventListener listener) {
		this.address = address;
		this.text = text;
		this.listener = listener;
		thread = new Thread(this);
	}

	public final void run() {
		MessageConnection connection = null;
		try {
			connection = (MessageConnection) Connector.open("sms://" + address);
			TextMessage msg = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			msg.setPayloadText(text);
			connection.send(msg);
			listener.onEvent(1, null);
		} catch (Exception e) {
			listener.onEvent(2, null);
		}
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (Exception e) {
		}
	}

	public static void send(String address, String text, EventListener listener) {
		SmsSender sender = new SmsSender(address, text, listener);
		sender.thread.start();
	}
}
