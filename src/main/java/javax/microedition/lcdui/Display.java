/*
 * Provides one shared Display whose current Displayable is set directly, with a daemon
 * single-thread executor running callSerially tasks one at a time in submission order.
 */
package javax.microedition.lcdui;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.midlet.MIDlet;

/** One display serves the one MIDlet (J2MEProxy asks for it before the MIDlet exists). */
public class Display {
	private static final Display display = new Display();

	private final ExecutorService serial = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "callSerially");
		t.setDaemon(true);
		return t;
	});

	private Displayable current;

	public static Display getDisplay(MIDlet m) {
		return display;
	}

	public Displayable getCurrent() {
		return current;
	}

	/**
	 * A Canvas made current gets showNotify and then a repaint request; the displayable it
	 * replaces gets no hideNotify.
	 */
	public void setCurrent(Displayable nextDisplayable) {
		current = nextDisplayable;
		if (nextDisplayable instanceof Canvas) {
			((Canvas) nextDisplayable)._showNotify();
			((Canvas) nextDisplayable).repaint();
		}
	}

	public void callSerially(Runnable r) {
		serial.execute(r);
	}
}
