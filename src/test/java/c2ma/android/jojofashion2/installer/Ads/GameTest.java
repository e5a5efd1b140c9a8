/*
 * Drives the installed game through a simulated device, starting from the intro screen. Before
 * each test a fresh Device is built with its log output going into a discarded byte buffer, the
 * game data is installed, the game is launched, and the test waits up to 20 seconds for the intro
 * state; after each test the device is quit. Tests send keys and taps at fixed screen coordinates,
 * wait for GameState states, and check drawn pixels, sound playback, outgoing intents and saved
 * progress. Two tests call HFont and GameObject directly, without driving the device.
 */
package c2ma.android.jojofashion2.installer.Ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Graphics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The game from the start, its data in external storage, driven as a user does through the device. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = Device.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
	/**
	 * Opaque white in ARGB; the splash centre must be neither this nor fully transparent 0, so
	 * something other than a blank fill was drawn.
	 */
	static final int WHITE = 0xFFFFFFFF;
	Device d;

	@Before
	public void setUp() throws Exception {
		d = new Device(new PrintStream(new ByteArrayOutputStream()));
		Device.install();
		d.launch();
		// Install has to come before launch, and waitState returns false on timeout, so setup
		// fails if the intro is not reached within 20000 ms.
		assertTrue(d.waitState(GameState.STATE_INTRO, 20000));
	}

	@After
	public void tearDown() {
		d.quit();
	}

	@Test
	public void theSplashIsDrawnAndFireLeavesIt() {
		d.waitMs(200);
		Bitmap screen = d.draw();
		int centre = screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2);
		assertNotEquals(WHITE, centre);
		assertNotEquals(0, centre);
		// The press time is taken before the key, so the last check limits the reaction to under
		// 3.5 s even though waitState itself allows 10 s.
		long pressed = System.currentTimeMillis();
		d.key("DPAD_CENTER");
		assertTrue(d.waitState(GameState.STATE_LANGUAGE, 10000));
		assertTrue(System.currentTimeMillis() - pressed < 3500);
	}

	@Test
	public void aTapLeavesTheSplash() {
		// The tap must leave the splash within the same 3.5 s limit as the fire key.
		long pressed = System.currentTimeMillis();
		d.tap(240, 160);
		assertTrue(d.waitState(GameState.STATE_LANGUAGE, 10000));
		assertTrue(System.currentTimeMillis() - pressed < 3500);
	}

	@Test
	public void theMenusLeadToTheLevelSelectInTheChosenLanguage() {
		d.toMainMenu();
		GameState g = Device.game();
		// Text 10 reading "Pause" shows that the language chosen by toMainMenu is the one in use.
		assertEquals("Pause", GameState.getText(10));
		assertTrue(g.soundOn);
		// the banner, bottom right, a third of the width (setScaleAutoBanner(35))
		assertTrue(c2ma.android.AdManager.get().isVisible());
		Bitmap screen = d.draw();
		int w = screen.getWidth();
		int h = screen.getHeight();
		// The banner grey must show at the bottom-right corner and at 66% of the width but not at
		// 64%, so the banner's left edge falls between them, about a third of the width from the
		// right.
		assertEquals(0xFFDDDDDD, screen.getPixel(w - 5, h - 5));
		assertEquals(0xFFDDDDDD, screen.getPixel(w * 66 / 100, h - 5));
		assertNotEquals(0xFFDDDDDD, screen.getPixel(w * 64 / 100, h - 5));
		d.tap(385, 138);
		assertTrue(d.waitState(GameState.STATE_SELECT_LEVEL, 10000));
	}

	@Test
	public void backAtTheSoundPromptTurnsTheSoundOff() {
		d.tap(240, 160);
		assertTrue(d.waitState(GameState.STATE_LANGUAGE, 10000));
		d.tap(240, 75);
		assertTrue(d.waitState(GameState.STATE_SOUND, 10000));
		d.key("BACK");
		assertTrue(d.waitState(GameState.STATE_LOGO, 10000));
		assertFalse(Device.game().soundOn);
		d.waitMs(500);
		assertEquals(0, d.playing());
	}

	@Test
	public void pauseAndResumeReachTheGame() {
		d.toMainMenu();
		// Pausing through the top controller puts the game to sleep and leaves a paused object.
		d.topController().pause();
		assertTrue(GameState.bSleeping);
		assertTrue(Device.game().mPausedObject != null);
		// Resuming the activity alone does not wake the game; it keeps sleeping until the pause
		// menu's Resume button is tapped.
		d.topController().resume();
		d.waitMs(500);
		assertTrue(GameState.bSleeping);
		d.tap(240, 172); // Resume, the pause menu's first button
		d.waitMs(500);
		assertFalse(GameState.bSleeping);
		assertTrue(Device.game().mPausedObject == null);
	}

	@Test
	public void backAtTheMainMenuQuitsAndFinishesTheActivity() {
		d.toMainMenu();
		J2MEProxy proxy = (J2MEProxy) d.top();
		d.key("BACK");
		// Polls at most 100 times at 50 ms, about 5 s, for the activity to start finishing.
		for (int i = 0; i < 100 && !proxy.isFinishing(); i++) {
			d.waitMs(50);
		}
		assertTrue(proxy.isFinishing());
	}

	@Test
	public void theCogOverlayDrawsAndItsKeysReachTheGame() {
		d.toMainMenu();
		Bitmap before = d.draw();
		// Opens the cog overlay; the 800 ms wait lets it draw before the frames are compared.
		d.tap(27, 52);
		d.waitMs(800);
		assertFalse(before.sameAs(d.draw()));
		assertTrue(d.playing() > 0); // the menu music
		d.tap(84, 52); // sound
		d.waitMs(500);
		// Switching sound off must both clear soundOn and stop every playing sound.
		assertFalse(Device.game().soundOn);
		assertEquals(0, d.playing());
		d.tap(65, 52); // about
		assertTrue(d.waitState(GameState.STATE_CREDITS, 5000));
		d.key("BACK");
		assertTrue(d.waitState(GameState.STATE_MAIN_MENU, 5000));
		d.tap(27, 52);
		d.waitMs(800);
		d.tap(46, 52); // help
		assertTrue(d.waitState(GameState.STATE_HELP, 5000));
	}

	@Test
	public void theSocialButtonsOpenTheirPages() {
		d.toMainMenu();
		// Opens the second overlay row; the two taps that follow must each record one outgoing
		// intent in d.outside, in tap order.
		d.tap(27, 71);
		d.waitMs(800);
		d.tap(46, 71);
		d.waitMs(500);
		d.tap(65, 71);
		d.waitMs(500);
		assertEquals(2, d.outside.size());
		assertEquals(Intent.ACTION_VIEW, d.outside.get(0).getAction());
		assertEquals("http://twitter.com/sample_studio", d.outside.get(0).getDataString());
		assertEquals("http://www.facebook.com/sample_studio", d.outside.get(1).getDataString());
	}

	@Test
	public void theProgressIsSavedAndLoadedWithTheUnlock() {
		d.toMainMenu();
		GameState g = Device.game();
		assertFalse(g.shouldEnable(0, 1));
		// The saved values are zeroed before loadRms, so the checks pass only if loading restores
		// them from storage; a 3-star score on level 0 then unlocks level 1 of stage 0.
		g.stageLevelScores[0][0] = 45;
		g.stageLevelStars[0][0] = 3;
		g.saveRms();
		g.stageLevelScores[0][0] = 0;
		g.stageLevelStars[0][0] = 0;
		g.loadRms();
		assertEquals(45, g.stageLevelScores[0][0]);
		assertEquals(3, g.stageLevelStars[0][0]);
		assertTrue(g.shouldEnable(0, 1));
	}

	@Test
	public void aFontBuiltWithAnImageNumberDrawsItsGlyphs() {
		Bitmap plain = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
		Bitmap numbered = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
		new HFont(GameState.FONT_NAMES[0]).drawString(new Graphics(plain), "Jojo", 0, 0, 0);
		new HFont(GameState.FONT_NAMES[0], 0).drawString(new Graphics(numbered), "Jojo", 0, 0, 0);
		// Checking that the plain font drew something keeps the next comparison from passing on
		// two blank bitmaps.
		assertFalse(plain.sameAs(Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888)));
		assertTrue(numbered.sameAs(plain));
	}

	@Test
	public void aChildAddedBeforeOrAfterAnotherTakesThatPlace() {
		GameObject parent = new GameObject(), a = new GameObject(), b = new GameObject();
		parent.addChild(a);
		parent.addChild(b);
		// With true the child goes before b, with false after a, giving the sibling order a,
		// afterA, beforeB, b along mChild and mNext.
		GameObject beforeB = parent.addChild(new GameObject(), true, b);
		GameObject afterA = parent.addChild(new GameObject(), false, a);
		assertSame(a, parent.mChild);
		assertSame(afterA, a.mNext);
		assertSame(beforeB, afterA.mNext);
		assertSame(b, beforeB.mNext);
	}

	@Test
	public void theDemoPropertyKeepsTheDemo() {
		assertTrue(Device.game().isDemoVersion());
	}
}
