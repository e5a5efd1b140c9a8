/*
 * Plays J2ME sound data through Android's MediaPlayer by writing it to a file in the app's files
 * directory and pointing the platform player at that file. Constructors cache the bytes once per
 * file name. The base class's state machine then drives _realise to set the data source and
 * listeners, _prefetch to prepare, _start and _stop to start and pause, and _deallocate.
 * Completion callbacks apply the loop count and are forwarded to PlayerListeners as END_OF_MEDIA.
 */
package c2ma.android.media;

import android.content.Context;
import android.util.Log;

import c2ma.android.J2MEProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.PlayerListener;

/**
 * Proxy for the android media player so developers can continue using
 * javax.microedition.media.Player. Therefore SoundProxy implements these
 * interfaces:
 * <p/>
 * android.media.MediaPlayer#OnCompletionListener<br>
 * android.media.MediaPlayer#OnPreparedListener<br>
 * 
 */
public class SoundProxy extends MediaPlayer implements android.media.MediaPlayer.OnCompletionListener,
		android.media.MediaPlayer.OnPreparedListener {

	private File dataFile;
	private String name;
	private android.media.MediaPlayer mp;

	public SoundProxy(InputStream in, String type) throws IOException, MediaException {
		byte[] bytes = J2MEProxy.toByteArray(in, 4096);
		int CRC = J2MEProxy.calcCrc(bytes);

		String ext = null;
		if (type.equals("audio/x-mid") || type.equals("audio/x-midi") || type.equals("audio/midi")) {
			ext = ".midi";
		} else if (type.equals("audio/x-wav")) {
			ext = ".wav";
		} else if (type.equals("audio/mpeg")) {
			ext = ".mp3";
		} else if (type.equals("audio/ogg")) {
			ext = ".ogg";
		} else {
			System.out.println("SoundProxy " + "Unknow mime type ");
			throw new MediaException("Unknow mime type " + type);
		}
		// The name is the CRC of the content plus an extension chosen from the MIME type, so equal
		// bytes of the same type share one cached file that is written only once; an unlisted type
		// throws before anything is written.
		this.name = CRC + ext;
		this.dataFile = J2MEProxy.instance.getFileStreamPath(this.name);
		if (!this.dataFile.exists()) {
			this.cacheSoundFile(this.dataFile, bytes);
		}

		this.mp = new android.media.MediaPlayer();
		this.mp.setVolume(1f, 1f);
	}

	public SoundProxy(String name, String format) throws IOException {
		// Drops the first character, e.g. "/a.mid" becomes "a.mid", because getFileStreamPath
		// rejects names containing a path separator; the full name is still used to load the
		// resource bytes.
		this.name = name.substring(1);
		this.dataFile = J2MEProxy.instance.getFileStreamPath(this.name);
		System.out.println("loading sound: "+name);
		if (!this.dataFile.exists()) {
			System.out.println("caching sound: "+name);
			byte[] bytes = J2MEProxy.toByteArray(name);
			this.cacheSoundFile(this.dataFile, bytes);
		}
		this.mp = new android.media.MediaPlayer();
		this.mp.setVolume(1f, 1f);
	}

	private void cacheSoundFile(File dataFile, byte[] bytes) throws IOException {
		// Null or empty data clears dataFile, which makes _realise skip setting a data source.
		if (bytes == null || bytes.length == 0) {
			Log.w("SoundProxy()", "Audio file is 0 length " + bytes);
			this.dataFile = null;
		} else {
			Log.i("SoundProxy.cacheSoundFile()", "Caching " + this.name);
			FileOutputStream fos = J2MEProxy.instance.openFileOutput(this.name, Context.MODE_WORLD_READABLE);

			fos.write(bytes);
			fos.close();
			// The cached file is scheduled for deletion when the VM exits normally.
			dataFile.deleteOnExit();
		}

	}

	@Override
	protected void _close() {
		// Once the reference is dropped, _start, _stop and _deallocate do nothing and getControl
		// returns null.
		if (this.mp != null) {
			this.mp = null;
		}
	}

	@Override
	protected void _deallocate() {
		if (this.mp != null) {
			// The released player is replaced and realised again, so a later prefetch can prepare
			// it from the same cached file without rewriting it.
			this.mp.release();
			this.mp = new android.media.MediaPlayer();
			_realise();
		}
	}

	@Override
	protected void _prefetch() {
		try {
			// prepare runs synchronously; any exception from it is caught here, so it never
			// reaches the state machine's rollback.
			this.mp.prepare();
		} catch (Exception e) {
		}
	}

	@Override
	protected void _realise() {
		try {
			if (this.dataFile != null) {
				this.mp.setOnCompletionListener(this);
				this.mp.setOnPreparedListener(this);
				String fileURI = dataFile.getAbsolutePath();
				this.mp.setDataSource(fileURI);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void _start() {
		if (this.mp != null) {
			this.mp.start();
		}
	}

	@Override
	protected void _stop() {
		if (this.mp != null) {
			this.mp.pause();
		}
	}

	@Override
	public Control getControl(String controlType) {
		if (this.mp == null) {
			return null;
		}
		// endsWith accepts both the short and the fully qualified VolumeControl names; each call
		// returns a new VolumeProxy and notifies listeners with VOLUME_CHANGED.
		if (controlType.endsWith("VolumeControl")) {
			sendEvent(PlayerListener.VOLUME_CHANGED);
			return new VolumeProxy(this);
		}
		return super.getControl(controlType);
	}

	@Override
	public void onCompletion(android.media.MediaPlayer mp) {
		sendEvent(PlayerListener.END_OF_MEDIA);
		// -1 loops indefinitely
		if (loops <= 1 && loops != -1) {
			mp.seekTo(0);
		} else {
			if (loops != -1) {
				this.loops--;
			}
			try {
				mp.seekTo(0);
				mp.start();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onPrepared(android.media.MediaPlayer mp) {

	}

	public void setVolume(float levelNormalized) {
		System.out.println("sound volume "+levelNormalized+" :"+dataFile.getAbsolutePath());
		// The same normalized level is applied to both the left and the right channel.
		this.mp.setVolume(levelNormalized, levelNormalized);
	}

}
