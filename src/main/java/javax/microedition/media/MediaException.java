/*
 * Checked exception carrying a message, declared by the media player and Manager methods.
 */
package javax.microedition.media;

public class MediaException extends Exception {
	public MediaException(String reason) {
		super(reason);
	}
}
