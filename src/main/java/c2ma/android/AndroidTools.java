package c2ma.android;

/**
 * Holds only the VideoListener type and has no members of its own.
 */
public class AndroidTools {
	/** Told when a video played by J2MEProxy.playVideo starts and ends. */
	public interface VideoListener {
		void onVideoStart();

		void onVideoEnd();
	}
}
