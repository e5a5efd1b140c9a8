package c2ma.android.jojofashion2.installer.Ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.PrintStream;
import java.util.IdentityHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Playing the demo's levels from the start: dressing the models by dragging clothes, the catwalk, the result. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = Device.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelTest {
	Device d;

	@Before
	public void setUp() throws Exception {
		// JUnit makes a new instance per test, so d is null here; only the second setUp call
		// inside a test skips install and just launches again.
		if (d == null) {
			d = new Device(new PrintStream(new java.io.ByteArrayOutputStream()));
			Device.install();
		}
		d.launch();
		assertTrue(d.waitState(GameState.STATE_INTRO, 20000));
		d.toMainMenu();
	}

	@After
	public void tearDown() {
		d.quit();
	}

	/** Each sprite the game has painted, with the object it belongs to. */
	static Map<GameSprite, GameObject> sprites() {
		// Keyed by identity, so distinct sprites are never merged by equals.
		Map<GameSprite, GameObject> all = new IdentityHashMap<>();
		collect(Device.game().getRoot(), all);
		// The paused object's tree is searched too, since the pause menu lives there.
		collect(Device.game().mPausedObject, all);
		return all;
	}

	static void collect(GameObject o, Map<GameSprite, GameObject> out) {
		// Siblings through mNext, children by recursion.
		for (; o != null; o = o.mNext) {
			for (GameProperty p = o.mProperty; p != null; p = p.mNext) {
				if (p instanceof GameSprite && ((GameSprite) p).mImage != null) {
					out.put((GameSprite) p, o);
				}
			}
			collect(o.mChild, out);
		}
	}

	/** Shown: visible, and not deleted, up to the root. */
	static boolean shown(GameObject o) {
		for (; o != null; o = o.mParent) {
			if (!o.isFlag(8) || o.isFlag(2) || o.isFlag(2048)) {
				return false;
			}
		}
		return true;
	}

	GameSprite find(int hash, int image) {
		for (Map.Entry<GameSprite, GameObject> e : sprites().entrySet()) {
			GameObject o = e.getValue();
			// Matches the object or its parent by hash name; image < 0 accepts any image. The
			// first match in the map's order wins.
			if ((o.mHashName == hash || o.mParent != null && o.mParent.mHashName == hash) && (image < 0 || e.getKey().mImageId == image) && shown(o)) {
				return e.getKey();
			}
		}
		return null;
	}

	void tap(GameSprite s) {
		// Taps the centre of the sprite's image, in app coordinates.
		d.tapApp(s.position.x + s.mImage.getWidth() / 2, s.position.y + s.mImage.getHeight() / 2);
	}

	/** From the level select: the level's intros and its styles, up to the dressing room. */
	void enterLevel(int x, int y) {
		assertTrue(d.waitState(GameState.STATE_SELECT_LEVEL, 10000));
		d.tapApp(x, y);
		toDressingRoom();
	}

	/** FIRE through the level's intros and its styles, up to the dressing room. */
	void toDressingRoom() {
		// Up to 20 FIREs 800 ms apart, stopping only once loading is over and the dressing room is
		// up.
		for (int i = 0; i < 20 && !(Device.game().mState == GameState.STATE_RUNWAY && !Device.game().mIsLoading && LevelRunway.mState == LevelRunway.STATE_DRESSING_ROOM); i++) {
			d.key("DPAD_CENTER");
			d.waitMs(800);
		}
		assertEquals(LevelRunway.STATE_DRESSING_ROOM, LevelRunway.mState);
		d.waitMs(500);
	}

	/** Drags the best item of each type on the rail (the worst when not well) onto each model, as a player does. */
	void dress(int stage, boolean well) {
		LevelRunway level = Device.game().mLevelRunway;
		GameObject slots = level.mStages.getChildArray()[stage].getChildByHashName(Hash.MODEL);
		// The type advances once the model's slot (byte) (17 + type) has a child; tries is never
		// reset, so after more than four empty checks in all every empty slot advances, and the
		// assertion below reports the stage.
		for (int type = 1, tries = 0; type <= 3; type += slots.getChildByHashName((byte) (17 + type)).mChild != null || ++tries > 4 ? 1 : 0) {
			GameSprite model = null;
			GameSprite best = null;
			// An item must beat this starting bound to be picked; if none does, best stays null.
			int bestScore = well ? -100 : 1000;
			Map<GameSprite, GameObject> all = sprites();
			for (Map.Entry<GameSprite, GameObject> e : all.entrySet()) {
				// The last model sprite found for this stage is the one dressed.
				if (e.getValue().mHashName == Hash.MODEL && DataTable.getInteger(e.getValue(), "stage", -1) == stage) {
					model = e.getKey();
				}
			}
			// The style board is looked up through the model's styleId.
			int style = level.levelStyleBoardId[DataTable.getInteger(all.get(model), "styleId", -1)];
			for (Map.Entry<GameSprite, GameObject> e : all.entrySet()) {
				// The cloth id is the image id less 212.
				int id = e.getKey().mImageId - 212;
				GameSprite s = e.getKey();
				// Only items whose grab point, 20 px in, lies within x 0 to 479 are on screen to
				// drag.
				if (e.getValue().mHashName == Hash.ON_HANGER && shown(e.getValue()) && Cloth.getType(id) == type && s.position.x + 20 >= 0 && s.position.x + 20 < 480) {
					int score = level.getItemScore(style, Cloth.getClothById(id), null);
					if (well ? score > bestScore : score < bestScore) {
						best = s;
						bestScore = score;
					}
				}
			}
			assertNotNull("an item of type " + type + " on the rail", best);
			// Grabs 20,25 into the item and drops at 30,80 into the model.
			d.dragApp(best.position.x + 20, best.position.y + 25, model.position.x + 30, model.position.y + 80);
			d.waitMs(600);
		}
		assertTrue("stage " + stage + " dressed", level.isStageModelReady(level.mStages.getChildArray()[stage]));
	}

	/** A show: well, two models sent together with "send all", then the third; badly, each alone in the worst items on the rail. */
	int show(boolean well) {
		for (int stage = 0; stage < 3; stage++) {
			dress(stage, well);
			// When dressing well, stage 0 is not sent alone; "send all" at stage 1 sends both
			// models.
			if (well && stage == 0) {
				continue;
			}
			tap(well && stage == 1 ? find(Hash.SENDALL_ICON, -1) : find(Hash.SEND_BUTTON, 437)); // send all, or the model's lit send button
			d.waitMs(500);
			// Every send must start the catwalk.
			assertEquals(LevelRunway.STATE_RUNWAY, LevelRunway.mState);
			catwalk();
		}
		return Device.game().mState;
	}

	/** The catwalk plays itself until the dressing room or the level's result (a FIRE at its end would go on past the result). */
	int catwalk() {
		d.waitMs(500);
		// Up to 600 polls of 100 ms, about 60 s, for the catwalk to end.
		for (int i = 0; i < 600 && Device.game().mState == GameState.STATE_RUNWAY && LevelRunway.mState != LevelRunway.STATE_DRESSING_ROOM; i++) {
			d.waitMs(100);
		}
		d.waitMs(500);
		return Device.game().mState;
	}

	@Test
	public void theDemoLevelsPlayToTheDemoEnd() throws Exception {
		GameState g = Device.game();
		d.tap(385, 138); // Play game
		enterLevel(145, 150);
		assertEquals(GameState.STATE_LEVEL_WIN, show(true));
		assertEquals(3, g.stageLevelStars[0][0]);
		assertTrue(g.stageLevelScores[0][0] > 0);
		assertNotNull(GameResourceMgr.openRecord("jojorms"));

		d.key("DPAD_CENTER"); // next level: the level select, the second level now open
		// Winning the first level unlocks the second.
		assertTrue(g.shouldEnable(0, 1));
		enterLevel(335, 150);
		assertEquals(GameState.STATE_LEVEL_LOSE, show(false));
		assertTrue(g.stageLevelStars[0][1] < 3);
		// A loss must leave the third level locked.
		assertFalse(g.shouldEnable(0, 2));

		d.key("DPAD_CENTER"); // play it again
		toDressingRoom();
		int powerups = g.mLevelRunway.mPowerups.getChildNum();
		// Up to five taps until the power-up count drops by one, showing the shuffle was used.
		for (int i = 0; i < 5 && g.mLevelRunway.mPowerups.getChildNum() == powerups; i++) {
			GameSprite shuffle = find(Hash.POWERUP, 487 + LevelRunway.kPowerUp_ShuffleTops);
			tap(shuffle != null ? shuffle : find(Hash.POWERUP_ICON, -1)); // the power-up, else the icon that shows them
			d.waitMs(500);
		}
		assertEquals(powerups - 1, g.mLevelRunway.mPowerups.getChildNum());
		assertEquals(GameState.STATE_LEVEL_WIN, show(true));
		assertEquals(3, g.stageLevelStars[0][1]);

		d.key("DPAD_CENTER"); // the level select, the third level open but beyond the demo
		assertTrue(d.waitState(GameState.STATE_SELECT_LEVEL, 10000));
		d.tapApp(145, 195);
		assertTrue(d.waitState(GameState.STATE_DEMO_END, 10000));

		// quit and start again: the saved progress is back
		d.quit();
		// setUp again on this instance only launches, so the saved progress must come from
		// storage.
		setUp();
		g = Device.game();
		assertEquals(3, g.stageLevelStars[0][0]);
		assertEquals(3, g.stageLevelStars[0][1]);
		assertTrue(g.shouldEnable(0, 2));
	}

	@Test
	public void aLevelPausesToResumeToOptionsAndToTheMainMenu() {
		GameState g = Device.game();
		d.tap(385, 138); // Play game
		enterLevel(145, 150);
		d.key("BACK");
		assertNotNull(g.mPausedObject);
		tap(find(Hash.RESUME, -1)); // Resume
		d.waitMs(500);
		assertTrue(g.mPausedObject == null);
		d.key("BACK");
		tap(find(Hash.OPTIONS, -1)); // Options
		d.waitMs(500);
		assertEquals(GameState.STATE_OPTIONS, g.mPauseState);
		boolean sound = g.soundOn;
		tap(find(Hash.SOUND, -1)); // the sound switch
		d.waitMs(500);
		assertEquals(!sound, g.soundOn);
		d.key("BACK");
		d.waitMs(500);
		tap(find(Hash.EXIT, -1)); // Main menu
		d.waitMs(500);
		assertEquals(GameState.STATE_EXIT, g.mPauseState); // are you sure?
		d.key("DPAD_CENTER"); // Yes, on the left softkey
		assertTrue(d.waitState(GameState.STATE_MAIN_MENU, 10000));
	}
}
