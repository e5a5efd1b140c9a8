/*
 * Control for a mute flag and an int volume level, where setLevel returns an int.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VolumeControl extends Control {
	void setMute(boolean mute);

	boolean isMuted();

	int setLevel(int level);

	int getLevel();
}
