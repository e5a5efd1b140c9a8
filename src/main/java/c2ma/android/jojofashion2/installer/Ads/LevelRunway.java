/*
 * Runs one fashion-runway level from loading to final score. loadNext works through a fixed series
 * of steps: it reads style, combo and clothing tables, then the level's binary file, and then load
 * builds the scene graph. That graph holds the stages with their models, a rail of hangers, the
 * per-stage send buttons and a powerup panel. onMessage, onKeyClicked and onUpdate move clothing
 * between the rail and the models. Sending models calls setState(STATE_RUNWAY), and
 * advanceRunwayState then scores each outfit in order: top, bottom, shoes, combo, climax plus
 * style chain, and finally a model-chain bonus. After scoring, the clothes go back to the rail and
 * fillAllStages draws the next models from the style board, which currentStyle indexes. When no
 * model is left, the level ends and the best score and stars are saved.
 */
package c2ma.android.jojofashion2.installer.Ads;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

// Level Runway class
public class LevelRunway extends GameDefs implements UiListener, BabbleDefs {

	/**
	 * Powerup type codes. The same values are offsets into the powerup button images (487 + type)
	 * and the mini icons (496 + type). validatePowerup accepts only 1, 2, 3, 4, 6 and 8, so level
	 * data can never assign the other codes.
	 */
	public static final int kPowerUp_SuperModel = 0;
	public static final int kPowerUp_ShuffleTops = 1;
	public static final int kPowerUp_ShuffleBottoms = 2;
	public static final int kPowerUp_ShuffleShoes = 3;
	public static final int kPowerUp_ShuffleAll = 4;
	public static final int kPowerUp_Dazzle = 5;
	public static final int kPowerUp_GetMatching = 6;
	public static final int kPowerUp_Highlight = 7;
	public static final int kPowerUp_SwapStyle = 8;
	public static final int kPowerUp_RackScroll = 9;
	public static final int kPowerUp_None = -1;

	/**
	 * Runway sub-states. advanceRunwayState steps them in the order TOP, BOTTOM, SHOES, BONUS,
	 * STYLE_CHAIN, END. MODEL_CHAIN is entered only from nextModelToCheck and returns to the
	 * dressing room.
	 */
	public static final int RUNWAY_STATE_START = 1;
	public static final int RUNWAY_STATE_TOP = 2;
	public static final int RUNWAY_STATE_BOTTOM = 3;
	public static final int RUNWAY_STATE_SHOES = 4;
	public static final int RUNWAY_STATE_BONUS = 5;
	public static final int RUNWAY_STATE_END = 6;
	public static final int RUNWAY_STATE_MODEL_CHAIN = 7;
	public static final int RUNWAY_STATE_STYLE_CHAIN = 8;

	/**
	 * Top-level screen states. They change only through setState, which tears down the old state
	 * before it builds the new one.
	 */
	public static final int STATE_DRESSING_ROOM = 1;
	public static final int STATE_RUNWAY = 2;
	public static final int STATE_END_LEVEL = 3;
	public static final int STATE_SHOW_STYLES = 4;
	public static final int STATE_HELP = 5;
	public static final int STATE_GET_MATCHING = 6;
	public static final int STATE_SWAP_STYLE = 7;
	public static final int STATE_SWAP_STYLE_CHANGE = 8;

	/**
	 * Modes for focus(). NEXT and PREV move through focusArray, RESET goes to index 0 (the rail),
	 * and SET uses the caller's target as given.
	 */
	public static final int FOCUS_NEXT = 1;
	public static final int FOCUS_PREV = 2;
	public static final int FOCUS_RESET = 3;
	public static final int FOCUS_SET = 4;
	/**
	 * Vertical offset of the hanger sprite inside every rail item. loadNext step 2 sets it, and
	 * createItem reads it, so it must be set before load builds the rail.
	 */
	public static int gHangerPositionY;
	/**
	 * Static, so every instance shares it. The constructor resets it to STATE_DRESSING_ROOM, and
	 * setState compares new states against it.
	 */
	static int mState;
	/**
	 * Index into mStages' children used by key navigation. getCurrentStage wraps it into range
	 * instead of rejecting it.
	 */
	int currentStage = 0;
	/**
	 * styleChainId is the style-board style id of the last scored model, or -1 for none.
	 * styleChainNum counts how many further models repeated that style in a row.
	 */
	int styleChainId;
	int styleChainNum;

	GameState mGameState;
	/**
	 * All times are in milliseconds. levelTime counts down by the frame time in onUpdate and grows
	 * by levelModelTimeBonus after each runway, capped at levelMaxTime.
	 */
	int levelTime;
	int levelStartTime;
	int levelMaxTime;
	int levelModelTimeBonus;
	/**
	 * Internal score. It is divided by 10 when saved, and levelStarPoints thresholds are
	 * multiplied by 10 before comparison. displayLevelScore is the value painted.
	 */
	int levelScore;
	int displayLevelScore;
	short levelAccessoryAppearPt;
	byte levelStars;
	int iPickedItemOldPosX;
	int iLastX;
	int iPointerOrigX;
	int iPointerOrigY;
	int iPickedItemOldPosY;

	/**
	 * Parallel arrays indexed by style-board position, one entry per model the level serves, in
	 * order. Flag bit 0x10 means a climax byte follows, 0x20 a double-time byte, and 4 means the
	 * style is shown before play.
	 */
	byte[] levelStyleBoardFlag;
	byte[] levelStyleBoardPowerUp;
	byte[] levelStyleBoardClimax;
	byte[] levelStyleBoardDoubleTime;
	short levelBG;
	String levelLeftChar;
	String levelRightChar;
	byte levelNumDressingRooms;
	/**
	 * Per-outfit score thresholds, already multiplied by 10 at load so they compare directly with
	 * lastModelScoreOverall.
	 */
	short[] levelOutfitStarPoints;
	short[] levelStarPoints;
	/**
	 * Each row lists attributes that must all appear on a model's clothes to earn the matching
	 * entry in levelComboAttributesBonus.
	 */
	short[][] levelComboAttributes;
	short[] levelComboAttributesBonus;
	byte[] levelInitialPowerUps;

	byte[] levelRackAllClothesFrequency;
	short[] levelRackAllClothesId;
	byte[] levelRackAllClothesBagTypes;
	short[] levelStylesToShow;
	/**
	 * One bag of cloth ids per item type 0 to 3; a slot holding -1 has been drawn or not yet
	 * filled. levelRackAllClothesBagTypes lists the types whose bag exists.
	 */
	short[][] levelRackAllClothesBag;
	short[] levelStyleBoardId;
	/**
	 * Distinct style ids from the style board, in first-seen order. Indices into it are the menu
	 * ids of the swap-style menu.
	 */
	short[] levelStyleUsedStyles;
	/**
	 * Indexed by style id, not by board position: the sample outfit, the attribute ids and each
	 * attribute's weight.
	 */
	short[][] stylesSampleItems;
	byte[][] stylesAttributesWeight;
	short[][] stylesAttributes;
	int levelStageStartY;
	byte levelRackAllClothesSlotsNum;

	/**
	 * Held-item tracking. highlightedItem is the item being dragged. highlightedRack is the hanger
	 * it left, if it came from the rail. highlightedItemHolder is the model slot it left, if it
	 * came from a model. putClothBackOnHanger and the wear methods clear all three together.
	 */
	GameObject highlightedItem = null;
	GameObject highlightedRack = null;
	GameObject highlightedItemHolder = null;

	String levelName;
	GameObject mLevel;
	GameObject mRail;
	GameObject changeItem;
	GameObject mRunway;
	GameObject mRunwayData;
	GameObject mRunwayMask;
	GameObject mRunwayModel;
	GameObject mRunwayScore;
	GameObject mStages;
	GameObject mSendButtons;
	GameObject mTimerLabel;
	GameObject mModelsLeft;
	GameObject mStyleChainName;
	GameObject mStyleChainNum;
	GameObject mClimaxLabel;
	GameObject mDoubleTimeLabel;
	GameObject mScoreLabel;
	GameObject mMatchingObject;
	GameObject mPowerupIcon;
	GameObject mSendAll;
	GameObject mStylesToShow;
	GameObject mDressingRoom;
	GameObject mPowerups;
	GameObject mPowerupText;
	GameObject lastTouchedObject;
	GameObject pickedItem;
	GameSprite lastGameSprite;
	int doubleTime;
	int climaxTime;
	/**
	 * Score per piece for the model on the runway: index 1 top, 2 bottom, 3 shoes, and index 0
	 * unused. -10 means not scored, -1 no item, -2 the item cancels the style.
	 */
	int[] lastModelScore;
	StringBuffer[] lastModelScoreAttributes;
	int lastModelScoreOverall;
	int saveCurrentStage;
	public GameObject[] focusArray;
	int currentFocus = 0;
	short currentStyle;
	int currentStyleToShow = -1;
	GameObject mReleasedObject;
	GameObject mTouchedObject;
	int mReleaseClothCounter;
	GameObject gamePlayfield;
	int selectedStage;

	/**
	 * modelsToGo is the runway queue, cleared slot by slot as models finish. modelsToSend holds
	 * the ready model of each stage, by stage index, for a send-all.
	 */
	GameObject[] modelsToGo = new GameObject[LEVEL_STAGES];
	GameObject[] modelsToSend = new GameObject[LEVEL_STAGES];
	static int[] miniPowerupsTypes = new int[6];
	int mRunwayCurrentModel;
	/**
	 * Current runway sub-state; setStyleShowState writes it and advanceRunwayState reads it.
	 */
	int mRunwayState;
	/**
	 * Step counter for loadNext; it stops advancing once loading is done.
	 */
	int loading;
	/**
	 * Bonus for sending several models at once. setState(STATE_RUNWAY) fixes it, and it is paid in
	 * RUNWAY_STATE_MODEL_CHAIN.
	 */
	short mModelChainBonus;
	/**
	 * Set when the runway model lacks a piece. It suppresses piece numbers, combo and chain
	 * bonuses for that model.
	 */
	boolean noScores;

	/**
	 * Only sets fields here. Resources and the scene are built later by loadNext, which reads
	 * levelName.
	 */
	LevelRunway(GameState mGameState, String levelName) {
		this.mGameState = mGameState;
		loading = 0;
		mState = STATE_DRESSING_ROOM;
		this.levelName = levelName;
		levelStageStartY = LEVEL_STAGE_START_Y;
		levelScore = 0;
		lastModelScoreOverall = 0;
		lastModelScore = new int[4];
		lastModelScoreAttributes = new StringBuffer[4];
		styleChainNum = 0;
		styleChainId = -1;
	}

	/**
	 * The level file is a fixed sequence. Each optional section starts with a presence byte of 1,
	 * then a byte count. Sections the level does not use are still read, to keep the stream
	 * aligned. Any exception returns false, and fields read before it stay set.
	 */
	boolean loadLevel(String name) {
		DataInputStream stream = GameResourceMgr.loadBin(name + ".bin");
		try {
			stream.readUTF();
			levelNumDressingRooms = stream.readByte();
			// Whole seconds become milliseconds plus half a second. The next lines add a fifth, so
			// a byte of 10 gives 10500 + 2100 = 12600 ms.
			levelStartTime = stream.readByte() * 1000 + 500;
			levelMaxTime = stream.readByte() * 1000 + 500;
			levelStartTime += levelStartTime / 5;
			levelMaxTime += levelMaxTime / 5;

			levelAccessoryAppearPt = stream.readShort();
			levelModelTimeBonus = stream.readByte() * 1000;
			levelModelTimeBonus += levelModelTimeBonus / 5;

			levelLeftChar = stream.readUTF();
			levelRightChar = stream.readUTF();
			levelBG = stream.readShort();

			if (stream.readByte() == 1) {
				byte size = stream.readByte();
				levelOutfitStarPoints = new short[size];
				for (int i = 0; i < levelOutfitStarPoints.length; i++) {
					// Stored multiplied by 10 to match scores, so a file value of 25 becomes a
					// threshold of 250.
					levelOutfitStarPoints[i] = (short) ((int) stream.readShort() * 10);
				}
			}

			if (stream.readByte() == 1) {
				byte size = stream.readByte();
				levelStarPoints = new short[size];
				for (int i = 0; i < levelStarPoints.length; i++) {
					levelStarPoints[i] = stream.readShort();
				}
			}

			// This section and the one at the inner loop below are read only to move the stream
			// past them.
			if (stream.readByte() == 1) {
				byte size = stream.readByte();
				for (int i = 0; i < size; i++) {
					stream.readShort();
				}
			}

			if (stream.readByte() == 1) {
				byte size = stream.readByte();
				levelInitialPowerUps = new byte[size];
				for (int i = 0; i < levelInitialPowerUps.length; i++) {
					levelInitialPowerUps[i] = stream.readByte();
				}

			}
			if (stream.readByte() == 1) {
				byte size = stream.readByte();
				for (int i = 0; i < size; i++) {
					for (int j = 0; j < 4; j++) {
						if (stream.readByte() == 1) {
							stream.readShort();
						}
					}
				}
			}

			// Style board: one record per model the level will serve, in play order.
			if (stream.readByte() == 1) {
				byte size = stream.readByte();
				levelStyleBoardId = new short[size];
				levelStyleBoardFlag = new byte[size];
				levelStyleBoardPowerUp = new byte[size];
				levelStyleBoardClimax = new byte[size];
				levelStyleBoardDoubleTime = new byte[size];
				currentStyle = 0;
				short[] t = new short[size];
				int num = 0;
				int numToShow = 0;
				for (int i = 0; i < size; i++) {
					levelStyleBoardId[i] = stream.readShort();
					levelStyleBoardFlag[i] = stream.readByte();
					levelStyleBoardPowerUp[i] = stream.readByte();
					// An unknown powerup becomes -1 (kPowerUp_None), so fillFreeStage and
					// updateModelScore treat it as no reward.
					if (!validatePowerup(levelStyleBoardPowerUp[i])) {
						levelStyleBoardPowerUp[i] = -1;
					}
					// climax flag
					if ((levelStyleBoardFlag[i] & 0x10) != 0) {
						levelStyleBoardClimax[i] = stream.readByte();
					}
					// double time flag
					if ((levelStyleBoardFlag[i] & 0x20) != 0) {
						levelStyleBoardDoubleTime[i] = stream.readByte();
					}
					// show style flag
					if ((levelStyleBoardFlag[i] & 4) != 0) {
						numToShow++;
					}
					// Linear duplicate check into t, which is sized for the worst case of all ids
					// distinct. Board ids 3, 5, 3 give levelStyleUsedStyles {3, 5}.
					boolean used = false;
					for (int j = 0; j < num; j++) {
						if (t[j] == levelStyleBoardId[i]) {
							used = true;
						}
					}
					if (!used) {
						t[num++] = levelStyleBoardId[i];
					}
				}
				levelStyleUsedStyles = new short[num];
				for (int j = 0; j < levelStyleUsedStyles.length; j++) {
					levelStyleUsedStyles[j] = t[j];
				}

				// Second pass in board order. A style flagged twice is shown twice, because this
				// list is not deduplicated.
				if (numToShow > 0) {
					levelStylesToShow = new short[numToShow];
					numToShow = 0;
					for (int i = 0; i < size; i++) {
						if ((levelStyleBoardFlag[i] & 4) != 0) {
							levelStylesToShow[numToShow++] = levelStyleBoardId[i];
						}
					}

				}
			}
			// Rack section. The string read below is discarded, and the id list gives every cloth
			// the rail can draw.
			if (stream.readByte() == 1) {
				if (stream.readByte() == 1) {
					byte count = 0;
					levelRackAllClothesSlotsNum = stream.readByte();

					stream.readUTF();
					byte size = stream.readByte();
					levelRackAllClothesId = new short[size];
					levelRackAllClothesFrequency = new byte[size];
					for (int i = 0; i < size; i++) {
						levelRackAllClothesId[i] = stream.readShort();
						levelRackAllClothesFrequency[i] = stream.readByte();
					}
					// createBag allocates a bag for each type present. The types found are then
					// packed in ascending order, so tops and shoes only give
					// levelRackAllClothesBagTypes {1, 3}.
					levelRackAllClothesBag = new short[4][];
					int maxtypes = 0;
					Tools.println("maxtypes :");
					Tools.println(maxtypes);
					for (int i = 0; i < 4; i++) {
						if (createBag(i) != null) {
							maxtypes++;
						}
					}
					Tools.println("maxtypes :");
					Tools.println(maxtypes);
					levelRackAllClothesBagTypes = new byte[maxtypes];
					for (byte i = 0; i < 4; i++) {
						if (levelRackAllClothesBag[i] != null) {
							levelRackAllClothesBagTypes[count++] = i;
						}
					}
				}
				// Two more presence bytes are consumed; no data follows them here.
				if (stream.readByte() == 1) {

				}
				if (stream.readByte() == 1) {

				}
			}
			stream.close();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Counts the rail ids of type i and allocates a bag that size filled with -1, so a new bag is
	 * empty. refreshBag fills it on the first draw. Returns null, and leaves the bag slot null,
	 * when no id has that type.
	 */
	short[] createBag(int i) {
		int count = 0;
		for (int j = 0; j < levelRackAllClothesId.length; j++) {
			if (Cloth.getType(levelRackAllClothesId[j]) == i) {
				count++;
			}
		}
		if (count > 0) {
			levelRackAllClothesBag[i] = new short[count];
			for (int j = 0; j < levelRackAllClothesBag[i].length; j++) {
				levelRackAllClothesBag[i][j] = -1;
			}
			return levelRackAllClothesBag[i];
		}
		return null;
	}

	/**
	 * Maps a level-name suffix to a background index from 0 to 4. The first matching branch wins,
	 * and an unmatched name falls back to 0.
	 */
	static int getBackground(String levelName) {
		int back = 0;
		if (levelName.endsWith("1_1") || levelName.endsWith("1_2") || levelName.endsWith("1_6") || levelName.endsWith("1_7")) {
			System.out.println("LA");
			back = 0;
		} else if (levelName.endsWith("1_9") || levelName.endsWith("1_12") || levelName.endsWith("1_15") || levelName.endsWith("2_1")) {
			System.out.println("Berlin");
			back = 1;
		} else if (levelName.endsWith("2_4") || levelName.endsWith("2_5") || levelName.endsWith("2_7") || levelName.endsWith("2_10")) {
			System.out.println("Paris");
			back = 2;
		} else if (levelName.endsWith("2_12") || levelName.endsWith("2_15") || levelName.endsWith("3_2") || levelName.endsWith("3_5")) {
			System.out.println("Santiago");
			back = 3;
		} else if (levelName.endsWith("3_10") || levelName.endsWith("3_13") || levelName.endsWith("3_15") || levelName.endsWith("4_1")) {
			System.out.println("NY");
			back = 4;
		}
		return back;
	}

	/**
	 * Builds the whole dressing-room scene under mLevel and the hidden runway overlay under the
	 * root. It depends on loadLevel (initial powerups, rail slot count, style board) and on
	 * gHangerPositionY from loadNext step 2, so it must run after them. Always returns true.
	 */
	public boolean load(String name) {
		Tools.println("load start, level? " + name);
		System.out.println("load start, level? " + name);

		mLevel = new GameObject();
		mLevel.focus(true);

		mDressingRoom = new GameObject();
		mDressingRoom.focus(true);

		gamePlayfield = new GameObject();
		gamePlayfield.focus(true);
		gamePlayfield.setLocalXY(0, 0);
		mDressingRoom.addChild(gamePlayfield);

		// Each branch calls getBackground again with the same name, so only one sprite is ever
		// added.
		if (getBackground(name) == 0) {
			gamePlayfield.addProperty(new GameSprite((short) 467, 0, 0x14, 0, 0));
		} else if (getBackground(name) == 1) {
			gamePlayfield.addProperty(new GameSprite((short) 466, 0, 0x14, 0, 0));
		} else if (getBackground(name) == 2) {
			gamePlayfield.addProperty(new GameSprite((short) 469, 0, 0x14, 0, 0));
		} else if (getBackground(name) == 3) {
			gamePlayfield.addProperty(new GameSprite((short) 470, 0, 0x14, 0, 0));
		} else if (getBackground(name) == 4) {
			gamePlayfield.addProperty(new GameSprite((short) 468, 0, 0x14, 0, 0));
		}

		System.out.println("dressing_room_bg");
		int railHeight = getRailHeight();
		if (railHeight > GameResourceMgr.getHeight((short) 466)) {

		}
		// A solid floor rectangle fills whatever height remains below the rail sprite; nothing is
		// added if the rail reaches the screen bottom.
		int floorStart = railHeight + GameResourceMgr.getHeight((short) 480);
		if (floorStart < GameCanvas.HEIGHT) {
			gamePlayfield.addChild((new GameObject()).setLocalXY(0, floorStart).addProperty(new GameShape(0, 20).setRect(GameCanvas.WIDTH, GameCanvas.HEIGHT - floorStart, 0x5A4946, true)));
		}
		GameObject right = null, left = null;
		// On handset 3 the top and bottom sprites are kept as left and right so the rail selector
		// can use them as arrows.
		if (GameCanvas.isHandset(3)) {
			left = gamePlayfield.addChild(new GameObject().setLocalXY(GameCanvas.WIDTH / 2, 0).addProperty(new GameSprite((short) 427, 0, 17)));
			right = gamePlayfield.addChild(new GameObject().setLocalXY(GameCanvas.WIDTH / 2, GameCanvas.HEIGHT).addProperty(new GameSprite((short) 424, 0, 33)));
		}

		Tools.println("mStages");
		// mSendButtons must exist before the loop because createStage adds each stage's send
		// button to it. Button index i then matches stage i.
		mStages = new GameObject((byte) 22);
		mSendButtons = new GameObject();
		mSendButtons.addProperty(new MenuSelector((byte) 0));
		mSendButtons.enable(false);
		gamePlayfield.addChild(mSendButtons);
		gamePlayfield.addChild(mStages, false, mSendButtons);
		for (int i = 0; i < LEVEL_STAGES; i++) {
			mStages.addChild(createStage(i));
		}

		mRail = new GameObject((byte) 21);
		mRail.setLocalXY(GameCanvas.WIDTH / 2, getRailHeight());

		gamePlayfield.addChild(mRail);

		if (GameCanvas.isHandset(3)) {
			MenuSelector ms = (new MenuSelector((byte) 1, GameCanvas.HEIGHT / 2, GameCanvas.HEIGHT / 2, GameCanvas.HEIGHT / 4)).reverse();
			ms.setArrows(left, right, false);
			mRail.addProperty(ms);
		} else {
			MenuSelector ms;
			if (GameCanvas.isHandset(0)) {
				ms = new MenuSelector((byte) 1, GameCanvas.WIDTH, GameCanvas.HEIGHT, GameCanvas.WIDTH / 8);
			} else if (GameCanvas.isHandset(1)) {
				ms = new MenuSelector((byte) 1, GameCanvas.WIDTH, GameCanvas.HEIGHT, GameCanvas.WIDTH / 8);
			} else {
				ms = new MenuSelector((byte) 1, GameCanvas.WIDTH, GameCanvas.HEIGHT, GameCanvas.WIDTH / 8);
			}
			ms.bAlt = true;
			mRail.addProperty(ms);
		}
		if (!GameCanvas.isHandset(3)) {
			mRail.addProperty(new GameSprite((short) 480, 0, 17));
			mRail.addProperty(new GameShape().setRect(GameCanvas.WIDTH, 2, 0x844B5D, true));
		}

		// Fills the rail to the level's slot count, then slides the items. With WIDTH 480 the
		// offset is -240 + 60 = -180.
		updateRacks();
		MenuSelector.getMenuSelector(mRail).slideItems(mRail, -(GameCanvas.WIDTH / 2) + (GameCanvas.WIDTH / 8));
		// Starts disabled; changeStageButton enables it once two or three send buttons are active.
		mSendAll = Helper.makeButton(null, (byte) 50, SENDALL_X, SENDALL_Y, new short[]{442, 442, 442}, this, 20, (byte) 1);
		gamePlayfield.addChild(mSendAll);
		mSendAll.enable(false);

		Tools.println("mPowerupIcon");
		mPowerupIcon = Helper.makeButton(null, (byte) 31, POWERUP_X, POWERUP_Y, new short[]{485, 485, 485}, this, 20, (byte) 1);
		gamePlayfield.addChild(mPowerupIcon);

		Tools.println("mPowerups");
		mPowerups = new GameObject();
		mPowerups.addProperty(new MenuSelector((byte) 2, 3));
		mPowerups.addProperty(new GameSprite((short) 505, 0, 20));
		mPowerups.setLocalXY(LEVEL_POWERUP_GLOBAL_X, LEVEL_POWERUP_GLOBAL_Y);
		mPowerups.enableAndVisible(false);
		mPowerupIcon.enable(false);
		// The cheat grants six powerups, which is exactly the cap addPowerup enforces.
		if (mGameState.CHEAT_UNLOCK_POWERUPS) {
			addPowerup(6);
			addPowerup(8);
			addPowerup(1);
			addPowerup(2);
			addPowerup(3);
			addPowerup(4);
		} else {
			if (levelInitialPowerUps != null) {
				for (int i = 0; i < levelInitialPowerUps.length; i++) {
					addPowerup(levelInitialPowerUps[i]);
				}
			}
		}

		// focusArray is still null here, so sortPowerups cannot store its new icon there.
		// focusArray is built further down from the recreated mPowerupIcon.
		sortPowerups();

		Tools.println("timeLabel");
		GameObject timeLabel = new GameObject();
		timeLabel.addProperty(new GameSprite((short) 481, 0, 20));
		timeLabel.setLocalXY(LEVEL_TIMER_X, LEVEL_TIMER_Y);
		gamePlayfield.addChild(timeLabel);
		levelTime = levelStartTime;

		mTimerLabel = new GameObject();
		mTimerLabel.setLocalXY(LEVEL_TIMER_LABEL_X, LEVEL_TIMER_LABEL_Y);
		// Shows whole seconds, so 12600 ms reads "12". onUpdate rewrites it only when the second
		// changes.
		mTimerLabel.addProperty(new GameText("" + (levelTime / 1000)));
		timeLabel.addChild(mTimerLabel);

		mModelsLeft = new GameObject();
		mModelsLeft.setLocalXY(LEVEL_MODELS_LEFT_X, LEVEL_MODELS_LEFT_Y);
		mModelsLeft.addProperty(new GameText("0"));
		timeLabel.addChild(mModelsLeft);
		// The style-chain labels exist only off handset 3; updateStyleChain tests the same
		// condition before writing to them.
		if (!GameCanvas.isHandset(3)) {
			mStyleChainName = new GameObject();
			mStyleChainName.setLocalXY(LEVEL_STYLECHAIN_NAME_X, LEVEL_STYLECHAIN_NAME_Y);
			mStyleChainName.addProperty(new GameText("", (byte) 0, 0, LEVEL_STYLECHAIN_NAME_ANCHOR));
			mStyleChainNum = new GameObject();
			mStyleChainNum.setLocalXY(LEVEL_STYLECHAIN_NUM_X, LEVEL_STYLECHAIN_NUM_Y);
			mStyleChainNum.addProperty(new GameText("", (byte) 0, 0, LEVEL_STYLECHAIN_NUM_ANCHOR));
			timeLabel.addChild(mStyleChainName);
			timeLabel.addChild(mStyleChainNum);
		}
		mClimaxLabel = new GameObject();
		mClimaxLabel.setLocalXY(GameCanvas.WIDTH_2, LEVEL_CLIMAX_Y);
		mClimaxLabel.addProperty(new GameText(mGameState.getText(33), (byte) 1));

		mDoubleTimeLabel = new GameObject();
		mDoubleTimeLabel.setLocalXY(GameCanvas.WIDTH_2, LEVEL_CLIMAX_Y);
		mDoubleTimeLabel.addProperty(new GameText(mGameState.getText(51), (byte) 1));
		gamePlayfield.addChild(mClimaxLabel);
		gamePlayfield.addChild(mDoubleTimeLabel);
		// Both labels start hidden; onUpdate shows or blinks them while climaxTime or doubleTime
		// is positive.
		mClimaxLabel.visible(false);

		mDoubleTimeLabel.visible(false);
		
		Tools.println("mRunway");
		// The runway overlay is a full-screen black rectangle plus sprites. It stays disabled and
		// hidden until setState enters STATE_RUNWAY.
		mRunway = new GameObject();

		mRunway.addProperty(new GameShape(0, 20).setRect(GameCanvas.WIDTH, GameCanvas.HEIGHT, 0, true));
		mRunway.addProperty(new GameSprite((short) 507, 0, 0x14, 0, 0));

		mRunwayModel = new GameObject();
		mRunway.addChild(mRunwayModel);

		mRunwayMask = new GameObject();
		// On an 800-pixel-wide screen the mask sprite is nudged 6 pixels left.
		if (GameCanvas.WIDTH == 800) {
			mRunwayMask.addProperty(new GameSprite((short) 508, 0, 0x14, -6, 0));
		} else {
			mRunwayMask.addProperty(new GameSprite((short) 508, 0, 0x14, 0, 0));
		}
		mRunway.addChild(mRunwayMask);
		mRunwayData = new GameObject();
		mRunway.addChild(mRunwayData);
		mRunwayScore = new GameObject();
		mRunway.addChild(mRunwayScore);

		mGameState.getRoot().addChild(mRunway);
		mRunway.enable(false);
		mRunway.visible(false);
		// Places the first models. false keeps focus where it is instead of stepping to the next
		// stage.
		fillAllStages(false);
		Tools.println("focusArray");
		// Fixed focus order: 0 rail, 1 send buttons, 2 powerup icon. FOCUS_RESET returns to the
		// rail, and sortPowerups replaces entry 2 when it rebuilds the icon.
		focusArray = new GameObject[]{mRail, mSendButtons, mPowerupIcon};
		focusArray[0].focus(true);
		mLevel.addChild(mDressingRoom);
		mLevel.addChild(mPowerups);
		mGameState.getRoot().addChild(mLevel);
		Tools.println("load end");

		return true;
	}

	/**
	 * A full-height rectangle of the given width starting at x.
	 */
	GameObject makeLine(int x, int width) {
		GameObject line = new GameObject();
		line.setLocalX(x);
		line.addProperty(new GameShape(0, 20).setRect(width, GameCanvas.HEIGHT, 0x0A7680, true));
		return line;
	}

	/**
	 * Three stacked rectangles: black above the stages, then colored bands from the stage top and
	 * from the rail down. Handset 3 adds a center column and its outline.
	 */
	void addLevelBackground(GameObject playfield) {
		playfield.addChild(new GameObject().addProperty(new GameShape(0, 20).setRect(GameCanvas.WIDTH, levelStageStartY, 0, true)));
		playfield.addChild(new GameObject().setLocalXY(0, levelStageStartY).addProperty(new GameShape(0, 20).setRect(GameCanvas.WIDTH, getRailHeight(), 0x945B6D, true)));
		playfield.addChild(new GameObject().setLocalXY(0, getRailHeight()).addProperty(new GameShape(0, 20).setRect(GameCanvas.WIDTH, GameCanvas.HEIGHT - getRailHeight(), 0x945B6D, true)));
		if (GameCanvas.isHandset(3)) {
			playfield.addChild(new GameObject().setLocalXY(GameCanvas.WIDTH / 3, 0).addProperty(new GameShape(0, 20).setRect(GameCanvas.WIDTH / 3, GameCanvas.HEIGHT, 0x844B5D, true)));
			playfield.addChild(new GameObject().setLocalXY(GameCanvas.WIDTH / 3, -2).addProperty(new GameShape(0, 20).setRect(GameCanvas.WIDTH / 3, GameCanvas.HEIGHT + 4, 0x743B4D, false)));
		}
	}

	/**
	 * Starts the pre-play style show when the level flagged styles to show; otherwise play begins
	 * in the dressing room set by the constructor.
	 */
	void onBegin() {
		if (levelStylesToShow != null) {
			setState(STATE_SHOW_STYLES);
		}

	}

	/**
	 * Records the item's type on the hanger so getFreeHanger can later prefer an empty hanger of
	 * that type. It then attaches the item, restyles the hanger and enables it. num only counts
	 * calls for logging.
	 */
	void addItem(GameObject hanger, GameObject item) {
		ClothingItem ci = (ClothingItem) item.getPropertyByHashType(Hash.CLOTHING_ITEM);
		byte type = ci.getType();
		Hanger h = ((Hanger) hanger.getPropertyByHashType(Hash.HANGER));
		h.mClothType = type;
		item.getLocalY();
		num++;
		System.out.println("num " + num);
		hanger.addChild(item);
		refreshRack(hanger);
		hanger.enable(true);
	}
	int num = 0;
	/**
	 * Gathers the top, bottom and shoe slots with each worn cloth's layer, treating an empty slot
	 * as layer 0. It sorts them, then adds the slots back in ascending layer order. Layers top 3,
	 * bottom 1, shoes 0 give the order shoes, bottom, top.
	 */
	void adjustLayers(GameObject model) {
		GameObject[] items = new GameObject[]{model.getChildByHashName(Hash.TOP), model.getChildByHashName(Hash.BOTTOM), model.getChildByHashName(Hash.SHOES)};
		int[] layers = new int[3];
		for (int i = 0; i < 3; i++) {
			if (getCloth(items[i]) != null) {
				layers[i] = getCloth(items[i]).layer;
			} else {
				layers[i] = 0;
			}
		}

		sort(layers, items);
		for (int i = 0; i < 3; i++) {
			model.addChild(items[i]);
		}
	}

	/**
	 * Bubble sort that repeats passes until one makes no swap. It only swaps on strictly greater,
	 * so equal layers keep their order.
	 */
	void sort(int[] layers, GameObject[] items) {
		boolean sort = true;
		while (sort) {
			sort = false;
			for (int i = 0; i < layers.length - 1; i++) {
				if (layers[i] > layers[i + 1]) {
					swap(layers, items, i, i + 1);
					sort = true;
				}
			}
		}

	}

	/**
	 * Swaps the same positions in both arrays so each item stays paired with its layer.
	 */
	void swap(int[] layers, GameObject[] items, int index1, int index2) {
		GameObject item1 = items[index1];
		int tmpLayer = layers[index1];
		items[index1] = items[index2];
		layers[index1] = layers[index2];
		items[index2] = item1;
		layers[index2] = tmpLayer;

	}

	/**
	 * Reacts to UI messages from buttons, hangers, menus and touch sprites. It branches on the
	 * message code and on the sender's hash name, such as 12 for clothing items, 26 for send
	 * buttons and 30 for powerup buttons.
	 */
	@Override
	public void onMessage(GameObject sender, int msg) {
		System.out.println("msg - " + msg + " sender - " + sender.hashCode());
		// In the swap-style menu only activation (5) matters. The menu item's hash name is its
		// index into levelStyleUsedStyles, as setState built the menu.
		if (mState == STATE_SWAP_STYLE_CHANGE) {
			if (msg == 5) {
				Tools.println("1");
				GameObject[] stages = mStages.getChildArray();
				Tools.println("2");
				GameObject model = stages[selectedStage].getChildByHashName(Hash.MODEL);
				Tools.println("3");
				// The selected model's board entry is rewritten. For styleId 4 and menu item 1,
				// levelStyleBoardId[4] becomes levelStyleUsedStyles[1], and calcScore will later
				// score against it.
				levelStyleBoardId[DataTable.getInteger(model, "styleId", -1)] = levelStyleUsedStyles[sender.mHashName];
				Tools.println("4");
				Helper.changeText(stages[selectedStage].getChildByHashName(Hash.STAGE_AVATAR).getChildByHashName(Hash.TEXT), getShortStyleNameById(levelStyleBoardId[DataTable.getInteger(model, "styleId", -1)]));
				Tools.println("5");
				GameState.getInstance().consumeKeyClicked();
				setState(STATE_DRESSING_ROOM);
			}
		} else {
			switch (msg) {
				case 3:
					// Key navigation while a clothing item is held. The item is dropped back, then
					// focus moves to the powerup icon here or to the rail in case 4.
					if (!mGameState.touchScreenOn && sender.mHashName == 12 && mPowerupIcon.isFlag(4)) {
						putClothBackOnHanger();
						currentFocus = focus(focusArray, FOCUS_SET, currentFocus, getObjectNum(focusArray, mPowerupIcon));
						GameState.getInstance().consumeKeyClicked();
					}
					break;
				case 4:
					if (!mGameState.touchScreenOn && sender.mHashName == 12) {
						putClothBackOnHanger();
						currentFocus = focus(focusArray, FOCUS_SET, currentFocus, getObjectNum(focusArray, mRail));
						GameState.getInstance().consumeKeyClicked();
					}
					break;
				case 5:
					// Activation: the sender's hash name picks the button that was pressed.
					if (sender.mHashName == 1) {
						Tools.println("new game");
					} else if (sender.mHashName == 10) {
						if (!mGameState.touchScreenOn) {
							// A keypad press on a hanger is only recorded; onUpdate carries out
							// the change at the end of the frame.
							changeItem = sender;
						}
					} else if (sender.mHashName == 26) {
						System.out.println("SEND_BUTTON");
						// Each send button carries its stage index, so this sends just that
						// stage's model, and only if it is complete.
						sendModelsRequest(mStages.getChildArray()[DataTable.getInteger(sender, "stage", -1)], false, false);
					} else if (sender.mHashName == 50) {
						System.out.println("SENDALL_ICON");
						sendModels(true);
					} else if (sender.mHashName == 31) {
						showPowerups(true);
					} else if (sender.mHashName == 30) {
						int type = DataTable.getInteger(sender, "type", -1);
						// A used powerup button is removed from the panel unless the cheat keeps
						// powerups unlimited.
						if (!mGameState.CHEAT_UNLOCK_POWERUPS) {
							sender.destroyNow();
						}
						usePowerup(type);
						TouchScreen.getInstance().resetState();
					} else if (sender.mHashName == 35 && sender.mParent.mHashName == 48) {
						showRunwayMessageBox(Helper.getMessageBox(sender), false);
					}
					// Only senders 33, 34 and 12 reach consumeKeyClicked below; every other sender
					// leaves through the break.
					if (sender.mHashName == 33) {
						if (sender.mParent.mHashName == 37) {
							sendModels(true);
							showMessageBox(Helper.getMessageBox(sender), false);
						}
					} else if (sender.mHashName == 34) {
						if (sender.mParent.mHashName == 37) {
							sendModels(false);
							showMessageBox(Helper.getMessageBox(sender), false);
						}
					} else if (sender.mHashName == 12) {
						if (!mGameState.touchScreenOn) {
							wearCloth(sender);
						}
					} else {
						break;
					}
					GameState.getInstance().consumeKeyClicked();
					Tools.println("sender.mHashName");
					Tools.println(sender.mHashName);
					Tools.println("stage ");
					Tools.println(23);
					break;
				case 100:
					if (sender.mHashName == 23) {
					}
					break;
				// touch down
				case 105:
					mTouchedObject = sender;
					break;
				// touch release
				case 106:
					mReleasedObject = sender;
					break;
			}
		}
	}

	/**
	 * Drops the shared cloth table that loadClothes filled.
	 */
	public boolean destroy() {
		Cloth.clothes = null;
		return true;
	}

	// loads one step per call, returns true once everything is loaded
	boolean loadNext() {
		switch (loading) {
			case 0:
				loadStyles("styles.bin");
				break;
			case 1:
				loadCombo("combo.bin");
				break;
			case 2:
				if (GameCanvas.HEIGHT < REF_HEIGHT) {
					gHangerPositionY = 4;
				} else {
					if (GameCanvas.WIDTH <= REF_WIDTH) {
						gHangerPositionY = (GameResourceMgr.getHeight((short) 480) >> 1);
					} else {
						gHangerPositionY = (GameCanvas.HEIGHT - getRailHeight()) >> 1;
					}
				}
				break;
			case 3:
				loadClothes();
				break;
			case 4:
				loadLevel(levelName);
				Tools.println("level loaded");
				break;
			case 5:
				load(levelName);
				break;
			case 6:
				GameResourceMgr.loadImage((short) 516);
				GameResourceMgr.loadImage((short) 517);
				break;
			// Idle step: one more frame passes before loading reports done.
			case 7:
				break;
			default:
				// Runs once loading passes the last case; the counter is no longer advanced, so
				// later calls keep returning true.
				GameState.gc();
				return true;
		}
		GameState.gc();
		++loading;
		return false;
	}

	/**
	 * Indexed [0][type]. Slot 0 stays null, and types 1 to 3 are tops, bottoms and shoes.
	 */
	void loadClothes() {
		Cloth.clothes = new Cloth[1][4][];
		Cloth.clothes[0][1] = loadClothes("ClothingItems_Female_Shirts");
		Cloth.clothes[0][2] = loadClothes("ClothingItems_Female_Pants");
		Cloth.clothes[0][3] = loadClothes("ClothingItems_Female_Shoes");
	}

	/**
	 * Record format: id, layer, back index, an attribute list, then an optional cancel list.
	 * Cancels stay null when the count is 0. On any read error it returns null after logging.
	 */
	Cloth[] loadClothes(String name) {
		DataInputStream stream = GameResourceMgr.loadBin(name + ".bin");
		try {
			short size = stream.readShort();
			Tools.println("clothes size ");
			Tools.println(size);
			Cloth[] clothes = new Cloth[size];
			for (int i = 0; i < size; i++) {
				clothes[i] = new Cloth();
				clothes[i].id = stream.readShort();
				clothes[i].layer = stream.readByte();
				clothes[i].backIndex = stream.readByte();
				byte attrSize = stream.readByte();
				clothes[i].attributes = new short[attrSize];
				for (int j = 0; j < attrSize; j++) {
					clothes[i].attributes[j] = stream.readShort();
				}
				attrSize = stream.readByte();
				if (attrSize > 0) {
					clothes[i].cancels = new short[attrSize];
					for (int j = 0; j < attrSize; j++) {
						clothes[i].cancels[j] = stream.readShort();
					}
				}
			}
			stream.close();
			return clothes;
		} catch (Exception e) {
			Tools.println("ERROR loading clothes ");
			Tools.println(name);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns true with the combo tables left null when the file lists no combos. Otherwise each
	 * entry is a bonus value followed by its attribute ids.
	 */
	boolean loadCombo(String name) {
		DataInputStream stream = GameResourceMgr.loadBin(name);
		try {
			short size = stream.readByte();
			if (size <= 0) {
				stream.close();
				return true;
			}
			levelComboAttributes = new short[size][];
			levelComboAttributesBonus = new short[size];
			for (int i = 0; i < levelComboAttributes.length; i++) {
				levelComboAttributesBonus[i] = stream.readShort();
				byte attributesSize = stream.readByte();
				levelComboAttributes[i] = new short[attributesSize];
				for (int j = 0; j < levelComboAttributes[i].length; j++) {
					levelComboAttributes[i][j] = stream.readShort();
				}
			}
			stream.close();
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Entries are stored at their own id, not in file order, so every id must be below the entry
	 * count. An id missing from the file leaves its slot null.
	 */
	boolean loadStyles(String name) {
		DataInputStream stream = GameResourceMgr.loadBin(name);
		try {
			short size = stream.readShort();
			stylesAttributes = new short[size][];
			stylesAttributesWeight = new byte[size][];
			stylesSampleItems = new short[size][];

			for (int i = 0; i < size; i++) {
				short id = stream.readShort();
				byte attributesSize = stream.readByte();
				stylesAttributes[id] = new short[attributesSize];
				stylesAttributesWeight[id] = new byte[attributesSize];
				for (int j = 0; j < stylesAttributes[id].length; j++) {
					stylesAttributes[id][j] = stream.readShort();
					stylesAttributesWeight[id][j] = stream.readByte();
				}

				byte sampleItems = stream.readByte();
				stylesSampleItems[id] = new short[sampleItems];
				for (int j = 0; j < stylesSampleItems[id].length; j++) {
					stylesSampleItems[id][j] = stream.readShort();
				}
			}
			stream.close();
			return true;
		} catch (Exception e) {
			Tools.println("ERROR load styles: ");
			Tools.println(name);
		}
		return false;
	}

	/**
	 * Draws the stars and score bar in both the dressing room and the runway; other states paint
	 * nothing here.
	 */
	void onPaint(Graphics g) {

		if (mState == STATE_DRESSING_ROOM) {
			mGameState.drawLevelStars(g, LEVEL_SCORE_IMG_X, LEVEL_SCORE_IMG_Y, levelStars, displayLevelScore);
		}else if (mState == STATE_RUNWAY) {
			mGameState.drawLevelStars(g, LEVEL_SCORE_IMG_X, LEVEL_SCORE_IMG_Y, levelStars, displayLevelScore);
		}
		
	}

	/**
	 * Key code 6 first closes an open powerup panel; if none is open it pauses the game. Other
	 * codes act per state: 5 advances or selects, and 1/2 and 3/4 step between targets.
	 */
	void onKeyClicked(int kc) {
		boolean delete = false;
		if (kc == 6) {
			switch (mState) {
				case STATE_DRESSING_ROOM: {
					if (mPowerups.isFlag(4)) {
						showPowerups(false);
						delete = true;
					}
					break;
				}
			}
			if (!delete) {
				mGameState.onPause("clicked");
				return;
			}
		}
		switch (mState) {
			case STATE_RUNWAY:
				if (mRunway.isFlag(4)) {
					if (kc == 5) {
						advanceRunwayState();
					}
				}
				break;
			case STATE_SHOW_STYLES:
				if (kc == 5) {
					nextStyleToShow();
				}
				break;
			case STATE_HELP:
				if (kc == 5) {
					setState(STATE_DRESSING_ROOM);
				}
				break;
			case STATE_DRESSING_ROOM:
				if (!mGameState.touchScreenOn) {
					if (mDressingRoom.isFlag(4)) {
						if (highlightedItem != null) {
							if (kc == 1) {
								// With an item held, keys 1 and 2 move its preview to the model of
								// the previous or next active stage, found by
								// currentHighlightedModel.
								itemToChange(currentHighlightedModel(true, highlightedItem), highlightedItem, highlightedRack);
							} else if (kc == 2) {
								itemToChange(currentHighlightedModel(false, highlightedItem), highlightedItem, highlightedRack);
							}
						} else {
							// On handset 3, keys 1 and 2 jump from the rail to send button 0 or 1
							// when it is active. Any other case resets focus to the rail.
							if (GameCanvas.isHandset(3)) {
								int offset = -1;
								if (kc == 1) {
									offset = 0;
								} else {
									if (kc == 2) {
										offset = 1;
									}
								}
								if (offset >= 0) {
									GameObject[] buttons = mSendButtons.getChildArray();
									if (buttons[offset].isFlag(4) && currentFocus == 0) {
										((MenuSelector) MenuSelector.getMenuSelector(mSendButtons)).setCurrent(buttons[offset]);
										buttons[offset].focus(true);
										currentFocus = focus(focusArray, FOCUS_NEXT, currentFocus, -1);
									} else {
										currentFocus = focus(focusArray, FOCUS_RESET, currentFocus, -1);
									}
								}
							} else {
								switch (kc) {
									case 3:
										currentFocus = focus(focusArray, FOCUS_NEXT, currentFocus, -1);
										break;
									case 4:
										currentFocus = focus(focusArray, FOCUS_PREV, currentFocus, -1);
										break;
								}
							}
						}
					}
				}
				break;
			// Picking a stage for a matching or swap powerup. The blink follows currentStage, and
			// 5 confirms.
			case STATE_GET_MATCHING:
			case STATE_SWAP_STYLE:
				if (!mGameState.touchScreenOn) {
					if (kc == 1) {
						nextStage(false);
						stagesSetBlink(currentStage);
					} else if (kc == 2) {
						nextStage(true);
						stagesSetBlink(currentStage);
					} else if (kc == 5) {
						selectStage(currentStage);
					}
				}
				break;
		}
	}

	/**
	 * Opens a box over the runway and disables the runway, or destroys the box and re-enables the
	 * runway. The second argument picks which.
	 */
	void showRunwayMessageBox(GameObject t, boolean createMenu) {
		if (createMenu) {
			mRunway.enable(false);
			mGameState.getRoot().addChild(t);
			t.focus(true);
			GameState.getInstance().consumeKeyClicked();
		} else {
			t.destroy();
			mRunway.enable(true);
		}
	}

	/**
	 * Same as showRunwayMessageBox but over the dressing room, also setting touch-screen softkeys
	 * while a box is open.
	 */
	void showMessageBox(GameObject t, boolean createMenu) {
		if (createMenu) {
			mDressingRoom.enable(false);
			mLevel.addChild(t);
			t.focus(true);
			if (mGameState.touchScreenOn) {
				mGameState.setSoftkeys(1, 10);
			}
			GameState.getInstance().consumeKeyClicked();
		} else {
			t.destroy();
			mDressingRoom.enable(true);
		}
	}

	/**
	 * Called every frame in the last 15 seconds with up = true, which adds one blink to the
	 * current stage's avatar. At zero it is called with false. That drops a held item once its
	 * release counter runs out, then forces the current stage to the runway whether or not it is
	 * fully dressed.
	 */
	void onTimeUp(boolean up) {
		if (getCurrentStage() != null) {
			if (up) {
				if (BlinkOnFocus.getBlinkOnFocus(getCurrentStage().getChildByHashName(Hash.STAGE_AVATAR)) == null) {
					getCurrentStage().getChildByHashName(Hash.STAGE_AVATAR).addProperty(new BlinkOnFocus(true));
				}
			} else {
				if (highlightedItem != null) {
					if (mReleaseClothCounter-- <= 0) {
						putClothBackOnHanger();
					}
				}
				sendModelsRequest(getCurrentStage(), true, false);
			}
		}
	}

	/**
	 * Per-frame update. It syncs the pointer, drags the held item and handles stored touches, runs
	 * the state's timers or runway pacing, and finally applies any deferred hanger change.
	 */
	public void onUpdate() {
		if (displayLevelScore < levelScore) {
			displayLevelScore = levelScore;
		}
		// pointer pressed, dragged, released
		if (TouchScreen._pointer_state == 1) {
			iPointerOrigX = TouchScreen._pointer_x;
			iLastX = iPointerOrigX;
			iPointerOrigY = TouchScreen._pointer_y;
			if (mReleasedObject == null) {
				putClothBackOnHanger();
			}
		} else if (TouchScreen._pointer_state == 3) {
			MenuSelector.getMenuSelector(mRail).bDontSlide = true;
			if (TouchScreen._pointer_y > getRailHeight()) {
				MenuSelector.getMenuSelector(mRail).slideItems(mRail, TouchScreen._pointer_x - iLastX);
			}
			iLastX = TouchScreen._pointer_x;
		} else if (TouchScreen._pointer_state == 2) {
			System.out.println("POINTER_RELEASED");
			MenuSelector.getMenuSelector(mRail).bDontSlide = false;
			if (lastGameSprite != null) {
				lastGameSprite.bDrawExtraOnPointer = false;
			}
		}
		// the held item follows the pointer
		if (highlightedItem != null) {
			if (Cloth.getType(getCloth(highlightedItem).id) == 3) {
				if (TouchScreen._pointer_state != 2) {
					highlightedItem.setLocalXY(TouchScreen._pointer_x, TouchScreen._pointer_y - 30);
					TouchScreen.iOffsetY = -40;
				}
			} else {
				highlightedItem.setLocalXY(TouchScreen._pointer_x, TouchScreen._pointer_y + 10);
			}
		}
		// Auto-drop when nothing is touched or released and the pointer is up. Grabbing sets the
		// counter to 1: the first idle frame tests 1 and decrements to 0, and the second drops the
		// item. The counter only moves when the earlier conditions hold.
		if (mTouchedObject == null && mReleasedObject == null && !TouchScreen.mouseDown && highlightedItem != null
				&& mReleaseClothCounter-- <= 0) {
			putClothBackOnHanger();
		}
		if (mTouchedObject != null) {
			if (mState == STATE_DRESSING_ROOM) {
				// Hash 28 is the hanger part createItem adds. Its parent is the item and its
				// grandparent the hanger, which becomes the rail's current entry and the item's
				// source rack.
				if (mTouchedObject.mHashName == 28) {
					System.out.println("if( mTouchedObject.mHashName == (Hash.ON_HANGER) )");
					MenuSelector.getMenuSelector(mRail).setCurrent(mTouchedObject.mParent.mParent);
					MenuSelector.getMenuSelector(mRail).current.focus(true);
					grabItemFromRail(mTouchedObject.mParent, mTouchedObject.mParent.mParent);
					mReleaseClothCounter = 1;
				} else if (mTouchedObject.mHashName == 29) {
					System.out.println("if( mTouchedObject.mHashName == (Hash.ON_HANGER) )");
					grabItemFromModel(mTouchedObject.mParent);
					mReleaseClothCounter = 1;
				}
			}
			mTouchedObject = null;
		}
		if (mReleasedObject != null) {
			if (mState == STATE_DRESSING_ROOM) {
				if (highlightedItem != null) {
					// Dropping on a model (11) wears the item on that stage's model. Dropping on a
					// worn cloth part climbs part, item, slot to reach the model. Anywhere else
					// the item goes back.
					if (mReleasedObject.mHashName == 11) {
						System.out.println("if( mTouchedObject.mHashName == (Hash.MODEL) )");
						wearHighlightedItem(mStages.getChildArray()[DataTable.getInteger(mReleasedObject, "stage", -1)]
								.getChildByHashName(Hash.MODEL), highlightedItem);
					} else if (mReleasedObject.mHashName == 29) {
						wearHighlightedItem(mReleasedObject.mParent.mParent.mParent, highlightedItem);
					} else {
						putClothBackOnHanger();
					}
					TouchScreen.iOffsetY = 0;
				}
			} else if (mState == STATE_GET_MATCHING || mState == STATE_SWAP_STYLE) {
				if (mReleasedObject.mHashName == 11) {
					System.out.println("STATE_GET_MATCHING or STATE_SWAP_STYLE");
					selectStage(DataTable.getInteger(mReleasedObject, "stage", -1));
				} else if (mReleasedObject.mHashName == 29) {
					System.out.println("STATE_GET_MATCHING or STATE_SWAP_STYLE");
					selectStage(DataTable.getInteger(mReleasedObject.mParent.mParent.mParent, "stage", -1));
				}
			}
			mReleasedObject = null;
		}
		switch (mState) {
			case STATE_DRESSING_ROOM:
				// Timers run only while the dressing room is active. Climax and double time count
				// down with the level timer, and their labels show or blink while positive.
				if (mDressingRoom.isFlag(4)) {
					int previousTime = levelTime;
					levelTime = (int) (levelTime - mGameState.mFrameTime);
					climaxTime = (int) (climaxTime - mGameState.mFrameTime);
					doubleTime = (int) (doubleTime - mGameState.mFrameTime);
					if (climaxTime <= 0) {
						if (BlinkOnFocus.getBlinkOnFocus(mClimaxLabel) != null) {
							BlinkOnFocus.getBlinkOnFocus(mClimaxLabel).destroy();
						}
						climaxTime = 0;
						mClimaxLabel.visible(false);
					} else {
						mClimaxLabel.visible(true);
						if (BlinkOnFocus.getBlinkOnFocus(mClimaxLabel) == null) {
							mClimaxLabel.addProperty(new BlinkOnFocus(true));
						}
					}
					if (doubleTime <= 0) {
						if (BlinkOnFocus.getBlinkOnFocus(mDoubleTimeLabel) != null) {
							BlinkOnFocus.getBlinkOnFocus(mDoubleTimeLabel).destroy();
						}
						doubleTime = 0;
						mDoubleTimeLabel.visible(false);
					} else if (doubleTime > 10000 && !GameCanvas.isHandset(3)) {
						mDoubleTimeLabel.visible(true);
					} else {
						mDoubleTimeLabel.visible(true);
						if (BlinkOnFocus.getBlinkOnFocus(mDoubleTimeLabel) == null) {
							mDoubleTimeLabel.addProperty(new BlinkOnFocus(true));
						}
					}
					if (levelTime <= 15000) {
						onTimeUp(true);
					}
					if (levelTime <= 0) {
						levelTime = 0;
						onTimeUp(false);
					}
					// Redraws only when the whole second changes: going from 12001 to 11985 ms
					// changes "12" to "11".
					if (levelTime / 1000 != previousTime / 1000) {
						Helper.changeText(mTimerLabel, "" + levelTime / 1000);
					}
				}
				break;
			// Each runway frame blocks for 1.5 seconds and then advances one sub-state, which
			// paces the score reveal.
			case STATE_RUNWAY:
				try {
					Thread.sleep(1500L);
				} catch (Exception e) {
					System.out.println(e.toString());
				}
				advanceRunwayState();
				break;
		}
		// Carries out a keypad hanger activation: its item moves to currentModel, the first active
		// stage lacking that item type.
		if (changeItem != null) {
			GameObject item = changeItem.getChildByHashName(Hash.CLOTHING_ITEM);
			if (item != null) {
				itemToChange(currentModel(item), item, changeItem);
			}
			changeItem = null;
		}
	}

	/**
	 * Returns the held item by building a fresh rail item from its cloth. If it came from a hanger
	 * it goes back there; otherwise, when it was taken off a model, a new hanger is added to the
	 * rail. The dragged copy is moved off-screen and destroyed.
	 */
	void putClothBackOnHanger() {
		if (highlightedItem != null) {
			highlightedItem.setLocalXY(-1000, -1000);
			GameObject newItem = createItem(getCloth(highlightedItem), true);
			if (highlightedRack != null) {
				highlightedRack.addChild(newItem);
				highlightedRack.enable(true);
				refreshRack(highlightedRack);
				highlightedItem.destroyNow();
			} else {
				addNewItem(mRail, getCloth(highlightedItem), null);
				highlightedItem.destroyNow();
			}
			highlightedRack = null;
			highlightedItem = null;
			highlightedItemHolder = null;
		}
	}

	/**
	 * Shows the score for piece 1, 2 or 3 at that piece's starburst position. Any other index gets
	 * no x/y offset and pint 0. A negative score shows 0 with the missing text (31) or the cancel
	 * text (32), and the shown score is added to both the level and the outfit total.
	 */
	void addInfo(GameObject model, int item) {
		mRunwayData.destroyAllChildrenNow();

		int score = 0;
		if (lastModelScore[item] > 0) {
			score = lastModelScore[item];
		}
		int y = 0, x = 0;
		int pint = 3;
		switch (item) {
			case 1:
				x = RUNWAY_STARBURST_X_1;
				y = RUNWAY_STARBURST_Y;
				break;
			case 2:
				x = RUNWAY_STARBURST_X_2;
				y = RUNWAY_STARBURST_Y;
				break;
			case 3:
				x = RUNWAY_STARBURST_X_3;
				y = RUNWAY_STARBURST_Y;
				break;
			default:
				pint = 0;
				break;
		}

		int sb = GameResourceMgr.loadImage((short) 534).getWidth();
		int sbw = GameCanvas.WIDTH - RUNWAY_STARBURST_X_1 - sb / 2;

		String attr;
		if (lastModelScore[item] >= 0) {
			attr = lastModelScoreAttributes[item].toString();
		} else {
			if (lastModelScore[item] == -1) {
				attr = mGameState.getText(31);
			} else {
				attr = mGameState.getText(32);
			}
		}
		if (noScores) {
			score = 0;
		}
		addBonusInfo(mRunwayData, score, null, x, y, attr, pint);

		levelScore += score;
		lastModelScoreOverall += score;
		Tools.println("item score");
		Tools.println(score);
		updateModelScore(model);

	}

	/**
	 * Adds a starburst with the number and an optional attribute bubble. The missing text switches
	 * to the other starburst and sets noScores. Any other message clears noScores but zeroes that
	 * bonus first.
	 */
	void addBonusInfo(GameObject container, int bonus, String text, int x, int y, String message, int pint) {
		if (GameCanvas.isHandset(3)) {
		}
		int sb;
		if (message == null) {
			sb = 534;
		} else {
			if (message.equals(mGameState.getText(31))) {
				sb = 483;
				noScores = true;
			} else {
				if (noScores) {
					noScores = false;
					bonus = 0;
				}

				sb = 534;
			}
		}
		int b = GameResourceMgr.getWidth((short) sb);
		int sbw = GameCanvas.WIDTH - RUNWAY_STARBURST_X_1 - b / 2;
		// Keeps the starburst on screen. With width 100, y 300 and GAME_HEIGHT 320, 50 + 300 >
		// 320, so y becomes 270.
		if (b / 2 + y > GameCanvas.GAME_HEIGHT) {
			y = GameCanvas.GAME_HEIGHT - b / 2;
		}
		// While noScores is set the number is left out and only the optional text shows.
		container.addChild(Helper.makeSpriteText((noScores ? "" : bonus) + (text == null ? "" : "\n" + text), (byte) 0, x, y, (short) sb, (byte) 1));
		if (message != null) {

			int bx = 0;
			int by = getStarBurstY() - RUNWAY_STARBURST_Y + b;

			// The bubble is limited so half its height below RUNWAY_ATTRIBUTES_Y stays within
			// GAME_HEIGHT.
			if (by / 2 + RUNWAY_ATTRIBUTES_Y > GameCanvas.GAME_HEIGHT) {
				by = (GameCanvas.GAME_HEIGHT - RUNWAY_ATTRIBUTES_Y) * 2;
			}
			GameObject messageBox = Helper.makeMessageBox(message, -1, -1, (byte) 0, null, (byte) 0, 5, sbw + bx, by, 0xffffff, 0, 17);

			messageBox.setLocalXY(x + RUNWAY_ATTRIBUTES_X, RUNWAY_ATTRIBUTES_Y);
			container.addChild(messageBox);
		}
	}

	/**
	 * RUNWAY_STARBURST_Y, limited to GAME_HEIGHT.
	 */
	int getStarBurstY() {
		return Math.min(RUNWAY_STARBURST_Y, GameCanvas.GAME_HEIGHT);
	}

	/**
	 * Moves to the next sub-state. START and END do nothing here, because setStyleShowState(END)
	 * itself loads the next model or leaves the runway. MODEL_CHAIN is the last step before
	 * returning to the dressing room.
	 */
	void advanceRunwayState() {
		switch (mRunwayState) {
			case RUNWAY_STATE_START:
				break;
			case RUNWAY_STATE_TOP:
				setStyleShowState(RUNWAY_STATE_BOTTOM);
				break;
			case RUNWAY_STATE_BOTTOM:
				setStyleShowState(RUNWAY_STATE_SHOES);
				break;
			case RUNWAY_STATE_SHOES:
				setStyleShowState(RUNWAY_STATE_BONUS);
				break;
			case RUNWAY_STATE_BONUS:
				setStyleShowState(RUNWAY_STATE_STYLE_CHAIN);
				break;
			case RUNWAY_STATE_STYLE_CHAIN:
				setStyleShowState(RUNWAY_STATE_END);
				break;
			case RUNWAY_STATE_END:
				break;

			case RUNWAY_STATE_MODEL_CHAIN:
				mRunwayState = RUNWAY_STATE_START;
				setState(STATE_DRESSING_ROOM);
				break;

		}
	}
	/**
	 * Picks the model an item of the given type should go to. With three stages it checks the
	 * middle one first (1, 0, 2), otherwise 0 then 1, and skips stages without flag 4. It returns
	 * the first stage lacking that type. If every stage has one, it retries with no item and
	 * returns the first active stage; with none active it returns null.
	 */
	GameObject currentModel(GameObject item) {
		byte type = 0;
		if (item != null) {
			ClothingItem cItem = (ClothingItem) item.getPropertyByHashType(Hash.CLOTHING_ITEM);
			if (cItem != null) {
				type = cItem.getType();
			}
			Tools.println("type to find");
			Tools.println(type);
		}
		GameObject[] stages = mStages.getChildArray();
		// order in which the stages are searched
		int[] stages2 = {0, 1};
		if (stages.length > 2) {
			stages2 = new int[]{1, 0, 2};
		}
		GameObject stage = null;
		for (int i = 0; i < stages.length; i++) {
			if (stages2[i] < stages.length && stages[stages2[i]] != null) {
				if (!stages[stages2[i]].isFlag(4)) {
					continue;
				}
			} else {
				continue;
			}

			if (type > 0) {
				if (!hasClothOfType(stages[stages2[i]], type)) {
					Tools.println("found type");
					Tools.println(type);
					stage = stages[stages2[i]];
					break;
				}
			} else {
				stage = stages[stages2[i]];
				break;
			}
		}
		if (stage == null) {
			if (type > 0) {
				return currentModel(null);
			} else {
				return null;
			}
		}
		return stage.getChildByHashName(Hash.MODEL);
	}

	/**
	 * Finds the stage the item is currently in, then walks to the previous (next = true) or
	 * following sibling until it reaches one with flag 4. Returns that stage's model, or null past
	 * either end.
	 */
	GameObject currentHighlightedModel(boolean next, GameObject item) {

		GameObject top = mStages.mChild;
		while (!item.isOnParentsTree(top)) {
			top = (GameObject) top.mNext;
		}
		do {
			if (next) {
				top = mStages.getPrevChild(top);
			} else {
				top = (GameObject) top.mNext;
			}
		} while (top != null && !(top.isFlag(4)));
		return top != null ? top.getChildByHashName(Hash.MODEL) : null;
	}

	/**
	 * Enters a runway sub-state and shows its result. Sub-states with nothing to show call
	 * themselves with a later state, so one call can run through several.
	 */
	void setStyleShowState(int state) {
		mRunwayState = state;
		switch (mRunwayState) {
			case RUNWAY_STATE_TOP:
				System.out.println("RUNWAY_STATE_TOP");
				addInfo(modelsToGo[mRunwayCurrentModel], 1);
				break;
			case RUNWAY_STATE_BOTTOM:
				System.out.println("RUNWAY_STATE_BOTTOM");
				addInfo(modelsToGo[mRunwayCurrentModel], 2);
				break;
			case RUNWAY_STATE_SHOES:
				System.out.println("RUNWAY_STATE_SHOES");
				addInfo(modelsToGo[mRunwayCurrentModel], 3);
				break;
			case RUNWAY_STATE_BONUS: {

				System.out.println("RUNWAY_STATE_BONUS");
				// A model missing a piece gets no combo or chain bonus, breaks the style chain and
				// goes straight to END.
				if (noScores) {
					resetStyleChain();
					setStyleShowState(RUNWAY_STATE_END);
					break;
				}
				StringBuffer sb = new StringBuffer();

				int bonus = addComboScore(modelsToGo[mRunwayCurrentModel], sb);
				if (bonus != 0) {
					mRunwayData.destroyAllChildrenNow();
					addBonusInfo(mRunwayData, bonus, mGameState.getText(25),
							RUNWAY_STARBURST_X_2, RUNWAY_STARBURST_Y, sb.toString(), 3);
				} else {
					setStyleShowState(RUNWAY_STATE_STYLE_CHAIN);
				}
				break;
			}
			// Climax doubles the outfit total, and the style chain adds its own bonus. Both are
			// shown in one starburst, and with neither the model finishes at once.
			case RUNWAY_STATE_STYLE_CHAIN: {
				System.out.println("RUNWAY_STATE_STYLE_CHAIN");
				Tools.println("modelsToGo[ mRunwayCurrentModel ]");
				Tools.println(" num: ");
				Tools.println(mRunwayCurrentModel);
				int bonus = addClimaxScore(modelsToGo[mRunwayCurrentModel]);
				int bonusStyle = addStyleChainScore(modelsToGo[mRunwayCurrentModel]);
				if (bonusStyle > 0 || bonus > 0) {
					mRunwayData.destroyAllChildrenNow();
					String add = null;
					if (bonusStyle > 0) {
						add = mGameState.getText(53);
					}
					if (bonus > 0) {
						// With both bonuses the text joins the style-chain line and the climax
						// line on two lines.
						add = (add != null) ? add + "\n" : "";
						add += mGameState.getText(33);
					}
					addBonusInfo(mRunwayData, bonus + bonusStyle, mGameState.getText(25), RUNWAY_STARBURST_X_2, RUNWAY_STARBURST_Y, add, 3);
				} else {
					setStyleShowState(RUNWAY_STATE_END);
				}
				break;
			}
			// Returns each worn piece to the rail as a fresh draw of the same type, clears the
			// queue slot and shows the next queued model or leaves the runway.
			case RUNWAY_STATE_END: {
				System.out.println("RUNWAY_STATE_END");
				putClothesOnRack(modelsToGo[mRunwayCurrentModel], false);
				modelsToGo[mRunwayCurrentModel] = null;
				nextModelToCheck();
				break;
			}
			// Pays the multi-send bonus once. The next advanceRunwayState from this state goes
			// back to the dressing room.
			case RUNWAY_STATE_MODEL_CHAIN:
				System.out.println("RUNWAY_STATE_MODEL_CHAIN");
				if (mModelChainBonus > 0) {
					levelScore += mModelChainBonus;
					updateLevelScore();
					mRunwayData.destroyAllChildrenNow();
					addBonusInfo(mRunwayData, mModelChainBonus, mGameState.getText(25), RUNWAY_STARBURST_X_2, RUNWAY_STARBURST_Y, mGameState.getText(52), 3);
					mModelChainBonus = 0;
				} else {
					mRunwayState = RUNWAY_STATE_START;
				}
				break;
		}
	}

	/**
	 * Sets stars to the highest threshold reached, scanning from the top. Thresholds {100, 200,
	 * 300} and score 2500 give i = 1, which is 2 stars. Below the first threshold the stars stay
	 * unchanged.
	 */
	void updateLevelScore() {
		for (int i = levelStarPoints.length - 1; i >= 0; i--) {
			if (levelScore >= ((int) levelStarPoints[i]) * 10) {
				levelStars = (byte) (i + 1);
				break;
			}
		}
	}

	/**
	 * Refreshes the outfit total label and adds one star image for each outfit threshold reached.
	 * size is the last threshold index met. Reaching the third threshold awards the style board
	 * entry's powerup once; the entry is then cleared to kPowerUp_None so it cannot pay again.
	 */
	void updateModelScore(GameObject model) {
		GameObject label = mRunwayScore.getChildByHashName(Hash.TEXT);
		if (label == null) {
			label = Helper.makeLabel("", (byte) 5, GameCanvas.WIDTH_2, RUNWAY_SCORE_DISPLAY_TEXT_Y, 3, (byte) 1);
			mRunwayScore.addChild(label);
		}

		Helper.changeText(label, "" + lastModelScoreOverall);
		int size = -1;
		for (int i = 0; i < levelOutfitStarPoints.length; i++) {
			if (lastModelScoreOverall >= (int) levelOutfitStarPoints[i]) {
				size = i;
			}
		}
		if (size >= 0) {
			for (int i = 0; i < size + 1; i++) {
				mRunwayScore.addChild(Helper.createSimpleImage((short) (511 + i), GameCanvas.WIDTH_2, RUNWAY_SCORE_DISPLAY_Y, 3, 0));
			}
			if (size >= 2) {
				if (levelStyleBoardPowerUp[DataTable.getInteger(model, "styleId", -1)] >= 0) {
					if (addPowerup(levelStyleBoardPowerUp[DataTable.getInteger(model, "styleId", -1)])) {
						GameObject pwImg = Helper.createSimpleImage((short) (496 + levelStyleBoardPowerUp[DataTable.getInteger(model, "styleId", -1)]), GameCanvas.WIDTH, 0, 0x18, 0);
						pwImg.addProperty(new BlinkOnFocus(true));
						mRunwayModel.addChild(pwImg);
					}
					levelStyleBoardPowerUp[DataTable.getInteger(model, "styleId", -1)] = kPowerUp_None;
				}
			}
		}
		updateLevelScore();
	}

	/**
	 * Returns the index of the first combo whose every attribute appears on at least one of the
	 * top, bottom or shoes, or -1 if none matches. Each attribute counts at most once because the
	 * inner loop stops at its first matching piece.
	 */
	int addComboScores(GameObject model) {
		Cloth item;
		for (int i = 0; i < levelComboAttributes.length; i++) {
			int matches = 0;
			for (int j = 0; j < levelComboAttributes[i].length; j++) {
				for (int k = 1; k < 4; k++) {
					byte itemType = getHashForType(k);
					if (itemType > 0) {
						item = getCloth(model.getChildByHashName(itemType));
						if (item == null) {
							continue;
						}
						if (item.hasAttribute(levelComboAttributes[i][j])) {
							matches++;
							break;
						}
					}
				}
			}
			if (matches >= levelComboAttributes[i].length) {
				Tools.println("add bonus[ ");
				Tools.println(i);
				Tools.println(" ] ");
				Tools.println(levelComboAttributesBonus[i]);
				return i;
			}
		}
		return -1;
	}

	/**
	 * Adds the matched combo's bonus to the outfit and level totals and writes its attribute
	 * names, one per line, into sb. Returns 0 when no combo matches.
	 */
	int addComboScore(GameObject model, StringBuffer sb) {
		int id = addComboScores(model);
		int bonus = 0;
		if (id >= 0) {
			bonus = levelComboAttributesBonus[id];
			for (int i = 0; i < levelComboAttributes[id].length; i++) {
				if (i != 0) {
					sb.append("\n");
				}
				sb.append(getStyleAttributeName(levelComboAttributes[id][i]));
			}
			Tools.println(" bonus score ");
			lastModelScoreOverall += bonus;
			levelScore += bonus;
			updateModelScore(model);

		}
		return bonus;
	}

	/**
	 * During climax the bonus equals the outfit total, so an 800-point outfit earns 800 more and
	 * the label shows 1600. lastModelScoreOverall itself is not changed.
	 */
	int addClimaxScore(GameObject model) {
		int bonus = 0;
		if (climaxTime > 0) {
			Tools.println("add climax:");
			bonus += lastModelScoreOverall;
		}
		GameObject lbl = mRunwayScore.getChildByHashName(Hash.TEXT);
		Helper.changeText(lbl, "" + (lastModelScoreOverall * (climaxTime > 0 ? 2 : 1)));
		levelScore += bonus;
		updateLevelScore();
		return bonus;
	}

	/**
	 * Counts consecutive models whose board style id matches the previous one: the first gets 0,
	 * and each repeat adds 1. Bonuses run 0, 0, 100, 250, 500, 750 and then stay at 750, so the
	 * third model of one style earns 100. A model with a missing piece resets the chain and earns
	 * 0.
	 */
	int addStyleChainScore(GameObject model) {
		int styleId = DataTable.getInteger(model, "styleId", -1);
		if (!noScores) {
			if (levelStyleBoardId[styleId] == styleChainId) {
				styleChainNum++;
			} else {
				styleChainNum = 0;
				styleChainId = levelStyleBoardId[styleId];
			}
		} else {
			resetStyleChain();
		}
		int[] chainBonus = {0, 0, 100, 250, 500, 750};
		int bonus;
		if (styleChainNum < chainBonus.length) {
			bonus = chainBonus[styleChainNum];
		} else {
			bonus = chainBonus[chainBonus.length - 1];
		}
		Tools.println(" style chain bonus score ");
		Tools.println(bonus);
		levelScore += bonus;
		Tools.println("overall score ");
		Tools.println(bonus);
		Tools.println("level score ");
		Tools.println(levelScore);
		updateStyleChain();
		updateLevelScore();
		return bonus;
	}

	void resetStyleChain() {
		styleChainNum = 0;
		styleChainId = -1;
		updateStyleChain();
	}

	/**
	 * Shows the chained style's name, or clears the label when no chain is active; it does nothing
	 * on handset 3, where the label does not exist.
	 */
	void updateStyleChain() {
		if (!GameCanvas.isHandset(3)) {
			if (styleChainId >= 0) {
				Helper.changeText(mStyleChainName, getShortStyleNameById(styleChainId));
			} else {
				Helper.changeText(mStyleChainName, "");
			}
		}
	}

	/**
	 * Shows the next flagged style: its name, a sample outfit and its attribute list. Past the
	 * last one it goes to the dressing room, or to the help screen when levelToLoad is 0. Layout
	 * depends on the handset. With WIDTH 480, min is 420 and xxo starts at 240 - 210 + 42 + 20 =
	 * 92.
	 */
	void nextStyleToShow() {
		if ((++currentStyleToShow) >= levelStylesToShow.length) {
			setState(mGameState.levelToLoad != 0 ? STATE_DRESSING_ROOM : STATE_HELP);
		} else {
			mStylesToShow.destroyAllChildrenNow();
			mStylesToShow.enableAndVisible(true);
			int min = (GameCanvas.WIDTH - (GameCanvas.WIDTH / 8));
			if (GameCanvas.isHandset(3)) {
				min = GameCanvas.WIDTH;
			}
			int cx = (GameCanvas.WIDTH / 16);
				
			System.out.println("Actual width = " + GameCanvas.WIDTH);
			GameObject bgObj;
			if(GameCanvas.WIDTH == 800){
				bgObj = Helper.createSimpleImage((short) 535, -27, 0, 20, 0);
			} else{
				bgObj = Helper.createSimpleImage((short) 535, 0, 0, 20, 0);
			}
			mStylesToShow.addChild(bgObj);

			int xxo = GameCanvas.WIDTH_2 - (min >> 1) + min / 10 + 20;
			int defaultSpacing = 0;
			if (GameCanvas.isHandset(0)) {
				defaultSpacing = GameState.gFonts[1].getHeight() * 4;
			}
			if (GameCanvas.isHandset(1)) {
				defaultSpacing = GameState.gFonts[1].getHeight() * 4 - 40;
			}
			if (GameCanvas.isHandset(2)) {
				defaultSpacing = GameState.gFonts[1].getHeight() * 3;
			}

			GameObject styleName = new GameObject();
			styleName.setLocalXY(GameCanvas.WIDTH_2, defaultSpacing / 2);
			styleName.addProperty(new GameText(getStyleNameById(levelStylesToShow[currentStyleToShow]), (byte) 1, 0, 3));
			mStylesToShow.addChild(styleName);
			if (!GameCanvas.isHandset(2)) {
				xxo += 20;
				defaultSpacing += 22;
			} else {
				defaultSpacing += 20;
			}
			if (GameCanvas.isHandset(1)) {
				if(GameCanvas.WIDTH == 800)
				{
				xxo+= 0;
				}else{
				xxo += 21;
				}
				defaultSpacing += 60;
			}
			GameObject go = makeStyleShowOutfit(levelStylesToShow[currentStyleToShow]);
			mStylesToShow.addChild(go.setLocalXY(xxo, defaultSpacing));
			if (GameCanvas.isHandset(1)) {
				if(GameCanvas.WIDTH == 800)
				{
					xxo += 64;
				}else{
					xxo += 43;
				}
				defaultSpacing -= 38;
			}
			StringBuffer attr = new StringBuffer();
			for (int i = 0; i < stylesAttributes[levelStylesToShow[currentStyleToShow]].length; i++) {
				if (i != 0) {
					attr.append("\n");
				}
				attr.append(getStyleAttributeName(stylesAttributes[levelStylesToShow[currentStyleToShow]][i]));
			}

			// The attribute box takes the height left after two softkey bars and the space already
			// used above it.
			int messageBoxHeight = GameCanvas.HEIGHT - (SOFTKEYS_HEIGHT * 2) - defaultSpacing;
			GameObject messageBox;
			if (!GameCanvas.isHandset(2)) {
				messageBox = Helper.makeMessageBox(attr.toString(), -1, -1, (byte) 0, null, STYLE_SHOW_ATTR_FONT, 5, min / 2 + LEVEL_STYLES_ATTRIBUTES_X / 2, messageBoxHeight, 0xffffff, 0, 6);
				messageBox.setLocalXY(GameCanvas.WIDTH_2 + LEVEL_STYLES_ATTRIBUTES_X + 50, (messageBoxHeight >> 1) + defaultSpacing - 8);
			} else {
				messageBox = Helper.makeMessageBox(attr.toString(), -1, -1, (byte) 0, null, (byte) 0, 5, min / 2 + LEVEL_STYLES_ATTRIBUTES_X / 2, messageBoxHeight, 0xffffff, 0, 6);
				messageBox.setLocalXY(GameCanvas.WIDTH_2 + LEVEL_STYLES_ATTRIBUTES_X + 42, (messageBoxHeight >> 1) + defaultSpacing - 8);
			}
			mStylesToShow.addChild(messageBox);
		}
	}

	/**
	 * Builds a random-hair model wearing the style's sample items, where -1 ids are skipped, then
	 * orders the layers. An exception is printed, and the partly dressed model is still returned.
	 */
	GameObject makeStyleShowOutfit(int style) {
		Tools.println("Style:");
		Tools.print(getStyleNameById(style));
		GameObject model = makeModel(getHair(-1));
		try {
			Tools.println("stylesSampleItems[style].length=");
			Tools.println(stylesSampleItems[style].length);      
			for (int t = 0; t < stylesSampleItems[style].length; t++) {
				if (stylesSampleItems[style][t] != -1) {
					Tools.println(" id= ");
					Tools.println(t);
					Tools.println("= ");
					Tools.println(stylesSampleItems[style][t]);
					GameObject item = createItem(Cloth.getClothById(stylesSampleItems[style][t]), false);
					exChangeItem(model, item);
				} else {
					Tools.println("wrong item");
				}
			}
			adjustLayers(model);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	// returns true once no model is left to show
	boolean nextModelToCheck() {
		if (mRunwayModel != null) {
			mRunwayModel.destroyAllChildrenNow();
		}
		if (mRunwayData != null) {
			mRunwayData.destroyAllChildrenNow();
		}
		for (int i = 0; i < modelsToGo.length; i++) {
			if (modelsToGo[i] != null) {
				mRunwayModel.destroyAllChildrenNow();
				Tools.println("modelsToGo= ");
				Tools.println(i);
				mRunwayModel.addChild(modelsToGo[i]);
				modelsToGo[i].setLocalXY(RUNWAY_MODEL_X, RUNWAY_MODEL_Y);
				mRunwayCurrentModel = i;
				calcScore(modelsToGo[i]);
				return false;
			}
		}
		updateSendButton();
		resetTimer();
		if (mModelChainBonus > 0) {
			setStyleShowState(RUNWAY_STATE_MODEL_CHAIN);
		} else {
			setState(STATE_DRESSING_ROOM);
		}
		return true;
	}

	/**
	 * Adds the per-model bonus to a non-negative timer and caps it at levelMaxTime. So 3000 + 6000
	 * with a max of 8000 gives 8000. Active double time instead sets the timer to exactly 25500
	 * ms.
	 */
	void resetTimer() {
		if (levelTime < 0) {
			levelTime = 0;
		}
		levelTime += levelModelTimeBonus;
		levelTime = Math.min(levelTime, levelMaxTime);
		Tools.println("levelTime= ");
		Tools.println(levelTime);
		if (doubleTime > 0) {
			levelTime = 25500;
			Tools.println("doublelevelTime= ");
			Tools.println(levelTime);
		}
	}

	int modelHeight() {
		return GameResourceMgr.getHeight((short) 465);
	}

    /**
     * Returns the first stage whose box of the given size, measured from its global origin,
     * contains the point, with edges inclusive; otherwise null.
     */
    public GameObject getModelFromXY( int x, int y, int width, int height ){
        GameObject[] o = mStages.getChildArray();
        System.out.println( "stage length " + o.length );
        for( int i = 0; i < o.length; i++ ){
            System.out.println( "x: "+x+" y:"+y+" o[i].x:"+o[i].getGlobalX()+" o[i].y:"+o[i].getGlobalY()  );
            if( x >= o[i].getGlobalX() && x <= o[i].getGlobalX()+width && y >= o[i].getGlobalY() && y <= o[i].getGlobalY()+height )
                return o[i];
        }
        return null;
    }
	
	/**
	 * Resets the piece scores, scores top, bottom and shoes against the model's current board
	 * style, and shows the style name with an empty star bar. It then starts the reveal at TOP.
	 * Only a missing piece (-1) sets noScores; a cancelling piece (-2) does not.
	 */
	void calcScore(GameObject model) {
		for (int i = 0; i < lastModelScore.length; i++) {
			lastModelScore[i] = -10;
			lastModelScoreAttributes[i] = new StringBuffer();
		}
		short style = levelStyleBoardId[DataTable.getInteger(model, "styleId", -1)];
		String styleName = getStyleNameById(style);

		lastModelScore[1] = getItemScore(style, getCloth(model.getChildByHashName(Hash.TOP)), lastModelScoreAttributes[1]);
		lastModelScore[2] = getItemScore(style, getCloth(model.getChildByHashName(Hash.BOTTOM)), lastModelScoreAttributes[2]);
		lastModelScore[3] = getItemScore(style, getCloth(model.getChildByHashName(Hash.SHOES)), lastModelScoreAttributes[3]);

		noScores = false;
		for (int i = 0; i < lastModelScore.length; i++) {
			if (lastModelScore[i] == -1) {
				noScores = true;
			}
		}
		mRunwayData.destroyAllChildrenNow();
		lastModelScoreOverall = 0;
		mRunwayScore.destroyAllChildrenNow();
		mRunwayScore.addChild(Helper.makeLabel(styleName, (byte) 0, GameCanvas.WIDTH_2, RUNWAY_STYLE_Y, 3, (byte) 1));
		mRunwayScore.addChild(Helper.createSimpleImage((short) 510, GameCanvas.WIDTH_2, RUNWAY_SCORE_DISPLAY_Y, 3, 0));
		setStyleShowState(RUNWAY_STATE_TOP);
	}

	void updateState() {
	}

	void goToRunway() {
	}

	/**
	 * A model is ready when all three slots hold a child. makeModel gives the slots no children,
	 * so each child is a worn item.
	 */
	boolean isStageModelReady(GameObject stage) {
		GameObject model = stage.getChildByHashName(Hash.MODEL);
		return model != null && model.getChildByHashName(Hash.BOTTOM).mChild != null && model.getChildByHashName(Hash.TOP).mChild != null && model.getChildByHashName(Hash.SHOES).mChild != null;
	}

	void updateStage(GameObject stage) {
		if (isStageModelReady(stage)) {
			changeStageButton(stage, true);
		} else {
			changeStageButton(stage, false);
		}
		updateSendButton();
	}

	/**
	 * Rebuilds modelsToSend in stage order: each stage child (hash 23) fills the next slot with
	 * its model if ready, otherwise null.
	 */
	void updateSendButton() {
		GameObject[] stages = mStages.getChildArray();
		int c = 0;
		int it = 0;
		for (int i = 0; i < stages.length; i++) {
			if (stages[i].mHashName == 23) {
				GameObject b = stages[i];
				if (isStageModelReady(b)) {
					modelsToSend[it] = b.getChildByHashName(Hash.MODEL);  
					++c;
					it++;
				} else {
					modelsToSend[it] = null; 
					it++;
				}
			}
		}
	}

	/**
	 * Sets the stage's send button to the ready or not-ready image and enables it only when ready.
	 * It then counts active buttons to set the send-all button: 0 or 1 disables it, and 2 or 3
	 * enable it with a matching image.
	 */
	void changeStageButton(GameObject b, boolean enable) {
		int imageIndex = 0;
		int stage = DataTable.getInteger(b, "stage", -1);
		GameObject[] buttons = mSendButtons.getChildArray();
		GameObject button = buttons[stage];
		if (button != null) {
			if (!enable) {
				imageIndex = 438;
			} else {
				imageIndex = 437;
			}
			button.enable(enable);
			button.visible(true);
			Helper.changeButtonImages(button, new short[]{(short) imageIndex, (short) imageIndex, (short) imageIndex});
		}

		MenuSelector.getMenuSelector(mSendButtons).reset();
		mSendButtons.enable(false);

		int num = 0;
		for (int i = 0; i < buttons.length; ++i) {
			if (buttons[i].isFlag(4)) {
				mSendButtons.enable(true);
				num++;
			}
		}

		if (mSendAll != null) {
			switch (num) {
				case 0:
				case 1:
					Helper.changeButtonImages(mSendAll, new short[]{442, 442, 442});
					mSendAll.enable(false);
					break;
				case 2:
					Helper.changeButtonImages(mSendAll, new short[]{441, 441, 441});
					mSendAll.enable(true);
					break;
				case 3:
					Helper.changeButtonImages(mSendAll, new short[]{440, 440, 440});
					mSendAll.enable(true);
					break;
			}
		}

	}

	/**
	 * Refills the bag with every rail id of that type in list order. It assumes the bag is fully
	 * drawn, because it overwrites from slot 0.
	 */
	void fillBag(int itemType) {
		int index = 0;
		for (int i = 0; i < levelRackAllClothesId.length; i++) {
			if (Cloth.getType(levelRackAllClothesId[i]) == itemType) {
				levelRackAllClothesBag[itemType][index++] = levelRackAllClothesId[i];
			}
		}
	}

	/**
	 * Slot hash names inside a model for item types 1 to 3; any other type gives -1.
	 */
	byte getHashForType(int type) {
		switch (type) {
			case 1:
				return 18; // top
			case 2:
				return 19; // bottom
			case 3:
				return 20; // shoes
			default:
				return -1;
		}
	}

	String getShortStyleNameById(int id) {
		return getStyleNameById(id);
	}

	/**
	 * Style names are text entries offset by 59, so style 3 reads text 62; attribute names below
	 * use an offset of 119.
	 */
	String getStyleNameById(int id) {
		return GameState.getText(id + 59);
	}

	String getStyleAttributeName(int id) {
		return GameState.getText(id + 119);
	}

	// -1: no item, -2: item cancels the style
	int getItemScore(int style, Cloth item, StringBuffer s) {
		if (item == null) {
			return -1;
		}
		if (!item.hasCancels(style)) {
			int score = 0;
			for (int j = 0; j < stylesAttributes[style].length; j++) {
				if (item.hasAttribute(stylesAttributes[style][j])) {
					score += stylesAttributesWeight[style][j] * 50;
					if (s != null) {
						if (s.length() > 0) {
							s.append("\n");
						}
						s.append(getStyleAttributeName(stylesAttributes[style][j]));
					} else {
						Tools.println("null attr");
					}
				}
			}
			return score;
		}
		Tools.println("no matches!");
		Tools.println(style);
		return -2;
	}

	int getItemScore(GameObject item, int style, StringBuffer s) {
		return getItemScore(style, getCloth(item), s);
	}

	/**
	 * Index of g in o by identity, or -1.
	 */
	int getObjectNum(GameObject[] o, GameObject g) {
		for (int i = 0; i < o.length; i++) {
			if (o[i] == g) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Adds a powerup button (hash 30) and returns true, unless six are held. Its type is stored
	 * both as a field, read by sortPowerups, and as "type" data, read by onMessage.
	 */
	boolean addPowerup(int powerUpType) {
		if (mPowerups.getChildNum() >= 6) {
			return false;
		}
		short imgIndex = (short) (powerUpType + 487);
		GameObject button = Helper.makeButton(null, (byte) 30, 0, 0, new short[]{imgIndex, imgIndex, imgIndex}, this, 3, (byte) 1);
		button.powerUpType = powerUpType;
		DataTable.setInteger(button, "type", powerUpType);
		mPowerups.addChild(button);
		sortPowerups();
		return true;
	}

	/**
	 * Rebuilds the powerup icon from scratch each call, so its mini icons match the panel, and
	 * replaces focusArray entry 2. Buttons go in a three-column grid: index 4 lands in column 1,
	 * row 1. The icon is enabled only when at least one powerup is held.
	 */
	void sortPowerups() {
		GameObject[] powerups = mPowerups.getChildArray();
		gamePlayfield.removeChild(mPowerupIcon);
		mPowerupIcon = null;
		mPowerupIcon = Helper.makeButton(null, (byte) 31, POWERUP_X, POWERUP_Y, new short[]{485, 485, 485}, this, 20, (byte) 1);
		gamePlayfield.addChild(mPowerupIcon);
		if (focusArray != null) {
			focusArray[2] = mPowerupIcon;
		}
		if (powerups != null) {
			for (int i = 0; i < powerups.length; i++) {
				int minY = LEVEL_POWERUP_Y;
				int dW = LEVEL_POWERUP_WIDTH;
				int dH = LEVEL_POWERUP_HEIGHT;
				int minX = LEVEL_POWERUP_X;
				int x = (i % 3) * dW + minX,
						y = minY + (i / 3) * dH;
				if (powerups[i] != null) {
					powerups[i].setLocalXY(x, y);
				}
				if (i > 5) {
					powerups[i].enableAndVisible(false);
				} else {
					powerups[i].enableAndVisible(true);
				}

				int type = ((GameObject) powerups[i]).powerUpType;
				System.out.println("sort powerups - num " + i + " - type " + type);
				short imgIndex = (short) (496 + type);
				// mini icons on the powerup button
				int minXP = 0, minYP = 0, dWP = 0, dHP = 0;
				if (GameCanvas.isHandset(0)) {
					minXP = 20;
					minYP = 19;
					dWP = 25;
					dHP = 25;
				} else if (GameCanvas.isHandset(1)) {
					minXP = 33;
					minYP = 33;
					dWP = 42;
					dHP = 42;
				} else if (GameCanvas.isHandset(2)) {
					minXP = 18;
					minYP = 18;
					dWP = 22;
					dHP = 22;
				}

				if (type >= 0) {
					// Mini icons form two rows of three, using a size and offset set per handset
					// type.
					mPowerupIcon.addChild(Helper.createSimpleImage(imgIndex, minXP + (int) (i % 3) * dWP, minYP + (i > 2 ? dHP : 0), 3, 0));
				}
			}
			if (powerups.length > 0) {
				mPowerupIcon.enable(true);
				Helper.changeButtonImages(mPowerupIcon, new short[]{485, 485, 485});
			} else {
				mPowerupIcon.enable(false);
			}
		} else {
			System.out.println("ob == null");
			mPowerupIcon.enable(false);
		}
	}

	/**
	 * Opens the panel over a disabled dressing room, or closes it. Closing restores softkeys and
	 * buttons and resets focus to the rail.
	 */
	void showPowerups(boolean show) {
		sortPowerups();
		mPowerups.enableAndVisible(show);
		mPowerups.focus(show);
		mDressingRoom.enable(!show);
		if (show) {
			mGameState.setSoftkeys(-1, 28);
			mPowerupIcon.visible(false);
			mSendAll.visible(false);
		} else {
			mGameState.setSoftkeys(mGameState.touchScreenOn ? -1 : 1, 10);
			mPowerupIcon.visible(true);
			mSendAll.visible(true);
		}
		if (!show) {
			currentFocus = focus(focusArray, FOCUS_RESET, currentFocus, -1);
		}
		GameState.getInstance().consumeKeyClicked();
	}

	/**
	 * Replaces every rail item of the given type with a fresh draw of the same type on the same
	 * hanger. Type 0 replaces every item, each with its own type.
	 */
	void replaceItemsOfType(int type) {
		GameObject[] hangers = mRail.getChildArray();
		if (hangers != null) {
			for (int i = 0; i < hangers.length; i++) {
				ClothingItem ci = getClothingItem(hangers[i]);
				if (ci != null) {
					GameObject item = hangers[i].getChildByHashName(Hash.CLOTHING_ITEM);
					// type 0 replaces every item
					if (type == 0) {
						byte itemType = ci.getType();
						item.destroyNow();
						addNewItem(mRail, itemType, hangers[i]);
						mRail.onUpdate(mGameState);
					} else if (ci.getType() == type) {
						item.destroyNow();
						addNewItem(mRail, type, hangers[i]);
						mRail.onUpdate(mGameState);
					}
				}
			}
		}
	}

	/**
	 * Drops any held item first. Shuffles act at once, while matching and swap enter a
	 * stage-picking state. Other types have no effect here but are still consumed. The panel is
	 * then rebuilt and closed.
	 */
	void usePowerup(int type) {
		System.out.println("usePowerup " + type);
		putClothBackOnHanger();
		switch (type) {
			case kPowerUp_ShuffleTops:
				replaceItemsOfType(1);
				break;
			case kPowerUp_ShuffleBottoms:
				replaceItemsOfType(2);
				break;
			case kPowerUp_ShuffleShoes:
				replaceItemsOfType(3);
				break;
			case kPowerUp_ShuffleAll:
				replaceItemsOfType(0);
				break;
			case kPowerUp_GetMatching:
				System.out.println("setting STATE_GET_MATCHING");
				setState(STATE_GET_MATCHING);
				break;
			case kPowerUp_SwapStyle:
				System.out.println("setting STATE_SWAP_STYLE");
				setState(STATE_SWAP_STYLE);
				break;
		}
		sortPowerups();
		showPowerups(false);
	}

	boolean validatePowerup(byte type) {
		return type == kPowerUp_ShuffleTops || type == kPowerUp_ShuffleBottoms || type == kPowerUp_ShuffleShoes
				|| type == kPowerUp_ShuffleAll || type == kPowerUp_GetMatching || type == kPowerUp_SwapStyle;
	}

	// a target of 999 marks a wrapping retry after an unfocusable entry
	int focus(GameObject[] o, int state, int index, int target) {
		switch (state) {
			case FOCUS_NEXT:
				if (index + 1 >= o.length) {
					if (target == 999) {
						target = 0;
					} else {
						target = o.length - 1;
					}
				} else {
					target = index + 1;
				}
				break;
			case FOCUS_PREV:
				if (index - 1 < 0) {
					if (target == 999) {
						target = o.length - 1;
					} else {
						target = 0;
					}
				} else {
					target = index - 1;
				}
				break;
			case FOCUS_RESET:
				target = 0;
				break;
			case FOCUS_SET:
				break;
			default:
				return index;
		}
		for (int i = 0; i < o.length; i++) {
			GameObject g = (GameObject) o[i];
			if (g != null) {
				if (i == target) {
					g.focus(true);
				} else {
					g.focus(false);
				}
			}
		}
		if (((state == FOCUS_NEXT) || (state == FOCUS_PREV)) && !(o[target].isFlag(4))) {
			return focus(o, state, target, 999);
		} else {
			return target;
		}
	}

	/**
	 * Adds an empty hanger (hash 10) that reports to this listener and returns it.
	 */
	public GameObject addHanger(GameObject rack) {
		GameObject hanger = new GameObject((byte) 10);
		Hanger h = new Hanger();
		hanger.addProperty(h);
		h.setListener(this);
		rack.addChild(hanger);  
		return hanger;
	}

	/**
	 * Builds a clothing item (hash 12) with a cloth part (29) and a hidden shadow (51). With
	 * hanger = true it also adds a hanger part (28), whose touch box spans a fifth of the screen.
	 * The item's offset then depends on type and handset. The cloth part's touch box height is per
	 * type, and shoes' box sits at the feet.
	 */
	public GameObject createItem(Cloth cloth, boolean hanger) {
		System.out.println("create item - " + cloth.id);
		short sprite = (short) cloth.getHangerSprite();
		short cloth_sprite = cloth.id;
		int type = Cloth.getType(cloth.id);
		GameObject item = new GameObject((byte) 12);
		item.focus(true);
		item.addProperty(
				( new ClothingItem( type, cloth.id ) )
				.setListener( this ) 
			);
		if ( hanger )
		{
			GameObject _obj = new GameObject( (byte) 28 );
			_obj.focus( true ); 
			int layer = 2 + 1;
			if ( GameCanvas.isHandset( 3 ) ) layer = 2 + 1;
			else if ( GameCanvas.HEIGHT < REF_HEIGHT ) layer = 16 + 1;
			GameSprite s = new GameSprite( sprite, 0, layer );
			int y1 = -( GameCanvas.HEIGHT - getRailHeight() ) / 2;
			if ( GameCanvas.HEIGHT < REF_HEIGHT ) y1 = 0;
			s.setTouchListener( this ).setBBox( -( GameCanvas.WIDTH / 10 ), y1, GameCanvas.WIDTH / 5, GameCanvas.HEIGHT / 2 );
			s.setFlag(4096);
			s.reposition();
			if ( !GameCanvas.isHandset( 3 ) ) {
				_obj.setLocalY( gHangerPositionY );
			}
			_obj.addProperty( s );
			item.addChild( _obj );
			int hang_h = item.getLocalY();
			switch (type) {
				case 1:
					if ( GameCanvas.isHandset( 0 ) ) item.setLocalY( hang_h + 30 );
					else if ( GameCanvas.isHandset( 1 ) ) item.setLocalY( hang_h + 60 );
					else item.setLocalY( hang_h + 30 );
					break;
				case 2: 
					if ( GameCanvas.isHandset( 0 ) ) item.setLocalY( hang_h + 30 );
					else if ( GameCanvas.isHandset( 1 ) ) item.setLocalY( hang_h + 40 );
					else item.setLocalY( hang_h + 25 );
					break;
				case 3:
					if ( GameCanvas.isHandset( 0 ) ) item.setLocalY( hang_h + 7 );
					else if ( GameCanvas.isHandset( 1 ) ) item.setLocalY( hang_h - 20 );
					else item.setLocalY( hang_h + 2 );
					break;
			}
			System.out.println( "item x"+item.getLocalX()+" y"+item.getLocalY() );
		}

		GameObject clothpart = new GameObject( (byte) 29 );
		clothpart.focus( true ); 
		GameSprite csprite = new GameSprite( cloth_sprite, 0, 20 );
		clothpart.addProperty( csprite );
		csprite.setTouchListener( this );
		// touch area heights for tops, bottoms and shoes
		int[] yMarginDefault = { ASSETS_SCALE * 48 / 100, ASSETS_SCALE * 105 / 100, ASSETS_SCALE * 30 / 100 };

		int w = GameResourceMgr.getWidth( cloth_sprite );
		switch( type )
		{
			case 1:
				csprite.setBBox( 0, 0, w, yMarginDefault[ 0 ] );
				break;
			case 2:
				csprite.setBBox( 0, 0, w, yMarginDefault[ 1 ] );
				break;
			case 3:
				csprite.setBBox( 0, modelSize[ 1 ] - feetPos[ 1 ] - yMarginDefault[ 2 ], w, yMarginDefault[ 2 ] );
				break;

		}
		item.addChild( clothpart );

		GameObject shadow = new GameObject( (byte) 51 );
		shadow.focus( true );
		shadow.addProperty( new GameSprite( cloth_sprite, 0, 33 ) );
		item.addChild(shadow);
		shadow.visible(false);

		return item;
	}

	/**
	 * Handset 3 puts the rail at mid-screen. Handset 4 puts it below the stage sprite, moving it
	 * down to center it in the space left. With HEIGHT 800, stage top 50, stage sprite 300 and
	 * rail 40: y = 350, centered = 225 + 350 - 20 = 555, so 555 is used.
	 */
	public int getRailHeight() {
		int y = 0;
		if (GameCanvas.isHandset(3)) {
			y = GameCanvas.HEIGHT_2;
		} else if (GameCanvas.isHandset(4)) {
			// centre the rail below the stages unless that moves it up
			y = GameResourceMgr.getHeight((short) 457) + levelStageStartY;
			int centered = ((GameCanvas.HEIGHT - y) / 2) + y - GameResourceMgr.getHeight((short) 480) / 2;
			if (centered >= y) {
				y = centered;
			}
		} else {
			y = LEVEL_RAIL_Y;
		}
		return y;
	}

	/**
	 * Model tree: a body sprite with a touch listener and a head holding face and hair. It has
	 * slots 18 (top), 19 (bottom) and 20 (shoes), and the top and bottom slots carry underwear
	 * sprites that are hidden while an item is worn.
	 */
	GameObject makeModel(short hair) {
		GameObject model = new GameObject((byte) 11);
		model.addProperty(new GameSprite((short) 465, 0, 20).setTouchListener(this));

		GameObject h = new GameObject((byte) 15);
		GameSprite headSPrite = new GameSprite((short) 458, 0, 20);
		h.addProperty(headSPrite);
		h.setLocalXY(headPos[0], headPos[1]);
		model.addChild(h);

		GameObject f = new GameObject((byte) 16);
		f.addProperty(new GameSprite((short) 459, 0, 20));
		f.setLocalXY(facePos[0], facePos[1]);
		h.addChild(f);
		GameObject hr = new GameObject((byte) 17);
		hr.addProperty(new GameSprite(hair, 0, 20));
		hr.setLocalXY(hairPos[0], hairPos[1]);
		h.addChild(hr);
		GameObject fe = new GameObject((byte) 20);
		fe.setLocalXY(feetPos[0], feetPos[1]);

		GameObject l = new GameObject((byte) 19);
		l.addProperty(new GameSprite((short) 463, 0, 20, underwearBottom[0], underwearBottom[1]));
		l.setLocalXY(legsPos[0], legsPos[1]);
		GameObject b = new GameObject((byte) 18);
		b.addProperty(new GameSprite((short) 464, 0, 20, underwearTop[0], underwearTop[1]));
		b.setLocalXY(torsoPos[0], torsoPos[1]);
		model.addChild(b);
		model.addChild(fe);
		model.addChild(l);
		return model;
	}

	// a negative stage picks a random hair
	short getHair(int stage) {
		switch (stage < 0 ? Tools.getRandom(0, 3) : stage) {
			case 1:
				return (short) 461;
			case 2:
				return (short) 462;
			default:
				return (short) 460;
		}
	}

	/**
	 * Places stage 0, 1 or 2 at its fixed spot. It adds a background with a style-name label, a
	 * "stage" index, and a send button offset from the stage. The button goes into mSendButtons at
	 * the same index, which changeStageButton relies on.
	 */
	GameObject createStage(int num) {
		int x = 0, y = 0;
		if (num == 0) {
			x = MODEL_ONE_X;
			y = MODEL_ONE_Y;
		} else if (num == 1) {
			x = MODEL_TWO_X;
			y = MODEL_TWO_Y;
		} else if (num == 2) {
			x = MODEL_THR_X;
			y = MODEL_THR_Y;
		}
		GameObject stage = new GameObject((byte) 23);
		stage.setLocalXY(x, y);
		GameObject bg = new GameObject((byte) 24);
		bg.addProperty(new GameSprite((short) 457, 0, 0x14));
		stage.addChild(bg);
		bg.addChild(Helper.makeLabel("lala", (byte) 5, LEVEL_STAGE_TEXT_X, LEVEL_STAGE_TEXT_Y, 3));
		stage.addProperty(new ListenerProperty(this));
		DataTable.setInteger(stage, "stage", num);
		GameObject send = Helper.makeButton(null, (byte) 26, x + GameState.LEVEL_SENDBUTTON_X, y + GameState.LEVEL_SENDBUTTON_Y, new short[]{438, 438, 438}, this, 24, (byte) 1);
		send.addProperty(new BlinkOnFocus(false));
		DataTable.setInteger(send, "stage", num);
		send.enable(false);
		mSendButtons.addChild(send);
		stage.addChild(new GameObject((byte) 30).setLocalXY(LEVEL_STAGE_POWERUP_X, LEVEL_STAGE_POWERUP_Y));
		changeStageButton(stage, false);
		return stage;
	}

	// returns true when no stage has a model left
	boolean fillAllStages(boolean gotoNext) {
		Tools.println("fillAllStages");
		int models = 0;
		for (int i = 0; i < LEVEL_STAGES; i++) {
			if (fillFreeStage()) {
				++models;
			}
		}
		GameObject[] stages = mStages.getChildArray();
		int stageCount = 0;
		for (int i = 0; i < stages.length; i++) {
			if (BlinkOnFocus.getBlinkOnFocus(stages[i].getChildByHashName(Hash.STAGE_AVATAR)) != null) {
				BlinkOnFocus.getBlinkOnFocus(stages[i].getChildByHashName(Hash.STAGE_AVATAR)).destroy();
			}
			GameObject modelObj = stages[i].getChildByHashName(Hash.MODEL);
			if (modelObj != null) {
				updateStage(stages[i]);
				stageCount += 1;
			} else {
				changeStageButton(stages[i], false);
				mSendButtons.getChildArray()[i].visible(false);
				stages[i].enable(false);
				stages[i].visible(false);
			}

		}
		Helper.changeText(mModelsLeft, "" + ((int) (levelStyleBoardId.length + stageCount - currentStyle)));
		Tools.println("Models left ");
		Tools.println(stageCount);
		if (stageCount == 0) {
			return true;
		} else {
			if (gotoNext) {
				nextStage(true);
			}
		}
		return false;
	}

	/**
	 * Assumes the stage has a model; it looks only at the slot for the type.
	 */
	boolean hasClothOfType(GameObject stage, int type) {
		GameObject model = stage.getChildByHashName(Hash.MODEL);
		byte hash = getHashForType(type);
		return model.getChildTreeByHashName(hash).getChildByHashName(Hash.CLOTHING_ITEM) != null;
	}

	/**
	 * Fills the first free stage with a new model for the next board entry, setting its label,
	 * powerup icon and any climax or double-time timer. Those timers are overwritten, not added
	 * to. Returns false only when a free stage exists but the board is used up.
	 */
	boolean fillFreeStage() {
		Tools.println("fillFreeStage");
		GameObject stage = getFreeStage();
		if (stage != null) {
			int iStyle = advanceStyleBoard();
			if (iStyle >= 0) {								
				String styleName = getShortStyleNameById(levelStyleBoardId[iStyle]);
				short stageNum = 0;
				stageNum = (short) DataTable.getInteger(stage, "stage", -1);
				GameObject model = makeModel(getHair(stageNum));
				DataTable.setInteger(model, "styleId", iStyle);
				DataTable.setInteger(model, "stage", stageNum);
				model.setLocalXY(LEVEL_MODEL_X, LEVEL_MODEL_Y);
				stage.addChild(model);
				Helper.changeText(stage.getChildByHashName(Hash.STAGE_AVATAR).getChildByHashName(Hash.TEXT), styleName);
				changeStageButton(stage, false);

				GameObject powerup = stage.getChildByHashName(Hash.POWERUP);

				if (powerup != null) {
					powerup.destroyAllChildrenNow();
					Tools.println("levelStyleBoardPowerUp= ");
					Tools.println(levelStyleBoardPowerUp[iStyle]);
					if (levelStyleBoardPowerUp[iStyle] >= 0) {
						powerup.addChild(Helper.createSimpleImage((short) (496 + levelStyleBoardPowerUp[iStyle]), 0, 0, 20, 0));
					}
				}
				if (levelStyleBoardClimax[iStyle] > 0) {
					climaxTime = levelStyleBoardClimax[iStyle] * 1000;
				}
				if (levelStyleBoardDoubleTime[iStyle] > 0) {
					doubleTime = levelStyleBoardDoubleTime[iStyle] * 1000;
				}
			} else {
				return false;
			}
		}
		return true;
	}

	// returns -1 once the style board is used up
	int advanceStyleBoard() {
		if (currentStyle >= levelStyleBoardId.length) {
			return -1;
		}
		return currentStyle++;
	}

	/**
	 * For matching, the model's clothes return to the rail as the same cloths. For each type, the
	 * best-scoring rail item for the model's style is then put on. For swap, the stage is
	 * remembered and the style menu opens.
	 */
	void selectStage(int stage) {
		stagesSetBlink(-1);
		if (mState == STATE_GET_MATCHING) {
			System.out.println("In get matching");
			GameObject model = mStages.getChildArray()[stage].getChildByHashName(Hash.MODEL);
			putClothesOnRack(model, true);
			for (int i = 1; i < 4; i++) {
				GameObject item = getBestScoreItem(levelStyleBoardId[DataTable.getInteger(model, "styleId", -1)], i);
				if (item != null) {
					// item.mParent is the item's hanger, passed as the source rack so wearCloth
					// can refill or remove it.
					itemToChange(model, item, item.mParent);
					wearCloth(item);
				}
			}
			setState(STATE_DRESSING_ROOM);
		} else {
			System.out.println("In state swapp style");
			selectedStage = stage;
			setState(STATE_SWAP_STYLE_CHANGE);
		}
	}

	/**
	 * Consumes the key, ignores a move to the current state, leaves the old state, then enters the
	 * new one. Entering the dressing room refills stages and may recurse straight into
	 * STATE_END_LEVEL.
	 */
	void setState(int state) {
		GameState.getInstance().consumeKeyClicked();
		if (mState != state) {
			switch (LevelRunway.mState) {
				case STATE_DRESSING_ROOM:
					mLevel.enableAndVisible(false);
					break;
				case STATE_HELP:
					if (mStylesToShow != null) {
						mStylesToShow.destroyNow();
					}
					mStylesToShow = null;
					break;
				case STATE_RUNWAY: 
					mRunway.enableAndVisible(false);
					mRunwayModel.destroyAllChildrenNow();
					break;
				case STATE_GET_MATCHING:
				case STATE_SWAP_STYLE:
					// Leaving a stage-picking state restores the saved stage index and moves
					// mStages back into the playfield before destroying the overlay.
					currentStage = saveCurrentStage;
					gamePlayfield.addChild(mStages, false, mSendButtons);
					mMatchingObject.destroyNow();
					mMatchingObject = null;
					break;
				case STATE_SHOW_STYLES:
					Tools.println("remove styles show");
					mStylesToShow.destroyNow();
					mStylesToShow = null;
					break;
				case STATE_SWAP_STYLE_CHANGE:
					mMatchingObject.destroyNow();
					mMatchingObject = null;
					break;
			}
			mState = state;
			switch (LevelRunway.mState) {
				case STATE_DRESSING_ROOM:
					mLevel.enableAndVisible(true);
					if (fillAllStages(true)) {
						setState(STATE_END_LEVEL);
					}
					currentFocus = focus(focusArray, FOCUS_RESET, currentFocus, -1);
					displayLevelScore = levelScore;
					mGameState.setSoftkeys((mGameState.touchScreenOn) ? -1 : 1, 10);
					break;
				case STATE_END_LEVEL:
					mLevel.destroyAllChildrenNow();
					// levelToLoad packs the stage index in the high 16 bits and the level in the
					// low 8 bits, so 0x00020005 reads slot [2][5]. Score and stars are saved only
					// when the new score, divided by 10, beats the stored one.
					if (mGameState.stageLevelScores[mGameState.levelToLoad >> 16][mGameState.levelToLoad & 0xff] < ((short) (((int) levelScore) / 10))) {
						mGameState.stageLevelScores[mGameState.levelToLoad >> 16][mGameState.levelToLoad & 0xff] = (short) (((int) levelScore) / 10);
						mGameState.stageLevelStars[mGameState.levelToLoad >> 16][mGameState.levelToLoad & 0xff] = levelStars;
					}

					mGameState.saveRms();
					Tools.println("levelStars ");
					Tools.println(levelStars);
					Tools.println("levelScore ");
					Tools.println(levelScore);
					mGameState.lastLevelStars = levelStars;
					mGameState.lastLevelScore = (short) (((int) levelScore) / 10);
					// Three or more stars lead to game state 14, fewer to 15.
					if (levelStars >= 3) {
						GameState.getInstance().gotoState(14);
					} else {
						GameState.getInstance().gotoState(15);
					}
					break;
				case STATE_RUNWAY: {
					Tools.println("state = STATE_RUNWAY");
					mRunway.enableAndVisible(true);
					int n = 0;
					mModelChainBonus = 0;
					// The bonus follows the count of queued models: one pays 0, two 250, three
					// 500.
					for (int i = 0; i < modelsToGo.length; i++) {
						if (modelsToGo[i] != null) {
							mModelChainBonus = (new short[]{0, 250, 500})[n++];
						}
					}
					nextModelToCheck();
					mGameState.setSoftkeys(-1, -1);
					break;
				}
				case STATE_GET_MATCHING:
				case STATE_SWAP_STYLE:
					putClothBackOnHanger();
					// The current stage is saved and moved to the first stage with flag 4; mStages
					// then moves into the overlay so only the stages can be picked.
					saveCurrentStage = currentStage;
					GameObject[] s = mStages.getChildArray();
					for (int i = 0; i < s.length; i++) {
						if (s[i].isFlag(4)) {
							currentStage = (int) i;
							break;
						}
					}

					mMatchingObject = new GameObject();
					mMatchingObject.addProperty(new GameSprite((short) 507, 0, 0x14, 0, 0));
					mMatchingObject.addChild(Helper.makeLabel(mState == STATE_GET_MATCHING ? mGameState.getText(35) : mGameState.getText(34), (byte) 0, GameCanvas.WIDTH_2, LEVEL_CLIMAX_Y, 17, (byte) 1, GameCanvas.WIDTH, -1, false));
					mMatchingObject.addChild(mStages);
					mGameState.getRoot().addChild(mMatchingObject);
					break;
				case STATE_SHOW_STYLES:
					if (mStylesToShow == null) {
						mStylesToShow = new GameObject();
						mGameState.getRoot().addChild(mStylesToShow);
					}
					nextStyleToShow();
					mGameState.setSoftkeys(21, -1);
					break;
				// The help box is drawn over a visible but disabled dressing room, which is
				// updated once first.
				case STATE_HELP: {
					mLevel.enableAndVisible(true);
					mLevel.onUpdate(mGameState);
					mLevel.enable(false);
					mStylesToShow = new GameObject();
					mStylesToShow.focus(true);
					mStylesToShow.addChild(
							Helper.makeMessageBox(
							mGameState.getHowToPlayText()
							,
							21, 10, (byte) 37, this, (byte) 1, 3, 0xD95593, 0xE0E0E0, 3).focus(true)
						);
					mLevel.visible(true);
					mGameState.getRoot().addChild(mStylesToShow);
					break;
				}
				case STATE_SWAP_STYLE_CHANGE: {
					// Menu ids are indices into levelStyleUsedStyles, which onMessage uses to look
					// the style up again.
					String[] t = new String[levelStyleUsedStyles.length];
					byte[] id = new byte[levelStyleUsedStyles.length];
					for (int i = 0; i < id.length; i++) {
						t[i] = getShortStyleNameById(levelStyleUsedStyles[i]);
						id[i] = (byte) i;
					}
					mMatchingObject = new GameObject();
					mMatchingObject.focus(true);
					mMatchingObject.enable(true);
					mMatchingObject.addProperty(new GameSprite((short) 507, 0, 0x14, 0, 0));
					mMatchingObject.addChild(Helper.makeLabel(mGameState.getText(34), (byte) 0, GameCanvas.WIDTH_2, levelStageStartY / 2, 3, (byte) 1, GameCanvas.WIDTH, -1, false));
					mMatchingObject.addChild(mGameState.makeSimpleMenu(t, id, SOFTKEYS_HEIGHT, true, this));
					mGameState.getRoot().addChild(mMatchingObject);
					System.out.println("Created swap style change menu");
					break;
				}
			}

		}
	}

	/**
	 * Returns any held item, marks this one as held (state 3) and moves it under the dressing room
	 * so onUpdate can drag it freely.
	 */
	void grabItem(GameObject item) {
		putClothBackOnHanger();
		ClothingItem ci = (ClothingItem) item.getPropertyByHashType(Hash.CLOTHING_ITEM);
		ci.setState(item, 3);
		item.setLocalXY(0, 0);
		highlightedItem = item;
		mDressingRoom.addChild(highlightedItem);
	}

	/**
	 * The holder is the model slot. Its underwear sprite is shown again, and the stage (slot,
	 * model, stage) is re-checked so its send button updates.
	 */
	void grabItemFromModel(GameObject item) {
		highlightedItemHolder = item.mParent;
		highlightedRack = null;
		grabItem(item);
		if (highlightedItemHolder != null) {
			GameSprite x = (GameSprite) highlightedItemHolder.getPropertyByHashType(Hash.GAME_SPRITE);
			if (x != null) {
				x.visible(true);
			}
			updateStage(highlightedItemHolder.mParent.mParent);
		}
	}

	/**
	 * The emptied hanger is disabled while its item is held; putClothBackOnHanger re-enables it.
	 */
	void grabItemFromRail(GameObject item, GameObject rack) {
		grabItem(item);
		highlightedItemHolder = null;
		if (rack != null) {
			highlightedRack = rack;
			highlightedRack.enable(false);
		}
	}

	/**
	 * Wraps the index: with three stages, 3 becomes 0 and -1 becomes 2.
	 */
	GameObject getCurrentStage() {
		GameObject[] stages = mStages.getChildArray();
		if (currentStage >= stages.length) {
			currentStage = 0;
		}
		if (currentStage < 0) {
			currentStage = stages.length - 1;
		}
		return stages[currentStage];
	}

	/**
	 * Steps until a stage with flag 4 is current.
	 */
	void nextStage(boolean selected) {
		do {
			if (selected) {
				currentStage++;
			} else {
				currentStage--;
			}
		} while (getCurrentStage().isFlag(4) == false);
	}

	GameObject hangerGetHighlightedItem(GameObject item) {
		GameObject ci = null;
		MenuSelector ms = (MenuSelector) MenuSelector.getMenuSelector(item);
		if (ms != null) {
			ci = (GameObject) ms.getCurrent();
		}
		return ci;
	}

	/**
	 * Puts itemNew into the model's slot for its type and hides the slot sprite. A previously worn
	 * item is moved to itemNew's old parent, when it had one, with state 1.
	 */
	public void exChangeItem(GameObject model, GameObject itemNew) {
		ClothingItem CItem = (ClothingItem) itemNew.getPropertyByHashType(Hash.CLOTHING_ITEM);
		byte hash = getHashForType(CItem.mType);
		GameObject destObj = model.getChildTreeByHashName(hash);
		GameSprite x = (GameSprite) destObj.getPropertyByHashType(Hash.GAME_SPRITE);
		if (x != null) {
			x.visible(false);
		}
		GameObject prevParent = itemNew.mParent;
		if (prevParent != null) {
			prevParent.removeChild(itemNew);
		}

		GameObject oldItem = destObj.getChildByHashName(Hash.CLOTHING_ITEM);
		if (oldItem != null) {
			destObj.removeChild(oldItem);
			if (prevParent != null) {
				prevParent.addChild(oldItem);
			}
			(((ClothingItem) oldItem.getPropertyByHashType(Hash.CLOTHING_ITEM))).setState(itemNew, 1);
		}
		destObj.addChild(itemNew);
		CItem.setState(itemNew, 2);
		itemNew.setLocalXY(0, 0);
	}

	/**
	 * Restyles a hanger from its first child's type: one sprite for tops and bottoms, another for
	 * shoes. Only handsets 0 and 1 get a sprite; other handsets get none.
	 */
	public void refreshRack(GameObject rack) {
		if (rack == null) {
			return;
		}
		GameObject obj = rack.mChild;
		if (obj == null) {
			return;
		}
		GameSprite s = GameSprite.getSprite(rack);

		if (s != null) {
			rack.removeProperty(s);
		}

		ClothingItem ci = ((ClothingItem) obj.getPropertyByHashType(Hash.CLOTHING_ITEM));

		rack.visible(true);
		switch (getHashForType(ci.mType)) {
			case 18:
				if (GameCanvas.isHandset(0)) {
					rack.addProperty(new GameSprite((short) 455, 0, 17));
				} else if (GameCanvas.isHandset(1)) {
					rack.addProperty(new GameSprite((short) 455, 0, 17));
				}
				break;
			case 19:
				if (GameCanvas.isHandset(0)) {
					rack.addProperty(new GameSprite((short) 455, 0, 17));
				} else if (GameCanvas.isHandset(1)) {
					rack.addProperty(new GameSprite((short) 455, 0, 17));
				}
				break;
			case 20:
				if (GameCanvas.isHandset(0)) {
					rack.addProperty(new GameSprite((short) 518, 0, 17));
				} else if (GameCanvas.isHandset(1)) {
					rack.addProperty(new GameSprite((short) 518, 0, 17));
				}
				break;
		}
	}

	/**
	 * Copies the model's worn item of the hanger's type onto the hanger as a new rail item, then
	 * removes it from the model.
	 */
	public void exChangeHangerItem(GameObject model, GameObject hang) {
		Hanger hanger = (Hanger) hang.getPropertyByHashType(Hash.HANGER);
		byte h = getHashForType(hanger.mClothType);
		GameObject destObj = model.getChildTreeByHashName(h);

		GameObject oldItem = destObj.getChildByHashName(Hash.CLOTHING_ITEM);
		if (oldItem != null) {
			hang.addChild(createItem(getCloth(destObj), true));
			refreshRack(hang);
			destObj.removeChild(oldItem);
		}
	}

	/**
	 * Shows the held item on the new model as a preview (state 3) without its own sprite, keeping
	 * it held. FOCUS_SET with target -1 takes focus off every entry. Does nothing when no model
	 * was found.
	 */
	public void itemToChange(GameObject newModel, GameObject itemToChange, GameObject newRack) {
		if (newModel == null) {
			return;
		}
		currentFocus = focus(focusArray, FOCUS_SET, currentFocus, -1);
		ClothingItem ci = (ClothingItem) itemToChange.getPropertyByHashType(Hash.CLOTHING_ITEM);
		GameObject h = newModel.getChildTreeByHashName(getHashForType(ci.mType));
		h.addChild(itemToChange);
		ci.setState(itemToChange, 3);
		itemToChange.setLocalXY(0, 0);
		itemToChange.removeProperty(itemToChange.getPropertyByHashType(Hash.GAME_SPRITE));
		h.getChildByHashName(Hash.CLOTHING_ITEM);
		this.highlightedItem = itemToChange;
		if (newRack != null) {
			this.highlightedRack = newRack;
		}
	}

	/**
	 * Puts the held item on the model. From a hanger, a previously worn item becomes a new item on
	 * that hanger; otherwise the empty hanger is destroyed. From another model, the replaced item
	 * is worn by the source model. So dragging a top from model A onto model B swaps their tops.
	 */
	void wearHighlightedItem(GameObject newModel, GameObject item) {
		mGameState.playSfx(6);
		ClothingItem ci = (ClothingItem) item.getPropertyByHashType(Hash.CLOTHING_ITEM);
		GameObject h = newModel.getChildTreeByHashName(getHashForType(ci.mType));
		GameSprite x = (GameSprite) h.getPropertyByHashType(Hash.GAME_SPRITE);
		if (x != null) {
			x.visible(false);
		}
		GameObject co = h.getChildByHashName(Hash.CLOTHING_ITEM);
		if (this.highlightedRack != null) {
			if (co != null) {
				GameObject newItem = createItem(getCloth(h), true);
				highlightedRack.addChild(newItem);
				highlightedRack.enable(true);
				refreshRack(highlightedRack);
				h.removeChild(co);
			} else {
				highlightedRack.destroy();
				mRail.onUpdate(mGameState);
			}
		} else {
			if (this.highlightedItemHolder != null) {
				if (co != null) {
					h.removeChild(co);
					GameObject holder = this.highlightedItemHolder;
					// The holder is cleared before recursing, so the inner call takes the plain
					// path and cannot recurse again.
					this.highlightedItemHolder = null;
					// the replaced item goes to the model the held item came from
					wearHighlightedItem(holder.mParent, co);
				}

			}
		}
		item.setLocalXY(0, 0);
		h.addChild(item);
		ci.setState(item, 2);

		this.currentFocus = focus(focusArray, FOCUS_RESET, currentFocus, -1);
		updateStage(newModel.mParent);
		this.highlightedItem = null;
		this.highlightedRack = null;
		this.highlightedItemHolder = null;

		adjustLayers(newModel);
	}

	/**
	 * Completes a keypad change from itemToChange: the item is already in its slot (item, slot,
	 * model). The old item goes back to the source hanger as a new rail item, or the hanger is
	 * destroyed. Needs highlightedRack set.
	 */
	public void wearCloth(GameObject item) {
		mGameState.playSfx(6);
		GameObject model = item.mParent.mParent;
		ClothingItem ci = (ClothingItem) item.getPropertyByHashType(Hash.CLOTHING_ITEM);
		GameObject h = model.getChildTreeByHashName(getHashForType(ci.mType));
		GameSprite x = (GameSprite) h.getPropertyByHashType(Hash.GAME_SPRITE);

		if (x != null) {
			x.visible(false);
		}
		GameObject co = h.getChildByHashName(Hash.CLOTHING_ITEM);
		if (co != item) {
			GameObject newItem = createItem(getCloth(h), true);
			highlightedRack.addChild(newItem);
			highlightedRack.enable(true);
			refreshRack(highlightedRack);
			h.removeChild(co);
		} else {
			highlightedRack.destroy();
			mRail.onUpdate(mGameState);
		}

		ci.setState(item, 2);

		this.currentFocus = focus(focusArray, FOCUS_RESET, currentFocus, -1);
		updateStage(model.mParent);
		this.highlightedItem = null;
		this.highlightedRack = null;
		adjustLayers(model);
	}

	/**
	 * With skip the same cloths return to the rail; otherwise each piece comes back as a fresh
	 * draw of its type. Slot sprites are shown again, and the rail selector is reset and
	 * re-sorted.
	 */
	void putClothesOnRack(GameObject model, boolean skip) {
		if (model != null) {
			for (int i = 1; i < 4; i++) {

				byte itemType = getHashForType(i);
				if (itemType > 0) {
					GameObject go = model.getChildByHashName(itemType);
					ClothingItem ci = getClothingItem(go);
					if (skip) {
						if (ci != null) {
							addNewItem(mRail, Cloth.getClothById(ci.mClothId), null);
						}
					} else {
						if(ci != null)
							addNewItem(mRail, ci.getType(), null);
					}
					GameObject item = go.getChildByHashName(Hash.CLOTHING_ITEM);
					GameSprite x = (GameSprite) go.getPropertyByHashType(Hash.GAME_SPRITE);
					if (x != null) {
						x.visible(true);
					}
					if (item != null) {
						item.destroyNow();
					}
				}
			}

			MenuSelector ms = MenuSelector.getMenuSelector(mRail);
			if (ms != null) {
				ms.reset();
				ms.sortItems(mRail, 0);
			}
		}
	}

	/**
	 * Returns the rail item of the type with the highest score for the style, keeping the first on
	 * ties. A cancelling item (-2) still beats the starting -9999, so it is returned when it is
	 * the only one.
	 */
	GameObject getBestScoreItem(int style, int type) {
		GameObject rackItem = null;
		GameObject result = null;
		int max = -9999, score;
		ClothingItem ci;
		GameObject[] listItems = (GameObject[]) mRail.getChildArray();
		if (listItems != null) {
			for (byte i = 0; i < listItems.length; ++i) {
				rackItem = listItems[i].getChildTreeByHashName(Hash.CLOTHING_ITEM);

				if (rackItem != null) {
					ci = ((ClothingItem) rackItem.getPropertyByHashType(Hash.CLOTHING_ITEM));
					if (ci != null && ci.mType == type) {
						score = getItemScore(rackItem, style, null);
						Tools.println("style=");
						Tools.println(style);
						Tools.println(" score = ");
						Tools.println(score);
						Tools.println(" max=");
						Tools.println(max);
						if (score > max) {
							max = score;
							result = rackItem;
						}
					}
				}
			}
		}
		return result;
	}

	Cloth getCloth(GameObject item) {
		ClothingItem ci = getClothingItem(item);
		return ci != null ? Cloth.getClothById(((ClothingItem) ci).mClothId) : null;
	}

	/**
	 * Accepts either a clothing item or an object holding one as a direct child.
	 */
	ClothingItem getClothingItem(GameObject item) {
		if (item != null) {
			GameObject co = item.getChildByHashName(Hash.CLOTHING_ITEM);
			if (co != null) {
				item = co;
			}
			if (item != null) {
				return (ClothingItem) item.getPropertyByHashType(Hash.CLOTHING_ITEM);
			}
		}
		return null;
	}

	GameObject getFreeStage() {
		GameObject[] stages = mStages.getChildArray();
		for (int i = 0; i < stages.length; i++) {
			if (stages[i].getChildByHashName(Hash.MODEL) == null) {
				return stages[i];
			}
		}

		return null;
	}

	/**
	 * Returns the first empty hanger of the type. Failing that it tries again for any empty
	 * hanger, and returns null when none is empty.
	 */
	GameObject getFreeHanger(GameObject rack, int itemType) {
		GameObject[] hangers = (GameObject[]) rack.getChildArray();
		if (hangers != null) {

			for (int i = 0; i < hangers.length; i++) {
				GameObject item = hangers[i].getChildTreeByHashName(Hash.CLOTHING_ITEM);
				if (item != null) {
					continue;
				}
				if (itemType < 0) {
					return hangers[i];
				}
				if (((Hanger) hangers[i].getPropertyByHashType(Hash.HANGER)).mClothType == itemType) {
					return hangers[i];
				}
			}
		}
		if (itemType >= 0) {
			return getFreeHanger(rack, -1);
		}
		return null;
	}

	GameObject getFreeHanger(GameObject rack) {
		return getFreeHanger(rack, -1);
	}

	/**
	 * Adds single items until the rail holds as many clothing items as the level's slot count.
	 */
	void updateRacks() {
		while (getRackItemsAction(mRail, 1, -1) < levelRackAllClothesSlotsNum) {
			addNewItem(mRail);
		}
	}

	// action 0 counts items, action 1 counts items of type param1 (-1 for any)
	int getRackItemsAction(GameObject hanger, int action, int param1) {
		GameObject[] objects = hanger.getChildArray();
		if (objects == null) {
			return 0;
		}
		int success = 0;
		for (int i = 0; i < objects.length; i++) {
			GameObject destObj = objects[i].getChildTreeByHashName(Hash.CLOTHING_ITEM);
			switch (action) {
				case 0: {
					if (destObj != null) {
						success++;
					}
					break;
				}
				case 1: {
					if (destObj != null) {
						ClothingItem ci = (ClothingItem) destObj.getPropertyByHashType(Hash.CLOTHING_ITEM);
						if (ci != null && (ci.mType == param1 || param1 == -1)) {
							success++;
						}
					}
					break;
				}
			}
		}
		return success;
	}

	/**
	 * Clears every stage avatar's blink and makes it visible, then blinks only the given index; -1
	 * leaves none blinking.
	 */
	void stagesSetBlink(int exceptSelectedStage) {
		GameObject str;
		GameObject stg[] = mStages.getChildArray();
		BlinkOnFocus fo;
		for (int j = 0; j < stg.length; j++) {
			str = (GameObject) stg[j].getChildByHashName(Hash.STAGE_AVATAR);
			fo = BlinkOnFocus.getBlinkOnFocus(str);
			if (fo != null) {
				fo.destroy();
			}
			str.visible(true);
			if (exceptSelectedStage == j) {
				str.addProperty(new BlinkOnFocus(true));
			}
		}
	}

	/**
	 * Clears the queue and queues this stage's model. When the timer forces it, the model is sent
	 * even if incomplete. Otherwise it is sent only when ready, with _really swapping in every
	 * ready model.
	 */
	void sendModelsRequest(GameObject stage, boolean everything, boolean _really) {
		for (int i = 0; i < modelsToGo.length; i++) {
			modelsToGo[i] = null;
		}

		if (everything) {
			modelsToGo[0] = stage.getChildByHashName(Hash.MODEL);
			sendModels(false);
		} else {
			int c = 0;
			for (int i = 0; i < modelsToSend.length; ++i) {
				if (modelsToSend[i] != null) {
					c++;
				}
			}
			modelsToGo[0] = stage.getChildByHashName(Hash.MODEL);
			if (isStageModelReady(stage)) {
				sendModels(_really);
			}
		}
	}

	/**
	 * true replaces the queue with every ready model. Any held item is dropped before the runway
	 * starts.
	 */
	void sendModels(boolean _ladies) {
		if (_ladies) {
			for (int i = 0; i < modelsToGo.length; i++) {
				modelsToGo[i] = modelsToSend[i];
			}
		}
		for (int i = 0; i < modelsToGo.length; i++) {
			if (modelsToGo[i] != null) {
				if (highlightedItem != null) {
					putClothBackOnHanger();
				}
			}
		}
		
		setState(STATE_RUNWAY);
	}

	/**
	 * Counts the ids not yet drawn, skipping -1 slots.
	 */
	int getBagNum(int type) {
		int num = 0;
		for (int i = 0; i < levelRackAllClothesBag[type].length; i++) {
			if (levelRackAllClothesBag[type][i] != -1) {
				num++;
			}
		}
		return num;
	}

	/**
	 * Draws one remaining id at random and marks its slot -1. A bag {5, -1, 7} with pick 1 returns
	 * cloth 7.
	 */
	Cloth grabFromBag(int type) {
		int num = 0;
		int selected = Tools.getRandom(0, getBagNum(type));
		Tools.println(" random num ");
		Tools.println(selected);
		for (int i = 0; i < levelRackAllClothesBag[type].length; i++) {
			if (levelRackAllClothesBag[type][i] != -1) {
				if (num++ == selected) {
					short id = levelRackAllClothesBag[type][i];
					levelRackAllClothesBag[type][i] = -1;
					Tools.println(" grab id ");
					Tools.println(id);
					Tools.println(" i ");
					Tools.println(i);
					return Cloth.getClothById(id);
				}
			}
		}
		return null;
	}

	void addNewItem(GameObject rack, Cloth item, GameObject hanger) {
		GameObject obj = ( hanger != null ) ? hanger : addHanger( rack );
		addItem( obj, createItem( item, true ) );
	}

	/**
	 * An empty bag is refilled, so clothing draws cycle through the level's list.
	 */
	void refreshBag(int i) {
		if (getBagNum(i) <= 0) {
			fillBag(i);
		}
	}

	void addNewItem(GameObject rack, int type, GameObject hanger) {
		Tools.println("type :");
		Tools.println(type);
		refreshBag(type);
		Cloth item = grabFromBag(type);
		GameObject obj = (hanger != null) ? hanger : addHanger(rack);
		addItem(obj, createItem(item, true));
	}

	/**
	 * Adds one hanger with an item of the type the rail holds least of.
	 */
	void addNewItem(GameObject rack) {
		addNewItem(rack, getCurrentFewestType(), null);
	}

	// type with the fewest items on the rail, starting from a random one
	int getCurrentFewestType() {
		int random = Tools.getRandom(0, levelRackAllClothesBagTypes.length);
		Tools.println("rand ");
		Tools.println( random );
		byte type = -1;
		type = levelRackAllClothesBagTypes[ random ];
		int min = getRackItemsAction( mRail, 1, type );
		for (int i = 0; i < levelRackAllClothesBagTypes.length; i++) {
			byte t = levelRackAllClothesBagTypes[i];
			int num = getRackItemsAction( mRail, 1, t );
			if (num < min) {
				type = t;
				min = num;
			}
		}
		return type;
	}
}
