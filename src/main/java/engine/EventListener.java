/*
 * Callback contract: implementers receive an integer event id plus an untyped payload.
 */
package engine;

public interface EventListener 
{
	public void onEvent(int eventId, Object eventData);
}
