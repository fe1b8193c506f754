/*
 * Stand-in for the Wireless Messaging API (JSR-120), which no package registry serves: only the
 * members the game's SmsSender uses.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

	void setPayloadText(String data);
}
