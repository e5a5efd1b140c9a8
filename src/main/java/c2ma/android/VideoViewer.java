package c2ma.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.VideoView;

import c2ma.android.jojofashion2.installer.Ads.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * The <code>VideoViewer</code> plays a video file from local storage and
 * finishes when playback completes or fails.
 *
 */
public class VideoViewer extends Activity implements OnErrorListener,
		OnCompletionListener {

	/**
	 * <code>video</code> - Video View
	 */
	private VideoView video;

	/**
	 * <code>played</code> - boolean for set that video is played
	 */
	private boolean played = false;

	/**
	 * <code>name</code> - name of file
	 */
	private String name;

	/**
	 * <code>instance</code> - instance of this class
	 */
	private static VideoViewer instance;

	private static String packageName;

	static String prefix;

	/**
	 * Writes the given video data to a private file under the current name.
	 * 
	 * @throws IOException
	 */
	private void cacheVideoFile(File f, byte[] buffer) throws IOException {
		if (buffer != null && buffer.length != 0) {
			System.out.println("VideoProxy.cacheVideoFile() :: Caching "
					+ name);
			FileOutputStream fileout = openFileOutput(name,
					Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);
			fileout.write(buffer);
			fileout.close();

			f.deleteOnExit();
		} else {
			System.out
					.println("VideoProxy() :: Video file is 0 length " + buffer);
		}
	}
	
	

	private static class LocalStream extends BufferedInputStream {

		public LocalStream(InputStream stream) {
			super(stream);
		}

		public LocalStream(InputStream stream, int size) {
			super(stream, size);
		}

		@Override
		public synchronized int available() throws IOException {
			return super.available();
		}

		@Override
		public synchronized void close() throws IOException {
			super.close();
		}

		@Override
		public synchronized void mark(int readlimit) {
			super.mark(readlimit);
		}

		@Override
		public synchronized int read() throws IOException {
			return super.read();
		}

		@Override
		public int read(byte[] buffer) throws IOException {
			return super.read(buffer);
		}

		@Override
		public synchronized int read(byte[] buffer, int offset, int length)
				throws IOException {
			return super.read(buffer, offset, length);
		}

		@Override
		public synchronized void reset() throws IOException {
			super.reset();
		}

		@Override
		public synchronized long skip(long byteCount) throws IOException {
			return super.skip(byteCount);
		}
	}

	public static int calcCrc(byte[] data) {
		int crc = 0xFFFFFFFF;
		int POLYNOMIAL = 0xEDB88320;

		for (int i = 0; i < data.length; i++) {
			int currentByte = data[i] & 0xff;
			for (int bit = 0; bit < 8; bit++) {
				int b1 = (crc & 1);
				int b2 = (currentByte & 1);
				crc = (crc >>> 1);
				if (b1 == 1) {
					crc = (crc ^ POLYNOMIAL);
				}
				if (b2 == 1) {
					crc = (crc ^ POLYNOMIAL);
				}
				currentByte = (currentByte >> 1);
			}
		}

		crc = ~crc;
		return crc;
	}

	/**
	 * Looks up a string resource of this package by name. Any '-' in the
	 * name is replaced by '_'.
	 * 
	 * @param key
	 *            name of the string resource
	 * @return value of the string, or null if there is no such resource
	 */
	public static String getString(final String key) {
		String keyLocal = key.replace('-', '_');
		Resources res = instance.getResources();
		int id = res.getIdentifier(keyLocal, "string", packageName);

		if(id != 0){
			return res.getString(id);
		}
		return null;
	}

	/**
	 * Return File name of Video file on local storage
	 * 
	 * @param resource
	 *            name of video
	 * @return path of the video file on external storage
	 */
	public String getFileName(String resource) {
		String name;

		if (resource == null) {
			return null;
		}

		if (!resource.startsWith("/")) {
			resource = "/" + resource;
		}

		Resources res = getResources();
		int len = resource.lastIndexOf("/");
		int dot = resource.lastIndexOf(".");

		if (dot < 0) {
			dot = resource.length();
		}

		String outputString = resource.substring(len + 1, dot);

		name = "f"
				+ Integer.toHexString(calcCrc((resource).getBytes()));

		String file = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/" + getString(prefix + "app.serverPath") + "/" + name
				+ ".dat";
		return file;
	}

	/**
	 * Return input stream of resource on local storage
	 * 
	 * @param resource
	 *            name of resource
	 * @return input stream
	 */
	public InputStream getStream(String resource) {

		if (resource == null)
			return null;

		if (!resource.startsWith("/")) {
			resource = "/" + resource;
		}

		Resources res = getResources();
		int len = resource.lastIndexOf("/");
		int dot = resource.lastIndexOf(".");

		if (dot < 0) {
			dot = resource.length();
		}

		String outputString = resource.substring(len + 1, dot);

		int id = res.getIdentifier(
				"f" + Integer.toHexString(calcCrc((resource).getBytes()))
						, "raw", packageName);
		if (id == 0) {
			Log.w("Class.getResourceAsStream()", "[" + resource
					+ "] does not exist!");
			InputStream in = null;
			if (getString(prefix + "app.serverPath") == null)
				return in;
			try {
				String fileName = "f"
						+ Integer.toHexString(calcCrc((resource).getBytes()));
				String path = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/"
						+ getString(prefix + "app.serverPath")
						+ "/"
						+ fileName
						+ ".dat";
				System.out.println("get from sd " + path);
				FileInputStream fis = new FileInputStream(path);
				in = new LocalStream(fis, 32 * 1024);
				return in;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		}
		System.out.println("Class.getResourceAsStream()  [" + resource + "] " + "f"
				+ Integer.toHexString(calcCrc((resource).getBytes())));
		InputStream in = new LocalStream(res.openRawResource(id), 32 * 1024);
		return in;

	}

	/**
	 * Returns resource input stream as byte
	 * 
	 * @param loadStream
	 *            stream to read; it is closed afterwards
	 * @param expectedSize
	 *            size of expected stream
	 * @return byte[] of stream
	 */
	public static byte[] toByteArray(InputStream loadStream, int expectedSize) {
		byte[] array = null;
		ByteArrayOutputStream byteOutput = null;
		byte[] tmpBuffer;

		try {

			byteOutput = new ByteArrayOutputStream();

			if (expectedSize <= 0) {
				expectedSize = 4096;
			}
			if (expectedSize == 1) {
				int byteRead;
				while ((byteRead = loadStream.read()) != -1) {
					byteOutput.write(byteRead);
				}
			} else {
				int readedBytes;
				tmpBuffer = new byte[expectedSize];
				while ((readedBytes = loadStream.read(tmpBuffer, 0,
						tmpBuffer.length)) > 0) {
					byteOutput.write(tmpBuffer, 0, readedBytes);
				}
			}
			array = byteOutput.toByteArray();
			byteOutput.close();

		} catch (Exception e) {
			array = null;
		} finally {
			try {
				loadStream.close();
			} catch (Exception e) {
				;
			}
		}

		return array;

	}

	/**
	 * Return resource input stream as byte
	 * 
	 * @param resource
	 *            name of local resource on device
	 * @return byte[] of stream
	 */
	public byte[] toByteArray(String resource) {

		return toByteArray(getStream(resource), 0);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		System.out.println("onCompletion");
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityManager activityManager = 
				(ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				MemoryInfo memoryInfo = new MemoryInfo();

				activityManager.getMemoryInfo(memoryInfo);

				Log.i("bla", " memoryInfo.availMem " + memoryInfo.availMem +"\n" );
				Log.i("bla", " memoryInfo.lowMemory " + memoryInfo.lowMemory +"\n" );
				Log.i("bla", " memoryInfo.threshold " + memoryInfo.threshold +"\n" );

		instance = this;
		if (!played) {
			played = true;
			setContentView(R.layout.videoviewer);

			packageName = getPackageName();
			prefix = packageName + ".";

			Intent intent = getIntent();
			name = intent.getStringExtra("filename");
			try {
				video = (VideoView) findViewById(R.id.surface_view);
				video.setOnCompletionListener(this);
				video.setOnErrorListener(this);
				video.setVideoPath(getFileName(name));
				video.requestFocus();
				System.out.println("Video starting");
				video.start();
			} catch (Exception e) {
				onCompletion(null);
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
		played = false;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		System.out.println("onError");
		onCompletion(null);
		return true;
	}

}
