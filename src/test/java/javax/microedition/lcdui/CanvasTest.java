/*
 * Tests call Canvas's underscore entry points and check that each reaches the game's overridden
 * callback, in the order it was called. They also check game-action mapping, that Display works
 * without a MIDlet and runs callSerially work on another thread, and that a MIDlet ignores a pause
 * while startApp is still running. Recorder and Lifecycle append one string per callback, and the
 * lists are compared at the end.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.midlet.MIDlet;

import c2ma.android.jojofashion2.installer.Ads.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Canvas, Display and MIDlet as J2MEProxy and CanvasView drive them. */
@RunWith(AppTestRunner.class)
public class CanvasTest {
	/**
	 * Records every callback as its name plus arguments, so a single list equality checks both the
	 * routing and the order.
	 */
	static class Recorder extends Canvas {
		final List<String> calls = new ArrayList<>();

		protected void paint(Graphics g) {
			calls.add("paint");
		}

		public void keyPressed(int k) {
			calls.add("keyPressed " + k);
		}

		public void keyReleased(int k) {
			calls.add("keyReleased " + k);
		}

		protected void keyRepeated(int k) {
			calls.add("keyRepeated " + k);
		}

		protected void pointerPressed(int x, int y) {
			calls.add("pointerPressed " + x + "," + y);
		}

		protected void pointerDragged(int x, int y) {
			calls.add("pointerDragged " + x + "," + y);
		}

		protected void pointerReleased(int x, int y) {
			calls.add("pointerReleased " + x + "," + y);
		}

		public void showNotify() {
			calls.add("showNotify");
		}

		public void hideNotify() {
			calls.add("hideNotify");
		}
	}

	@Test
	public void theCanvasHandsKeysAndPointersToTheGame() {
		Recorder c = new Recorder();
		// MIDP defines FIRE as 8 and KEY_NUM5 as the character code 53, which is what the expected
		// strings contain.
		c._keyPressed(Canvas.FIRE, 0);
		c._keyReleased(Canvas.FIRE, 0);
		c._keyRepeated(Canvas.KEY_NUM5);
		c._pointerPressed(1, 2);
		c._pointerDragged(3, 4);
		c._pointerReleased(5, 6);
		c._showNotify();
		c._hideNotify();
		// A null Graphics is acceptable here only because Recorder.paint never touches it.
		c._paint(null);
		assertEquals(List.of("keyPressed 8", "keyReleased 8", "keyRepeated 53", "pointerPressed 1,2", "pointerDragged 3,4",
				"pointerReleased 5,6", "showNotify", "hideNotify", "paint"), c.calls);
	}

	@Test
	public void getGameActionMapsAsMidp() {
		Recorder c = new Recorder();
		// Each game action maps to itself, both directly and after a round trip through
		// getKeyCode.
		for (int action : new int[] {Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE}) {
			assertEquals(action, c.getGameAction(action));
			assertEquals(action, c.getGameAction(c.getKeyCode(action)));
		}
		// Each of these codes, digit and star keys included, must map to no game action, which is
		// 0.
		for (int code : new int[] {-11, -6, 1000, 9900, 9909, Canvas.KEY_NUM0, Canvas.KEY_STAR}) {
			assertEquals(0, c.getGameAction(code));
		}
	}

	@Test
	public void oneDisplayServesBeforeTheMidletExistsAndRunsCallsSerially() throws Exception {
		// A null MIDlet still yields a Display, so screens can be set before any MIDlet exists.
		Display d = Display.getDisplay(null);
		assertNotNull(d);
		Recorder c = new Recorder();
		d.setCurrent(c);
		assertSame(c, d.getCurrent());
		// The assertion follows setCurrent at once, so showNotify must be called synchronously.
		assertTrue(c.calls.contains("showNotify"));
		// The count of 2 covers the outer runnable and one it queues itself. This shows that a
		// call queued from the serial thread still runs.
		CountDownLatch ran = new CountDownLatch(2);
		Thread caller = Thread.currentThread();
		d.callSerially(() -> {
			// If this check fails, the latch never reaches zero, and the 5-second await fails
			// instead.
			assertFalse(Thread.currentThread() == caller);
			ran.countDown();
			d.callSerially(ran::countDown);
		});
		assertTrue(ran.await(5, TimeUnit.SECONDS));
	}

	static class Lifecycle extends MIDlet {
		final List<String> calls = new ArrayList<>();
		/**
		 * startApp blocks on this latch for up to 5 seconds, which keeps it running while the test
		 * sends a pause.
		 */
		final CountDownLatch release = new CountDownLatch(1);

		protected void startApp() {
			calls.add("startApp");
			try {
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		}

		public void pauseApp() {
			calls.add("pauseApp");
		}

		public void destroyApp(boolean unconditional) {
			calls.add("destroyApp " + unconditional);
		}
	}

	@Test
	public void aPauseBeforeStartAppHasFinishedIsIgnored() throws Exception {
		Lifecycle m = new Lifecycle();
		Thread t = new Thread(m::_startApp);
		t.start();
		// The test spins until startApp has been entered, so the pause below is sure to arrive
		// during it.
		while (!m.calls.contains("startApp")) {
			Thread.yield();
		}
		// This pause is ignored, which is why the expected list contains only one pauseApp.
		m._pauseApp();
		m.release.countDown();
		t.join();
		m._pauseApp();
		// The latch is already released, so this second startApp returns at once and is logged
		// again.
		m._startApp();
		m.onDestroy();
		assertEquals(List.of("startApp", "pauseApp", "startApp", "destroyApp true"), m.calls);
	}
}
