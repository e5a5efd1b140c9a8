/*
 * Runs one level of a dress-up game: loadNext reads the style, combo, clothing and level tables in
 * order, then builds a scene of model stages, a scrolling rail of hangers, a powerup panel and a
 * hidden runway view. In the dressing room the player moves clothes from rail hangers onto each
 * model's top, bottom and shoe slots. A model wearing all three pieces can be sent, which switches
 * mState to the runway. There mRunwayState steps through per-piece scoring, combo, style-chain,
 * climax and model-chain bonuses, then puts the clothes back on the rail and refills the stage
 * from the style board. Every method shares the held-item fields (highlightedItem,
 * highlightedRack, highlightedItemHolder) and the score and timer fields, so the dressing-room and
 * runway paths must leave them consistent.
 */
package c2ma.android.jojofashion2.wvga.Ads;

import java.io.DataInputStream;
import java.lang.reflect.Array;

import javax.microedition.lcdui.Graphics;

/**
 * Registers itself as listener on the buttons, hangers, clothing items and model sprites it
 * creates, so their events arrive in onMessage; touch press and release events arrive there as
 * messages 105 and 106 and are handled in onUpdate.
 */
public class LevelRunway extends GameDefs implements UiListener, BabbleDefs{
	/**
	 * Modes for focus(): step forward, step back, jump to index 0, or jump to the index passed as
	 * its last argument.
	 */
	public static final int FOCUS_NEXT = 1;
	public static final int FOCUS_PREV = 2;
	public static final int FOCUS_RESET = 3;
	public static final int FOCUS_SET = 4;

	/**
	 * Screens held in mState; setState tears down the objects of the old screen before building
	 * those of the new one.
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
	 * Powerup ids; validatePowerup accepts only 1, 2, 3, 4, 6 and 8 from level data, and
	 * usePowerup acts on exactly that set. Buttons use image type+487 and small icons use
	 * type+496.
	 */
	public static final int kPowerUp_None = -1;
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

	/**
	 * Static, so one value is shared by every instance; the constructor resets it to
	 * STATE_DRESSING_ROOM without running setState.
	 */
	static int mState;
	static int[] miniPowerupsTypes = new int[6];

	int iPickedItemOldPosX,iPickedItemOldPosY;
	/**
	 * Hanger clicked through key input (message 5 from a hash-10 sender); onUpdate moves its item
	 * onto a model on the next frame and then clears this field.
	 */
	GameObject 	changeItem;
	/**
	 * Index into the children of mStages; getCurrentStage wraps it into range, and nextStage steps
	 * it past stages that lack flag 4.
	 */
	int currentStage=0;
	/**
	 * Starts at -1 so that the first nextStyleToShow call shows entry 0 of levelStylesToShow.
	 */
	int currentStyleToShow=-1;
	//Objects 
	GameObject		mLevel;
	GameObject		mDressingRoom;
	GameObject		gamePlayfield;
	GameObject		mRunway;
	GameObject		mRunwayModel;
	GameObject		mRunwayMask;
	GameObject		mRunwayData;
	GameObject		mRunwayScore;
	/**
	 * Models queued for the current runway show, one slot per stage; nextModelToCheck takes the
	 * first non-null entry, and RUNWAY_STATE_END clears that entry once it has been scored.
	 */
	GameObject		modelsToGo[]= new GameObject[LEVEL_STAGES];
	/**
	 * Fully dressed models by stage position, rebuilt by updateSendButton; send-all copies the
	 * whole array into modelsToGo.
	 */
	GameObject		modelsToSend[]= new GameObject[LEVEL_STAGES];
	/**
	 * Index into modelsToGo of the model now on the runway; setStyleShowState reads it for every
	 * step.
	 */
	int				mRunwayCurrentModel;
	GameObject		mRail;
	GameObject		mStages;
	GameObject		mSendButtons;
	GameObject		mSendAll;
	GameObject		mPowerupIcon;
	GameObject		mPowerups;
	GameObject		mPowerupText;
	GameObject		mTimerLabel;
	GameObject		mModelsLeft;
	GameObject		mScoreLabel;
	GameObject		mClimaxLabel;
	GameObject		mDoubleTimeLabel;
	GameObject		mStyleChainName;
	GameObject		mStyleChainNum;
	GameObject		mMatchingObject;
	
	/**
	 * Set by messages 106 and 105 from sprites and consumed exactly once by onUpdate, which resets
	 * both to null after acting on them.
	 */
	GameObject		mReleasedObject;
	GameObject		mTouchedObject;
	GameObject		lastTouchedObject;
	GameObject		pickedItem;
	/**
	 * Frames a dragged item survives with no touch before putClothBackOnHanger returns it; each
	 * grab sets it to 1, so the item goes back on the second idle frame.
	 */
	int				mReleaseClothCounter;
	GameObject mStylesToShow;
	
	//params
	GameState 		mGameState;
	/**
	 * Keyboard focus ring of rail, send buttons and powerup icon, built at the end of load;
	 * sortPowerups replaces the icon entry whenever it rebuilds the icon.
	 */
	public GameObject focusArray[];
	int currentFocus = 0;
	int iPointerOrigX,iPointerOrigY;
	GameSprite lastGameSprite;
	int iLastX;
	
	int mRunwayState;
	/**
	 * Runway steps: advanceRunwayState walks TOP, BOTTOM, SHOES, BONUS, STYLE_CHAIN, END for each
	 * model, and MODEL_CHAIN runs once after the last model of a show.
	 */
	public static final  int RUNWAY_STATE_START			= 1;	
	public static final  int RUNWAY_STATE_TOP 				= 2;	
	public static final  int RUNWAY_STATE_BOTTOM			= 3;	
	public static final  int RUNWAY_STATE_SHOES			= 4;
	public static final  int RUNWAY_STATE_BONUS			= 5;	
	public static final  int RUNWAY_STATE_END	        	= 6;
	public static final  int RUNWAY_STATE_MODEL_CHAIN	    = 7;	
	public static final  int RUNWAY_STATE_STYLE_CHAIN	    = 8;
	
	String levelName;
	int levelStageStartY;
	/**
	 * Clothing item held by the pointer or chosen with keys, parented to mDressingRoom while
	 * dragged; null when nothing is held.
	 */
	GameObject highlightedItem = null;
	/**
	 * Hanger the held item was taken from, disabled while empty; null when the item came off a
	 * model.
	 */
	GameObject highlightedRack = null;
	/**
	 * Model slot the held item was taken from; wearHighlightedItem uses it to move a displaced
	 * piece back onto that model.
	 */
	GameObject highlightedItemHolder = null; 
	/**
	 * Y offset of hanger sprites, computed in loadNext step 2 from the screen size before any item
	 * is created.
	 */
	public static int gHangerPositionY;
	
	/**
	 * level data
	 */
	byte levelNumDressingRooms;
	/**
	 * Milliseconds; loadLevel stores the file's seconds times 1000 plus 500, then adds a fifth.
	 */
	int levelStartTime;
	int levelTime;
	int levelMaxTime;
	int levelScore;
	/**
	 * Bonus for sending several models in one show, set by setState(STATE_RUNWAY) from the number
	 * of queued models (0, 250 or 500) and cleared once shown.
	 */
	short mModelChainBonus;
	/**
	 * Per-outfit score thresholds (file value times 10); updateModelScore shows one star image for
	 * each threshold the model reaches.
	 */
	short[] levelOutfitStarPoints;
	/**
	 * Level star thresholds in file units; updateLevelScore multiplies each by 10 before comparing
	 * with levelScore.
	 */
	short levelStarPoints[];
	short levelAccessoryAppearPt;
	int levelModelTimeBonus;
	/**
	 * Each row lists attributes that must all appear across a model's three pieces to earn the
	 * bonus at the same index of levelComboAttributesBonus.
	 */
	short levelComboAttributes[][];
	short levelComboAttributesBonus[];
	short levelBG;
	byte levelInitialPowerUps[];
	/**
	 * Style board: the ordered style ids that models will ask for. A model stores its index into
	 * this array, not the style id, under the key "styleId".
	 */
	short levelStyleBoardId[];
	/**
	 * Distinct style ids from the board in first-seen order; the swap-style menu offers them as
	 * choices.
	 */
	short levelStyleUsedStyles[];
	/**
	 * Per-entry bit flags from the level file: 0x10 means a climax byte follows, 0x20 a
	 * double-time byte, and 4 marks a style to preview before play.
	 */
	byte  levelStyleBoardFlag[];
	/**
	 * Powerup awarded for a model of this entry, -1 when none or not valid, and set back to -1
	 * after it has been awarded once.
	 */
	byte  levelStyleBoardPowerUp[];
	byte  levelStyleBoardClimax[];
	byte  levelStyleBoardDoubleTime[];
	short levelStylesToShow[];
	int selectedStage;
	int saveCurrentStage;
	byte levelRackAllClothesSlotsNum;
	/**
	 * One bag per clothing type, indexed by type 0..3: each slot holds a cloth id still to be
	 * dealt, or -1 once taken; refreshBag refills a bag when it runs empty.
	 */
	short levelRackAllClothesBag[][];
	short levelRackAllClothesId[]; 
	byte levelRackAllClothesFrequency[]; 
	/**
	 * Types whose bag exists, in ascending order; getCurrentFewestType chooses among these.
	 */
	byte levelRackAllClothesBagTypes[];
	/**
	 * Indexed by style id: the attributes each style rewards, with their weights in
	 * stylesAttributesWeight and example cloth ids in stylesSampleItems.
	 */
	short stylesAttributes[][];
	byte  stylesAttributesWeight[][];
	short stylesSampleItems[][];
	
	/**
	 * Next unused index into levelStyleBoardId; advanceStyleBoard hands these out one at a time.
	 */
	short currentStyle;
	/**
	 * Remaining milliseconds of the climax and double-time windows, counted down in onUpdate. A
	 * model scored while climaxTime is above 0 earns its overall score a second time.
	 */
	int climaxTime;
	int doubleTime;
	
	String levelLeftChar;
	String levelRightChar;
	/**
	 * Set when a piece of the runway model is missing; it zeroes the starburst numbers and resets
	 * the style chain.
	 */
	boolean noScores;
	
	/**
	 * Per-piece scores of the runway model at indices 1..3 (top, bottom, shoes): -1 missing, -2
	 * cancelled by the style, -10 not scored. Index 0 is never scored.
	 */
	int[] lastModelScore = new int[4];
	StringBuffer[] lastModelScoreAttributes = new StringBuffer[4];
	/**
	 * Running total for the model on the runway, shown by updateModelScore and compared against
	 * levelOutfitStarPoints.
	 */
	int lastModelScoreOverall = 0;
	
	/**
	 * Stars earned so far. updateLevelScore raises it; nothing in this class lowers it.
	 */
	byte levelStars=0;
	/**
	 * Score shown by onPaint; onUpdate raises it to levelScore and never lowers it.
	 */
	int displayLevelScore;

	/**
	 * Only records its parameters; scenes and tables are built later by repeated loadNext calls,
	 * starting at step 0.
	 */
	LevelRunway(GameState mGameState, String levelName)
	{
		this.mGameState = mGameState;
		loading = 0;
		mState = STATE_DRESSING_ROOM;
		this.levelName = levelName;
		levelStageStartY = LEVEL_STAGE_START_Y;
	}

	// picks the dressing room background from the level name suffix
	static int getBackground(String level)
	{
		int background = 0;
		// Suffixes are tested group by group with endsWith, and any level matching none of them
		// falls through to background 0, the same as the first group; for example "x_2_5" gives 2.
		if(level.endsWith("1_1") || level.endsWith("1_2") || level.endsWith("1_6") || level.endsWith("1_7"))
		{
			System.out.println("LA");
		}
		else if(level.endsWith("1_9") || level.endsWith("1_12") || level.endsWith("1_15") || level.endsWith("2_1"))
		{
			System.out.println("Berlin");
			background = 1;
		}
		else if(level.endsWith("2_4") || level.endsWith("2_5") || level.endsWith("2_7") || level.endsWith("2_10"))
		{
			System.out.println("Paris");
			background = 2;
		}
		else if(level.endsWith("2_12") || level.endsWith("2_15") || level.endsWith("3_2") || level.endsWith("3_5"))
		{
			System.out.println("Santiago");
			background = 3;
		}
		else if(level.endsWith("3_10") || level.endsWith("3_13") || level.endsWith("3_15") || level.endsWith("4_1"))
		{
			System.out.println("NY");
			background = 4;
		}
		return background;
	}

	/**
	 * Adds a starburst sprite with a number and optional prefix line to mParent, plus an attribute
	 * text box when descl0 is given. The font argument is not read.
	 */
	void addBonusInfo(GameObject mParent, int iStarBurstNumber, String prefix, int iConstX, int iConstY, String descl0,int font)
	{
		if(GameCanvas.isHandset(3))
		{	
		}
		// A description that is a prefix of text 31, the text addInfo shows for a missing piece,
		// switches to the alternative image and sets noScores so no number is shown.
		int starburst_image = 534;
		if(descl0!=null)
		{
			if(descl0.length()>0 && mGameState.getText(31).startsWith(descl0))
			{
				starburst_image = 483;
				noScores = true;
			}
			else
			{
				// A normal description after a no-score one clears noScores and also zeroes this
				// starburst's number.
				if(noScores)
				{
					noScores = false;
					iStarBurstNumber = 0;
				}
				starburst_image = 534;
			}
		}
		int i = GameResourceMgr.getWidth((short)starburst_image);
		String text = "";
		if(noScores)
		{
			text+="";
		}
		else
		{
			text += iStarBurstNumber;
		}
		if(prefix!=null)
		{
			text += "\n";
			text+=prefix;
		}
		// x is used only as the text box width below; the starburst itself is placed at iConstX,
		// and y is pulled up so half the image width stays above GAME_HEIGHT.
		int x = GameCanvas.WIDTH-RUNWAY_STARBURST_X_1-i / 2;int y = iConstY;
		if(y + i / 2 > GameCanvas.GAME_HEIGHT)
			y = GameCanvas.GAME_HEIGHT - i / 2;
		GameObject sp = Helper.makeSpriteText(text,(byte)0,iConstX,y, (short)starburst_image, (byte)1);
		mParent.addChild(sp);
		if(descl0!=null)
		{
			// Box height spans from the starburst row to one image width below it, halved against
			// the bottom edge when its centre line would pass GAME_HEIGHT.
			int kBoxHeight = this.getStarBurstY() - RUNWAY_STARBURST_Y + i;
			int boxHeight = kBoxHeight;
			if(RUNWAY_ATTRIBUTES_Y + kBoxHeight/2 > GameCanvas.GAME_HEIGHT)
				boxHeight = (GameCanvas.GAME_HEIGHT - RUNWAY_ATTRIBUTES_Y)*2;
			GameObject attrtext = Helper.makeMessageBox(descl0,-1,-1,(byte)0,null,(byte)0,5,x,boxHeight,0xffffff,0,17);
			attrtext.setLocalXY(iConstX+RUNWAY_ATTRIBUTES_X,RUNWAY_ATTRIBUTES_Y);
			mParent.addChild(attrtext);
		}
		
	}
	int num = 0;
	/**
	 * Returns the model's overall score as extra points only while climaxTime runs, which doubles
	 * it; the label shows the doubled or plain total either way. For example, overall 600 during
	 * climax returns 600, shows 1200 and adds 600 to levelScore.
	 */
	int addClimaxScore(GameObject mSelectedModel)
	{
		int 	iScore=0;
		if (climaxTime > 0)
		{
			Tools.println("add climax:");
			iScore += lastModelScoreOverall;
		}
		// Hash 5 is the score label that updateModelScore creates under mRunwayScore.
		GameObject climaxText = mRunwayScore.getChildByHashName((byte) 5);
		Helper.changeText(climaxText,(climaxTime > 0?2:1)*lastModelScoreOverall+"");
		levelScore +=iScore;
		updateLevelScore();
		return iScore;
	}
	/**
	 * Adds the bonus of the first satisfied combo to both the model and level totals, appends each
	 * combo attribute name to text on its own line, and returns the bonus; returns 0 when no combo
	 * matches.
	 */
	int addComboScore(GameObject mSelectedModel,StringBuffer text)
	{
		int combo = this.addComboScores( mSelectedModel);
		if(combo>=0)
		{
			int iScore = levelComboAttributesBonus[combo];
			for(int i = 0 ; i < levelComboAttributes[combo].length;i++)
			{
				if(i!=0)
					text.append("\n");
				text.append(getStyleAttributeName(levelComboAttributes[combo][i]));
			}
			Tools.println(" bonus score ");
			lastModelScoreOverall +=iScore;
			levelScore +=iScore;
			updateModelScore(mSelectedModel);
			return iScore;
		}
		return 0;
	}
	/**
	 * Returns the index of the first combo whose every attribute is found on at least one of the
	 * three worn pieces, or -1. Type slots that map to hash -1 are skipped.
	 */
	int addComboScores(GameObject mSelectedModel)
	{
		for(int iCombo = 0 ; iCombo < levelComboAttributes.length; iCombo++)
		{
			int matches = 0;
			for(int iAttr = 0 ; iAttr < levelComboAttributes[iCombo].length; iAttr++)
			{
				for(int k = 1 ;  k < 4; k++)
				{
					byte iHash = getHashForType( k);
					if (iHash > 0)
					{
						Cloth cl = getCloth(mSelectedModel.getChildByHashName( iHash));
						if(cl!=null && cl.hasAttribute(levelComboAttributes[iCombo][iAttr]))
						{
							matches++;
							break;
						}
					}
				}
				
			}
			// The break above counts each attribute at most once even if several pieces carry it,
			// so matches reaches the row length only when every attribute is covered.
			if(matches  < levelComboAttributes[iCombo].length)continue;
			Tools.println("add bonus[ ");Tools.println(iCombo);Tools.println(" ] ");Tools.println(levelComboAttributesBonus[iCombo]);
			return iCombo;
		}
		return -1;
	}
	/**
	 * Creates an empty hanger node (hash 10) whose Hanger property reports to this level, and
	 * appends it to the rack; addItem later tags it with a clothing type.
	 */
	public GameObject addHanger(GameObject mParentRack)
	{
		GameObject ob = new GameObject((byte) 10);
		Hanger hanger = new Hanger();
		ob.addProperty(hanger );
		hanger.setListener(this);		
		mParentRack.addChild(ob);
		return ob;
	}

	/**
	 * Shows the starburst for one piece, where iIndex 1, 2 and 3 are top, bottom and shoes, and
	 * adds that piece's score to both levelScore and the model total.
	 */
	void addInfo(GameObject mSelectedModel,int iIndex)
	{
		mRunwayData.destroyAllChildrenNow();
		int iStarBurstNumber;
		// Negative codes from getItemScore (-1 missing, -2 cancelled) count as 0 points.
		if(lastModelScore[iIndex]>0)
		{
			iStarBurstNumber = lastModelScore[iIndex];
		}
		else
		{
			iStarBurstNumber = 0;
		}
		
		int istar = 0;
		int x =0;int y = 0;
		switch(iIndex)
		{
		case 1:
			y = RUNWAY_STARBURST_Y;
			x = RUNWAY_STARBURST_X_1;
			istar = 3;
			break;
		case 2:
			y = RUNWAY_STARBURST_Y;
			x = RUNWAY_STARBURST_X_2;
			istar = 3;
			break;
		case 3:
			y = RUNWAY_STARBURST_Y;
			x = RUNWAY_STARBURST_X_3;
			istar = 3;
			break;
		}
		int i = GameResourceMgr.loadImage((short)534).getWidth();
				
		int ax = GameCanvas.WIDTH-RUNWAY_STARBURST_X_1-i / 2;
		String attr ="";
		// A scored piece shows the matched attribute names collected by calcScore; -1 shows text
		// 31, and any other negative shows text 32.
		if(lastModelScore[iIndex]>=0)
		{
			attr =lastModelScoreAttributes[iIndex].toString();
		}
		else
		{
			if(lastModelScore[iIndex]==-1)
			{
				attr =mGameState.getText(31);
			}
			else
			{
				attr =mGameState.getText(32);
			}
		}
		// Once a missing piece has been seen, later pieces of this model also show 0.
		if(this.noScores)iStarBurstNumber = 0;
		addBonusInfo(mRunwayData,iStarBurstNumber,null,x,y,attr,istar);
		levelScore +=iStarBurstNumber;
		lastModelScoreOverall+=iStarBurstNumber;
		Tools.println("item score");
		Tools.println(iStarBurstNumber);
		updateModelScore(mSelectedModel);
	}
	/**
	 * Tags the hanger with the item's clothing type so getFreeHanger can match it, hangs the item,
	 * refreshes the rack sprite and enables the hanger.
	 */
	void addItem(GameObject $rigger,GameObject item)
	{
		byte type = ((ClothingItem)item.getPropertyByHashType((byte) 12)).getType();
		((Hanger)$rigger.getPropertyByHashType((byte) 10)).mClothType = type;
		item.getLocalY();
		num++;
		System.out.println("num "+num);
		$rigger.addChild(item);
		refreshRack($rigger);
		$rigger.enable(true);
	}
	/**
	 * Draws filled rectangles above the stage row, over the rail band and below the rail; the
	 * handset-3 layout adds a centre column with a fill and an outline.
	 */
	void addLevelBackground( GameObject field)
	{
		field.addChild(new GameObject().addProperty(new GameShape(0,20).setRect(GameCanvas.WIDTH, levelStageStartY, 0, true)));
		GameObject racktop = new GameObject().setLocalXY(0,levelStageStartY);
		racktop.addProperty(new GameShape(0,20).setRect(GameCanvas.WIDTH, this.getRailHeight(), 9722733, true));
		field.addChild(racktop);
		field.addChild(new GameObject().setLocalXY(0,this.getRailHeight()).addProperty(new GameShape(0,20).setRect(GameCanvas.WIDTH, GameCanvas.HEIGHT-this.getRailHeight(), 9722733, true)));

		if(GameCanvas.isHandset(3))
		{
			GameObject dressing_backgeound = new GameObject().setLocalXY(GameCanvas.WIDTH / 3,0).addProperty(new GameShape(0,20).setRect(GameCanvas.WIDTH / 3, GameCanvas.HEIGHT, 8670045, true));
			field.addChild(dressing_backgeound);
			dressing_backgeound = new GameObject().setLocalXY(GameCanvas.WIDTH / 3,-2).addProperty(new GameShape(0,20).setRect(GameCanvas.WIDTH / 3, GameCanvas.HEIGHT+4, 7617357, false));
			field.addChild(dressing_backgeound);
		}
	}

	/**
	 * Deals a piece of whichever type is currently scarcest on the rail onto a new hanger.
	 */
	void addNewItem(GameObject mParentRack)
	{
		addNewItem(mParentRack,this.getCurrentFewestType(),null);
	}
	/**
	 * Refills the type's bag if it is empty, draws a random id from it, and hangs the new item on
	 * ob, or on a new hanger appended to mParentRack when ob is null.
	 */
	void addNewItem(GameObject mParentRack,int type,GameObject ob)
	{Tools.println("type :");Tools.println(type);
		this.refreshBag(type);
		Cloth cloth = this.grabFromBag(type);
		if(ob==null)
			this.addItem(this.addHanger(mParentRack),this.createItem(cloth,true));
		else
		{
			this.addItem(ob,this.createItem(cloth,true));
		}
	}
	/**
	 * Same as the type overload, but re-hangs a given cloth without touching the bags.
	 */
	void addNewItem(GameObject mParentRack,Cloth cloth,GameObject ob)
	{
		if(ob==null)
			this.addItem(this.addHanger(mParentRack),this.createItem(cloth,true));
		else
		{
			this.addItem(ob,this.createItem(cloth,true));
		}
	}

	/**
	 * The panel holds at most six powerups; when it is full this adds nothing and returns false.
	 * The type is stored in both powerUpType and the "type" data entry, which onMessage reads
	 * back.
	 */
	boolean addPowerup(int type){
		boolean ok = false;
		if(mPowerups.getChildNum()<6){
			short powerup = (short)(type+487);
			GameObject But = Helper.makeButton(null,(byte) 30,0,0,new short[]{powerup,powerup,powerup},this,3,(byte)1);
			But.powerUpType=type;
			DataTable.setInteger(But,"type",type);
			mPowerups.addChild(But);
			this.sortPowerups();
			ok = true;
		}
		return ok;
	}

	/**
	 * State of the style chain: the style id of the last scored model and how many models in a row
	 * have shared it.
	 */
	int styleChainId = -1;
	int styleChainNum = 0;

	/**
	 * Counts runway models in a row that share a style id and pays a bonus indexed by that count,
	 * capped at the last table entry. For example, the third model of the same style in a row has
	 * styleChainNum 2 and earns 100; the seventh still earns 750.
	 */
	int addStyleChainScore(GameObject sm)
	{
		int modelStyleId = DataTable.getInteger(sm,"styleId",-1);
		if(!noScores)
		{
			if(levelStyleBoardId[modelStyleId]==styleChainId)//continued style chain
			{
				styleChainNum++;
			}
			else//new style chain
			{
				styleChainNum = 0;
				styleChainId =  levelStyleBoardId[modelStyleId];
			}
		}
		else
		{
			// A missing piece breaks the chain, so styleChainNum is 0 and the bonus below is 0.
			this.resetStyleChain();
		}
		short bonus[] = {0,0,100,250,500,750};
		int sCScore = 0;
		if(styleChainNum<bonus.length)
		{
			sCScore += bonus[styleChainNum];
			Tools.println(" style chain bonus score ");Tools.println(bonus[styleChainNum]);
		}
		else
		{
			sCScore += bonus[bonus.length-1];
			Tools.println(" style chain bonus score ");Tools.println(bonus[bonus.length-1]);
		}
		levelScore += sCScore;
		Tools.println("overall score ");
		Tools.println(sCScore);
		Tools.println("level score ");
		Tools.println(levelScore);

		this.updateStyleChain();
		this.updateLevelScore();
		return sCScore;
	}
	
	/**
	 * Sorts the three slot nodes by the layer value of the cloth they hold, ascending, with empty
	 * slots counting as layer 0, and re-adds them to the model in that order.
	 */
	void adjustLayers(GameObject mSelectedModel)
	{
		GameObject sortedObjects[] = {
				mSelectedModel.getChildByHashName((byte) 18),
				mSelectedModel.getChildByHashName((byte) 19),
				mSelectedModel.getChildByHashName((byte) 20)};
		int weights[] = new int[3];
		for (int i = 0; i < 3; i++) {
			if(getCloth(sortedObjects[i])!=null)
			weights[i] = getCloth(sortedObjects[i]).layer;
			else
			weights[i]=0;
		}
		sort(weights,sortedObjects);
		for (int i = 0; i < 3; i++) {
			mSelectedModel.addChild(sortedObjects[i]);
		}
	}
	/**
	 * Moves the runway one step per call, from key 5 or once per runway frame. END does nothing
	 * here because setting END already moves on to the next model; MODEL_CHAIN returns to the
	 * dressing room.
	 */
	void advanceRunwayState()
	{
		switch(this.mRunwayState)
		{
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
			case RUNWAY_STATE_START:
			break;
		}
	}
	
	/**
	 * Returns the next board index and then increments currentStyle, or -1 once the board is used
	 * up; a 5-entry board yields 0 to 4 and then -1.
	 */
	int advanceStyleBoard(){
		if(this.currentStyle>=this.levelStyleBoardId.length){
			return -1;
		}
		return this.currentStyle++;
		
	}
	
	/**
	 * Starts scoring a runway model: resets the per-piece scores, scores each worn piece against
	 * the model's board style, rebuilds the title and score backdrop, then enters
	 * RUNWAY_STATE_TOP.
	 */
	void calcScore(GameObject mSelectedModel)
	{
		for (int _i = 0; _i < lastModelScore.length; _i++) {
			lastModelScore[_i] = -10;
			lastModelScoreAttributes[_i] = new StringBuffer();
		}
		// "styleId" is an index into the board, so the actual style id is looked up here.
		int style = this.levelStyleBoardId[DataTable.getInteger(mSelectedModel,"styleId",-1)];
		String styleName = getStyleNameById(style);
		
		lastModelScore[1]=this.getItemScore(mSelectedModel.getChildByHashName((byte) 18),style,lastModelScoreAttributes[1]);
		lastModelScore[2]=this.getItemScore(mSelectedModel.getChildByHashName((byte) 19),style,lastModelScoreAttributes[2]);
		lastModelScore[3]=this.getItemScore(mSelectedModel.getChildByHashName((byte) 20),style,lastModelScoreAttributes[3]);
		// Only a missing piece (-1) sets noScores; a cancelled piece (-2) does not.
		this.noScores = false;
		for (int i = 0; i < lastModelScore.length; i++) {//check for nomatch
			if(lastModelScore[i]==-1)
				noScores=true;
		}
		(mRunwayData).destroyAllChildrenNow();
		lastModelScoreOverall = 0;
		(mRunwayScore).destroyAllChildrenNow();
		mRunwayScore.addChild(Helper.makeLabel(styleName,(byte)0,GameCanvas.WIDTH_2,RUNWAY_STYLE_Y,3,(byte)1));
		mRunwayScore.addChild(Helper.createSimpleImage((short)510,GameCanvas.WIDTH_2,RUNWAY_SCORE_DISPLAY_Y,3,0));
		setStyleShowState(RUNWAY_STATE_TOP);
	}
/**
 * Enables or disables one stage's send button and sets its image by ok, then recounts the enabled
 * send buttons to update send-all.
 */
void changeStageButton(GameObject mStage,boolean ok){
	// The stage index doubles as the position of its button among mSendButtons' children, because
	// createStage adds stages and buttons in the same order.
	int temp = DataTable.getInteger(mStage,"stage",-1);
	GameObject ob[] = mSendButtons.getChildArray();
	GameObject but = ob[temp];
	if(but!=null){
		int img=437;
		if(!ok){
			img=438;
		}
		but.enable(ok);
		but.visible(true);
		Helper.changeButtonImages(but,new short[]{(short)img,(short)img,(short)img});
		
	}
	// The selector is reset and the group disabled; it is enabled again below only if some button
	// has flag 4.
	MenuSelector menu = MenuSelector.getMenuSelector(mSendButtons);
	menu.reset();
	mSendButtons.enable(false);
	int num=0;
	for (int i = 0; i < ob.length; i++) {
		if(ob[i].isFlag(4)) {
			mSendButtons.enable(true);
			num++;
		}
	}
	// Two or three ready buttons enable send-all with a matching image, and zero only resets its
	// image. One leaves it as it was.
	if(mSendAll!=null){
		switch(num){
		case 2:
		Helper.changeButtonImages(mSendAll,new short[]{441,441,441});
		mSendAll.enable(true);
		break;
		case 3:
		Helper.changeButtonImages(mSendAll,new short[]{440,440,440});
		mSendAll.enable(true);
		break;
		case 0:
		Helper.changeButtonImages(mSendAll,new short[]{442,442,442});
		break;
		}
	}
}
	
	/**
	 * Counts catalogue entries of the type and allocates that type's bag filled with -1 markers;
	 * fillBag fills it later. Returns null, leaving the bag slot unset, when the level has no
	 * clothes of that type.
	 */
	short[] createBag(int type)
	{
		int counter = 0;
		for(int i = 0 ; i < this.levelRackAllClothesId.length; i++)
		{
			if(Cloth.getType(this.levelRackAllClothesId[i])==type)
				counter++;
		}
		if(counter>0){
			levelRackAllClothesBag[type] = new short[counter];
			for(int i = 0 ; i < levelRackAllClothesBag[type].length; i++)
				levelRackAllClothesBag[type][i]=-1;
			return levelRackAllClothesBag[type];
		}
		return null;
	}

	/**
	 * Builds a clothing item node (hash 12) holding a ClothingItem, a garment sprite child (hash
	 * 29) with a touch box, and a hidden shadow child (hash 51). When hangered it also adds a
	 * hanger sprite child (hash 28) and shifts the item down by type and handset so it hangs under
	 * the rail.
	 */
	public GameObject createItem(Cloth mCloth,boolean hangered)
	{System.out.println("create item - "+mCloth.id);
		short image = (short) mCloth.getHangerSprite();
		short cloth_Id = mCloth.id;
		int type = Cloth.getType(mCloth.id);
		GameObject ObItem = new GameObject((byte) 12);
		ObItem.focus(true);
		ObItem.addProperty(new ClothingItem(type,mCloth.id).setListener(this));
		if(hangered)
		{
			GameObject hanger = new GameObject((byte) 28);
			hanger.focus(true);
			GameSprite sprite;
			int depth=3;
			if(GameCanvas.isHandset(3)==false)
			{
				depth=3;
				if(GameCanvas.HEIGHT<GameDefs.REF_HEIGHT)	
					depth=17;
			}
			sprite = new GameSprite(image,0,depth);
			// The hanger touch box starts half the space below the rail above the sprite (0 on
			// short screens), and covers a fifth of the width and half the height.
			int bboxy=-(GameCanvas.HEIGHT-this.getRailHeight())/2;
			if(GameCanvas.HEIGHT<REF_HEIGHT)
				bboxy=0;
			sprite.setTouchListener(this).setBBox(-GameCanvas.WIDTH/10,bboxy,GameCanvas.WIDTH/5,GameCanvas.HEIGHT/2);		
			sprite.setFlag(4096);
			sprite.reposition();
			if(GameCanvas.isHandset(3)==false){
				
				hanger.setLocalY(gHangerPositionY);
			}
			hanger.addProperty(sprite);
			ObItem.addChild(hanger);
			
			int y = ObItem.getLocalY();
			switch (type) {
			
			case 1:
				if(GameCanvas.isHandset(0))
				{
					y=y+30;
					ObItem.setLocalY(y);
				}else if(GameCanvas.isHandset(1)){
					y=y+60;
					ObItem.setLocalY(y);
				}else{
					y=y+30;
					ObItem.setLocalY(y);
				}
			
				break;
			case 2:
				if(GameCanvas.isHandset(0)){
					y=y+30;
					ObItem.setLocalY(y);
				}else if(GameCanvas.isHandset(1)){
					y=y+40;
					ObItem.setLocalY(y);
				}else{
					y=y+25;
					ObItem.setLocalY(y);
				}
				break;
			case 3:
				if(GameCanvas.isHandset(0)){
					y=y+7;
					ObItem.setLocalY(y);
				}else if(GameCanvas.isHandset(1)){
					y=y-20;
					ObItem.setLocalY(y);
				}else{
					y=y+2;
					ObItem.setLocalY(y);
				}
				break;

			default:
				break;
			}
		System.out.println("item x"+ObItem.getLocalX()+" y"+ObItem.getLocalY());
		}
		
		GameObject sprite = new GameObject((byte) 29);
		sprite.focus(true);
		
		GameSprite gs = new GameSprite(cloth_Id,0,20);
		sprite.addProperty(gs);
		gs.setTouchListener(this);
		// Touch heights for each type scale with ASSETS_SCALE; the shoe box sits at the feet,
		// measured up from the model's bottom edge.
		int[] offsetY = {ASSETS_SCALE*48/100,ASSETS_SCALE*105/100,ASSETS_SCALE*30/100};
		int w = GameResourceMgr.getWidth(cloth_Id);
		switch (type) {
		case 1:
			gs.setBBox(0,0,w,offsetY[0]);			
			break;
		case 2:
			gs.setBBox(0,0,w,offsetY[1]);
			break;
		case 3:
				gs.setBBox(0,modelSize[1]-feetPos[1]-offsetY[2],w,offsetY[2]);
			break;
		}
		
		ObItem.addChild(sprite);
		
		GameObject sprite2 = new GameObject((byte) 51);
		sprite2.focus(true);
		
		// Shadow copy of the garment, created hidden.
		GameSprite shadow = new GameSprite(cloth_Id,0,33);
		sprite2.addProperty(shadow);
		ObItem.addChild(sprite2);
		sprite2.visible(false);
		return ObItem;
	}
	
	/**
	 * Builds a stage holder (hash 23) at one of three fixed positions, with a title holder (hash
	 * 24), a powerup icon slot (hash 30) and a send button in mSendButtons; a stageNum outside
	 * 0..2 is placed at 0,0.
	 */
	GameObject createStage(int stageNum)
	{
		int x=0,y=0;
		if(stageNum == 0)
		{
			x=MODEL_ONE_X;y=MODEL_ONE_Y;
		}
		else if(stageNum == 1)
		{
			x=MODEL_TWO_X;y=MODEL_TWO_Y;
		}
		else if(stageNum == 2)
		{
			x=MODEL_THR_X;y=MODEL_THR_Y;
		}
		GameObject ObModelHolder = new GameObject((byte) 23);
		ObModelHolder.setLocalXY(x,y);
		
		GameObject textHolder = new GameObject((byte) 24);
		textHolder.addProperty(new GameSprite((short)457,0,20));
		ObModelHolder.addChild(textHolder);
		// The placeholder text is replaced with the style name by fillFreeStage.
		textHolder.addChild(Helper.makeLabel("lala",(byte)5,LEVEL_STAGE_TEXT_X,LEVEL_STAGE_TEXT_Y,3));
		ObModelHolder.addProperty(new ListenerProperty(this));
		
		DataTable.setInteger(ObModelHolder,"stage",stageNum);
		GameObject but = Helper.makeButton(null,(byte) 26,x+GameState.LEVEL_SENDBUTTON_X,y+GameState.LEVEL_SENDBUTTON_Y,new short[]{438,438,438},this,24,(byte)1);
		but.addProperty(new BlinkOnFocus(false));
		DataTable.setInteger(but,"stage",stageNum);
		but.enable(false);
		mSendButtons.addChild(but);
		ObModelHolder.addChild(new GameObject((byte)30).setLocalXY(LEVEL_STAGE_POWERUP_X,LEVEL_STAGE_POWERUP_Y));
		// Starts with the send button disabled, and send-all is recomputed.
		changeStageButton(ObModelHolder,false);
		return ObModelHolder;
	}
	
	/**
	 * Finds the stage that contains ootdy, then walks to the previous or next stage until one has
	 * flag 4, and returns its model. It returns null past either end, so keys never wrap. ootdy
	 * must lie inside some stage.
	 */
	GameObject currentHighlightedModel(boolean inverse,GameObject ootdy)
	{
		GameObject currentStage = mStages.mChild;
		while(!ootdy.isOnParentsTree(currentStage))
			currentStage = currentStage.mNext;
		while(true)
		{
			if(inverse)
				currentStage = mStages.getPrevChild(currentStage);
			else
				currentStage = currentStage.mNext;
			if(currentStage==null || currentStage.isFlag(4))
				break;
		}
		return currentStage == null?null:currentStage.getChildByHashName((byte) 11);
	}
	/**
	 * Picks a model for a clicked item. With three stages it checks them in the order 1, 0, 2,
	 * otherwise 0, 1, and takes the first stage with flag 4 whose model lacks a piece of the
	 * item's type.
	 */
	GameObject currentModel(GameObject item)
	{
		byte type = 0;
		if(item!=null)
		{
			ClothingItem ciregister = (ClothingItem)item.getPropertyByHashType((byte) 12);
			if(ciregister!=null)
				type = ciregister.getType();
			Tools.println("type to find");Tools.println(type);
		}
		GameObject arr[] = mStages.getChildArray();
		// For example, with three stages all flagged and the middle model already wearing a top, a
		// top goes to stage 0.
		int[] arr2 = arr.length>2?new int[]{1,0,2}:new int[]{0,1};
		GameObject selectedstage = null;
		for(int i = 0 ; i < arr.length; i++)
		{
			int num = arr2[i];
			if(num>=arr.length)continue;
			if(arr[num]==null || !arr[num].isFlag(4))
				continue;
			if(type<=0 || !hasClothOfType(arr[num], type))
			{
				if(type>0)
				{Tools.println("found type");Tools.println(type);}
				selectedstage = arr[num];
				break;
			}
		}
		// If every flagged model already wears that type, it retries with no type, which returns
		// the first flagged stage's model; with no item and no flagged stage it returns null.
		return selectedstage==null?(type>0?currentModel(null):null):selectedstage.getChildByHashName((byte) 11);
	}
	
	/**
	 * Releases the static catalogue filled by loadClothes.
	 */
	public boolean destroy() 
	{
		Cloth.clothes = null;
		return true;
	}

	/**
	 * Copies the piece a model wears in the hanger's tagged slot back onto the hanger as a fresh
	 * item, then removes it from the model; nothing happens when that slot is empty.
	 */
	public void exChangeHangerItem(GameObject model,GameObject hArgerItem)
	{
		GameObject modelItem;
		byte type = ((Hanger)hArgerItem.getPropertyByHashType((byte)10)).mClothType;
		int hash = this.getHashForType(type);
		modelItem = model.getChildTreeByHashName((byte)hash);
		GameObject child = modelItem.getChildByHashName((byte) 12);
		if(child!=null)
		{
			hArgerItem.addChild(createItem(getCloth(modelItem),true));
			this.refreshRack(hArgerItem);
			modelItem.removeChild(child);
		}
	}
	/**
	 * Places hArgerItem in the model's slot for its type, hiding the slot's own sprite. A piece
	 * already in the slot moves to hArgerItem's former parent and gets state 1, and the new piece
	 * gets state 2 at 0,0.
	 */
	public void exChangeItem(GameObject model,GameObject hArgerItem)
	{
		GameObject modelItem;
		ClothingItem ci = (ClothingItem)hArgerItem.getPropertyByHashType((byte) 12);
		int hash = this.getHashForType(ci.mType);
		modelItem = model.getChildTreeByHashName((byte)hash);
		// Top and bottom slots carry underwear sprites from makeModel, which stay hidden while a
		// piece is worn.
		GameSprite sp = (GameSprite)modelItem.getPropertyByHashType((byte) 13);
		if(sp!=null)
			sp.visible(false);
		
		GameObject parent = hArgerItem.mParent;
		if(parent!=null)
			parent.removeChild(hArgerItem);
		GameObject child = modelItem.getChildByHashName((byte) 12);
		if(child!=null)
		{
			modelItem.removeChild(child);
			
			if(parent!=null)
				parent.addChild(child);
			((ClothingItem)child.getPropertyByHashType((byte) 12)).setState(hArgerItem,1);
		}
		modelItem.addChild(hArgerItem);
		ci.setState(hArgerItem,2);
		hArgerItem.setLocalXY(0,0);
	}

	/**
	 * Fills every free stage from the board, then refreshes each stage's button. Stages left
	 * without a model are hidden and disabled. Returns true when no stage holds a model, which
	 * setState treats as the end of the level.
	 */
	boolean fillAllStages(boolean msg)
	{
		boolean done = false;
		Tools.println("fillAllStages");
		int stagesToFill = LEVEL_STAGES;
		for (int i = 0; i < stagesToFill; i++) 
		{
			this.fillFreeStage();
		}
		int count=0;	
		GameObject canvas=null;
		GameObject array[] = mStages.getChildArray();
		// Any warning blink that onTimeUp added to a stage title is removed here.
		for (int i = 0; i < array.length; i++) {
			if(BlinkOnFocus.getBlinkOnFocus(array[i].getChildByHashName((byte)24))!=null)
			{
				BlinkOnFocus.getBlinkOnFocus(array[i].getChildByHashName((byte)24)).destroy();
			}
			canvas = array[i].getChildByHashName((byte) 11);
				if(canvas!=null)
				{
					updateStage(array[i]);
					count++;
				}
				else
				{
					changeStageButton(array[i],false);
					mSendButtons.getChildArray()[i].visible(false);
					array[i].enable(false);
					array[i].visible(false);
				}
		}
		// Models left = board entries not yet dealt plus models on stage; for example, a 10-entry
		// board with currentStyle 5 and 3 models shows 8.
		Helper.changeText(mModelsLeft,(levelStyleBoardId.length+count-this.currentStyle)+"");
		Tools.println("Models left ");Tools.println(count);
		// With msg set, currentStage moves forward to the next flagged stage.
		if(count == 0)
		{
			done = true;
		}
		else if(msg == true)
		{
			nextStage(true);
		}
		return done;
	}

	/**
	 * Writes every catalogue id of the type into its bag in catalogue order; createBag sized the
	 * bag to exactly that count.
	 */
	void fillBag(int type)
	{
		int index= 0;
		for(int i = 0 ; i < this.levelRackAllClothesId.length; i++)
		{
			if(Cloth.getType(this.levelRackAllClothesId[i])==type)
			{
				this.levelRackAllClothesBag[type][index++] = this.levelRackAllClothesId[i];
			}
		}
	}
	
	/**
	 * Puts a new model for the next board entry on the first empty stage, with its title, hair,
	 * stage data and powerup icon. Returns false only when a stage was free but the board was used
	 * up.
	 */
	boolean fillFreeStage()
	{
		boolean ok =true;
		Tools.println("fillFreeStage");
		
		GameObject stage = this.getFreeStage();
		if(stage!=null)
		{
			int styleBoardId = advanceStyleBoard();
			if(styleBoardId<0)
			{
				ok = false;
			}
			else
			{
				String styleName = getShortStyleNameById(levelStyleBoardId[styleBoardId]);
				short stageNum = (short)DataTable.getInteger(stage, "stage", -1);
				// Hair is chosen by stage number, so each stage keeps its own look.
				GameObject model = makeModel(getHair(stageNum));
				DataTable.setInteger(model,"styleId",styleBoardId);
				DataTable.setInteger(model,"stage",stageNum);
				model.setLocalXY(LEVEL_MODEL_X,LEVEL_MODEL_Y);
				stage.addChild(model);
				Helper.changeText(stage.getChildByHashName((byte)24).getChildByHashName((byte)5),styleName);
				changeStageButton(stage,false);
				GameObject powerUp = stage.getChildByHashName((byte)30);
				if(powerUp!=null)
				{
					powerUp.destroyAllChildrenNow();
					Tools.println("levelStyleBoardPowerUp= ");Tools.println(levelStyleBoardPowerUp[styleBoardId]);
					// Icon image is the powerup type plus 496, the same base sortPowerups uses.
					if(levelStyleBoardPowerUp[styleBoardId]>=0)
						powerUp.addChild(Helper.createSimpleImage((short)(levelStyleBoardPowerUp[styleBoardId]+496),0,0,20,0));
				}
				// Entries with climax or double time restart that window in whole seconds,
				// replacing any window still running.
				if (levelStyleBoardClimax[styleBoardId] > 0) {
					climaxTime = levelStyleBoardClimax[styleBoardId]*1000;
				}
				if (levelStyleBoardDoubleTime[styleBoardId] > 0) {
					doubleTime = levelStyleBoardDoubleTime[styleBoardId]*1000;
				}
			}
		}
		return ok;
	}

	/**
	 * Moves focus within fArr and returns the new index; only the entry at that index has focus
	 * afterwards. NEXT and PREV stop at the ends unless defa is 999, which wraps. SET uses defa
	 * itself as the index.
	 */
	int focus(GameObject fArr[],int FLAGS, int iOffs,int defa)
	{
		int iOld = iOffs;
		
	
		// Any unknown mode returns the old index with no focus change.
		switch(FLAGS)
		{
		case FOCUS_NEXT:
			iOffs++;
			if(iOffs >= fArr.length)
			{
				if(defa==999)iOffs = 0;
				else iOffs = fArr.length-1;
			}
			break;
		case FOCUS_PREV:
			iOffs--;
			if(iOffs < 0)
			{
				if(defa==999)iOffs = fArr.length - 1;
				else iOffs = 0;
			}
			break;
		case FOCUS_RESET:
			iOffs = 0;
		break;	
	case FOCUS_SET:
		iOffs = defa;
		break;
		default:
			return iOld;
		}
		for(int i = 0 ; i < fArr.length; i++)
		{
			GameObject ob = fArr[i];
			if(ob!=null)
			{	
				if(i==iOffs) 
				{
					ob.focus(true);
				}
				else
				{		
					ob.focus(false);			
				}
			}		
		}
		// When stepping lands on an entry without flag 4, the recursive call steps again with
		// wrapping; for example, entries flagged, unflagged, flagged at index 0 with NEXT end on
		// index 2.
		if((FLAGS!=FOCUS_NEXT && FLAGS!=FOCUS_PREV) || fArr[iOffs].isFlag(4))
			iOld = iOffs;
		else{
			// skip over entries that can't take focus
			iOld = focus(fArr,FLAGS,iOffs,999);
		}
			
		return iOld;
	}

	/**
	 * Number of ids still in the bag, meaning slots not marked -1.
	 */
	int getBagNum(int type)
	{
		int num =0;
		for(int i= 0 ; i < this.levelRackAllClothesBag[type].length; i++)
		{
			if(this.levelRackAllClothesBag[type][i]!=-1)
			{
				num++;
			}
		}
		return num;
	}
	
	/**
	 * Scores every rail item of the type against styleId and returns the highest, keeping the
	 * first on ties. max starts at -9999, so a cancelled item (-2) is still returned when it is
	 * the only candidate.
	 */
	GameObject getBestScoreItem(int styleId, int type) {
		GameObject[] arr = mRail.getChildArray();
		if(arr!=null)
		{
			int max =-9999;
			GameObject item = null;
			for (int i = 0; i < arr.length; i++) {
				GameObject currentItem = arr[i].getChildTreeByHashName((byte)12);
				if(currentItem!=null){
					ClothingItem ci= (ClothingItem)currentItem.getPropertyByHashType((byte) 12);
					if(ci!=null&&ci.mType==type){
						int score = this.getItemScore(currentItem, styleId, null);
						Tools.println("style="); Tools.println(styleId);Tools.println(" score = ");Tools.println(score);Tools.println(" max=");Tools.println(max);
						if(score>max){
							max=score;
							item=currentItem;
						}		
					}
				}
				
			}
			return item;
		}
		return null;
	}
	/**
	 * Resolves the node's ClothingItem to its catalogue Cloth; null when the node holds none.
	 */
	Cloth getCloth(GameObject mModelItem)
	{
		ClothingItem cloth = getClothingItem(mModelItem);
		if(cloth!=null)
			return Cloth.getClothById(cloth.mClothId);
		return null;
	}
	/**
	 * Accepts either a clothing node or a slot or hanger that holds one. A direct hash-12 child is
	 * used when present, otherwise the node itself.
	 */
	ClothingItem getClothingItem(GameObject mModelItem)
	{
		if(mModelItem!=null) 
		{
			GameObject clothNode = mModelItem.getChildByHashName((byte) 12);
			if(clothNode!=null)
			{
				mModelItem = clothNode;
			}
			if(mModelItem!=null)
				return (ClothingItem)mModelItem.getPropertyByHashType((byte) 12);
		}
		return null;
	}
	/**
	 * Returns the type with the fewest rail items. The random start wins ties only against itself;
	 * otherwise the earliest lower type wins. For example, counts 3 tops, 1 bottom, 1 shoes with a
	 * random start of top gives bottom, and with a random start of shoes gives shoes.
	 */
	int getCurrentFewestType()
	{
		int rand = Tools.getRandom(0,this.levelRackAllClothesBagTypes.length);
		Tools.println("rand ");Tools.println(rand);
		byte type = this.levelRackAllClothesBagTypes[rand];
		int countType = this.getRackItemsAction(mRail, 1, type);
		for(int i =0 ; i < this.levelRackAllClothesBagTypes.length; i++){
			type = this.levelRackAllClothesBagTypes[i];
			int numOfClothes = this.getRackItemsAction(mRail, 1, type);
			if(numOfClothes<countType){
				countType = numOfClothes;
				rand=i;
			}
		}
		type=this.levelRackAllClothesBagTypes[rand];
		return type;
	}
	
	
	/**
	 * Writes a wrapped value back into currentStage: past the end becomes 0, below 0 becomes the
	 * last index, so nextStage can step around.
	 */
	GameObject getCurrentStage()
	{
		GameObject arr[] = mStages.getChildArray();
		if(currentStage>=arr.length){
			currentStage=0;
		}
		if(currentStage<0){
			currentStage=arr.length-1;
		}
		return arr[currentStage];
		
	}
	
	
	GameObject getFreeHanger(GameObject mParentRack)
	{
		return getFreeHanger(mParentRack,-1);
	}
	/**
	 * Returns the first empty hanger tagged with type, otherwise any empty hanger; type -1 returns
	 * the first empty hanger. Returns null for a childless rack or when no hanger is empty.
	 */
	GameObject getFreeHanger(GameObject mParentRack,int type)
	{
		GameObject array[] = mParentRack.getChildArray();
		if(array!=null)
		{
			for(int i = 0 ; i < array.length; i++)
				if(array[i].getChildTreeByHashName((byte)12) ==null)
			{
					if(type<0)
					return array[i];
					else if(((Hanger)array[i].getPropertyByHashType((byte) 10)).mClothType==type)
						return array[i];
			}
			// The recursive call uses -1, so it cannot recurse again.
			if(type>=0)//check for empty hangers of other types
				return getFreeHanger(mParentRack,-1);
		}
		return null;
	}
	
	/**
	 * First stage holder with no model child, or null when all are occupied.
	 */
	GameObject getFreeStage()
	{
		
		GameObject array[] = mStages.getChildArray();
		for (int i = 0; i < array.length; i++) 
		{
			if(array[i].getChildByHashName((byte) 11)==null)
				return array[i];
		}
		return null;
	}
	/**
	 * Stages 1 and 2 get hair images 461 and 462, and every other value gets 460; a negative index
	 * is first replaced by a random one.
	 */
	short getHair(int i )
	{
		if(i<0)i = (short)Tools.getRandom(0,3);
		short mHair_id = 460;
		switch(i){
		case 1: mHair_id= 461; break;
		case 2: mHair_id= 462; break;
		default:  mHair_id= 460; break;
		}
	return mHair_id; 
	}
	/**
	 * Maps clothing types 1, 2, 3 to the slot hashes makeModel creates: 18 top, 19 bottom, 20
	 * feet. Any other type gives -1.
	 */
	byte getHashForType(int type)
	{
		switch(type)
		{
			case 1:
				return 18;
			case 2:
				return 19;
			case 3:
				return 20;
		}
		return -1;
	}
	/**
	 * Returns -1 for no cloth and -2 when the cloth cancels the style; otherwise 50 times the
	 * weight of each style attribute the cloth has. Two matches with weights 2 and 3 give 250, and
	 * each matched name is appended on its own line.
	 */
	int getItemScore(int style,Cloth o,StringBuffer attributes)
	{
		if(o==null)return -1;
		else if(o.hasCancels(style))
		{
			Tools.println("no matches!");Tools.println(style);
			return -2;
		}
		
		int iScore = 0;
		for(int i = 0 ; i < stylesAttributes[style].length; i++)
		{
			if(o.hasAttribute(stylesAttributes[style][i]))//has an attribute
			{
				iScore += 50*stylesAttributesWeight[style][i];
				if(attributes!=null)
				{	
					if(attributes.length()>0)attributes.append("\n");
					attributes.append(this.getStyleAttributeName(stylesAttributes[style][i]));
				}
				else
				{
					Tools.println("null attr");
				}
			}
		}
		return iScore;
	}
	
	/**
	 * Scores the cloth held by a slot or hanger node; passing null attributes only prints a note
	 * for each match.
	 */
	int getItemScore(GameObject modelItem,int style,StringBuffer attributes)
	{
		return getItemScore(style,getCloth(modelItem),attributes);
	}
	/**
	 * Returns the first stage whose box of the given size, measured from its global origin,
	 * contains the point; edges count as inside.
	 */
	public GameObject getModelFromXY(int x, int y,int OB_BOUND_WIDTH,int OB_BOUND_HEIGHT)
	{
		GameObject arr[] = mStages.getChildArray();
		System.out.println("stage length "+ arr.length);
		for(int i = 0 ; i < arr.length; i++)
		{
			System.out.println("x: "+x+" y:"+y+" o[i].x:"+arr[i].getGlobalX()+" o[i].y:"+arr[i].getGlobalY());
			if(x>=arr[i].getGlobalX() && x<=arr[i].getGlobalX() + OB_BOUND_WIDTH
				&& y>=arr[i].getGlobalY() && y<=arr[i].getGlobalY() + OB_BOUND_HEIGHT)
			{
				return arr[i];
			}
		}
		return null;
	}
	
	/**
	 * Index of child in the array by identity, or -1.
	 */
	int getObjectNum(GameObject []which, GameObject child)
	{
		for(int i = 0 ; i < which.length; i++)
		{
			if(which[i]==child)
				return i;
		}
		return -1;
	}
	
	/**
	 * Counts hangers under parent that hold an item anywhere in their subtree. Action 0 counts
	 * all; action 1 counts only the given type (or any, with -1). Other actions count nothing, and
	 * a childless parent gives 0.
	 */
	int getRackItemsAction(GameObject parent,int action,int type)
	{
		GameObject in = parent;
		GameObject arr[] = in.getChildArray();
		if(arr!=null)
		{	
			int num =0;
			for(int j = 0 ; j < arr.length; j++)
			{
				GameObject item = arr[j].getChildTreeByHashName((byte)12);
				switch(action)
				{
				case 0:
					if(item!=null)
					{
						num++;
					}
					break;
				case 1:
					if(item!=null)
					{
						ClothingItem mCloth = ((ClothingItem)item.getPropertyByHashType((byte)12));
						if(mCloth!=null && (mCloth.mType == type || type == -1))//-1 count all outfit parts
							num++;
					}
					break;
				
				}
			}
			return num;	
		}
		return 0;
	}

	/**
	 * Y of the rail. Handset 3 uses half the height, and handset 4 centres the rail image in the
	 * space below the stage titles without rising above it; other handsets use LEVEL_RAIL_Y.
	 */
	public int getRailHeight() {
		if(GameCanvas.isHandset(3))
			return GameCanvas.HEIGHT_2;
		if(GameCanvas.isHandset(4))
		{
			// For example, height 800, title space ending at 300 and rail image 40 tall give
			// (800-300)/2+300-20 = 530.
			int res = GameResourceMgr.getHeight((short)457)+levelStageStartY;
			int railY =(GameCanvas.HEIGHT - res)/2+res-GameResourceMgr.getHeight((short)480)/2; 
			if(railY<res)
				railY=res;
			return railY;
			
		}
		else{
			return LEVEL_RAIL_Y;
		}
	}

	String getShortStyleNameById(int coid)
	{
		return this.getStyleNameById(coid);
	}
	int getStarBurstY()
	{
		return Math.min(RUNWAY_STARBURST_Y, GameCanvas.GAME_HEIGHT);
	}
	
	/**
	 * Attribute names are text entries starting at 119 and style names start at 59, both indexed
	 * by id.
	 */
	String getStyleAttributeName(int id)
	{
		return mGameState.getText(119 + id);
	}
	
	String getStyleNameById(int coid)
	{
		return mGameState.getText(59 + coid);
	}
	void goToRunway()
	{
		
	}
	
	/**
	 * Draws the random i-th remaining id, marks its slot -1 so it is not dealt again until a
	 * refill, and returns its Cloth. For example, with bag [-1, a, -1, b] and i = 1 it returns b.
	 */
	Cloth grabFromBag( int type)
	{
		int grabNum = this.getBagNum(type);
		int i = Tools.getRandom(0, grabNum);
		Tools.println(" random num ");Tools.println(i);
		int counter = 0;
		for(int j = 0 ; j < this.levelRackAllClothesBag[type].length; j++)
		{
				if(this.levelRackAllClothesBag[type][j]!=-1)
				{
					if(counter++ == i)
					{
						short cloth = this.levelRackAllClothesBag[type][j];
						this.levelRackAllClothesBag[type][j] = -1;
						Tools.println(" grab id ");Tools.println(cloth);
						Tools.println(" i ");Tools.println(j);
						return Cloth.getClothById(cloth);
					}
				}
		}
		return null;
	}
	/**
	 * Returns any item already held first, so only one item is ever held, then parents this one to
	 * mDressingRoom at 0,0 in state 3 so it can follow the pointer.
	 */
	void grabItem(GameObject item)
	{
		putClothBackOnHanger();
		((ClothingItem)(item).getPropertyByHashType((byte)12)).setState(item,3);
		item.setLocalXY(0,0);
		this.highlightedItem = item;
		mDressingRoom.addChild(highlightedItem);
	}
	/**
	 * Remembers the slot it came from, shows that slot's own sprite again, and refreshes the
	 * stage's send button; the parent chain runs slot, model, stage.
	 */
	void grabItemFromModel(GameObject item)
	{
		highlightedItemHolder = item.mParent;
		highlightedRack = null;
		this.grabItem(item);
		if(highlightedItemHolder!=null){			
			GameSprite sp = (GameSprite)highlightedItemHolder.getPropertyByHashType((byte) 13);
			if(sp!=null)sp.visible(true);
			updateStage(highlightedItemHolder.mParent.mParent);
		}
	}
	/**
	 * The emptied hanger is disabled until the item is returned to it or replaced.
	 */
	void grabItemFromRail(GameObject item,GameObject parentRail)
	{
		this.grabItem(item);
		
		highlightedItemHolder = null;
		if(parentRail!=null){
			this.highlightedRack = parentRail;
			this.highlightedRack.enable(false);
		}
	}
	/**
	 * Current entry of the hanger's selector, or null if it has none.
	 */
	GameObject hangerGetHighlightedItem(GameObject clothHanger)
	{
		MenuSelector a = MenuSelector.getMenuSelector(clothHanger);
		if(a!=null)
			return a.getCurrent();
		return null;
	}
	
	/**
	 * Requires the node to hold a model and type to be 1..3, since the lookups are chained without
	 * null checks.
	 */
	boolean hasClothOfType(GameObject model, int type)
	{
		GameObject hashthing = model.getChildByHashName( (byte) 11);
			return hashthing.getChildTreeByHashName(getHashForType(type)).getChildByHashName( (byte) 12)!=null;
	}
	
	/**
	 * A stage is ready when its model has a child in each of the three slots; an empty stage is
	 * never ready.
	 */
	boolean isStageModelReady(GameObject mStage)
	{
		GameObject Model = mStage.getChildByHashName( (byte) 11);
		if(Model==null || Model.getChildByHashName((byte)19).mChild==null ||Model.getChildByHashName((byte)18).mChild == null || Model.getChildByHashName((byte)20).mChild == null)
		{
			return false;
		}
		return true;
	}
	/**
	 * Keyboard path: moves the item into the model's slot for its type and keeps it as
	 * highlightedItem in state 3, so wearCloth can finish the swap. Does nothing when no model was
	 * found.
	 */
	public void itemToChange(GameObject mSelectedModel,GameObject item,GameObject rack)
	{
		if(mSelectedModel!=null)
		{
			// Setting focus to index -1 removes focus from every ring entry while a model is
			// chosen, and currentFocus becomes -1.
			currentFocus = this.focus(this.focusArray,FOCUS_SET,currentFocus,-1);
			ClothingItem clcr = (ClothingItem)item.getPropertyByHashType((byte) 12);
			GameObject mModelItem;
			mModelItem = mSelectedModel.getChildTreeByHashName(getHashForType(clcr.mType));
			mModelItem.addChild(item);
			clcr.setState(item,3);
			item.setLocalXY(0, 0);
			item.removeProperty(item.getPropertyByHashType((byte) 13));
			mModelItem.getChildByHashName((byte) 12);
			{this.highlightedItem = item;if(rack!=null) this.highlightedRack=rack;}
		}
	}
	/**
	 * Builds the dressing-room scene, the powerup panel and the hidden runway view, then deals the
	 * first models. Needs the tables read by the earlier loadNext steps.
	 */
	public boolean load(String id) 
	{
		Tools.println("load start, level? " + id);
		System.out.println("load start, level? " + id);
		mLevel = new GameObject();
		mLevel.focus(true);
		
		mDressingRoom = new GameObject();
		mDressingRoom.focus(true);
		
		//Background
		gamePlayfield = new GameObject();
		gamePlayfield.focus(true);
		gamePlayfield.setLocalXY(0, 0);
		mDressingRoom.addChild(gamePlayfield);
		// getBackground picks one of five room images.
		if(getBackground(id)==0)gamePlayfield.addProperty(new GameSprite((short)467, 0, 20, 0,0));
		else if(getBackground(id)==1)gamePlayfield.addProperty(new GameSprite((short)466, 0, 20, 0,0));
		else if(getBackground(id)==2)gamePlayfield.addProperty(new GameSprite((short)469, 0, 20, 0,0));
		else if(getBackground(id)==3)gamePlayfield.addProperty(new GameSprite((short)470, 0, 20, 0,0));
		else if(getBackground(id)==4)gamePlayfield.addProperty(new GameSprite((short)468, 0, 20, 0,0));
		System.out.println("dressing_room_bg");
			if(this.getRailHeight()>GameResourceMgr.getHeight((short)466))
			{
			}
			// Fills the floor below the rail image when it ends above the screen bottom.
			int floorY = this.getRailHeight()+GameResourceMgr.getHeight((short)480);
			if(floorY<GameCanvas.HEIGHT)
			{
				gamePlayfield.addChild(new GameObject().setLocalXY(0,floorY).addProperty(new GameShape(0,20).setRect(GameCanvas.WIDTH, GameCanvas.HEIGHT-floorY, 5916998, true)));
			}
			GameObject lineAfter = null;
			GameObject lineAfter2nd = null;
			// Handset 3 gets arrow sprites at the top and bottom centre, which the rail selector
			// uses below.
			if(GameCanvas.isHandset(3))
			{
				lineAfter = gamePlayfield.addChild(new GameObject().setLocalXY(GameCanvas.WIDTH/2,0).addProperty(new GameSprite((short)427,0,17)));
				lineAfter2nd = gamePlayfield.addChild(new GameObject().setLocalXY(GameCanvas.WIDTH/2,GameCanvas.HEIGHT).addProperty(new GameSprite((short)424,0,33)));
			}
			Tools.println("mStages");
			mStages = new GameObject((byte) 22);
			mSendButtons = new GameObject();
			mSendButtons.addProperty(new MenuSelector((byte)0));
			mSendButtons.enable(false);
			gamePlayfield.addChild(mSendButtons);
			// mStages is added with mSendButtons as its reference, the same call setState uses to
			// restore it after the matching screens.
			gamePlayfield.addChild(mStages,false,mSendButtons);
			// createStage adds buttons to mSendButtons, so that group must exist first.
			for(int i = 0 ; i < LEVEL_STAGES; i++)
				mStages.addChild(createStage(i));
			
			mRail = new GameObject((byte)21);
			mRail.setLocalXY(GameCanvas.WIDTH / 2, getRailHeight());
			gamePlayfield.addChild(mRail);
			MenuSelector ms;
			
			if(GameCanvas.isHandset(3))
			 {
				int mx = GameCanvas.HEIGHT/2;int my = GameCanvas.HEIGHT/2;int mWidth = GameCanvas.HEIGHT/4;
				ms = (new MenuSelector((byte)1,mx,my,mWidth).reverse());
				ms.setArrows(lineAfter,lineAfter2nd,false);
				mRail.addProperty(ms);
			 	} 
			 else
			 {
				 if(GameCanvas.isHandset(0))
				 {
					 int mx = GameCanvas.WIDTH;int my = GameCanvas.HEIGHT;int mWidth = GameCanvas.WIDTH/8;
					 ms = (new MenuSelector((byte)1,mx,my,mWidth));
				 }
				 else if(GameCanvas.isHandset(1)){
					 int mx = GameCanvas.WIDTH;int my = GameCanvas.HEIGHT;int mWidth = GameCanvas.WIDTH/8;
					 ms = (new MenuSelector((byte)1,mx,my,mWidth));
				 }
				 else{
					int mx = GameCanvas.WIDTH;int my = GameCanvas.HEIGHT;int mWidth = GameCanvas.WIDTH/8;
					ms = (new MenuSelector((byte)1,mx,my,mWidth));
				 }
				 ms.bAlt = true;
				 mRail.addProperty(ms);
			 }
			if(GameCanvas.isHandset(3)==false)
			{
				mRail.addProperty(new GameSprite((short)480, 0, 17));
				mRail.addProperty(new GameShape().setRect(GameCanvas.WIDTH, 2, 8670045, true));
			}
		
			// updateRacks deals items until the rail holds levelRackAllClothesSlotsNum of them,
			// and the slide then shifts the items to their start position.
			updateRacks();
			MenuSelector.getMenuSelector(mRail).slideItems(mRail, -(GameCanvas.WIDTH / 2)+GameCanvas.WIDTH/8);
			
			// Send-all starts disabled; changeStageButton enables it once two stages are ready.
			mSendAll = Helper.makeButton(null,(byte) 50,SENDALL_X,SENDALL_Y,new short[]{442,442,442},this,20,(byte)1);
			gamePlayfield.addChild(mSendAll);
			mSendAll.enable(false);
			
			Tools.println("mPowerupIcon");
			mPowerupIcon = Helper.makeButton(null,(byte) 31,POWERUP_X,POWERUP_Y,new short[]{485,485,485},this,20,(byte)1);
			gamePlayfield.addChild(mPowerupIcon);
	
			Tools.println("mPowerups");
			mPowerups = new GameObject();
			mPowerups.addProperty(new MenuSelector((byte)2,3));
			mPowerups.addProperty(new GameSprite((short)505,0,20));
			
			mPowerups.setLocalXY(LEVEL_POWERUP_GLOBAL_X,LEVEL_POWERUP_GLOBAL_Y);
			mPowerups.enableAndVisible(false);
			mPowerupIcon.enable(false);
			// The cheat flag grants all six usable powerups instead of the level's initial list.
			if(mGameState.CHEAT_UNLOCK_POWERUPS){
			addPowerup(6);
			addPowerup(8);
			addPowerup(1);
			addPowerup(2);
			addPowerup(3);
			addPowerup(4);				
			}else{
			if(levelInitialPowerUps!=null)
			for (int i = 0; i < levelInitialPowerUps.length; i++) {
				addPowerup(levelInitialPowerUps[i]);
			}
			}
		this.sortPowerups();
		
		Tools.println("timeLabel");
		GameObject timeLabel = new GameObject();
		timeLabel.addProperty(new GameSprite((short)481,0,20));
		timeLabel.setLocalXY(LEVEL_TIMER_X,LEVEL_TIMER_Y);
		gamePlayfield.addChild(timeLabel);
		// The timer label shows whole seconds; onUpdate rewrites it only when the second changes.
		levelTime = levelStartTime;
		mTimerLabel = new GameObject();
		mTimerLabel.setLocalXY(LEVEL_TIMER_LABEL_X,LEVEL_TIMER_LABEL_Y);
		mTimerLabel.addProperty(new GameText(""+levelTime/1000));
		timeLabel.addChild(mTimerLabel);
		
		mModelsLeft = new GameObject();
		mModelsLeft.setLocalXY(LEVEL_MODELS_LEFT_X,LEVEL_MODELS_LEFT_Y);
		mModelsLeft.addProperty(new GameText("0"));
		timeLabel.addChild(mModelsLeft);
		
		// Style chain labels exist only off handset 3, and updateStyleChain checks the same
		// condition.
		if(GameCanvas.isHandset(3)==false)
		{
			mStyleChainName = new GameObject();
			mStyleChainName.setLocalXY(LEVEL_STYLECHAIN_NAME_X,LEVEL_STYLECHAIN_NAME_Y);
			mStyleChainName.addProperty(new GameText("",(byte)0,0,LEVEL_STYLECHAIN_NAME_ANCHOR));
			mStyleChainNum = new GameObject();
			mStyleChainNum.setLocalXY(LEVEL_STYLECHAIN_NUM_X,LEVEL_STYLECHAIN_NUM_Y);
			mStyleChainNum.addProperty(new GameText("",(byte)0,0,LEVEL_STYLECHAIN_NUM_ANCHOR));
			timeLabel.addChild(mStyleChainName);
			timeLabel.addChild(mStyleChainNum);
		}
		// Climax and double-time labels share one position and start hidden; onUpdate shows and
		// blinks them.
		mClimaxLabel = new GameObject();
		mClimaxLabel.setLocalXY(GameCanvas.WIDTH_2,LEVEL_CLIMAX_Y);
		mClimaxLabel.addProperty(new GameText(mGameState.getText(33),(byte)1));
		
		mDoubleTimeLabel = new GameObject();
		mDoubleTimeLabel.setLocalXY(GameCanvas.WIDTH_2,LEVEL_CLIMAX_Y);
		mDoubleTimeLabel.addProperty(new GameText(mGameState.getText(51),(byte)1));
		
		gamePlayfield.addChild(mClimaxLabel);
		gamePlayfield.addChild(mDoubleTimeLabel);
		mClimaxLabel.visible(false);
		mDoubleTimeLabel.visible(false);

		Tools.println("mRunway");
		// The runway view is built once, attached to the root hidden, and reused for every show.
		mRunway = new GameObject();
		mRunway.addProperty(new GameShape(0,20).setRect(GameCanvas.WIDTH,GameCanvas.HEIGHT,0,true));
		mRunway.addProperty(new GameSprite((short)507,0,20,0,0));
		mRunwayModel = new GameObject();
		mRunway.addChild(mRunwayModel);
		
		mRunwayMask = new GameObject();
		if(GameCanvas.WIDTH==800)
			mRunwayMask.addProperty(new GameSprite((short)508,0,20,-6,0));
		else
			mRunwayMask.addProperty(new GameSprite((short)508,0,20,0,0));
		mRunway.addChild(mRunwayMask);
		
		mRunwayData = new GameObject();
		mRunway.addChild(mRunwayData);
		
		mRunwayScore = new GameObject();
		mRunway.addChild(mRunwayScore);
		
		this.mGameState.getRoot().addChild(mRunway);
		mRunway.enable(false);
		mRunway.visible(false);
		
			// Deals the first models without moving the stage cursor.
			fillAllStages(false);
			Tools.println("focusArray");
			// The order of this array is what the FOCUS_NEXT and FOCUS_PREV keys walk through.
			focusArray = new GameObject[]{
				mRail,mSendButtons,mPowerupIcon
			};
			focusArray[0].focus(true);
			mLevel.addChild(mDressingRoom);
			mLevel.addChild(mPowerups);
			this.mGameState.getRoot().addChild(mLevel);
			Tools.println("load end");
			return true;
	}
	
	/**
	 * The catalogue has shape [1][4]: index [0][type] holds shirts (1), pants (2) and shoes (3),
	 * and [0][0] stays null.
	 */
	void loadClothes()
	{
		int[] m11 = {1,4};
		Cloth.clothes = (Cloth[][][]) Array.newInstance(Cloth[].class,m11);
		Cloth.clothes[0][1] = loadClothes("ClothingItems_Female_Shirts");
		Cloth.clothes[0][2] = loadClothes("ClothingItems_Female_Pants");
		Cloth.clothes[0][3] = loadClothes("ClothingItems_Female_Shoes");
	}
	/**
	 * Reads a count, then for each cloth its id, layer, backIndex, attribute list and cancel list,
	 * each list prefixed by a byte count. Any read error prints the trace and returns null.
	 */
	Cloth[] loadClothes(String file)
	{
		Cloth[] loadedCloth = null;
		DataInputStream dis = GameResourceMgr.loadBin(file+".bin");
		try 
		{
			int temp = dis.readShort();
			Tools.println("clothes size ");Tools.println(temp);
			loadedCloth = new Cloth[temp];
			
			for(int i = 0 ; i < temp; i++)
			{
				loadedCloth[i] = new Cloth();
				loadedCloth[i].id = dis.readShort();
				loadedCloth[i].layer = dis.readByte();
				loadedCloth[i].backIndex = dis.readByte();
				int attrbutesNum = dis.readByte();
				loadedCloth[i].attributes = new short[attrbutesNum];
				for(int j = 0 ;j < attrbutesNum; j++)
				{
					loadedCloth[i].attributes[j] = dis.readShort();
				}
				// cancels stays unset when the count is zero.
				attrbutesNum = dis.readByte();
				if(attrbutesNum>0)
				{
					loadedCloth[i].cancels = new short[attrbutesNum];
				}
				
				for(int j = 0 ;j < attrbutesNum; j++)
				{
					loadedCloth[i].cancels[j] = dis.readShort();
				}	
			}
			dis.close();
		} 
		catch(Exception ex)
		{
			Tools.println("ERROR loading clothes ");
			Tools.println(file);
			ex.printStackTrace();
			loadedCloth = null;
		}
		return loadedCloth;
	}
	
	/**
	 * Reads a combo count byte, then for each combo its bonus and a counted attribute list.
	 * Returns false on any read error, and a zero count leaves both arrays unset.
	 */
	boolean loadCombo(String file)
	{
		boolean ok=false;
		DataInputStream dis = GameResourceMgr.loadBin(file);
		try {
			short temp = (short) dis.readByte();
			if(temp>0)
			{
				levelComboAttributes = new short[temp][];
				levelComboAttributesBonus = new short[temp];				
				for (int i = 0; i < levelComboAttributes.length; i++) {
					levelComboAttributesBonus[i] = dis.readShort();
					temp = dis.readByte();
					levelComboAttributes[i] = new short[temp];
					for (int j = 0; j < levelComboAttributes[i].length; j++) {
						levelComboAttributes[i][j] = dis.readShort();
					}
				}
			}
			dis.close();
			ok=true;
		} catch (Exception e) {
		}
		return ok;
	}
	/**
	 * Reads the level file section by section. Each optional section starts with a byte equal to 1
	 * when present, and skipped sections are still read so the stream stays aligned. Returns false
	 * on any read error, leaving the fields read so far.
	 */
	boolean loadLevel(String file )
	{
		boolean ok = true;
		DataInputStream dis = GameResourceMgr.loadBin(file+".bin");
		try 
		{
			// The leading string is read and not kept.
			dis.readUTF();
			levelNumDressingRooms = dis.readByte();
			levelStartTime = dis.readByte()*1000+500;
			levelMaxTime = dis.readByte()*1000+500;
			// Times grow by a fifth: 60 seconds becomes 60500 ms and then 72600 ms.
			levelStartTime += levelStartTime/5;
			levelMaxTime += levelMaxTime/5;
			
			levelAccessoryAppearPt = dis.readShort();
			levelModelTimeBonus = dis.readByte()*1000;//in milliseconds
			levelModelTimeBonus += levelModelTimeBonus/5;
			
			levelLeftChar = dis.readUTF();
			levelRightChar = dis.readUTF();
			levelBG = dis.readShort();
			if(dis.readByte()==1)
			{
				byte temp = dis.readByte();
				levelOutfitStarPoints = new short[temp];
				for (int i = 0; i < levelOutfitStarPoints.length; i++) {
					levelOutfitStarPoints[i] = (short) (dis.readShort()*10);
				}
			}
			if(dis.readByte()==1)//Star thresholds
			{
				byte temp = dis.readByte();
				levelStarPoints = new short[temp];
				for (int i = 0; i < levelStarPoints.length; i++) {
					levelStarPoints[i] = dis.readShort();
				}
			}
			// This section's shorts are read and discarded.
			if(dis.readByte()==1)
			{
				byte temp = dis.readByte();
				for (int i = 0; i < temp; i++) {
					dis.readShort();
				}
			}
			if(dis.readByte()==1)
			{
				byte temp = dis.readByte();
				levelInitialPowerUps =new byte[temp];
				for (int i = 0; i < levelInitialPowerUps.length; i++) {
					levelInitialPowerUps[i] = dis.readByte();
				}
			}
			// Each entry has four optional shorts, each read only when its presence byte is 1, and
			// all are discarded.
			if(dis.readByte()==1)
			{
				byte temp = dis.readByte();
				for (int i = 0; i < temp; i++) {
					for (int j = 0; j < 4; j++) {
						if(dis.readByte()==1)
							{dis.readShort();}
					}
				}
			}
			if(dis.readByte()==1)
			{
				byte stylesNum = dis.readByte();
				levelStyleBoardId =new short[stylesNum];
				levelStyleBoardFlag =new byte[stylesNum];
				levelStyleBoardPowerUp =new byte[stylesNum];
				levelStyleBoardClimax =new byte[stylesNum];
				levelStyleBoardDoubleTime =new byte[stylesNum];
				currentStyle = 0;
				// tempStyles keeps only the first occurrence of each style id, so
				// levelStyleUsedStyles lists each once.
				short	 tempStyles[] = new short[stylesNum];//duplicates are not stored
				int tempCounter = 0,styleToShow=0;
				int num = 0;
				for (int i = 0; i < levelStyleBoardId.length; i++) {
					levelStyleBoardId[i] = dis.readShort();
					levelStyleBoardFlag[i] = dis.readByte();
					levelStyleBoardPowerUp[i] = dis.readByte();
					if(!validatePowerup(levelStyleBoardPowerUp[i]))
						levelStyleBoardPowerUp[i]=-1;
					// Climax and double-time bytes exist only when their flag bit is set, so the
					// record length varies.
					if((levelStyleBoardFlag[i] & 0x10)!=0)
					{
						levelStyleBoardClimax[i] = dis.readByte();
					}
					if((levelStyleBoardFlag[i] & 0x20)!=0)
					{
						levelStyleBoardDoubleTime[i] = dis.readByte();
					}
					// Counts the preview entries; the second pass below copies their style ids in
					// board order.
					if((levelStyleBoardFlag[i] & 4)!=0)
					{
						num++;
					}
					boolean isNew=true;
					for (int j = 0; j < tempCounter; j++) {
						if(tempStyles[j] == levelStyleBoardId[i])
						{
							isNew=false;
						}
					}
					if(isNew)
					{
						tempStyles[tempCounter++]=levelStyleBoardId[i];
					}
				}
				levelStyleUsedStyles=new short[tempCounter];
				for (int i = 0; i < levelStyleUsedStyles.length; i++) {
					levelStyleUsedStyles[i]=tempStyles[i];
				}
				if(num>0)
				{
					levelStylesToShow = new short[num];
					styleToShow=0;
					for (int i = 0; i < levelStyleBoardId.length; i++) {
						if((levelStyleBoardFlag[i] & 4)!=0)
						{
							levelStylesToShow[styleToShow++] = levelStyleBoardId[i];
						}
					}
				}
			}
			
		
			// The rack section gives the slot count, an unused string and the catalogue ids with
			// frequencies, then builds a bag for each type that has clothes.
			if(dis.readByte()==1)
			{
				if(dis.readByte()==1)
				{
					levelRackAllClothesSlotsNum = dis.readByte();//slots in the rack
					dis.readUTF();
					int temp = dis.readByte();
					levelRackAllClothesId = new short[temp];
					levelRackAllClothesFrequency = new byte[temp];
					for (int i = 0; i < temp; i++) {
						levelRackAllClothesId[i]=dis.readShort();
						levelRackAllClothesFrequency[i]=dis.readByte();
					}	
					
					// Bags are indexed by clothing type 0..3, so four slots are allocated even
					// though type 0 has no catalogue.
					int maxNumOfClothingTypes = 4;
					levelRackAllClothesBag = new short[maxNumOfClothingTypes][];
					int counterCat = 0;
					Tools.println("maxtypes :");Tools.println(counterCat);
					for(int i = 0 ; i < maxNumOfClothingTypes; i++){
						if(createBag(i)!=null)
							counterCat++;
					}
					Tools.println("maxtypes :");Tools.println(counterCat);
					levelRackAllClothesBagTypes = new byte[counterCat];
					counterCat=0;
					for(int i= 0 ; i < maxNumOfClothingTypes; i++){
						if(levelRackAllClothesBag[i]!=null)
							levelRackAllClothesBagTypes[counterCat++]=(byte) i;
					}
				}
				// These two presence bytes are read and nothing follows them.
				if(dis.readByte()==1)
				{
				}
				if(dis.readByte()==1)
				{
				}
			}
			dis.close();
		} 
		catch(Exception ex)
		{
			ok = false;
		}
		return ok;
	}
	int loading = 0;
	/**
	 * Runs one loading step per call and returns false, or true once past the last step, calling
	 * GameState.gc() each time. The order matters: load (step 5) deals items using the catalogue,
	 * bags and gHangerPositionY set in earlier steps.
	 */
	boolean loadNext()
	{
		switch(loading)
		{
		case 0:this.loadStyles("styles.bin");break;
		
			case 1:loadCombo("combo.bin");break;
			case 2:{ 
				// The hanger offset is 4 on short screens, half the rail image on narrow ones, and
				// otherwise half the space below the rail.
				if(GameCanvas.HEIGHT<REF_HEIGHT){
					gHangerPositionY=4;
				}
				else if(GameCanvas.WIDTH<=GameDefs.REF_WIDTH){
					gHangerPositionY=GameResourceMgr.getHeight((short)480)>>1;	
				}else{
					gHangerPositionY=(GameCanvas.HEIGHT-this.getRailHeight())>>1;
				}
				break;
			}
			case 3:loadClothes();break;			
			case 4:{loadLevel(levelName);Tools.println("level loaded");break;}
			
			case 5:{load(levelName);break;}
			
			case 6:{
				GameResourceMgr.loadImage((short)516);
				GameResourceMgr.loadImage((short)517);
				break;
			}
			case 7:
			{
				break;
			}
			// Reached on the call after step 7, so loading takes nine calls.
			default:
			{
				GameState.gc();
				return true;
			}
		}
		GameState.gc();
		++loading;
		return false;
	}
	
	/**
	 * Reads a style count, then for each style its id, its counted attribute and weight pairs, and
	 * its counted sample ids. The id is used as the array index, so ids must be below the count.
	 * Returns false on any read error.
	 */
	boolean loadStyles(String fileName)
	{
		boolean ok = false;
		DataInputStream din = GameResourceMgr.loadBin(fileName);
		try {
			short stylesNumber = din.readShort();
			stylesAttributes = new short[stylesNumber][];
			stylesAttributesWeight = new byte[stylesNumber][];
			stylesSampleItems = new short[stylesNumber][];
			for(int index=0; index < stylesNumber ; index++) {
				short style = din.readShort();
				byte attributesCount = din.readByte(); 
				stylesAttributes[style] = new short[attributesCount];
				stylesAttributesWeight[style] = new byte[attributesCount];
				for (int i=0;i< attributesCount;i++) {
					stylesAttributes[style][i] = din.readShort();
					stylesAttributesWeight[style][i] = din.readByte();
				}
				byte sampleItemCount = din.readByte();
				stylesSampleItems[style] = new short[sampleItemCount];
				for (int i=0;i< sampleItemCount;i++) {
					stylesSampleItems[style][i] = din.readShort();
				}
			}
			din.close();
			ok = true;
		} catch (Exception e) {
			Tools.println("ERROR load styles: ");
			Tools.println(fileName);
			ok = false;
		}
		return ok;
	}
	
	/**
	 * Vertical strip of the given width, the full screen height.
	 */
	GameObject makeLine(int x,int width)
	{
		GameObject val = new GameObject();
        val.setLocalX(x);
		val.addProperty(new GameShape(0,20).setRect(width, GameCanvas.HEIGHT, 685696, true));
		return val;
	}

	/**
	 * Builds a model (hash 11) with a touch-reporting body sprite, a head (15) holding face (16)
	 * and hair (17), and three slots: top (18) and bottom (19) start with underwear sprites, and
	 * feet (20) has none.
	 */
	GameObject makeModel(short hair_id)
	{
		GameObject ObModel = new GameObject((byte) 11);
		ObModel.addProperty(new GameSprite((short)465, 0, 20).setTouchListener(this));
		
		
		GameObject head = new GameObject((byte) 15);
		head.addProperty(new GameSprite((short)458,0,20));
		
		head.setLocalXY(headPos[0],headPos[1]);
		ObModel.addChild(head);		
		
		GameObject face = new GameObject((byte) 16);
		face.addProperty(new GameSprite((short)459,0,20));
		face.setLocalXY(facePos[0],facePos[1]);
		head.addChild(face);
		
		GameObject hair = new GameObject((byte) 17);
		hair.addProperty(new GameSprite(hair_id,0,20));
		hair.setLocalXY(hairPos[0],hairPos[1]);
		head.addChild(hair);
		
		GameObject feet = new GameObject((byte) 20);
		feet.setLocalXY(feetPos[0],feetPos[1]);
		
		GameObject underwearbottom = new GameObject((byte) 19);
		underwearbottom.addProperty(new GameSprite((short)463,0,20,underwearBottom[0],underwearBottom[1]));
		underwearbottom.setLocalXY(legsPos[0],legsPos[1]);
		
		GameObject underweartop = new GameObject((byte) 18);
		underweartop.addProperty(new GameSprite((short)464,0,20,underwearTop[0],underwearTop[1]));
		underweartop.setLocalXY(torsoPos[0],torsoPos[1]);
		// Slots are added top, feet, bottom, which sets their draw order until adjustLayers
		// reorders them.
		ObModel.addChild(underweartop);
		
		ObModel.addChild(feet);
				
		ObModel.addChild(underwearbottom);
		
		return ObModel;
	}

	
	/**
	 * Dresses a fresh model with random hair in the style's sample items, skipping -1 ids, with no
	 * hangers, then orders its layers. An exception is printed and the partly dressed model is
	 * still returned.
	 */
	GameObject makeStyleShowOutfit(int styleId)
	{
	
		GameObject mModelHolder;
		Tools.println("Style:");
		Tools.print(this.getStyleNameById(styleId));	
			mModelHolder = makeModel(this.getHair(-1));
			
			try
			{
				Tools.println("stylesSampleItems[style].length=");Tools.println((stylesSampleItems[styleId].length));
				for (int i2 = 0; i2 < stylesSampleItems[styleId].length; i2++) 
				{
					if (stylesSampleItems[styleId][i2] != -1) {
						Tools.println(" id= ");Tools.println((i2));Tools.println("= ");Tools.println(stylesSampleItems[styleId][i2]);
						this.exChangeItem(mModelHolder,this.createItem(Cloth.getClothById(stylesSampleItems[styleId][i2]),false));
					}else{
						Tools.println("wrong item");
					}
				}
				this.adjustLayers(mModelHolder);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();				
			}
			

		return mModelHolder;
	}
	
	int modelHeight()
	{
		return GameResourceMgr.getHeight((short) 465);
	}
	
	
	/**
	 * Clears the runway view, puts the first queued model on it and starts scoring, then returns
	 * false.
	 */
	boolean nextModelToCheck() {
		boolean eot = false;
		
		if(mRunwayModel!=null)
			mRunwayModel.destroyAllChildrenNow();
		if(this.mRunwayData!=null)
			mRunwayData.destroyAllChildrenNow();
		for (int i = 0; i < modelsToGo.length; i++) {
			if(modelsToGo[i]==null)continue;
			this.mRunwayModel.destroyAllChildrenNow();
			Tools.println("modelsToGo= ");Tools.println(i);
			this.mRunwayModel.addChild(modelsToGo[i]);
			modelsToGo[i].setLocalXY(RUNWAY_MODEL_X,RUNWAY_MODEL_Y);
			this.mRunwayCurrentModel = i;
			calcScore(modelsToGo[i]);
			return eot;
		}
		// With the queue empty, this rebuilds modelsToSend, adds the time bonus, and either shows
		// the model-chain bonus or returns to the dressing room, returning true.
		updateSendButton();
		this.resetTimer();
		if(this.mModelChainBonus>0){
		this.setStyleShowState(RUNWAY_STATE_MODEL_CHAIN);
		eot = true;}
		else{
			this.setState(STATE_DRESSING_ROOM);
			eot = true;
		}
		

		return eot;
	}
	/**
	 * Steps currentStage forward or back, wrapping through getCurrentStage, until it reaches a
	 * stage with flag 4; at least one such stage must exist.
	 */
	void nextStage(boolean b){
		do{
		if(b){
			this.currentStage++;
		}else{
			this.currentStage--;
		}
		}while(this.getCurrentStage().isFlag(4)==false);
		
	}
	/**
	 * Advances the style preview. After the last style it goes to the dressing room, or to the
	 * help screen when levelToLoad is 0. Otherwise it rebuilds the preview from a backdrop, a
	 * title, a sample outfit and an attribute box.
	 */
	void nextStyleToShow() {
		int maxHeight=0;
		if(++currentStyleToShow >=levelStylesToShow.length)
		{
			this.setState(mGameState.levelToLoad!=0?STATE_DRESSING_ROOM:STATE_HELP);
		}
		else
		{
			mStylesToShow.destroyAllChildrenNow();
			mStylesToShow.enableAndVisible(true);
			int tempDespWidth = GameCanvas.WIDTH-GameCanvas.WIDTH/8;
			if(GameCanvas.isHandset(3))
				tempDespWidth=GameCanvas.WIDTH;
			System.out.println("Actual width = "+GameCanvas.WIDTH);
			GameObject ob = null;
			if(GameCanvas.WIDTH==800)
				ob=Helper.createSimpleImage((short)535,-27,maxHeight,20,0);
			else
				ob=Helper.createSimpleImage((short)535,0,maxHeight,20,0);
			mStylesToShow.addChild(ob);
			// Positions start from a content width of seven eighths of the screen, or full width
			// on handset 3; the offsets below are tuned per handset and for an 800-pixel-wide
			// screen.
			int start_x = GameCanvas.WIDTH_2-(tempDespWidth>>1)+tempDespWidth/10+20;
			int start_y = 0;
			if(GameCanvas.isHandset(0)){
				start_y = GameState.gFonts[1].getHeight()*4;
			}
			if(GameCanvas.isHandset(1)){
				start_y = GameState.gFonts[1].getHeight()*4-40;
			}
			if(GameCanvas.isHandset(2)){
				start_y = GameState.gFonts[1].getHeight()*3;
			}
			GameObject TitleHolder = new GameObject();
			TitleHolder.setLocalXY(GameCanvas.WIDTH_2,start_y/2);
			TitleHolder.addProperty(new GameText(getStyleNameById(levelStylesToShow[currentStyleToShow]),(byte)1,0,3));
			mStylesToShow.addChild(TitleHolder);
			if(GameCanvas.isHandset(2)==false)
			{
				start_x += 20 ;
				start_y +=22;
			}else{
				start_y +=20;
			}
			if(GameCanvas.isHandset(1)){
				if(GameCanvas.WIDTH==800){
					start_x=start_x+0;
				}else{
					start_x=start_x+21;
				}
				start_y +=60;
			}
			mStylesToShow.addChild((GameObject)makeStyleShowOutfit(levelStylesToShow[currentStyleToShow]).setLocalXY(start_x,start_y));
			if(GameCanvas.isHandset(1)){
				if(GameCanvas.WIDTH==800){
					start_x=start_x+64;
				}else{
					start_x=start_x+43;
				}
				start_y -=38;
			}
			StringBuffer attrBin = new StringBuffer();
			for (int i = 0; i < stylesAttributes[levelStylesToShow[currentStyleToShow]].length; i++) {
				if(i!=0) attrBin.append("\n");
				attrBin.append(getStyleAttributeName(stylesAttributes[levelStylesToShow[currentStyleToShow]][i]));
			}
			
			tempDespWidth=tempDespWidth/2+LEVEL_STYLES_ATTRIBUTES_X/2;
			// The attribute box fills the height left between start_y and two softkey bars.
			int kBoxHeight = GameCanvas.HEIGHT-SOFTKEYS_HEIGHT*2-start_y;
			if(GameCanvas.isHandset(2)==false)
			{
			ob = Helper.makeMessageBox(attrBin.toString(),-1,-1,(byte)0,null,STYLE_SHOW_ATTR_FONT,5,tempDespWidth,kBoxHeight,0xffffff,0,6);
			ob.setLocalXY(GameCanvas.WIDTH_2+LEVEL_STYLES_ATTRIBUTES_X+50,(kBoxHeight>>1)+start_y-8);
			}else{
				ob = Helper.makeMessageBox(attrBin.toString(),-1,-1,(byte)0,null,(byte)0,5,tempDespWidth,kBoxHeight,0xffffff,0,6);
				ob.setLocalXY(GameCanvas.WIDTH_2+LEVEL_STYLES_ATTRIBUTES_X+42,(kBoxHeight>>1)+start_y-8);
			}
			mStylesToShow.addChild(ob);
		}
		
	}
	/**
	 * The preview runs only when the level marks styles to show; otherwise the dressing-room state
	 * set by the constructor stays.
	 */
	void onBegin()
	{
		if(this.levelStylesToShow!=null)
		this.setState(STATE_SHOW_STYLES);
	}
	
	/**
	 * Handles key codes for the current screen.
	 */
	void onKeyClicked(int iKey)
	{
		boolean used = false;
		// Key 6 closes the powerup panel when it is open in the dressing room; otherwise it pauses
		// the game and handles nothing else.
		if(iKey == 6)
		{
			if(mState == STATE_DRESSING_ROOM && mPowerups.isFlag(4)){
				showPowerups(false);
				used= true;
			}
			if(!used)
			{
				mGameState.onPause("clicked");
				return;
			}
		}
		switch(mState)
		{
		case STATE_HELP:
			switch(iKey)
			{
			case 5:
				this.setState(STATE_DRESSING_ROOM);break;
			}
		
			break;
		case STATE_SHOW_STYLES:
			
			switch(iKey)
			{
			case 5:
				nextStyleToShow();
				break;
			}
			break;
		case STATE_GET_MATCHING:
		case STATE_SWAP_STYLE:
			
			// Keyboard only: keys 1 and 2 step to the previous or next stage and blink its title,
			// and key 5 picks that stage.
			if(!this.mGameState.touchScreenOn){
			if(iKey==1)
			{
				this.nextStage(false);
				stagesSetBlink(this.currentStage);
			}
			else if(iKey==2){
				this.nextStage(true);
				stagesSetBlink(this.currentStage);
			}
			else if(iKey == 5)
			{	
				this.selectStage(this.currentStage);
			}
			
			}
			break;
		
		case STATE_RUNWAY:
			switch(iKey)
			{
			case 5:
				if(mRunway.isFlag(4))
					this.advanceRunwayState();
				break;
			}
			break;
		case STATE_DRESSING_ROOM:
			// Keyboard only, while the dressing room accepts input: with a held item, keys 1 and 2
			// move it to the previous or next model.
			if(mGameState.touchScreenOn==false && mDressingRoom.isFlag(4)){
			if(highlightedItem!=null)
				switch(iKey)
				{
				case 1:
					itemToChange(currentHighlightedModel(true,highlightedItem),highlightedItem,highlightedRack);
					break;
				case 2:
					itemToChange(currentHighlightedModel(false,highlightedItem),highlightedItem,highlightedRack);
					break;
				}
			else
			{
				if(GameCanvas.isHandset(3))
				{
					// On handset 3, with nothing held, keys 1 and 2 focus send button 0 or 1, but
					// only while the rail has focus and that button has flag 4; otherwise focus
					// resets.
					int which = -1;
					switch(iKey)
					{
					case 1:
						which=0;
					break;
					case 2:
						which=1;
					break;
					}
					
					if(which>=0)
					{
						GameObject [] arr = mSendButtons.getChildArray();
						if(arr[which].isFlag(4)&& currentFocus==0){
							MenuSelector.getMenuSelector(mSendButtons).setCurrent(arr[which]);
							arr[which].focus(true);
							currentFocus = focus(focusArray,FOCUS_NEXT,currentFocus,-1);
						}
						else
							currentFocus = focus(focusArray,FOCUS_RESET,currentFocus,-1);
					}
				}
				else
				{
					// Other handsets cycle the focus ring with keys 3 and 4.
					switch(iKey)
					{
					case 3:
						currentFocus = focus(focusArray,FOCUS_NEXT,currentFocus,-1);
						break;
					
					case 4:
						currentFocus = focus(focusArray,FOCUS_PREV,currentFocus,-1);
						break;
					}
				}
			}
			}
			break;
		}
	}
	
	/**
	 * Handles sender messages. In the swap-style menu, message 5 replaces the chosen stage's board
	 * entry with the used style at the sender's hash name, which matches the indexes given to
	 * makeSimpleMenu, then renames the title and returns to the dressing room.
	 */
	@Override
	public void onMessage(GameObject sender,int msg)
	{
		System.out.println("msg - "+msg+" sender - "+sender.hashCode());
		if(mState==STATE_SWAP_STYLE_CHANGE)
		{
			if(msg==5)
			{
				Tools.println("1");
				GameObject models[] = mStages.getChildArray();
				Tools.println("2");
				GameObject mh = models[this.selectedStage].getChildByHashName((byte) 11);
				Tools.println("3");
				this.levelStyleBoardId[DataTable.getInteger(mh,"styleId",-1)]=this.levelStyleUsedStyles[sender.mHashName];
				Tools.println("4");
				Helper.changeText(models[this.selectedStage].getChildByHashName((byte)24).getChildByHashName((byte)5),
						this.getShortStyleNameById(this.levelStyleBoardId[DataTable.getInteger(mh,"styleId",-1)]));
				Tools.println("5");
				GameState.getInstance().consumeKeyClicked();
				this.setState(STATE_DRESSING_ROOM);
			}
		}
		else
		switch(msg)
		{
		// Keyboard only: message 3 from a clothing item returns any held item and moves focus to
		// the powerup icon, if it has flag 4.
		case 3:
			if(mGameState.touchScreenOn==false && sender.mHashName==12 && mPowerupIcon.isFlag(4))
			{
				putClothBackOnHanger();
				currentFocus = focus(focusArray,FOCUS_SET,currentFocus,getObjectNum(focusArray,mPowerupIcon));
				GameState.getInstance().consumeKeyClicked();
			}
			break;
		// Keyboard only: message 4 from a clothing item returns any held item and moves focus to
		// the rail.
		case 4:
			if(mGameState.touchScreenOn==false && sender.mHashName==12)
			{
				putClothBackOnHanger();
				currentFocus = focus(focusArray,FOCUS_SET,currentFocus,getObjectNum(focusArray,mRail));
				GameState.getInstance().consumeKeyClicked();
			}
			break;
		// Message 5 acts by sender: send button (26), send-all (50), powerup icon (31), panel
		// powerup (30) or runway message box (35).
		case 5:
			if(sender.mHashName==1)
			{
				Tools.println("new game");
			}
			else if(sender.mHashName==10)
			{
				// Keyboard clicks on a hanger are deferred to onUpdate through changeItem.
				if(mGameState.touchScreenOn==false)
					changeItem = sender;
			}
			else if(sender.mHashName==26)
			{
				System.out.println("SEND_BUTTON");
				sendModelsRequest(mStages.getChildArray()[DataTable.getInteger(sender,"stage",-1)],false,false);
			}
			else if(sender.mHashName==50)
			{
				System.out.println("SENDALL_ICON");
				sendModels(true);
			}
			else if(sender.mHashName==31){
				showPowerups(true);
			}else if(sender.mHashName==30){
				// The button is destroyed before use unless the cheat flag is set, so each powerup
				// is used once.
				int powerType = DataTable.getInteger(sender,"type",-1);
				if(mGameState.CHEAT_UNLOCK_POWERUPS==false)sender.destroyNow();
				usePowerup(powerType);
				TouchScreen.getInstance().resetState();
			}else if(sender.mHashName==35 && sender.mParent.mHashName==48){
				showRunwayMessageBox( Helper.getMessageBox(sender),false);
			}
			// Message box buttons 33 and 34 inside box 37 send all ready models or only the queued
			// one, then close the box.
			if(sender.mHashName==33)
			{
				if(sender.mParent.mHashName==37)
				{
					sendModels(true);
					showMessageBox(Helper.getMessageBox(sender),false);
				}
			}
			else if(sender.mHashName == 34)
			{
				if(sender.mParent.mHashName == 37)
				{
					sendModels(false);
					showMessageBox(Helper.getMessageBox(sender),false);
				}
			}
			else
			{
				// Any sender other than 33, 34 and 12 leaves here, so consumeKeyClicked below runs
				// only for those three.
				if(sender.mHashName!=12)
					break;
				if(mGameState.touchScreenOn==false)
					wearCloth(sender);
			}
			GameState.getInstance().consumeKeyClicked();
			Tools.println("sender.mHashName");Tools.println(sender.mHashName);
			Tools.println("stage ");Tools.println(23);
			break;
		case 100:
			break;
		// Touch press and release are only recorded here; onUpdate acts on them on the next frame.
		case 105:
			mTouchedObject = sender;
			break;
		case 106:
			mReleasedObject = sender;
			break;
		}
	}

	/**
	 * The star meter is drawn only in the dressing room and on the runway.
	 */
	void onPaint(Graphics G)
	{
		if( mState == STATE_DRESSING_ROOM)
		{
			mGameState.drawLevelStars(G,LEVEL_SCORE_IMG_X,LEVEL_SCORE_IMG_Y,levelStars,displayLevelScore);
		}
		else if( mState == STATE_RUNWAY)
		{
			mGameState.drawLevelStars(G,LEVEL_SCORE_IMG_X,LEVEL_SCORE_IMG_Y,levelStars,displayLevelScore);
		}
	}
	
	/**
	 * With time true (15 seconds or less left) starts one warning blink on the current stage's
	 * title. With false (time ran out) returns a held item whose counter has run down and sends
	 * the current stage's model to the runway whether dressed or not.
	 */
	void onTimeUp(boolean time)
	{
		if(getCurrentStage()!=null)
		{
			if(time)
			{	
				if(BlinkOnFocus.getBlinkOnFocus(getCurrentStage().getChildByHashName((byte)24))==null){
				
					getCurrentStage().getChildByHashName((byte)24).addProperty(new BlinkOnFocus(true));
				}
			}
			else
			{
				if(this.highlightedItem!=null){
					if(this.mReleaseClothCounter--<=0)
						this.putClothBackOnHanger();
				}
				this.sendModelsRequest(getCurrentStage(),true,false);
			}
		}
		
	}
	
	/**
	 * Runs once per frame: handles pointer input and deferred touches, counts down timers in the
	 * dressing room, steps the runway, and finishes keyboard hanger clicks.
	 */
	public void onUpdate()
	{
		// The shown score only catches up upward.
		if(displayLevelScore<levelScore)
			displayLevelScore=levelScore;
		
		// Pointer state 1 (press) records the origin and returns any held item unless a release is
		// waiting. State 3 (drag) slides the rail by the horizontal change when below the rail.
		// State 2 (release) lets the rail slide again.
		if( TouchScreen._pointer_state == 1)
		{
			iPointerOrigX =  TouchScreen._pointer_x;
			iLastX = iPointerOrigX;
			
			iPointerOrigY =  TouchScreen._pointer_y;
			
			if(mReleasedObject==null)
				putClothBackOnHanger();
		}	
		else if( TouchScreen._pointer_state == 3 )
		{
			MenuSelector.getMenuSelector(mRail).bDontSlide = true;
			if(TouchScreen._pointer_y > this.getRailHeight())
			{
			MenuSelector.getMenuSelector(mRail).slideItems(mRail, TouchScreen._pointer_x - iLastX);
			}
			iLastX = TouchScreen._pointer_x;
		}
		else if( TouchScreen._pointer_state == 2 )
		{
			System.out.println("POINTER_RELEASED");
			MenuSelector.getMenuSelector(mRail).bDontSlide = false;
			if(lastGameSprite!=null)lastGameSprite.bDrawExtraOnPointer = false;
		}
		
		// A held item follows the pointer: shoes sit 30 above the finger with a touch offset of
		// -40 until release, and other pieces sit 10 below it.
		if(highlightedItem!=null)
		{
			if(Cloth.getType(this.getCloth(highlightedItem).id)==3)
			{
				if(TouchScreen._pointer_state !=2)
				{highlightedItem.setLocalXY(TouchScreen._pointer_x,TouchScreen._pointer_y-30);TouchScreen.iOffsetY = -40;}
			}
			else{
				highlightedItem.setLocalXY(TouchScreen._pointer_x,TouchScreen._pointer_y+10);}
		}
		// With no pointer activity the held item is returned once mReleaseClothCounter runs out.
		if(mTouchedObject==null && mReleasedObject==null && !TouchScreen.mouseDown)
		if(this.highlightedItem!=null){
			if(this.mReleaseClothCounter--<=0)
				this.putClothBackOnHanger();
		}
		// Press on a hanger sprite (28) takes the item off the rail and selects that hanger; the
		// parent chain runs sprite, item, hanger.
		if(mTouchedObject!=null)
		{
			if( mState == STATE_DRESSING_ROOM)
			{
				if(mTouchedObject.mHashName==28)
				{
					System.out.println("if( mTouchedObject.mHashName == (Hash.ON_HANGER) )");
					MenuSelector.getMenuSelector(mRail).setCurrent(mTouchedObject.mParent.mParent);
					MenuSelector.getMenuSelector(mRail).current.focus(true);
					grabItemFromRail(mTouchedObject.mParent,mTouchedObject.mParent.mParent);		
					mReleaseClothCounter=1;
				}
				else if(mTouchedObject.mHashName==29)
				{		
					System.out.println("if( mTouchedObject.mHashName == (Hash.ON_HANGER) )");
					// Press on a garment sprite (29) takes the item off a model.
					this.grabItemFromModel(mTouchedObject.mParent);
					mReleaseClothCounter=1;
				}
				
			}
			mTouchedObject=null;
		}
		// Release over a model (11), or over a garment worn by one (29, then item, slot, model),
		// dresses that model; a release anywhere else returns the item.
		if(mReleasedObject!=null)
		{
			if( mState == STATE_DRESSING_ROOM)
			{
				if(this.highlightedItem!=null)
				{
					if( mReleasedObject.mHashName == 11)
					{
						System.out.println("if( mTouchedObject.mHashName == (Hash.MODEL) )");
						wearHighlightedItem(	
		    					mStages.getChildArray()[DataTable.getInteger(mReleasedObject, "stage", -1)].getChildByHashName((byte) 11),
		    					highlightedItem);
					}
					else if( mReleasedObject.mHashName == 29)
					{
						wearHighlightedItem(	
		    					mReleasedObject.mParent.mParent.mParent,
		    					highlightedItem);
					}					
					else{
						this.putClothBackOnHanger();
					}
					TouchScreen.iOffsetY = 0;
				}
			}
			else if(mState==STATE_GET_MATCHING || mState==STATE_SWAP_STYLE)
			{
				// In the matching screens a release over a model or its garment picks that model's
				// stage; fillFreeStage stored "stage" on the model.
				if( mReleasedObject.mHashName == 11)
				{
					System.out.println("STATE_GET_MATCHING or STATE_SWAP_STYLE");
					selectStage( DataTable.getInteger(mReleasedObject, "stage", -1));
				}
				else if( mReleasedObject.mHashName == 29)
				{
					System.out.println("STATE_GET_MATCHING or STATE_SWAP_STYLE");
					selectStage( DataTable.getInteger(mReleasedObject.mParent.mParent.mParent, "stage", -1));
				}
			}
			mReleasedObject=null;
		}
		
		switch(mState)
		{
		case STATE_DRESSING_ROOM:
				if( mDressingRoom.isFlag(4))
				{
				// The level, climax and double-time clocks all lose the frame time, but only while
				// the dressing room accepts input.
				int interval = this.levelTime;
				this.levelTime = (int)(this.levelTime - mGameState.mFrameTime);
				this.climaxTime= (int)(climaxTime-mGameState.mFrameTime);
				this.doubleTime= (int)(doubleTime-mGameState.mFrameTime);
				if (climaxTime<=0) {
					if(BlinkOnFocus.getBlinkOnFocus(mClimaxLabel)!=null){
						BlinkOnFocus.getBlinkOnFocus(mClimaxLabel).destroy();
					}
					climaxTime=0;
					mClimaxLabel.visible(false);
				}else{
					mClimaxLabel.visible(true);
					if(BlinkOnFocus.getBlinkOnFocus(mClimaxLabel)==null){
						mClimaxLabel.addProperty(new BlinkOnFocus(true));
					}
				}
				
				// The double-time label is shown while the window runs and blinks only in its last
				// 10 seconds, or throughout on handset 3.
				if (doubleTime<=0) {
					if(BlinkOnFocus.getBlinkOnFocus(mDoubleTimeLabel)!=null){
						BlinkOnFocus.getBlinkOnFocus(mDoubleTimeLabel).destroy();
					}
					doubleTime=0;
					mDoubleTimeLabel.visible(false);
				}else if(doubleTime<=10000 || GameCanvas.isHandset(3)){
					if(GameCanvas.isHandset(3))
						mDoubleTimeLabel.visible(true);
					mDoubleTimeLabel.visible(true);
					if(BlinkOnFocus.getBlinkOnFocus(mDoubleTimeLabel)==null){
						mDoubleTimeLabel.addProperty(new BlinkOnFocus(true));
					}
				}else
					mDoubleTimeLabel.visible(true);
				
				// At 15 seconds or less the title blinks, and at 0 the clock is clamped and
				// onTimeUp forces a send.
				if(levelTime<=15000){
					this.onTimeUp(true);
				}
				if(levelTime<=0){
					levelTime=0;
					this.onTimeUp(false);
				}
					// The label updates only when the whole second changes: 15999 to 15001 does
					// not, 15001 to 14980 does.
					if(levelTime/1000!=interval/1000){
						Helper.changeText(mTimerLabel,levelTime/1000+"");
					}
					
				}
			break;
		
		case STATE_RUNWAY:
			// Each runway frame blocks for 1.5 seconds and then advances one step, which paces the
			// show.
			try {
				Thread.sleep(1500);			
			} catch (Exception e) {
				System.out.println(e.toString());
			}			
			advanceRunwayState();
			break;
		}
		
		// Finishes a keyboard hanger click: the hanger's item goes to the model chosen by
		// currentModel, with the hanger as its source.
		if(changeItem!=null)
		{
			GameObject mJustClicked = changeItem.getChildByHashName((byte) 12) ;
			if(mJustClicked!=null)
			{
				itemToChange(currentModel(mJustClicked),mJustClicked,changeItem);			
			}
			changeItem=null;
		}
	}
	
	/**
	 * Discards the held node and hangs a fresh copy of the same cloth: on its source hanger if
	 * known, otherwise on a new rail hanger for an item taken from a model. Then clears all three
	 * held-item fields.
	 */
	void putClothBackOnHanger()
	{
		if(this.highlightedItem!=null){
			// The held node is moved off-screen before it is destroyed.
			highlightedItem.setLocalXY(-1000,-1000);
			GameObject go = createItem(getCloth(highlightedItem),true);
			if(highlightedRack!=null)
			{
				highlightedRack.addChild(go);
			
				highlightedRack.enable(true);
			
				this.refreshRack(highlightedRack);
				highlightedItem.destroyNow();
			}
			else
			{
				this.addNewItem(mRail,getCloth(highlightedItem),null);
				highlightedItem.destroyNow();
			}
			
			highlightedRack = null;
			highlightedItem = null;
			highlightedItemHolder = null;
			
		}
		
	}
	/**
	 * Empties a model after its show. With wipeRack, the same clothes go back on new rail hangers;
	 * otherwise fresh pieces of the same types are dealt from the bags. Slot sprites are shown
	 * again, worn items destroyed, and the rail selector reset and sorted.
	 */
	void putClothesOnRack(GameObject model,boolean wipeRack)
	{
		if(model!=null)
		{
			for (int i = 1; i < 4; i++) {
				byte hash = this.getHashForType( i);
				if(hash>0){
					GameObject item = model.getChildByHashName(hash );
					ClothingItem citem = getClothingItem(item);
					// wipeRack is true for the get-matching powerup, so its clothes go back to the
					// rail before the best pieces are chosen.
					if(wipeRack)
					{
						if(citem!=null)
						this.addNewItem(mRail,Cloth.getClothById(citem.mClothId),null);
					}
					else
					{
						if(citem!=null)
						this.addNewItem(mRail,citem.getType(),null);
					}
					GameSprite sp = ((GameSprite)item.getPropertyByHashType( (byte) 13));
					if(sp!=null)sp.visible(true);
					
					GameObject go = item.getChildByHashName((byte)12);
					if(go!=null)
						go.destroyNow();
					
				}
				
			}
			MenuSelector menu = MenuSelector.getMenuSelector(mRail);
			if(menu!=null)
			{
				menu.reset();
				menu.sortItems(mRail, 0);
			}
		}
	}
	
	/**
	 * Refills only an empty bag, so every id in the level's catalogue is dealt once before any
	 * repeats.
	 */
	void refreshBag(int type)
	{
		if(getBagNum(type)<=0)
			fillBag(type);
	}
	
	/**
	 * Replaces the rack's sprite using the type of its first child: image 455 for tops and
	 * bottoms, 518 for shoes. The new sprite is added only on handsets 0 and 1, so other handsets
	 * end with none.
	 */
	public void refreshRack(GameObject rack)
	{
		if(rack!=null)
		{
		GameObject item = rack.mChild;
		if(item!=null)
		{		
		GameSprite graphics = GameSprite.getSprite(rack);
		if(graphics!=null)
			rack.removeProperty(graphics);
		ClothingItem clt = (ClothingItem)item.getPropertyByHashType((byte) 12);
		rack.visible(true);
		switch(this.getHashForType(clt.mType))
		{
			case 18:
				if(GameCanvas.isHandset(0))
				{
					rack.addProperty(new GameSprite((short) 455, 0 , 17));
				}else if(GameCanvas.isHandset(1)){
					rack.addProperty(new GameSprite((short) 455, 0 , 17));
				}
				break;
			case 19:
				if(GameCanvas.isHandset(0))
				{
					rack.addProperty(new GameSprite((short) 455, 0 , 17));
				}else if(GameCanvas.isHandset(1)){
					rack.addProperty(new GameSprite((short) 455, 0 , 17));
				}
				break;
			case 20:
				if(GameCanvas.isHandset(0))
				{
					rack.addProperty(new GameSprite((short) 518, 0, 17));
				}else if(GameCanvas.isHandset(1)){
					rack.addProperty(new GameSprite((short) 518, 0 , 17));
				}
				break;
		}
		}
		}
	}

	/**
	 * Shuffle powerup: each rail hanger holding an item of type, or any item when type is 0, has
	 * it destroyed and a new piece of the same type dealt onto the same hanger.
	 */
	void replaceItemsOfType(int type)
	{
		GameObject children[] = mRail.getChildArray();
		if(children!=null)
		{
			for (int i = 0; i < children.length; i++) 
			{
				ClothingItem  clothCrsr = getClothingItem(children[i]);
				if(clothCrsr!=null)
				{	
					GameObject ob = children[i].getChildByHashName((byte) 12);
					// Bags are refilled per type as they empty, so a shuffle can deal back the
					// same ids once a bag wraps.
					if(type==0)//replace every type
					{
						byte type2 = clothCrsr.getType();
						ob.destroyNow();
						this.addNewItem(mRail,type2,children[i]);
						mRail.onUpdate(mGameState);
					}
					else if(clothCrsr.getType()==type)
					{
						ob.destroyNow();
						this.addNewItem(mRail,type,children[i]);
						mRail.onUpdate(mGameState);
					}
					
				}
			
			}
		}
		
	}
	/**
	 * Clears the chain so the next model starts a new one, and blanks the chain label.
	 */
	void resetStyleChain() {
		styleChainNum=0;
		styleChainId=-1;
		this.updateStyleChain();
	}
	
	/**
	 * After a show: clamps to 0, adds the per-model bonus, then caps at levelMaxTime. For example,
	 * 8000 left with bonus 6000 and cap 72600 gives 14000.
	 */
	void resetTimer()
	{
		if( levelTime <0 ) levelTime = 0;
		
		levelTime+=levelModelTimeBonus;
		levelTime=Math.min(levelTime,this.levelMaxTime);
		Tools.println("levelTime= ");Tools.println(levelTime);
		// While double time runs, the clock is set to 25500 instead, replacing the sum above.
		if(this.doubleTime>0)
		{
			levelTime=25500;
			Tools.println("doublelevelTime= ");Tools.println(levelTime);
		}
	}
	
	/**
	 * Stops all title blinks, then acts on the picked stage for the active powerup screen.
	 */
	void selectStage(int mStage)
	{
		stagesSetBlink(-1);
		if(mState==STATE_GET_MATCHING)
		{
			System.out.println("In get matching");
			// Get-matching: returns the model's clothes to the rail as they are, then dresses it
			// in the best rail piece of each type for its board style and goes back to the
			// dressing room.
			GameObject mod = mStages.getChildArray()[mStage].getChildByHashName((byte)11);
			this.putClothesOnRack(mod,true);
			//pick the best scoring item of each type for this model
			for (int i = 1; i < 4 ; i++) {
				// itemToChange sets highlightedRack to the item's hanger, which wearCloth needs to
				// handle the hanger.
				GameObject bestItem = this.getBestScoreItem(this.levelStyleBoardId[DataTable.getInteger(mod,"styleId",-1)], i);
				if(bestItem!=null)
				{
					this.itemToChange(mod, bestItem, bestItem.mParent);
					wearCloth(bestItem);
				}
			}
			this.setState(STATE_DRESSING_ROOM);
		}
		else
		{
			System.out.println("In state swapp style");
			selectedStage=mStage;
			setState(STATE_SWAP_STYLE_CHANGE);
		}
	}
	/**
	 * Accepts only the powerup ids usePowerup handles: the three single-type shuffles, shuffle
	 * all, get matching and swap style.
	 */
	boolean validatePowerup(byte b)
	{
		return b==1 || b==2 || b==3 || b==4 || b==6 || b==8;
	}
	/**
	 * With all, the queue becomes every ready model; any held item is returned before the runway
	 * starts.
	 */
	void sendModels(boolean all)
	{
		if(all)
		{
			for (int i = 0; i < modelsToGo.length; i++) {
				modelsToGo[i]=modelsToSend[i];
			}
		}
		// The held item goes back at most once, since putClothBackOnHanger clears it on the first
		// call.
		for (int i = 0; i < modelsToGo.length; i++) {
			if(modelsToGo[i]!=null && this.highlightedItem !=null)
			{
				this.putClothBackOnHanger();
			}
		}
		this.setState(STATE_RUNWAY);
	}
	/**
	 * Queues just this stage's model. A time-out (time) sends it even if undressed; otherwise it
	 * is sent only when all three slots are filled.
	 */
	void sendModelsRequest(GameObject m,boolean time,boolean all)
	{
		for (int i = 0; i < modelsToGo.length; i++) {
			modelsToGo[i]=null;
		}
		// num below is counted but not used.
		if(time)
		{
			modelsToGo[0]=m.getChildByHashName((byte)11);
			sendModels(false);
		}
		else
		{
			int num=0;
			for (int i = 0; i < modelsToSend.length; i++) {
				if(modelsToSend[i]!=null)
					num++;
			}
			modelsToGo[0]=m.getChildByHashName((byte)11);
			if(this.isStageModelReady(m))
				sendModels(all);
		}
	}
	
	/**
	 * Leaves the current screen and enters state3; asking for the current state does nothing
	 * except consume the key.
	 */
	void setState(int state3)
	{
		GameState.getInstance().consumeKeyClicked();
		// The first switch tears down the screen being left, the second builds the new one.
		if(mState!=state3)
		{
			switch(mState)
			{
			case STATE_DRESSING_ROOM:
				mLevel.enableAndVisible(false);
				break;
			case STATE_RUNWAY:
				mRunway.enableAndVisible(false);
				mRunwayModel.destroyAllChildrenNow();
				break;
			case STATE_SHOW_STYLES:
				Tools.println("remove styles show");
				mStylesToShow.destroyNow();
				mStylesToShow = null;
				break;
			case STATE_HELP:
				if(mStylesToShow!=null)
					mStylesToShow.destroyNow();
				mStylesToShow = null;
				break;
			case STATE_GET_MATCHING:
			case STATE_SWAP_STYLE:
				// Restores the stage cursor and returns mStages from the overlay to the playfield
				// at its original place.
				currentStage = saveCurrentStage;
				this.gamePlayfield.addChild(this.mStages,false,mSendButtons);
				mMatchingObject.destroyNow();mMatchingObject=null;
				break;
			case STATE_SWAP_STYLE_CHANGE:
				mMatchingObject.destroyNow();mMatchingObject=null;
				break;
			}
			mState = state3;
			switch(state3)
			{
				
				// The preview container is created once and reused by nextStyleToShow.
				case STATE_SHOW_STYLES:
				{
					if(mStylesToShow==null)
					{
						this.mStylesToShow = new GameObject();
						mGameState.getRoot().addChild(mStylesToShow);
					}
					nextStyleToShow();
					mGameState.setSoftkeys(21,-1);
				}
				break;
			// Shows the dressing room frozen behind the help message box; the box's buttons come
			// back through onMessage.
			case STATE_HELP:
				{
					mLevel.enableAndVisible(true);
					mLevel.onUpdate(mGameState);					
					mLevel.enable(false);					
					mStylesToShow = new GameObject();
					mStylesToShow.focus(true);
					mStylesToShow.addChild(Helper.makeMessageBox(mGameState.getHowToPlayText(),21,10,(byte)37,this,(byte)1,3,14243219,14737632,3).focus(true));
					mLevel.visible(true);
					mGameState.getRoot().addChild(mStylesToShow);
				}
				break;
			case STATE_END_LEVEL:
			{	
				mLevel.destroyAllChildrenNow();
				
				// The high score is stored divided by 10 and only when improved; the upper bits of
				// levelToLoad and its low byte select the entry. For example, levelScore 12345 is
				// saved as 1234.
				if(mGameState.stageLevelScores[mGameState.levelToLoad>>16][(mGameState.levelToLoad & 0xff)]<(short)(levelScore/10))
				{
					mGameState.stageLevelScores[mGameState.levelToLoad>>16][(mGameState.levelToLoad & 0xff)]=(short)(levelScore/10);
					mGameState.stageLevelStars[mGameState.levelToLoad>>16][(mGameState.levelToLoad & 0xff)]=levelStars;
				}
				mGameState.saveRms();
				Tools.println("levelStars ");Tools.println(levelStars);
				Tools.println("levelScore ");Tools.println(levelScore);
				mGameState.lastLevelStars = levelStars;
				mGameState.lastLevelScore = (short) (levelScore/10);
				
				// Three or more stars go to state 14, fewer to state 15.
				if(levelStars>=3){
					GameState.getInstance().gotoState(14);
				}else{
					GameState.getInstance().gotoState(15);
				}
				break;
			}
			// Builds a menu of each used style name; the chosen index comes back as the sender's
			// hash name in onMessage.
			case STATE_SWAP_STYLE_CHANGE:
				{
					String[] modelNames = new String[this.levelStyleUsedStyles.length];
					byte[] modelIndexes =new byte[this.levelStyleUsedStyles.length];
					for (int i = 0; i < modelIndexes.length; i++) {
						modelNames[i] = this.getShortStyleNameById(levelStyleUsedStyles[i]);
						modelIndexes[i] = (byte) i;
					}
					
					mMatchingObject = new GameObject();
					mMatchingObject.focus(true);mMatchingObject.enable(true);
					mMatchingObject.addProperty(new GameSprite((short)507,0,20,0,0));
					mMatchingObject.addChild(Helper.makeLabel(mGameState.getText(34),(byte)0,GameCanvas.WIDTH_2,this.levelStageStartY/2,3,(byte)1,GameCanvas.WIDTH,-1,false));
					mMatchingObject.addChild(mGameState.makeSimpleMenu(modelNames,modelIndexes,SOFTKEYS_HEIGHT,true,this));
					mGameState.getRoot().addChild(mMatchingObject);
					System.out.println("Created swap style change menu");
					break;
				}
			case STATE_GET_MATCHING:
			case STATE_SWAP_STYLE:
			{
				// Returns any held item, saves the stage cursor, and points it at the first
				// flagged stage before mStages is moved into the overlay.
				this.putClothBackOnHanger();
				saveCurrentStage = currentStage;
				GameObject stages[] = mStages.getChildArray();
				for (int i = 0; i < stages.length; i++) {
					if(stages[i].isFlag(4)){
						currentStage=i;
						break;
					}
				}
				
				mMatchingObject = new GameObject();
				mMatchingObject.addProperty(new GameSprite((short)507,0,20,0,0));
				mMatchingObject.addChild(	Helper.makeLabel((mState==STATE_GET_MATCHING?mGameState.getText(35):mGameState.getText(34)),(byte)0,GameCanvas.WIDTH_2,LEVEL_CLIMAX_Y,17,(byte)1,GameCanvas.WIDTH,-1,false));
				mMatchingObject.addChild(mStages);
				mGameState.getRoot().addChild(mMatchingObject);
				break;
			}
			// Refills the stages and ends the level when none can be filled; focus and softkeys
			// are still reset after that call.
			case STATE_DRESSING_ROOM:
				mLevel.enableAndVisible(true);
				if(this.fillAllStages(true))
					this.setState(STATE_END_LEVEL);
				
				currentFocus =this.focus(focusArray,FOCUS_RESET,currentFocus,-1);

				displayLevelScore = levelScore;
				this.mGameState.setSoftkeys(mGameState.touchScreenOn?-1:1,10 );
				break;
			case STATE_RUNWAY:
				{
					Tools.println("state = STATE_RUNWAY");
					mRunway.enableAndVisible(true);
					// Each queued model overwrites the bonus with the table entry for its
					// position, so one model gives 0, two give 250 and three give 500.
					int num =0;
					mModelChainBonus = 0;
					for (int i = 0; i < modelsToGo.length; i++) {
						if(modelsToGo[i]!=null){
							
							mModelChainBonus = new short[]{0,250,500}[num];
							num++;
						}
					}
					this.nextModelToCheck();
					this.mGameState.setSoftkeys(-1,-1);
					break;
				}
			}
		}		
	}

	/**
	 * Enters a runway step and runs its work: shows a piece score, a bonus, or finishes the model.
	 * Steps with nothing to show fall through to the next one recursively.
	 */
	void setStyleShowState(int state3)
	{
		this.mRunwayState = state3;
		switch(mRunwayState)
		{
			case RUNWAY_STATE_TOP:
				System.out.println("RUNWAY_STATE_TOP");
				addInfo(this.modelsToGo[mRunwayCurrentModel],1);
				break;
			case RUNWAY_STATE_BOTTOM:
				System.out.println("RUNWAY_STATE_BOTTOM");
				addInfo(this.modelsToGo[mRunwayCurrentModel],2);
				break;
			case RUNWAY_STATE_SHOES:
				System.out.println("RUNWAY_STATE_SHOES");
				addInfo(this.modelsToGo[mRunwayCurrentModel],3);
				break;
			case RUNWAY_STATE_BONUS:
				{
				
					System.out.println("RUNWAY_STATE_BONUS");
					// A missing piece skips combos and the style chain, resets the chain and
					// finishes the model.
					if(noScores)
					{
						this.resetStyleChain();
						setStyleShowState(RUNWAY_STATE_END);
					}
					else
					{
						StringBuffer attr = new StringBuffer();
						int score = this.addComboScore( this.modelsToGo[mRunwayCurrentModel],attr);
						// A combo shows its bonus starburst and waits for the next advance; no
						// combo moves straight to the style chain.
						if(score!=0)
						{
							(this.mRunwayData).destroyAllChildrenNow();
							this.addBonusInfo(mRunwayData,score,mGameState.getText(25),RUNWAY_STARBURST_X_2,RUNWAY_STARBURST_Y,attr.toString(),3);
						}	
						else
							setStyleShowState(RUNWAY_STATE_STYLE_CHAIN);
					}
						break;
				}
			
			case RUNWAY_STATE_END:
				{
					System.out.println("RUNWAY_STATE_END");
					// Returns the scored model's clothes to the rail as fresh deals, clears its
					// queue slot and moves on.
					this.putClothesOnRack(this.modelsToGo[mRunwayCurrentModel],false);
					modelsToGo[mRunwayCurrentModel]=null;
					nextModelToCheck();
				break;
				}
			case RUNWAY_STATE_MODEL_CHAIN:
				System.out.println("RUNWAY_STATE_MODEL_CHAIN");
				// Shows the multi-model bonus once; with no bonus the runway drops to START, and
				// the next advance does nothing.
				if(this.mModelChainBonus>0)
				{					
					levelScore += this.mModelChainBonus;
					this.updateLevelScore();
					(this.mRunwayData).destroyAllChildrenNow();
					this.addBonusInfo(mRunwayData,mModelChainBonus,this.mGameState.getText(25),RUNWAY_STARBURST_X_2,RUNWAY_STARBURST_Y,this.mGameState.getText(52),3);
					this.mModelChainBonus=0;
				}
				else
				{
					mRunwayState=RUNWAY_STATE_START;
				}
				break;
			case RUNWAY_STATE_STYLE_CHAIN:
				System.out.println("RUNWAY_STATE_STYLE_CHAIN");
				Tools.println("modelsToGo[ mRunwayCurrentModel ]");
				Tools.println(" num: ");Tools.println(mRunwayCurrentModel);
				// Climax is scored before the chain; either bonus gives one combined starburst
				// listing both names, and with neither the model finishes.
				final int climaxScore = this.addClimaxScore(modelsToGo[mRunwayCurrentModel]);
				int score = this.addStyleChainScore(modelsToGo[mRunwayCurrentModel]);
				if(score >0 || climaxScore>0)
				{
					(this.mRunwayData).destroyAllChildrenNow();
					String climax = null;
					if(score >0)
						climax = this.mGameState.getText(53);
					if(climaxScore>0)
						climax = (climax!=null?climax+"\n":"")+mGameState.getText(33);
					this.addBonusInfo(mRunwayData,score+climaxScore,this.mGameState.getText(25),RUNWAY_STARBURST_X_2,RUNWAY_STARBURST_Y,climax,3);
				}
				else
					setStyleShowState(RUNWAY_STATE_END);
				break;
		}
	}
	/**
	 * With b, disables the dressing room and shows m on top with focus; otherwise destroys m and
	 * re-enables the room.
	 */
	void showMessageBox(GameObject m,boolean b)
	{
		if(b)
		{
			mDressingRoom.enable(false);
			mLevel.addChild(m);
			m.focus(true);
			if(mGameState.touchScreenOn)
				mGameState.setSoftkeys(1,10);
			GameState.getInstance().consumeKeyClicked();
		}
		else
		{
			m.destroy();
			mDressingRoom.enable(true);
		}
	}
	/**
	 * Opens or closes the powerup panel: opening hides the icon and send-all and disables the
	 * room, closing restores them and resets focus to the rail.
	 */
	void showPowerups(boolean add)
	{
		sortPowerups();
		mPowerups.enableAndVisible(add);
		mPowerups.focus(add);
		mDressingRoom.enable(!add);
		if(add){
			mGameState.setSoftkeys(-1,28);
			mPowerupIcon.visible(false);
			mSendAll.visible(false);
		}else{
			mGameState.setSoftkeys(mGameState.touchScreenOn?-1:1,10 );
			mPowerupIcon.visible(true);
			mSendAll.visible(true);
		}
		if(!add){
			currentFocus = this.focus(this.focusArray,FOCUS_RESET,currentFocus,-1);
		}
		GameState.getInstance().consumeKeyClicked();
	}
	
	/**
	 * Same as showMessageBox, but over the runway and attached to the root.
	 */
	void showRunwayMessageBox(GameObject m,boolean b)
	{
		if(b)
		{mRunway.enable(false);
			mGameState.getRoot().addChild(m);
			m.focus(true);
			GameState.getInstance().consumeKeyClicked();
		}
		else
		{
			m.destroy();					
			mRunway.enable(true);
		}
	}
	
	 /**
	  * Bubble sort of keys ascending that moves the matching objects along with them; the strict
	  * comparison keeps equal keys in their order.
	  */
	 void sort(  int[] a , GameObject[] ob ) 
	 {
	boolean loop;
	do{
	  loop = false;
	  for ( int j = 0 ; j < a.length-1 ; j++ )
	   if ( a[j] > a[j+1] ) 
	    { this.swap( a,ob, j, j+1 ) ; loop = true; }
	  }while ( loop ) ;
	 }
	/**
	 * Rebuilds the powerup icon from scratch, so old preview images go with it, and swaps it into
	 * focusArray. Then lays the panel buttons out in rows of three and draws a small preview of
	 * each on the icon.
	 */
	void sortPowerups() {
		GameObject powerUps[] = mPowerups.getChildArray();
		
		// Only the old icon's place in focusArray is reused; anything else holding the old icon
		// keeps a stale object.
		gamePlayfield.removeChild(this.mPowerupIcon);
		GameObject oldIcon = mPowerupIcon;
		mPowerupIcon = null;
		
		mPowerupIcon = Helper.makeButton(null,(byte) 31,POWERUP_X,POWERUP_Y,new short[]{485,485,485},this,20,(byte)1);
		gamePlayfield.addChild(mPowerupIcon);
		if(focusArray!=null && getObjectNum(focusArray,oldIcon)>=0)
			focusArray[getObjectNum(focusArray,oldIcon)] = mPowerupIcon;
		if(powerUps==null)
		{
			System.out.println("ob == null");
			this.mPowerupIcon.enable(false);
			return;
		}
		
		for(int i =0 ;i<powerUps.length;i++){
			int y = 	LEVEL_POWERUP_Y  ;
			int w = LEVEL_POWERUP_WIDTH;
			int h = LEVEL_POWERUP_HEIGHT;
			int x = LEVEL_POWERUP_X;
			// Column is i%3 and row i/3, so i = 4 sits one width right and one height down from
			// the panel origin.
			x += w*(i%3);
			y += h*(i/3);
			if(powerUps[i]!=null)
			powerUps[i].setLocalXY(x,y);
			
			// Entries past the sixth are hidden, matching the cap in addPowerup.
			if(i>5){
				powerUps[i].enableAndVisible(false);
			}else{
				powerUps[i].enableAndVisible(true);
			}
			
			int type = powerUps[i].powerUpType;
			
			
			System.out.println("sort powerups - num "+i+" - type "+type);
			// Previews use the same image base as the stage powerup slots.
			short frame = (short)(type+496);
			
			// small preview icons drawn on the powerup button
			int offset0 =0;
			int offset1 =0;
			int offset2 =0;
			int offset3 =0;
			if(GameCanvas.isHandset(0)){
				offset0 = 20;
				offset1 = 19;
				offset2 = 25;
				offset3 = 25;
			}else if(GameCanvas.isHandset(1)){
				offset0 = 33;
				offset1 = 33;
				offset2 = 42;
				offset3 = 42;
			}else if(GameCanvas.isHandset(2)){
				offset0 = 18;
				offset1 = 18;
				offset2 = 22;
				offset3 = 22;
			}
			// Preview offsets per handset place three icons per row, with the second row shifted
			// down by offset3.
			if(type>=0){
				int offsetY = offset1;
				if(i>=3)
					offsetY += offset3;
				mPowerupIcon.addChild(Helper.createSimpleImage(frame,offset0+offset2*(i%3),offsetY,3,0));
			}
		}
		
		// The icon is enabled only while at least one powerup remains.
		if(powerUps.length>0){
			this.mPowerupIcon.enable(true);
			Helper.changeButtonImages(mPowerupIcon,new short[]{485,485,485});
		
					}else
						this.mPowerupIcon.enable(false);
	}
	
	/**
	 * Only the stage at lastB blinks, and -1 stops every blink; all titles are made visible.
	 */
	void stagesSetBlink(int lastB)
	{
		GameObject stages[] = mStages.getChildArray();
		for (int i = 0; i < stages.length; i++) 
		{
			GameObject titleHolder = stages[i].getChildByHashName((byte)24);
			BlinkOnFocus b = BlinkOnFocus.getBlinkOnFocus(titleHolder);
			if(b!=null)
				b.destroy();
			
			titleHolder.visible(true);
			
			if(i==lastB)titleHolder.addProperty(new BlinkOnFocus(true));			
		}
	}
	/**
	 * Swaps the same positions in both arrays so keys and objects stay paired.
	 */
	void swap( int[] a ,GameObject[] ob, int i, int j ) 
	 {
	 GameObject z = ob[i];
	 int TYPE = a[i];
	 ob[i] = ob[j];
	 a[i] = a[j];
	 ob[j] = z;
	 a[j] = TYPE;
	 }
	
	
	/**
	 * Sets levelStars to the highest threshold reached; for thresholds {100, 200, 300}, a
	 * levelScore of 2500 reaches 2000 and gives 2 stars.
	 */
	void updateLevelScore()
	{
		for (int i = this.levelStarPoints.length-1; i >=0; i--) {
			if(levelScore>=(levelStarPoints[i]*10))//called after incrementing the levelScore
			{
				levelStars=(byte) (i+1);
				break;
			}
		}
	}
	
	/**
	 * Shows the model total and one star image per outfit threshold reached, then updates the
	 * level stars.
	 */
	void updateModelScore( GameObject mSelectedModel)
	{
		GameObject scoreBonus = mRunwayScore.getChildByHashName((byte) 5);
		if(scoreBonus==null)
		{
			scoreBonus=Helper.makeLabel("",(byte)5,GameCanvas.WIDTH_2,RUNWAY_SCORE_DISPLAY_TEXT_Y,3,(byte)1);
			mRunwayScore.addChild(scoreBonus);
		}
		Helper.changeText(scoreBonus,""+this.lastModelScoreOverall);
		
		int starPosition=-1;
		// starPosition is the highest reached index; thresholds are assumed ascending, since later
		// entries overwrite earlier ones.
		for (int i = 0; i < levelOutfitStarPoints.length; i++) {
			if(lastModelScoreOverall>=levelOutfitStarPoints[i])
				starPosition=i;
		}
		if(starPosition>=0)
		{
			for (int i = 0; i < (starPosition+1); i++) {
				mRunwayScore.addChild(Helper.createSimpleImage((short)(511+i),GameCanvas.WIDTH_2,RUNWAY_SCORE_DISPLAY_Y,3,0));//star bonus
			}
			// Reaching the third outfit star awards the board entry's powerup once, and the entry
			// is cleared even when the panel is full.
			if(starPosition>=2 && levelStyleBoardPowerUp[DataTable.getInteger(mSelectedModel,"styleId",-1)]>=0)
			{
				if(this.addPowerup(levelStyleBoardPowerUp[DataTable.getInteger(mSelectedModel,"styleId",-1)]))
				{
					GameObject mobi = Helper.createSimpleImage((short)(levelStyleBoardPowerUp[DataTable.getInteger(mSelectedModel,"styleId",-1)]+496),GameCanvas.WIDTH,0,24,0);
					mobi.addProperty(new BlinkOnFocus(true));
					mRunwayModel.addChild(mobi);
				}
				levelStyleBoardPowerUp[DataTable.getInteger(mSelectedModel,"styleId",-1)]=-1;
			}
		}
		this.updateLevelScore();
	}
	/**
	 * addNewItem always adds a new hanger, so the rail grows until it holds
	 * levelRackAllClothesSlotsNum items.
	 */
	void updateRacks()
	{
		while(true)
		{
			if(this.getRackItemsAction(mRail,1,-1)<levelRackAllClothesSlotsNum)
				this.addNewItem(mRail);
			else
				break;
		}
	}

	/**
	 * Rebuilds modelsToSend by stage order: a ready model's entry, otherwise null. ready is
	 * counted but not used.
	 */
	void updateSendButton() {
		GameObject c[] = mStages.getChildArray();
		int num2 = 0;
		int ready = 0;
		for (int i = 0; i < c.length; i++) {
			if(c[i].mHashName==23)
			{
				if(this.isStageModelReady(c[i]))
				{
					modelsToSend[num2]=c[i].getChildByHashName((byte)11);
					ready++;
					num2++;
				}
				else
				{
					modelsToSend[num2]=null;
					num2++;
				}
			}
		}
	}
	
	/**
	 * Enables the stage's send button only when all three slots are filled, then rebuilds
	 * modelsToSend.
	 */
	void updateStage(GameObject mStage)
	{
		if(this.isStageModelReady(mStage))
		{
			this.changeStageButton(mStage,true);
		}
		else
		{
			this.changeStageButton(mStage,false);
		}
		this.updateSendButton();
	}
	void updateState()
	{
	}

	/**
	 * Only the chain name label is updated; handset 3 has no chain labels.
	 */
	void updateStyleChain() {
		if(GameCanvas.isHandset(3)==false)
		{
		if(styleChainId>=0)
			Helper.changeText(mStyleChainName,this.getShortStyleNameById(styleChainId));
		else
				Helper.changeText(mStyleChainName,"");
		}
	}
	/**
	 * Returns any held item, runs the powerup, then rebuilds the panel and closes it. Ids 1 to 3
	 * shuffle one type and 4 shuffles all; 6 and 8 open the matching screens.
	 */
	void usePowerup(int num){
		System.out.println("usePowerup "+num);
		this.putClothBackOnHanger();
		
		switch(num){
		case 1:
			this.replaceItemsOfType(1);
			break;
		case 2:
			this.replaceItemsOfType(2);
			break;
		case 3:
			this.replaceItemsOfType(3);
			break;
		case 4:
			this.replaceItemsOfType(0);
			break;
		case 6:
			System.out.println("setting STATE_GET_MATCHING");
			this.setState(STATE_GET_MATCHING);
			break;
		case 8:
			System.out.println("setting STATE_SWAP_STYLE");
			this.setState(STATE_SWAP_STYLE);
			break;
		}
		sortPowerups();
		this.showPowerups(false);
	}
	
	/**
	 * Keyboard path, after itemToChange has put clothNode in the slot, so clothNode's grandparent
	 * is the model. It finishes the swap through highlightedRack.
	 */
	public void wearCloth(GameObject clothNode)
	{	
		mGameState.playSfx(6);
		// The chain runs item, slot, model.
		GameObject mModel = clothNode.mParent.mParent;
		ClothingItem clothItem = (ClothingItem)clothNode.getPropertyByHashType((byte)12 );
		int hashType = getHashForType(clothItem.mType);
		GameObject modelItem = mModel.getChildTreeByHashName( (byte)hashType);
		
		GameSprite g = (GameSprite) modelItem.getPropertyByHashType( (byte)13);
		if(g!=null) g.visible(false);
		GameObject modelClothes = modelItem.getChildByHashName((byte) 12);

		// When the first hash-12 child in the slot is an older piece, that piece is copied onto
		// the source hanger and removed. When it is clothNode itself, the slot was empty and the
		// emptied source hanger is destroyed.
		if(modelClothes!=clothNode){
			GameObject aHangerObject = createItem(getCloth(modelItem),true);
			highlightedRack.addChild(aHangerObject);
			highlightedRack.enable(true);
			this.refreshRack(highlightedRack);
			modelItem.removeChild(modelClothes);
		}else{
			highlightedRack.destroy();
			mRail.onUpdate(mGameState);
		}
		
		clothItem.setState(clothNode,2);
		this.currentFocus = this.focus(this.focusArray,FOCUS_RESET,currentFocus,-1);
		this.updateStage((mModel.mParent));
		highlightedItem = null;
		highlightedRack = null;
		adjustLayers(mModel);
	}
	
	

	/**
	 * Touch path: dresses mModel in the dragged clothNode, moving any piece already in that slot
	 * to wherever clothNode came from, then refreshes the stage and layers and clears the held
	 * fields.
	 */
	void wearHighlightedItem(GameObject mModel, GameObject clothNode)
	{		mGameState.playSfx(6);
		ClothingItem clothItem = (ClothingItem)clothNode.getPropertyByHashType((byte)12 );
		GameObject modelItem = mModel.getChildTreeByHashName( this.getHashForType(clothItem.mType));
		GameSprite g = (GameSprite) modelItem.getPropertyByHashType((byte) 13);
		if(g!=null) g.visible(false);
		
		GameObject modelClothes = modelItem.getChildByHashName((byte) 12);
		// From the rail, the displaced piece goes onto the source hanger, or the empty hanger is
		// destroyed when nothing was displaced.
		if(highlightedRack!=null)
		{
			if(modelClothes!=null){
				GameObject aHangerObject = createItem(getCloth(modelItem),true);
			highlightedRack.addChild(aHangerObject);
				highlightedRack.enable(true);
				this.refreshRack(highlightedRack);
				modelItem.removeChild(modelClothes);
			}else{
				highlightedRack.destroy();
				mRail.onUpdate(mGameState);
			}
		}
		else
		{
			// From another model, the displaced piece is worn by the source model.
			// highlightedItemHolder is cleared before the recursive call so that call cannot swap
			// back again.
			if(this.highlightedItemHolder!=null){
				if(modelClothes!=null){
					// move the replaced item to the model the dragged item came from
					modelItem.removeChild(modelClothes);		
					GameObject mnHanger= this.highlightedItemHolder;
					this.highlightedItemHolder=null;
					wearHighlightedItem(mnHanger.mParent,modelClothes);
				}
			}
		}
		// Attached last, so the piece becomes the slot's newest child.
		clothNode.setLocalXY(0,0);
		modelItem.addChild(clothNode);
		clothItem.setState(clothNode,2);
		this.currentFocus = this.focus(this.focusArray,FOCUS_RESET,currentFocus,-1);
		this.updateStage(mModel.mParent);
		highlightedItem = null;
		highlightedRack = null;
		highlightedItemHolder = null;
		adjustLayers(mModel);
	}
}
