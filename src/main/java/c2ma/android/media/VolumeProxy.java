/*
 * Adapts the MIDP VolumeControl interface to a SoundProxy, mapping levels 0 to 100 onto float
 * volumes 0.0 to 1.0 and keeping the level apart from the mute flag.
 */
package c2ma.android.media;

import android.util.Log;

import javax.microedition.media.control.VolumeControl;

public class VolumeProxy implements VolumeControl {

	private boolean muted;
	private int level = 100;
	private SoundProxy proxy;

	public VolumeProxy(SoundProxy player) {
		this.proxy = player;
	}

	private float getScalar(int level2) {
		return level2 / (float) 100;
	}

	@Override
	public int getLevel() {
		return this.level;
	}

	@Override
	public boolean isMuted() {
		return this.muted;
	}

	@Override
	public int setLevel(int level) {
		// Clamps first, e.g. 150 becomes 100 (volume 1.0). Failures from the proxy are ignored,
		// but the clamped level is still stored and returned.
		if (level > 100) {
			level = 100;
		} else if (level <= 0) {
			level = 0;
		}
		this.level = level;
		float scalar = getScalar(level);
		try {
			this.proxy.setVolume(scalar);
		} catch (Exception e) {
			// Noting todo
		}
		return level;
	}

	@Override
	public void setMute(boolean isMuted) {
		Log.v("VolumeProxy.setMute()", "state: " + isMuted);
		this.muted = isMuted;
		// Unmuting restores the stored level; muting sends 0 without changing it.
		if (!this.muted) {
			float scalar = getScalar(this.level);
			this.proxy.setVolume(scalar);
		} else {
			this.proxy.setVolume(0);
		}
	}

}
