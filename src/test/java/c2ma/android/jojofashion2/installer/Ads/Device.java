package c2ma.android.jojofashion2.installer.Ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.Button;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import c2ma.android.CanvasView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import stubs.DataServer;

/**
 * Plays the device's part for the app under Robolectric: starts it as the
 * launcher does, builds each activity it starts, delivers results back, keeps
 * storage mounted and Wi-Fi on, idles the main looper, prints each dialog and
 * feeds taps and keys. Used by the launcher and by the tests.
 */
public class Device {
	/**
	 * At mdpi one dp is one pixel, so the window is 480x320 landscape.
	 */
	public static final String SCREEN = "w480dp-h320dp-land-mdpi";
	public static final int PORT = 8765;
	/**
	 * Relative to the working directory.
	 */
	public static final File DATA = new File("stubs/www");

	final PrintStream out;
	/**
	 * In start order; the last entry is the top activity.
	 */
	final List<ActivityController<? extends Activity>> running = new ArrayList<>();
	/**
	 * Started activity to {caller, intent}, only where a request code was given.
	 */
	final Map<Activity, Object[]> callers = new HashMap<>();
	/**
	 * Each dialog is printed once.
	 */
	final Set<Dialog> printed = new HashSet<>();
	/**
	 * Intents with no component are recorded here, never started.
	 */
	final List<Intent> outside = new ArrayList<>();
	/**
	 * -1 means nothing printed yet; otherwise mState * 100 plus the level's state.
	 */
	int lastState = -1;
	/**
	 * Each VideoView is played through only once.
	 */
	android.view.View lastVideo;

	public Device(PrintStream out) {
		this.out = out;
		// Starting an undeclared activity then fails as on a phone, hence the phoneApp entries.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		phoneApp("com.android.browser.BrowserActivity", Intent.ACTION_VIEW, "http", "https");
		phoneApp("com.android.settings.WifiSettings", Settings.ACTION_WIFI_SETTINGS);
		storage(Environment.MEDIA_MOUNTED);
		wifi(true);
		speaker();
		// A new player starts with an empty printed state, so its first state is always printed.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.put(shadow, ""));
	}

	/** The phone's players that play now. */
	public int playing() {
		int n = 0;
		// A synchronized map must be locked while it is iterated.
		synchronized (players) {
			for (ShadowMediaPlayer p : players.keySet()) {
				n += p.getState() == ShadowMediaPlayer.State.STARTED ? 1 : 0;
			}
		}
		return n;
	}

	/** An activity of the phone's own that answers an action (and these URL schemes). */
	static void phoneApp(String cls, String action, String... schemes) {
		// The package is the name before the last dot: com.android.browser here.
		ComponentName c = new ComponentName(cls.substring(0, cls.lastIndexOf('.')), cls);
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(c);
		IntentFilter f = new IntentFilter(action);
		// Implicit starts only resolve to filters with the default category.
		f.addCategory(Intent.CATEGORY_DEFAULT);
		// With no schemes the filter matches only intents without data.
		for (String s : schemes) {
			f.addDataScheme(s);
		}
		pm.addIntentFilterForActivity(c, f);
	}

	public static void storage(String state) {
		ShadowEnvironment.setExternalStorageState(state);
	}

	public static void wifi(boolean on) {
		Context app = RuntimeEnvironment.getApplication();
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(on);
		// Available either way, connected only when on.
		NetworkInfo ni = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, on);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
	}

	/** The phone's players, each with the state last printed. */
	final Map<ShadowMediaPlayer, String> players = java.util.Collections.synchronizedMap(new java.util.LinkedHashMap<>());

	/** The phone's player plays each file the app has cached in its files, for 200 ms. */
	public static void speaker() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			File[] files = RuntimeEnvironment.getApplication().getFilesDir().listFiles();
			// listFiles gives null when the directory is missing; treat that as empty.
			for (File f : files == null ? new File[0] : files) {
				if (DataSource.toDataSource(f.getAbsolutePath()).equals(ds)) {
					// A known file plays 200 ms and prepares with no delay; other sources get no
					// media info.
					return new ShadowMediaPlayer.MediaInfo(200, 0);
				}
			}
			return null;
		});
	}

	/** Puts the served data into external storage as a finished download, so the start goes straight to the game. */
	public static void install() throws IOException {
		Context app = RuntimeEnvironment.getApplication();
		String pkg = app.getPackageName();
		// A string resource named after the package holds a comma-separated list: "a,b,c" marks
		// file 2 as last.
		String[] files = app.getString(app.getResources().getIdentifier(pkg + ".app.files", "string", pkg)).split(",");
		File dir = new File(Environment.getExternalStorageDirectory(), "jojofashion2");
		dir.mkdirs();
		long total = 0;
		for (String f : files) {
			java.nio.file.Files.copy(new File(DATA, "jojofashion2/" + f).toPath(), new File(dir, f).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			// Summed as long but written as int, so totals above 2 GiB wrap.
			total += new File(dir, f).length();
		}
		writeIndex(dir, files.length - 1, (int) total);
	}

	/** The Downloader's index.dat: the last file done, the imei sum (0 here) and the byte count, little-endian. */
	public static void writeIndex(File dir, int lastFile, int bytes) throws IOException {
		try (FileOutputStream out = new FileOutputStream(new File(dir, "index.dat"))) {
			// Example: lastFile 2, bytes 1000 gives 02 00 00 00, 00 00 00 00, E8 03 00 00.
			out.write(java.nio.ByteBuffer.allocate(12).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(lastFile).putInt(0).putInt(bytes).array());
		}
	}

	/** Waits until the game reaches this state and has loaded it. */
	public boolean waitState(int state, long ms) {
		// Counts 50 ms steps, not real time; each step waits at least 50 ms, so the wait never
		// ends early.
		for (long t = 0; t < ms; t += 50) {
			GameState g = game();
			// The state must also have finished loading.
			if (g != null && g.mState == state && !g.mIsLoading) {
				return true;
			}
			waitMs(50);
		}
		return false;
	}

	/** From the splash to the main menu as a user goes: FIRE, English, sound on, the logo. */
	public void toMainMenu() {
		// Each input goes first, then the state it leads to is awaited; taps are in window pixels.
		int[] steps = {GameState.STATE_LANGUAGE, GameState.STATE_SOUND, GameState.STATE_LOGO, GameState.STATE_MAIN_MENU};
		for (int state : steps) {
			if (state == GameState.STATE_SOUND || state == GameState.STATE_MAIN_MENU) {
				tap(240, state == GameState.STATE_SOUND ? 75 : 160);
			} else {
				key("DPAD_CENTER");
			}
			// Ten seconds per step, then the test fails.
			if (!waitState(state, 10000)) {
				throw new AssertionError("no game state " + state);
			}
		}
	}

	public static DataServer server() throws IOException {
		return new DataServer(PORT, DATA);
	}

	/** Starts the app as the launcher's icon does. */
	public void launch() {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		i.setClassName(RuntimeEnvironment.getApplication(), ApkInstaller.class.getName());
		// A request code of -1 means no result goes back to a caller.
		start(i, null, -1);
		waitMs(300);
	}

	void start(Intent intent, Activity caller, int requestCode) {
		Class<? extends Activity> cls;
		try {
			// No component, an unknown class or a non-activity all land in the catch, and the
			// intent is dropped.
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (Exception e) {
			out.println("device: no activity " + intent);
			return;
		}
		out.println("device: start " + cls.getSimpleName());
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		running.add(c);
		if (caller != null && requestCode >= 0) {
			// Keyed by the new activity, which settle() looks up once it finishes.
			callers.put(c.get(), new Object[] {caller, intent});
		}
		// Runs create through resume, so the activity is visible on return.
		c.setup();
	}

	/** Idles the main looper, follows started intents and delivers results until nothing changes. */
	public void settle() {
		boolean changed = true;
		// Repeats until one pass neither starts nor finishes anything.
		while (changed) {
			changed = false;
			ShadowLooper.idleMainLooper();
			playVideos();
			ShadowActivity.IntentForResult next;
			// Robolectric keeps one queue of started intents: the top activity started each one.
			while (top() != null && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
				changed = true;
				if (next.intent.getComponent() == null) {
					out.println("device: intent " + next.intent.getAction() + " " + next.intent.getDataString());
					outside.add(next.intent);
				} else {
					start(next.intent, top(), next.requestCode);
				}
			}
			// A copy, since finished controllers are removed inside the loop.
			for (ActivityController<? extends Activity> c : new ArrayList<>(running)) {
				Activity a = c.get();
				if (a.isFinishing()) {
					changed = true;
					running.remove(c);
					out.println("device: finished " + a.getClass().getSimpleName());
					Object[] caller = callers.remove(a);
					if (caller != null) {
						// The result goes to the caller before the finished activity is destroyed.
						shadowOf((Activity) caller[0]).receiveResult((Intent) caller[1], shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
					}
					c.pause().stop().destroy();
				}
			}
		}
		attachScreen();
		GameState g = game();
		LevelRunway level = g == null ? null : g.mLevelRunway;
		// Example: game state 3 with level state 2 gives 302.
		int state = g == null ? -1 : g.mState * 100 + (level == null ? 0 : level.mState);
		if (g != null && state != lastState) {
			lastState = state;
			out.println("device: game state " + g.mState + (level == null ? "" : " level state " + level.mState));
		}
		synchronized (players) {
			for (Map.Entry<ShadowMediaPlayer, String> p : players.entrySet()) {
				String st = p.getKey().getState().name();
				// Players without a data source are never printed.
				if (!st.equals(p.getValue()) && p.getKey().getDataSource() != null) {
					p.setValue(st);
					out.println("device: sound player " + Integer.toHexString(System.identityHashCode(p.getKey())) + " " + st);
				}
			}
		}
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// add is false for a dialog already printed.
			if (d.isShowing() && printed.add(d)) {
				out.println("device: dialog " + describe(d));
			}
		}
	}

	static String describe(Dialog d) {
		StringBuilder s = new StringBuilder();
		if (d instanceof AlertDialog) {
			ShadowAlertDialog sd = shadowOf((AlertDialog) d);
			// Prints "Title: message", or just "message" when the title is empty, with any button
			// labels after.
			s.append('"').append(sd.getTitle() == null || sd.getTitle().length() == 0 ? "" : sd.getTitle() + ": ").append(sd.getMessage()).append('"');
			for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
				Button b = ((AlertDialog) d).getButton(which);
				if (b != null && b.getText().length() > 0) {
					s.append(" [").append(b.getText()).append(']');
				}
			}
		}
		// Empty for any dialog that is not an AlertDialog.
		return s.toString();
	}

	/** The phone plays a started video (a blank one) to its end at once. */
	void playVideos() {
		Activity a = top();
		// The video view is looked for by id, else as the content's first child.
		android.view.View v = a == null ? null : a.findViewById(R.id.surface_view);
		if (v == null && a != null) {
			android.view.ViewGroup content = a.findViewById(android.R.id.content);
			v = content != null && content.getChildCount() > 0 ? content.getChildAt(0) : null;
		}
		// Only a started VideoView not played before is ended.
		if (v instanceof VideoView && v != lastVideo && shadowOf((VideoView) v).getCurrentVideoState() == ShadowVideoView.START) {
			lastVideo = v;
			ShadowVideoView sv = shadowOf((VideoView) v);
			out.println("device: video " + sv.getVideoPath());
			if (sv.getOnPreparedListener() != null) {
				sv.getOnPreparedListener().onPrepared(new android.media.MediaPlayer());
			}
			// A completion listener is required here; it is passed a null player.
			sv.getOnCompletionListener().onCompletion(null);
			// Runs whatever completion posted to the main looper.
			ShadowLooper.idleMainLooper();
		}
	}

	/** The dialog on top, if one shows. */
	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Newest first, so the dialog on top wins.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** Presses the button of the showing dialog with this text. */
	public boolean answer(String text) {
		Dialog d = dialog();
		if (d instanceof AlertDialog) {
			// Only positive and negative buttons are looked at; neutral ones are never pressed.
			for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
				Button b = ((AlertDialog) d).getButton(which);
				// contentEquals, since getText returns a CharSequence.
				if (b != null && text.contentEquals(b.getText())) {
					b.performClick();
					settle();
					return true;
				}
			}
		}
		out.println("device: no button " + text);
		return false;
	}

	/** Waits real time while the main looper runs, the way a phone's time goes by. */
	public void waitMs(long ms) {
		long last = System.currentTimeMillis();
		for (long gone = 0; gone < ms;) {
			try {
				// About 20 ms steps; the total can overshoot by one step plus a settle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early.
				return;
			}
			long now = System.currentTimeMillis();
			// The looper advances by the real time that has passed.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			gone += now - last;
			last = now;
			settle();
		}
	}

	/** The game's state machine, once the MIDlet shows its canvas. */
	public static GameState game() {
		Object c = javax.microedition.lcdui.Display.getDisplay(null).getCurrent();
		// Null until the current displayable is the game's canvas.
		return c instanceof GameCanvas ? ((GameCanvas) c).mGameState : null;
	}

	public Activity top() {
		return running.isEmpty() ? null : running.get(running.size() - 1).get();
	}

	public ActivityController<? extends Activity> topController() {
		return running.isEmpty() ? null : running.get(running.size() - 1);
	}

	public void tap(int x, int y) {
		// Down and up 120 ms apart, each followed by a settle.
		touch(MotionEvent.ACTION_DOWN, x, y);
		waitMs(120);
		touch(MotionEvent.ACTION_UP, x, y);
		waitMs(120);
	}

	/** Presses at (x1,y1), lifts straight up first (a sideways move on the rail slides it), moves over to (x2,y2) and lets go there. */
	public void drag(int x1, int y1, int x2, int y2) {
		// Example: (100,200) to (300,150) moves via (100,170), (100,150) and (200,150).
		int[] xy = {x1, y1, x1, y1 - 30, x1, y2, (x1 + x2) / 2, y2, x2, y2};
		for (int i = 0; i < xy.length; i += 2) {
			touch(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
			waitMs(150);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		waitMs(150);
	}

	/** A point of the game's 480x320 app screen, in window pixels. */
	int[] window(int ax, int ay) {
		// canvasView must be set, so this only works once the game shows.
		CanvasView v = J2MEProxy.canvasView;
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Multiplies before dividing: a 960x640 view at (0,24) maps (240,160) to (480,344).
		return new int[] {at[0] + ax * v.getWidth() / J2MEProxy.instance.appWidth(), at[1] + ay * v.getHeight() / J2MEProxy.instance.appHeight()};
	}

	public void tapApp(int ax, int ay) {
		int[] w = window(ax, ay);
		tap(w[0], w[1]);
	}

	/** A drag between two points of the app screen. */
	public void dragApp(int ax1, int ay1, int ax2, int ay2) {
		int[] from = window(ax1, ay1);
		int[] to = window(ax2, ay2);
		drag(from[0], from[1], to[0], to[1]);
	}

	void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same, with no meta state.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		// Nothing is dispatched while no activity runs.
		if (top() != null) {
			top().dispatchTouchEvent(e);
		}
		e.recycle();
	}

	/** The trackball rolled by (dx, dy), or clicked when both are 0. */
	public void ball(float dx, float dy) {
		long now = SystemClock.uptimeMillis();
		// A click is down then up; a roll is one move with dx, dy as the motion.
		int[] actions = dx == 0 && dy == 0 ? new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP} : new int[] {MotionEvent.ACTION_MOVE};
		for (int action : actions) {
			MotionEvent e = MotionEvent.obtain(now, now, action, dx, dy, 0);
			if (top() != null) {
				top().dispatchTrackballEvent(e);
			}
			e.recycle();
			waitMs(200);
		}
	}

	/** A key by its Android name without KEYCODE_ (DPAD_CENTER, BACK, MENU, 5...): down, then up. */
	public void key(String name) {
		// "5" gives KEYCODE_5.
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			if (top() != null) {
				top().dispatchKeyEvent(new KeyEvent(action, code));
			}
			waitMs(200);
		}
	}

	/**
	 * The phone's display: a surface whose canvas is one bitmap, handed to the
	 * game's CanvasView so that the game paints each frame on its own thread.
	 */
	class Screen implements SurfaceHolder {
		/**
		 * Every frame is drawn on this one bitmap, so it always holds the last frame.
		 */
		final Bitmap bitmap;
		final Canvas canvas;

		Screen(int w, int h) {
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
		}

		public Canvas lockCanvas() {
			return canvas;
		}

		public Canvas lockCanvas(Rect dirty) {
			return canvas;
		}

		/**
		 * Nothing to post; the bitmap already holds the frame.
		 */
		public void unlockCanvasAndPost(Canvas c) {
		}

		/**
		 * Callbacks are never called, so no surface events reach the view.
		 */
		public void addCallback(Callback callback) {
		}

		public void removeCallback(Callback callback) {
		}

		public boolean isCreating() {
			return false;
		}

		public void setType(int type) {
		}

		public void setFixedSize(int width, int height) {
		}

		public void setSizeFromLayout() {
		}

		public void setFormat(int format) {
		}

		public void setKeepScreenOn(boolean screenOn) {
		}

		public Rect getSurfaceFrame() {
			return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}

		/**
		 * There is no real surface; callers get null.
		 */
		public Surface getSurface() {
			return null;
		}
	}

	/** Gives the game's CanvasView the display once it is laid out. */
	void attachScreen() {
		CanvasView v = J2MEProxy.canvasView;
		// Only once laid out, and only once, so the size is fixed at the first attach.
		if (top() instanceof J2MEProxy && v != null && v.getWidth() > 0 && !(v.holder instanceof Screen)) {
			v.holder = new Screen(v.getWidth(), v.getHeight());
		}
	}

	/** What the screen shows: the game's display when J2MEProxy shows, else the window drawn. */
	public Bitmap draw() {
		attachScreen();
		Activity a = top();
		if (a instanceof J2MEProxy && J2MEProxy.canvasView.holder instanceof Screen) {
			Screen s = (Screen) J2MEProxy.canvasView.holder;
			// The copy is taken under the Screen's lock.
			synchronized (s) {
				return s.bitmap.copy(Bitmap.Config.ARGB_8888, false);
			}
		}
		// A running activity is required here; shot() checks for one first.
		android.view.View v = a.getWindow().getDecorView();
		// At least 1x1, since createBitmap refuses a zero size.
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	public void shot(String file) throws IOException {
		if (top() == null) {
			out.println("device: nothing on screen");
			return;
		}
		Bitmap b = draw();
		try (FileOutputStream f = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value has no effect.
			b.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		out.println("device: screen " + b.getWidth() + "x" + b.getHeight() + " saved to " + file);
	}

	/** Ends every activity still running, and a game still playing as the phone ends the app. */
	public void quit() {
		GameState g = game();
		if (g != null && top() instanceof J2MEProxy) {
			// The game quits first and gets 500 ms before its activities are finished.
			g.mCanvas.quit();
			waitMs(500);
		}
		// Top down, then settle() delivers results and destroys each one.
		for (int i = running.size() - 1; i >= 0; i--) {
			running.get(i).get().finish();
		}
		settle();
	}
}
