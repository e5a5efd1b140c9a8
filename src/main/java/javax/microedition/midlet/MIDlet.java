package javax.microedition.midlet;

import android.content.Intent;
import android.net.Uri;

import c2ma.android.J2MEProxy;

/** MIDP's MIDlet, made by J2MEProxy from the string app.class and driven through the "_" methods. */
public abstract class MIDlet {
	private volatile boolean started = false;

	protected MIDlet() {
	}

	protected abstract void startApp();

	public abstract void pauseApp();

	public abstract void destroyApp(boolean unconditional);

	/** Called again on every resume and focus gain. */
	public void _startApp() {
		startApp();
		started = true;
	}

	/** Ignored until startApp has run through once (it runs on its own thread). */
	public void _pauseApp() {
		if (started) {
			pauseApp();
		}
	}

	public void onDestroy() {
		if (started) {
			destroyApp(true);
		}
	}

	public final void notifyDestroyed() {
		started = false;
		final J2MEProxy proxy = J2MEProxy.instance;
		if (proxy != null) {
			proxy.runOnUiThread(new Runnable() {
				public void run() {
					proxy.finish();
				}
			});
		}
	}

	public final boolean platformRequest(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		J2MEProxy.instance.startActivity(i);
		return false;
	}

	public final String getAppProperty(String key) {
		return J2MEProxy.getProperty(key);
	}
}
