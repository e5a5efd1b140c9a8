/*
 * Tests build players with Manager.createPlayer over a 4-byte stream, record the name of each
 * listener event, and check the states and events. play() advances Robolectric's main looper so
 * that playback can reach its end. Before each test, setUp creates the J2MEProxy activity and
 * calls Device.speaker().
 */
package javax.microedition.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.media.control.VolumeControl;

import c2ma.android.jojofashion2.installer.Ads.AppTestRunner;
import c2ma.android.jojofashion2.installer.Ads.Device;
import c2ma.android.jojofashion2.installer.Ads.J2MEProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Players handed out by Manager: the port's SoundProxy over Android's MediaPlayer. */
@RunWith(AppTestRunner.class)
public class PlayerTest {
	/**
	 * JUnit makes a new instance for each test, so this list starts empty every time.
	 */
	final List<String> events = new ArrayList<>();

	@Before
	public void setUp() {
		Robolectric.buildActivity(J2MEProxy.class).create();
		Device.speaker();
	}

	Player player(String mime) throws Exception {
		Player p = Manager.createPlayer(new ByteArrayInputStream(new byte[] {1, 2, 3, (byte) mime.length()}), mime);
		p.addPlayerListener((player, event, data) -> events.add(event));
		return p;
	}

	static void play(long ms) {
		// idleFor runs the main-looper tasks due within the given simulated time, which lets a
		// started sound end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void aPlayerGoesThroughItsStatesWithItsEvents() throws Exception {
		Player p = player("audio/x-wav");
		assertEquals(Player.UNREALIZED, p.getState());
		p.realize();
		assertEquals(Player.REALIZED, p.getState());
		p.prefetch();
		assertEquals(Player.PREFETCHED, p.getState());
		p.start();
		assertEquals(Player.STARTED, p.getState());
		p.stop();
		assertEquals(Player.PREFETCHED, p.getState());
		p.start();
		play(300);
		p.stop();
		// After 300 ms the sound has reached endOfMedia, yet stop still fires "stopped", as the
		// expected list shows.
		p.start(); // a sound that has ended plays again
		play(300);
		p.stop();
		p.deallocate();
		assertEquals(Player.REALIZED, p.getState());
		// This start comes from REALIZED and needs no explicit prefetch.
		p.start(); // and again once its resources were let go
		play(300);
		p.deallocate();
		assertEquals(Player.UNREALIZED, p.getState());
		p.close();
		assertEquals(Player.CLOSED, p.getState());
		try {
			// A closed player throws, keeps its CLOSED state and fires no further event after
			// "closed".
			p.start();
			fail();
		} catch (MediaException expected) {
		}
		assertEquals(Player.CLOSED, p.getState());
		assertEquals(List.of("started", "stopped", "started", "endOfMedia", "stopped", "started", "endOfMedia",
				"stopped", "started", "endOfMedia", "closed"), events);
	}

	@Test
	public void theLoopCountReplaysTheSound() throws Exception {
		Player p = player("audio/mpeg");
		p.setLoopCount(3);
		p.start();
		play(1000);
		// A loop count of 3 gives one "started" and then three "endOfMedia" events within 1000 ms.
		assertEquals(List.of("started", "endOfMedia", "endOfMedia", "endOfMedia"), events);
		try {
			// A loop count of 0 is rejected with IllegalArgumentException.
			p.setLoopCount(0);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void theVolumeControlSetsTheLevelWithinItsRange() throws Exception {
		Player p = player("audio/midi");
		p.realize();
		VolumeControl v = (VolumeControl) p.getControl("javax.microedition.media.control.VolumeControl");
		// setLevel clamps to the range 0 to 100 and returns the level it applied: 150 gives 100
		// and -5 gives 0.
		assertEquals(100, v.setLevel(150));
		assertEquals(0, v.setLevel(-5));
		assertEquals(40, v.setLevel(40));
		assertEquals(40, v.getLevel());
		v.setMute(true);
		assertTrue(v.isMuted());
		// Volume changes are reported to the player's listener as "volumeChanged".
		assertTrue(events.contains("volumeChanged"));
	}

	@Test
	public void anUnsupportedMimeGivesMediaException() throws Exception {
		try {
			// createPlayer itself throws for audio/amr, so player() never returns.
			player("audio/amr");
			fail();
		} catch (MediaException expected) {
		}
	}
}
