/*
 * Receives a player's events, named by these string constants, with the event's data as an Object.
 */
package javax.microedition.media;

public interface PlayerListener {
	String STARTED = "started";
	String STOPPED = "stopped";
	String CLOSED = "closed";
	String END_OF_MEDIA = "endOfMedia";
	String VOLUME_CHANGED = "volumeChanged";

	void playerUpdate(Player player, String event, Object eventData);
}
