/*
 * Callback receiving a request id and whether that request succeeded.
 */
package unnamed;

public interface StatusListener {
	void onResult(int requestId, boolean successful);
}
