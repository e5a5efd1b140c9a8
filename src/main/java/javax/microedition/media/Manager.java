package javax.microedition.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import c2ma.android.media.CameraProxy;
import c2ma.android.media.SoundProxy;

import java.io.IOException;
import java.io.InputStream;

/** Hands out the port's players (c2ma.android.media). */
public class Manager {
	/**
	 * Tone sample rate in Hz, which also sizes the sample array and the track buffer.
	 */
	static final int TONE_RATE = 8000;

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		return new SoundProxy(stream, type);
	}

	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (locator.startsWith("capture://video")) {
			return new CameraProxy();
		}
		// Locator players get a null content type.
		return new SoundProxy(locator, null);
	}

	/** Plays MIDI note {@code note} for {@code duration} ms at {@code volume} (0-100) as a sine wave. */
	public static void playTone(int note, int duration, int volume) throws MediaException {
		// A note outside 0-127 or a duration of 0 or less is rejected before any audio object
		// exists. Volume is not range-checked.
		if (note < 0 || note > 127 || duration <= 0) {
			throw new IllegalArgumentException("bad tone");
		}
		// Equal temperament from A4: note 69 gives 440 Hz, note 81 gives 880 Hz, and note 60 gives
		// about 261.6 Hz.
		double freq = 440.0 * Math.pow(2, (note - 69) / 12.0);
		// Integer math: 500 ms gives 8000*500/1000 = 4000 samples, and 1 ms gives 8.
		int samples = TONE_RATE * duration / 1000;
		short[] wave = new short[samples];
		for (int i = 0; i < samples; i++) {
			// Volume scales the peak linearly, so volume 50 caps a sample at about 16383.
			wave[i] = (short) (Math.sin(2 * Math.PI * freq * i / TONE_RATE) * Short.MAX_VALUE * volume / 100);
		}
		// The buffer size is given in bytes, two for each 16-bit mono sample.
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, TONE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, samples * 2, AudioTrack.MODE_STATIC);
		track.write(wave, 0, samples);
		// The marker at the last sample triggers onMarkerReached, which frees the track after it
		// has played.
		track.setNotificationMarkerPosition(samples);
		track.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
			@Override
			public void onMarkerReached(AudioTrack t) {
				t.release();
			}

			@Override
			public void onPeriodicNotification(AudioTrack t) {
			}
		});
		track.play();
	}
}
