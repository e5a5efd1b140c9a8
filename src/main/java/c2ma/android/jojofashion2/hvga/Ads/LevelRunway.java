/*
 * Runs one level of a dress-up game in two scenes. In the dressing room, clothes drawn at random
 * from per-type bags hang on a scrolling rail and are dragged or key-moved onto staged models. On
 * the runway, each model that is sent is scored part by part, then bonus by bonus. loadNext builds
 * everything over successive calls: styles, combos, clothes, the level file, then the scene graph.
 * After that, setState switches between dressing room, runway, style previews, help and the two
 * stage-picking powerup modes. onUpdate drives timers, touch input and runway pacing, and
 * levelScore is saved when the style board runs out.
 */
package c2ma.android.jojofashion2.hvga.Ads;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class LevelRunway extends GameDefs implements UiListener,BabbleDefs
{
		
	GameState mGameState;
	/**
	 * Step counter for loadNext; each call runs the step with this number and then increments it,
	 * so the value also tells how far loading has got.
	 */
	int loading;
	GameObject mLevel;
	/**
	 * Static, so the current mode is shared by every LevelRunway instance; the constructor resets
	 * it to STATE_DRESSING_ROOM and setState only acts when the requested value differs from it.
	 */
	static int mState;
	
	/**
	 * Directions understood by focus(): step forward, step back, jump to entry 0, or jump to the
	 * index passed as altFind.
	 */
	public static final int FOCUS_NEXT=1;
	public static final int FOCUS_PREV=2;
	public static final int FOCUS_RESET=3;
	public static final int FOCUS_SET=4;
	
	/**
	 * Top-level modes; setState runs an exit block for the old value and an entry block for the
	 * new one, and onKeyClicked, onUpdate and onMessage branch on them.
	 */
	public static final int STATE_DRESSING_ROOM=1;
	public static final int STATE_RUNWAY=2;
	public static final int STATE_END_LEVEL=3;
	public static final int STATE_SHOW_STYLES=4;
	public static final int STATE_HELP=5;
	public static final int STATE_GET_MATCHING=6;
	public static final int STATE_SWAP_STYLE=7;
	public static final int STATE_SWAP_STYLE_CHANGE=8;
	
	/**
	 * Powerup ids; validatePowerup keeps only six of them from level files, and button and
	 * thumbnail images are derived from them by fixed offsets.
	 */
	static int[] miniPowerupsTypes=new int[6];
	
	public static final int kPowerUp_SuperModel =0;
	public static final int kPowerUp_ShuffleTops =1;
	public static final int kPowerUp_ShuffleBottoms =2;
	public static final int kPowerUp_ShuffleShoes =3;	
	public static final int kPowerUp_ShuffleAll =4;
	public static final int kPowerUp_Dazzle=5;
	public static final int kPowerUp_GetMatching =6;
	public static final int kPowerUp_Highlight =7;
	public static final int kPowerUp_SwapStyle =8;
	public static final int kPowerUp_RackScroll =9;
	public static final int kPowerUp_None =-1;
	
	/**
	 * Runway sub-steps; advanceRunwayState walks TOP, BOTTOM, SHOES, BONUS, STYLE_CHAIN, END, and
	 * START is the resting value that no step advances from.
	 */
	public static final int RUNWAY_STATE_START=1;
	public static final int RUNWAY_STATE_TOP=2;
	public static final int RUNWAY_STATE_BOTTOM=3;
	public static final int RUNWAY_STATE_SHOES=4;
	public static final int RUNWAY_STATE_BONUS=5;
	public static final int RUNWAY_STATE_END=6;
	public static final int RUNWAY_STATE_MODEL_CHAIN=7;
	public static final int RUNWAY_STATE_STYLE_CHAIN=8;
	
	String levelName;
	
	int levelStageStartY;
	
	
	byte levelNumDressingRooms;
	
	/**
	 * Millisecond values; loadLevel converts the file's whole seconds, adds half a second to the
	 * two limits, then adds a further fifth to all three.
	 */
	int levelStartTime;
	int levelMaxTime;
	int levelModelTimeBonus;
	
	short levelAccessoryAppearPt;
	
	String levelLeftChar;
	String levelRightChar;
	
	short levelBG;
	
	short levelStylesToShow[];
	
	/**
	 * Keyboard focus ring in the order rail, send buttons, powerup icon; sortPowerups replaces the
	 * icon entry whenever it rebuilds the icon.
	 */
	public GameObject[] focusArray;	
	GameObject gamePlayfield;
	GameObject mPowerups, mPowerupIcon, mPowerupText;
	
	/**
	 * Starts at -1 so the first nextStyleToShow call pre-increments it to entry 0 of
	 * levelStylesToShow.
	 */
	int currentStyleToShow=-1;
	/**
	 * Next style board position handed out by advanceStyleBoard; loadLevel resets it to 0.
	 */
	short currentStyle;
	
	GameObject mRail, mRunwayModel, mRunwayData, mRunwayScore, mRunway, mRunwayMask, mDressingRoom, mSendButtons, mSendAll;
	GameObject mStylesToShow;
	GameObject mScoreLabel;
	/**
	 * Set by onMessage (105 for touch, 106 for release) and consumed and cleared by the next
	 * onUpdate, so touch handling runs on the update pass, not inside the callback.
	 */
	GameObject mTouchedObject, mReleasedObject;
	GameObject mTimerLabel;
	GameObject changeItem;
	GameObject mStages, mModelsLeft, mClimaxLabel;
	GameObject lastTouchedObject;
	GameObject pickedItem;
	GameSprite lastGameSprite;
			
	/**
	 * Raw points; star thresholds are compared at ten times their stored value, and the saved
	 * score is this value divided by 10.
	 */
	int levelScore;
	
	GameObject mStyleChainName, mStyleChainNum, mDoubleTimeLabel;
	
	/**
	 * Pointer position at press and the last x seen while dragging; the difference between frames
	 * is how far the rail slides.
	 */
	int iPointerOrigX, iPointerOrigY, iLastX;
	int iPickedItemOldPosX, iPickedItemOldPosY;
						
	/**
	 * Index into the stage children; getCurrentStage wraps it back into range before use.
	 */
	int currentStage=0;
	/**
	 * modelsToGo is the runway queue, filled by sendModelsRequest or sendModels; modelsToSend
	 * holds, per stage slot, the model that is fully dressed or null.
	 */
	GameObject[] modelsToGo=new GameObject[LEVEL_STAGES];
	GameObject[] modelsToSend=new GameObject[LEVEL_STAGES];
	
	
	/**
	 * Parallel per-board-position arrays; the "styleId" value stored on a model is a position into
	 * these, not a style id.
	 */
	byte[] levelStyleBoardFlag;
	
	byte[] levelStyleBoardPowerUp;
	byte[] levelStyleBoardDoubleTime;	
	byte[] levelStyleBoardClimax;

	short[] levelStyleBoardId;
	short[] levelStyleUsedStyles;
	
	short[] levelOutfitStarPoints;
	short[] levelStarPoints;
	
	byte[] levelInitialPowerUps;
		
	/**
	 * One attribute list per combo, with the matching points in levelComboAttributesBonus at the
	 * same index.
	 */
	short[][] levelComboAttributes;
	short[]   levelComboAttributesBonus;
	
	byte[] levelRackAllClothesFrequency;
	short[] levelRackAllClothesId;
	byte levelRackAllClothesSlotsNum;
	/**
	 * Per cloth type, a bag of cloth ids; a drawn slot is set to -1 and the bag is refilled from
	 * levelRackAllClothesId once every slot is -1.
	 */
	short[][] levelRackAllClothesBag;
	
	/**
	 * The cloth types that actually have a bag, in ascending order; getCurrentFewestType chooses
	 * among these only.
	 */
	byte[] levelRackAllClothesBagTypes;
	
	/**
	 * Indexed by the style id read from the styles file, with weights parallel to attributes.
	 */
	short[][] stylesAttributes;
	byte[][] stylesAttributesWeight;
	short[][] stylesSampleItems;
	

	/**
	 * Entries 1 to 3 hold the top, bottoms and shoes score of the model on the runway: -10 means
	 * not yet scored, -1 means the part is missing, -2 means a cancelling cloth, and anything else
	 * is points.
	 */
	int[] lastModelScore=new int[4];
	StringBuffer[] lastModelScoreAttributes=new StringBuffer[4];		
	int lastModelScoreOverall=0;
	
	int currentFocus=0;
	
	int levelTime;
	 
	/**
	 * Model chain points for the current runway batch; it is set on entering the runway and zeroed
	 * once shown.
	 */
	short mModelChainBonus;

	/**
	 * Board style of the last scored model and how many models in a row have matched it;
	 * addStyleChainScore uses the count to pick a bonus.
	 */
	int styleChainId=-1;
	int styleChainNum=0;
	
	int mRunwayState;
	
	int mRunwayCurrentModel;
		

	
	/**
	 * Frames of grace before a held item is returned to the rail when no touch is active; a grab
	 * sets it to 1.
	 */
	int mReleaseClothCounter;
	
	int num=0;
	
	/**
	 * Remaining milliseconds of the climax and double-time effects, counted down in onUpdate while
	 * the dressing room is active.
	 */
	int climaxTime;
	int doubleTime;
	/**
	 * currentStage before a stage-picking powerup mode began, restored when that mode is left.
	 */
	int saveCurrentStage;
	
	GameObject mMatchingObject;
	GameObject highlightedItem=null;
	GameObject highlightedRack=null;
	GameObject highlightedItemHolder=null;
	/**
	 * Highest star threshold reached so far; updateLevelScore only ever raises it.
	 */
	byte levelStars=0;
	/**
	 * Set when a scored model lacks a part; it hides or zeroes runway scores and cuts the bonus
	 * steps short.
	 */
	boolean noScores;
	int selectedStage;
	int displayLevelScore;
	/**
	 * Static hanger offset computed in loadNext step 2, before any item is created, and applied by
	 * createItem to each hanger holder.
	 */
	public static int gHangerPositionY;
	
	static int getBackground(String levelName)
	{
		// Suffixes are tested group by group, so the first matching group wins; a name matching
		// none keeps 0. For example "stage2_10" ends with "2_10" and yields 2.
		int background=0;
		if( levelName.endsWith( "1_1" )     || 
			levelName.endsWith( "1_2" )     || 
			levelName.endsWith( "1_6" )     || 
			levelName.endsWith( "1_7" )     )
		{
			System.out.println("LA");
		}
		else if ( levelName.endsWith( "1_9" )   || 
				  levelName.endsWith( "1_12" )  || 
				  levelName.endsWith( "1_15" )  || 
				  levelName.endsWith( "2_1" ) )
		{
			System.out.println("Berlin");
			background=1;			
		}
		else if ( levelName.endsWith( "2_4" )   || 
				  levelName.endsWith( "2_5" )   || 
				  levelName.endsWith( "2_7" )   || 
				  levelName.endsWith( "2_10" ) )
		{
			System.out.println("Paris");
			background=2;
		}
		else if ( levelName.endsWith( "2_12" )   || 
				  levelName.endsWith( "2_15" )   || 
				  levelName.endsWith( "3_2" )    || 
				  levelName.endsWith( "3_5" ) )
		{
			System.out.println("Santiago");
			background=3;
		}
		else if ( levelName.endsWith( "3_10" )   || 
				  levelName.endsWith( "3_13" )   || 
				  levelName.endsWith( "3_15" )   || 
				  levelName.endsWith( "4_1" ) )
		{
			System.out.println("NY");
			background=4;
		}		 		

		return background;
	}
	
	/**
	 * Only records the game state and level name; nothing is loaded until loadNext is called
	 * repeatedly.
	 */
	LevelRunway( GameState gameState, String level )
	{
		mGameState=gameState;
		
		loading=0;
		
		mState=STATE_DRESSING_ROOM;
		levelName=level;
		levelStageStartY=LEVEL_STAGE_START_Y;
	}	
	
	void addBonusInfo( GameObject parent, int score, String prefix, int x, int y, String str, int font)
	{
		
		// starX is rebuilt below from RUNWAY_STARBURST_X_1 whatever x is passed; x positions the
		// added children and starX is only handed to the message box.
		int starX=RUNWAY_STARBURST_X_1;
		int starY=y;
		
		if( GameCanvas.isHandset( 3 ) )
		{
			
		}
		
		int starId=534;		
		
		// Text 31 is the text addInfo shows for a missing part. It selects another star image and
		// raises noScores so the number is hidden. Any other text shown while noScores is set
		// forces the displayed score to 0 and clears the flag.
		if( str==null )
		{
			starId=534;
		}		
		else if( str.equals( mGameState.getText( 31 ) ) )
		{
			starId=483;
			noScores=true;
		}
		else
		{
			if( noScores )
			{
				score=0;
				noScores=false;
			}			
			starId=534;
		}
		int starWidth=GameResourceMgr.getWidth((short)starId);
		// Mirrors the star from the right edge and centres it on the image width; for example
		// width 800, offset 100 and image width 120 give 800-100-60 = 640.
		starX= GameCanvas.WIDTH-starX-(starWidth/2);
		
		// Keeps the lower half of the star on screen: with GAME_HEIGHT 480 and width 120, a y of
		// 450 is pulled up to 420.
		if( starY+(starWidth/2)>GameCanvas.GAME_HEIGHT )
		{
			starY=GameCanvas.GAME_HEIGHT-(starWidth/2);
		}		
		
		// The score is followed by the prefix on its own line; with noScores set only the line
		// break and prefix remain.
		parent.addChild(  Helper.makeSpriteText( "" + (noScores ? "" : "" + score) + (prefix==null ? "" : "\n" + prefix), (byte) 0, x, starY, (short)starId, (byte) 1 ));
	
		
		if( str!=null )
		{
			// Height handed to the attribute box, derived from the clamped starburst y plus the
			// star width; it is then capped so that half of it fits below RUNWAY_ATTRIBUTES_Y.
			starY=getStarBurstY();
			starY=starY-RUNWAY_STARBURST_Y+starWidth;
			
			
			if( (starY/2)+RUNWAY_ATTRIBUTES_Y>GameCanvas.GAME_HEIGHT )
			{
				starY=(GameCanvas.GAME_HEIGHT-RUNWAY_ATTRIBUTES_Y)*2;
			}
				
			parent.addChild(  Helper.makeMessageBox( str, -1, -1, (byte) 0, null, (byte) 0, 5, starX, starY, 16777215, 0, 17).setLocalXY(x+RUNWAY_ATTRIBUTES_X, RUNWAY_ATTRIBUTES_Y));
		}		
		
	}	

	
	int addClimaxScore( GameObject o )
	{		
		// Returns only the extra points. An overall of 400 with a climax running adds 400 more and
		// shows 800; with no climax it adds 0 and shows 400.
		int score=0;
		
		if( climaxTime > 0 ) {
			Tools.println("add climax:");
			score += lastModelScoreOverall;		
		}
		// Writes into the hash 5 label that updateModelScore creates, so that label must already
		// exist on mRunwayScore.
		Helper.changeText( mRunwayScore.getChildByHashName( (byte) 5 ), "" + lastModelScoreOverall * (climaxTime > 0 ? 2 : 1) );
		
		levelScore+=score;		
		updateLevelScore();							
		
		return score;
	}
	
	int addComboScore( GameObject o, StringBuffer strAttributes )
	{
		// Looks up the first combo whose attributes are all worn, adds its bonus to both the model
		// total and the level, and lists the combo's attribute names in strAttributes one per
		// line. It returns 0 when no combo matches.
		int score=0;
		int bonus;
		
		bonus=addComboScores(o);
		if( bonus>=0 )
		{
			score=levelComboAttributesBonus[bonus];

			
			for( int j=0; j<levelComboAttributes[bonus].length; j++ )
			{
				if( j!=0 )
				{
					strAttributes.append("\n");
				}
				strAttributes.append( getStyleAttributeName(levelComboAttributes[bonus][j]));
			}
			
			Tools.println(" bonus score " );
	
			lastModelScoreOverall+=score;			
			levelScore+=score;							
			updateModelScore(o);
		}
		
		return score;
	}	
	
	/**
	 * Returns the index of the first combo whose every attribute appears on at least one worn
	 * part, or -1. Combos are tried in file order, so an earlier combo hides any later one.
	 */
	int addComboScores(GameObject o)
	{
		Cloth c;		
		int combo=-1;
		int comboOk;
		
		for( int i=0; i<levelComboAttributes.length; i++ )
		{
			comboOk=0;
			for( int j=0; j<levelComboAttributes[i].length; j++ )
			{
				
				// Types 1 to 3 are top, bottoms and shoes. The break stops at the first part
				// carrying the attribute, so each attribute counts at most once, however many
				// parts have it.
				for( int type=1; type<4; type++ )
				{					
					byte hash=getHashForType(type);
					if( hash>0 )
					{
						GameObject go=o.getChildByHashName( hash );
						c=getCloth(go);
						if( c!=null )
						{
							if( c.hasAttribute( levelComboAttributes[i][j]) )
							{								
								comboOk++;
								break;
							}
						}	
					}	
				}					
			}
			// Example: for a combo of attributes A and B, a top with A and shoes with B give
			// comboOk 2, which meets the length 2.
			if( comboOk>=levelComboAttributes[i].length)
			{
				combo=i;
				Tools.println("add bonus[ " );
				Tools.println(i);
				Tools.println(" ] " );
				Tools.println(levelComboAttributesBonus[i]);
				
				break;
			}
		}
		
		return combo;
	}
		
	public GameObject addHanger(GameObject rail)
	{		
		// A hanger object whose Hanger property reports back to this class; it starts empty and is
		// appended at the end of the rail.
		GameObject o = new GameObject((byte) 10);		
						
		Hanger h = new Hanger();
		o.addProperty(h);
		h.setListener(this);
		
		rail.addChild(o);
		
		return o;
	}
	
	void addInfo( GameObject go, int layer )
	{				
		// Shows and banks the score of one part (1 top, 2 bottoms, 3 shoes) as calcScore left it
		// in lastModelScore.
		int score=0;
		int starX=0;
		int starY=0;
		int scoreId=0;
		String str;
		
		mRunwayData.destroyAllChildrenNow();		
		
		// Negative codes give no points; only the message chosen below differs.
		if( lastModelScore[layer]>0 )
		{
			score=lastModelScore[layer];
		}	
		// All three parts currently share the starburst y and the font id; only the x used here
		// differs.
		switch( layer )
		{
			case 1:
				starY=RUNWAY_STARBURST_Y;
				starX=RUNWAY_STARBURST_X_1;
				scoreId=3;
				break;
				
			case 2:
				starY=RUNWAY_STARBURST_Y;
				starX=RUNWAY_STARBURST_X_2;
				scoreId=3;
				break;
				
			case 3:			
				starY=RUNWAY_STARBURST_Y;
				starX=RUNWAY_STARBURST_X_3;
				scoreId=3;
				break;			
		}
		
		GameResourceMgr.loadImage((short) 534);
		
		// Chooses the text: attribute names for a scored part, text 31 for a missing part (-1),
		// and text 32 for a cancelling one (-2).
		if( lastModelScore[layer] >= 0)
			str = lastModelScoreAttributes[layer].toString();
		else if( lastModelScore[layer] == -1 )
			str =mGameState.getText( 31 );
		else
			str =mGameState.getText( 32 );
		// Any missing part zeroes every part's points, so an incomplete outfit scores nothing
		// here.
		if( noScores )
		{
			score=0;
		}
		
		addBonusInfo( mRunwayData, score, null, starX, starY, str, scoreId);
		
		levelScore+=score;		
		lastModelScoreOverall+=score;
		
		Tools.println("item score");
		Tools.println(score);
		
		updateModelScore(go);				
	}	

	void addItem(GameObject hanger, GameObject item)
	{
		// Tags the hanger with the item's cloth type so that getFreeHanger(rail, type) can later
		// reuse it for the same type.
		byte t = ( (ClothingItem) item.getPropertyByHashType((byte) 12) ).getType();		

		( (Hanger) hanger.getPropertyByHashType((byte) 10) ).mClothType = t;

		num++;
		
		System.out.println("num " + num);
		
		hanger.addChild(item);
		
		// Swaps the hanger's own sprite to match the item type, after the item is attached,
		// because refreshRack reads the hanger's first child.
		refreshRack(hanger);	
		hanger.enable(true);
	}


	void addLevelBackground(GameObject background)
	{
		
		GameObject o;
		o=background;
		
		// Fills three horizontal bands: black above the stage start, then two coloured bands split
		// at the rail height; handset 3 also adds a centre column with an outline.
		o.addChild(	new GameObject().addProperty(new GameShape(0,20).setRect( GameCanvas.WIDTH, levelStageStartY, 0, true )));			

		o.addChild(	new GameObject().setLocalXY(0,levelStageStartY).addProperty(new GameShape(0,20).setRect( GameCanvas.WIDTH, getRailHeight(), 9722733, true )));	
		o.addChild(	new GameObject().setLocalXY(0,getRailHeight()).addProperty(new GameShape(0,20).setRect( GameCanvas.WIDTH, GameCanvas.HEIGHT-getRailHeight(), 9722733, true )));	
		
		if( GameCanvas.isHandset( 3 ))
		{
			o.addChild(	new GameObject().setLocalXY(GameCanvas.WIDTH/3,0).addProperty(new GameShape(0,20).setRect( GameCanvas.WIDTH/3, GameCanvas.HEIGHT, 8670045, true )));
			o.addChild(	new GameObject().setLocalXY(GameCanvas.WIDTH/3,-2).addProperty(new GameShape(0,20).setRect( GameCanvas.WIDTH/3, GameCanvas.HEIGHT+4, 7617357, false )));

		}
		
	}
	
	void addNewItem(GameObject rail)
	{				
		// Chooses the type currently least represented on the rail, so repeated calls keep the
		// types balanced.
		addNewItem(rail,getCurrentFewestType(),null);		
	}
		
	void addNewItem(GameObject rail, int type, GameObject hanger)
	{
		Tools.println("type :");
		Tools.println(type);						

		// Refills the bag first if it is exhausted, so grabFromBag has a cloth to draw unless the
		// level lists none of this type.
		refreshBag(type);
		
		Cloth c=grabFromBag(type);
		
		// Passing an existing hanger reuses that slot, as replaceItemsOfType does; null appends a
		// new hanger.
		if( hanger==null )
		{
			hanger=addHanger(rail);
		}	
		GameObject item = createItem( c, true);	
		
		addItem(hanger, item );
	}	
	void addNewItem(GameObject rail, Cloth cloth, GameObject hanger)
	{
		// Puts a specific cloth back rather than drawing from the bag, as when a worn outfit
		// returns to the rail unchanged.
		if( hanger==null )
		{
			hanger=addHanger(rail);
		}	
		GameObject item = createItem( cloth, true);	
		
		addItem(hanger, item );
	}	
	boolean addPowerup( int powerId )
	{
		boolean added=false;
		
		// At most six powerups are held; a seventh is refused and the caller learns this from the
		// false result.
		if( mPowerups.getChildNum()<6 )
		{
			// The button image id is the powerup id plus 487, so powerup ids must stay within the
			// range of images laid out after that base.
			short image=(short)(powerId+487);			
			GameObject o=Helper.makeButton(null, (byte) 30, 0, 0, new short[]{image,image,image}, this, 3, (byte) 1);			
			o.powerUpType=powerId;
			DataTable.setInteger(o,"type",powerId);
			mPowerups.addChild(o);				
			sortPowerups();
			added=true;
		}
		return added;
	}
	
	int addStyleChainScore( GameObject o )
	{
		int score=0;
		// "styleId" is the model's board position; the chain compares the style ids found there,
		// so two board entries with the same style continue a chain.
		int styleId=DataTable.getInteger( o, "styleId", -1);
		if( !noScores )
		{
			// A repeat bumps the run length; a new style restarts it at 0 and becomes the chain
			// style. An outfit with a missing part breaks the chain instead.
			if( levelStyleBoardId[styleId]==styleChainId )
			{
				styleChainNum++;
			}
			else
			{
				styleChainNum=0;
				styleChainId=levelStyleBoardId[styleId];
			}
		}
		else
		{
			resetStyleChain();
		}			
		// Bonus by run length, capped at the last value. With three models of one style in a row
		// the counts go 0, 1, 2, so only the third earns 100. The sixth earns 750, and so does
		// every later one.
		int bonuses[] = new int[]{0,0,100,250,500,750};		
		
		if( styleChainNum<bonuses.length )
		{
			score=bonuses[styleChainNum];		
			Tools.println(" style chain bonus score " );
			Tools.println(bonuses[styleChainNum]);
		}
		else
		{
			score=bonuses[bonuses.length-1];
			Tools.println(" style chain bonus score " );
			Tools.println(bonuses[bonuses.length-1]);
		}
		
		levelScore+=score;			

		Tools.println("overall score ");
		Tools.println(score);
		Tools.println("level score ");
		Tools.println(levelScore);		
		
		updateStyleChain();
		updateLevelScore();
		
		return score;
	}
	
	
	// Re-adds top, bottoms and feet ordered by the worn clothes' layer
	void adjustLayers( GameObject model )
	{
		GameObject parts[];

		parts = new GameObject[]{
				model.getChildByHashName((byte) 18),
				model.getChildByHashName((byte) 19),
				model.getChildByHashName((byte) 20)};

		// A bare part counts as layer 0 and sorts first; equal layers keep the top, bottoms, feet
		// order, because the exchange sort below only swaps strictly greater neighbours.
		int[] layers = new int[3];
		for( int i=0; i<layers.length; i++ )
		{
			if( getCloth(parts[i])!=null )
			{
				layers[i]=getCloth(parts[i]).layer;
			}
			else
			{
				layers[i]=0;
			}
		}
		sort(layers, parts);

		for( int i=0; i<layers.length; i++ )
		{
			model.addChild(parts[i]);
		}
	}
	
	void advanceRunwayState()
	{
		
		// No case exists for START or END, so a key press or update in those runway states does
		// nothing here.
		switch( mRunwayState )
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
			
			// Reached only after the model chain bonus has been shown; it ends the runway and
			// returns to the dressing room.
			case RUNWAY_STATE_MODEL_CHAIN:
				mRunwayState=RUNWAY_STATE_START;
				setState(STATE_DRESSING_ROOM);
				break;					
		}
	}
	
	int advanceStyleBoard()
	{
		int style;
		
		// Returns the position and then moves past it; -1 means the board is exhausted, which
		// fillFreeStage reports as failure.
		if( currentStyle>=levelStyleBoardId.length )
		{
			style=-1;
		}
		else
		{
			style=currentStyle++;
		}
		
		return style;
	}

	
	void calcScore( GameObject o )
	{
		// Resets every part score to -10 and its attribute text, so nothing from the previous
		// model leaks into this one.
		for( int i=0; i<lastModelScore.length; i++ )
		{
			lastModelScore[i]=-10;
			lastModelScoreAttributes[i]=new StringBuffer();
		}
			
		// Translates the board position stored on the model into the style id that
		// stylesAttributes is indexed by.
		short styleId=levelStyleBoardId[DataTable.getInteger( o, "styleId", -1)];
		String styleName = getStyleNameById (styleId);
		lastModelScore[1] = getItemScore( o.getChildByHashName((byte) 18), styleId, lastModelScoreAttributes[1]);
		lastModelScore[2] = getItemScore( o.getChildByHashName((byte) 19), styleId, lastModelScoreAttributes[2]);
		lastModelScore[3] = getItemScore( o.getChildByHashName((byte) 20), styleId, lastModelScoreAttributes[3]);		

		noScores=false;
		// A -1 in any slot (a missing part) marks the whole outfit as unscored for the following
		// runway steps.
		for( int i=0; i<lastModelScore.length; i++ )
		{
			if( lastModelScore[i]==-1 )
			{
				noScores=true;
			}
		}

		mRunwayData.destroyAllChildrenNow();		

		lastModelScoreOverall=0;		

		// Rebuilds the score area with the style name and the base score image; updateModelScore
		// adds the running total and stars on top.
		mRunwayScore.destroyAllChildrenNow();
		mRunwayScore.addChild(Helper.makeLabel( styleName, (byte) 0, GameCanvas.WIDTH_2, RUNWAY_STYLE_Y, 3, 
				(byte) 1 ));
				
		mRunwayScore.addChild(Helper.createSimpleImage((short) 510, GameCanvas.WIDTH_2, RUNWAY_SCORE_DISPLAY_Y, 3, 0));
		// Starts the part-by-part reveal with the top; later steps come from advanceRunwayState.
		setStyleShowState(RUNWAY_STATE_TOP);		
	}
	void changeStageButton( GameObject o, boolean enable )
	{
		// The stage's "stage" index is also the index of its button in mSendButtons, because
		// createStage adds one button per stage in order.
		int stage=DataTable.getInteger( o, "stage", -1);
		GameObject[] buttons=mSendButtons.getChildArray();
		GameObject button=buttons[stage];
		
		if( button!=null )
		{
			int alpha=437;
			if( !enable )
			{
				alpha=438;
			}
			button.enable( enable );
			button.visible( true );
			Helper.changeButtonImages( button, new short[]{(short)alpha,(short)alpha,(short)alpha} );
		}	
		
		// Recounts the buttons with flag 4 set; the send-buttons group is enabled only if at least
		// one has it, and the count picks the send-all image.
		int readyNum=0;
		MenuSelector.getMenuSelector( mSendButtons ).reset();
		mSendButtons.enable(false);
		for( int i=0; i<buttons.length; i++ )
		{
			if( buttons[i].isFlag(4) )
			{
				mSendButtons.enable(true);
				readyNum++;
			}	
		}
		
		// mSendAll is still null while load builds the stages, so only the per-stage button is
		// touched then. A count of 1 keeps whatever image and state the send-all button already
		// had.
		if( mSendAll!=null )
		{
			switch( readyNum )
			{
				case 0:
					Helper.changeButtonImages( mSendAll, new short[]{442,442,442} );
					break;
				case 1:
					break;
				case 2:
					Helper.changeButtonImages( mSendAll, new short[]{441,441,441} );
					mSendAll.enable(true);
					break;		
				case 3:
					Helper.changeButtonImages( mSendAll, new short[]{440,440,440} );
					mSendAll.enable(true);
					break;	
			}
		}	
	}	
	
	short[] createBag(int type)
	{
		// Sizes the type's bag to the number of listed clothes of that type and marks every slot
		// empty with -1. It returns null and leaves the slot null when there are none, which is
		// how loadLevel tells which types exist.
		short[] bag=null;
		
		int total=0;
		for( int i=0; i<levelRackAllClothesId.length; i++ )
		{
			if( Cloth.getType(levelRackAllClothesId[i])==type )
			{
				total++;
			}
		}
		
		if( total>0 )
		{
			levelRackAllClothesBag[type]=new short[total];
			for( int i=0; i<levelRackAllClothesBag[type].length; i++ )
			{
				levelRackAllClothesBag[type][i]=-1;
			}
			
			bag=levelRackAllClothesBag[type];
		}	
		
		return bag;
	}
	

	public GameObject createItem( Cloth cloth, boolean onHanger )
	{			
		// Builds an item (hash 12) carrying a ClothingItem that reports to this class. Its
		// children are a clothing sprite (hash 29), a hidden shadow (hash 51) and, on a hanger, a
		// touchable holder (hash 28) drawn from the hanger sprite.
		System.out.println("create item - " + cloth.id);
		
		short img = (short)cloth.getHangerSprite(); 
		short clothId = cloth.id;
		int type = Cloth.getType( cloth.id );
		int layer;
		int w1,w2;
		
		GameObject item = new GameObject( (byte) 12 );	
		item.focus( true );
		item.addProperty(new ClothingItem(type,cloth.id).setListener(this));
		
		if( onHanger )
		{
			GameObject holder = new GameObject( (byte) 28 );
			holder.focus( true );
			
			// Picks the holder sprite's layer: 17 on screens shorter than REF_HEIGHT, unless
			// handset 3, otherwise 3.
			if(GameCanvas.isHandset(3))
			{
				layer=3;
			}
			else if(GameCanvas.HEIGHT<REF_HEIGHT)
			{
				layer=17;
			}
			else
			{
				layer=3;
			}
			
			GameSprite gs = new GameSprite( img, 0, layer);
			int h;
			// The touch box starts at the hanger top on short screens. Otherwise it starts half
			// the space below the rail higher. For example, HEIGHT 480 and a rail at 300 give -90.
			if(GameCanvas.HEIGHT<REF_HEIGHT)
				h = 0;
			else
				h= -(GameCanvas.HEIGHT-getRailHeight())/2;
			

			// The touch box is a fifth of the screen wide, centred on the hanger; on a 480 wide
			// screen it spans -48 to +48.
			w1=-GameCanvas.WIDTH/10;
			w2=GameCanvas.WIDTH/5;
			
			gs.setTouchListener(this).setBBox( w1, h, w2, GameCanvas.HEIGHT/2);
	
			gs.setFlag(4096);
			
			gs.reposition();
			
			if(!GameCanvas.isHandset(3))
				holder.setLocalY(gHangerPositionY);
			
			holder.addProperty(gs);
			
			item.addChild( holder );		
			int yBase = item.getLocalY();
		
			// Shifts the item down the hanger by type and handset, so tops, bottoms and shoes hang
			// at different depths.
			switch( type )
			{
			
			case 1:
				if(GameCanvas.isHandset(0))
					item.setLocalY(yBase + 30);
				else if(GameCanvas.isHandset(1))
					item.setLocalY(yBase + 60);
				else
					item.setLocalY(yBase + 30);
				break;
			case 2:
				
				if(GameCanvas.isHandset(0))
					item.setLocalY(yBase + 30);
				else if(GameCanvas.isHandset(1))
					item.setLocalY(yBase + 40);
				else
					item.setLocalY(yBase + 25 );
				break;
			case 3:
				if(GameCanvas.isHandset(0))
					item.setLocalY(yBase + 7);
				else if(GameCanvas.isHandset(1))
					item.setLocalY(yBase - 20);
				else
					item.setLocalY(yBase + 2);
				break;				
				
			}
			System.out.println("item x" + item.getLocalX() + " y" + item.getLocalY()  );

		}
		
		
		
		GameObject clothing = new GameObject( (byte) 29 );
		clothing.focus(true);
		GameSprite g = new GameSprite( clothId, 0, 20);
		clothing.addProperty(g);
		
		g.setTouchListener(this);
		
				
		// Touch box heights scale with ASSETS_SCALE: at 100 they are 48 for tops, 105 for bottoms
		// and 30 for shoes.
		int [] h = new int[3];
		h[0] = ASSETS_SCALE*48/100;
		h[1] = ASSETS_SCALE*105/100;
		h[2] = ASSETS_SCALE*30/100;
		int w = GameResourceMgr.getWidth( clothId );	 
		switch( type )
		{
			case 1:
				g.setBBox( 0, 0, w, h[0]);
				break;
			case 2:
				g.setBBox( 0, 0, w, h[1]);
				break;
			case 3:
				// The shoe box is placed at the bottom of the model's height, measured from the
				// feet origin, so touching above the shoes does not pick them.
				g.setBBox( 0,modelSize[1]-feetPos[1]-h[2], w, h[2]);
				break;
		}
		
		item.addChild( clothing );
		
		
		// Shadow copy of the cloth sprite on another layer, created hidden.
		GameObject shadow = new GameObject( (byte) 51 );
		shadow.focus(true);
		shadow.addProperty( new GameSprite( clothId, 0, 33) );

		item.addChild( shadow );
		shadow.visible(false);
	
		return item;
	}


		
	GameObject createStage( int stage )
	{	
		// Places stage 0, 1 or 2 at its configured model position; any other index stays at 0, 0.
		int x=0, y=0;
		
		if( stage==0 )
		{
			x=MODEL_ONE_X;
			y=MODEL_ONE_Y;
		}
		else if( stage==1 )
		{
			x=MODEL_TWO_X;
			y=MODEL_TWO_Y;
		}
		else if( stage==2 )
		{
			x=MODEL_THR_X;
			y=MODEL_THR_Y;
		}			
			
		GameObject o = new GameObject((byte) 23);		
		o.setLocalXY( x, y );
		
		GameObject item=new GameObject((byte) 24);
		item.addProperty( new GameSprite( (short) 457, 0, 20) );
		o.addChild(item);
		
		// Placeholder text on the sign's hash 5 label, replaced by the style name when
		// fillFreeStage puts a model on the stage.
		item.addChild(Helper.makeLabel( "lala", (byte) 5, LEVEL_STAGE_TEXT_X, LEVEL_STAGE_TEXT_Y, 3 ));
		
		o.addProperty(new ListenerProperty(this));
		DataTable.setInteger(o,"stage",stage);
				
		// The stage's send button lives in mSendButtons, not under the stage, and is linked back
		// to it through the same "stage" value.
		GameObject button = 
			Helper.makeButton(null, (byte) 26, x+GameState.LEVEL_SENDBUTTON_X, y+GameState.LEVEL_SENDBUTTON_Y
				, new short[]{438,438,438}, this, 24, (byte) 1);
		
		button.addProperty( new BlinkOnFocus(false) );
		
		DataTable.setInteger(button,"stage",stage);
		button.enable( false );
		mSendButtons.addChild( button );
		
		
		item=new GameObject((byte) 30);		
		o.addChild(item.setLocalXY(LEVEL_STAGE_POWERUP_X,LEVEL_STAGE_POWERUP_Y));
		
		// Sets the button's initial image and disabled state.
		changeStageButton(o,false);
		
		return o;
	}		
	
	GameObject currentHighlightedModel( boolean next, GameObject item )
	{
		GameObject o=null;
		
		// Finds the stage that contains the item. The item must lie inside one of the stages,
		// because the search only follows sibling links.
		GameObject current=mStages.mChild;
		
		while( !item.isOnParentsTree( current ) )
		{
			current=current.mNext;
		}
		
		// next == true walks backwards through the stages; both directions skip stages without
		// flag 4. The result is the adjacent stage's model (hash 11), or null at either end.
		do
		{
			if( next )
			{
				current=mStages.getPrevChild(current);
			}
			else
			{
				current=current.mNext;
			}	
		} while( current!=null && !current.isFlag( 4 ) );
		
		if( current!=null )
		{
			o=current.getChildByHashName((byte) 11);
		}	
		
		return o;
	}

	
	GameObject currentModel( GameObject item )
	{
		GameObject o;
		GameObject stages[];
		
		int stage_order[];
		
		// Type 0 means no item or no clothing property; in that case the first eligible stage in
		// search order is taken.
		byte searchType=0;
		if( item!=null )
		{
			ClothingItem i = (ClothingItem)item.getPropertyByHashType((byte) 12);
			if( i!=null )
			{
				searchType=i.getType();
			}
			Tools.println("type to find");
			Tools.println(searchType);
		}	
		
		o=null;
		stages=mStages.getChildArray();
		
		// With more than two stages the middle one is tried first, then the left and then the
		// right; otherwise the order is stage 0, then stage 1.
		if(stages.length>2)
			stage_order=new int[] {1,0,2};
		else
			stage_order=new int[] {0,1};

		
		
		for( int i=0; i<stages.length; i++ )
		{			
			int stage = stage_order[i];
			if( stage<stages.length )
				if( stages[stage] !=null )
					if( stages[stage].isFlag( 4 ) )
					{		
	
						// Prefers a stage whose model has no cloth of the item's type yet, so an
						// item goes to the first model still missing that part.
						if( searchType>0 )
						{
							
							if( !hasClothOfType(stages[stage], searchType))
							{
								Tools.println("found type");
								Tools.println(searchType);
								o=stages[stage];
								break;
							}								
						}	
						else
						{
							o=stages[stage];
							break;
						}
					}		
		}
		
		// Returns the model (hash 11) of the chosen stage. If every active model already wears
		// this type, it retries without a type and takes the first active stage.
		if( o!=null )
		{
			o=o.getChildByHashName((byte) 11);
		}	
		else if( searchType>0 )
		{
			o=currentModel(null);
		}	
		
		return o;
	}
		
	public boolean destroy()
	{
		// Drops the static clothes table that loadClothes filled; Cloth.getClothById cannot be
		// used after this until the table is loaded again.
		Cloth.clothes = null;
		
		return true;
	}
	public void exChangeHangerItem( GameObject model, GameObject hanger )
	{
		// Takes the hanger's cloth type, copies the model's worn item of that type onto the hanger
		// as a fresh hanger item, then removes the original from the model.
		Hanger h = (Hanger)hanger.getPropertyByHashType((byte) 10);
		
		GameObject ch = model.getChildTreeByHashName( getHashForType(h.mClothType) );
		
		GameObject o = ch.getChildByHashName((byte) 12);
		if( o != null )
		{
			hanger.addChild(createItem( getCloth(ch), true ) );		
			refreshRack(hanger);	
			ch.removeChild( o );
		}	
	}	
		
	public void exChangeItem( GameObject model, GameObject item )
	{
		// Dresses the model with the item. It hides the part's bare sprite, detaches the item from
		// its current parent and hands any previously worn item back to that parent with
		// ClothingItem state 1. The item itself gets state 2. Items with no parent, as in the
		// style previews, simply replace what was worn.
		ClothingItem ci = (ClothingItem)item.getPropertyByHashType((byte) 12);
		byte obType = ci.mType;
		
		GameObject ch = model.getChildTreeByHashName( getHashForType(obType) );
		GameSprite g = (GameSprite)ch.getPropertyByHashType((byte) 13);
		if( g!=null )
		{
			g.visible(false);			
		}
		
		GameObject p=item.mParent;
		if( p!=null )
		{
			p.removeChild( item );
		}
		
		GameObject o = ch.getChildByHashName((byte) 12);
		if( o != null )
		{
			ch.removeChild( o );
			if( p!=null )
			{
				p.addChild(o);
			}
			
			((ClothingItem)o.getPropertyByHashType((byte) 12)).setState( item, 1);							
		}
		ch.addChild( item );
		ci.setState(item, 2);
		
		item.setLocalXY(0,0);
	}
	
	boolean fillAllStages(boolean startNext)
	{
		// Tops up empty stages from the style board, then hides and disables stages that stayed
		// empty. It returns true when no stage holds a model, which setState treats as the end of
		// the level.
		boolean ok;
		int n = 0;
		int b=0;

		Tools.println("fillAllStages");		
		
		ok = false;

		// One attempt per stage slot; each call fills at most one free stage, and the count of
		// successes is not used further.
		for( int i=0; i<LEVEL_STAGES; i++ )
		{			
			if( fillFreeStage() )
			{
				n++;		
			}
		}
		
		GameObject[] stages=mStages.getChildArray();
		for( int i=0; i<stages.length; i++ )
		{
			// Clears any time-warning blink left on a stage sign by onTimeUp.
			if( BlinkOnFocus.getBlinkOnFocus( stages[i].getChildByHashName( (byte) 24 ) )!=null )
			{
				BlinkOnFocus.getBlinkOnFocus( stages[i].getChildByHashName( (byte) 24 ) ).destroy();
			}
			
			if( stages[i].getChildByHashName((byte) 11)==null )
			{
				changeStageButton(stages[i], false );

				(mSendButtons.getChildArray()[i]).visible( false );
				stages[i].enable(false);
				stages[i].visible(false);
				
			} 
			else
			{
				updateStage(stages[i]);
				b++;
			}
		}
		// Models left equals the board entries not yet handed out plus those now on stage: with 10
		// entries, 6 handed out and 3 on stage, 10-6+3 = 7.
		Helper.changeText(mModelsLeft, ""+((levelStyleBoardId.length+b)-currentStyle));
		Tools.println("Models left ");
		Tools.println(b);
		if( b==0 )
		{
			ok=true;
		}
		else if( startNext )
		{
			nextStage(true);
		}	
		
		return ok;
	}
	
	void fillBag( int type )
	{
		// Copies every listed id of the type into the bag in list order; createBag sized the bag
		// with the same count, so the ids fill it exactly.
		int j=0;
		for( int i=0; i<levelRackAllClothesId.length; i++ )
		{
			if( Cloth.getType(levelRackAllClothesId[i])==type )
			{
				levelRackAllClothesBag[type][j]=levelRackAllClothesId[i];
				j++;
			}
		}
	}
	
	boolean fillFreeStage()
	{
		// Returns false only when a stage is free but the board is exhausted; with no free stage
		// it returns true and changes nothing.
		boolean ok=true;
		
		Tools.println("fillFreeStage");	
		
		GameObject free=getFreeStage();
		
		if( free!=null )
		{
			int style=advanceStyleBoard();
			if( style<0 )
			{
				ok=false;
			}	
			else
			{
				String styleName = getShortStyleNameById( levelStyleBoardId[style] );
				
				short stage=(short) DataTable.getInteger( free, "stage", -1);				
				// Hair is chosen by stage index, so each stage keeps the same look whatever style
				// it shows.
				GameObject model=makeModel(getHair(stage ));				
				// Both "styleId" (the board position) and "stage" are stored on the model;
				// scoring, powerup rewards and touch release read them back.
				DataTable.setInteger(model,"styleId",style);
				DataTable.setInteger(model,"stage",stage);
				
				model.setLocalXY(LEVEL_MODEL_X, LEVEL_MODEL_Y);
				free.addChild( model );				
				
				Helper.changeText(free.getChildByHashName((byte) 24).getChildByHashName((byte) 5),styleName);
				
				changeStageButton( free, false );
				
				GameObject powerup=free.getChildByHashName((byte) 30);
				if( powerup!=null )
				{
					powerup.destroyAllChildrenNow();
					Tools.println("levelStyleBoardPowerUp= ");
					Tools.println(levelStyleBoardPowerUp[style]);
					// Board entries with a powerup show a preview image (its id plus 496) on the
					// stage.
					if( levelStyleBoardPowerUp[style]>=0 )
					{
						powerup.addChild(Helper.createSimpleImage((short)(levelStyleBoardPowerUp[style]+496),0,0,20,0));
					}	
				}	
				
				
				// The board gives climax and double time in whole seconds, and the timers run in
				// milliseconds; a new model only ever starts or restarts a timer, never clears
				// one.
				if( levelStyleBoardClimax[style]>0 )
				{
					climaxTime = levelStyleBoardClimax[style]*1000;
				}
				if( levelStyleBoardDoubleTime[style]>0 )
				{
					doubleTime = levelStyleBoardDoubleTime[style]*1000;
				}				
			}	
		}
		
		
		return ok;
	}
	
	// Moves the focus in the array; stepping skips disabled entries, FOCUS_SET jumps to altFind
	int focus( GameObject[] o, int way, int currentFocus, int altFind )
	{
		int newFocus=currentFocus;		
		// 999 is the marker that allows wrap-around. Callers pass -1, so one step past either end
		// clamps at that end. The recursive call below passes 999, so skipping disabled entries
		// can wrap.
		int last=999;
		
		if( way==FOCUS_NEXT )
		{
			newFocus++;
			if( newFocus>=o.length )
			{
				if( altFind==last )
					newFocus=0;
				else
					newFocus=o.length-1;
			}	
		}
		else if( way==FOCUS_PREV )
		{
			newFocus--;
			if( newFocus<0 )
			{
				if( altFind==last )
					newFocus=o.length-1;
				else
					newFocus=0;
			}	
		}	
		else if( way==FOCUS_RESET )
		{
			newFocus=0;
		}
		else if( way==FOCUS_SET )
		{
			newFocus=altFind;
		}
		else
		{			
			return currentFocus;		
		}			
				
		// Exactly one entry ends up focused; with FOCUS_SET and an index that matches nothing,
		// such as -1, every entry loses focus.
		for( int i=0; i<o.length; i++ )
		{			
			if( o[i]!=null )
			{
				if( i==newFocus)
				{
					o[newFocus].focus(true);
				}	
				else
				{
					o[i].focus(false);
				}
			}		
		}
		
		// Example with three entries: from 1, NEXT lands on 2. If entry 2 lacks flag 4, the
		// recursion with 999 steps to 3, which wraps to 0.
		if( (way==FOCUS_NEXT || way==FOCUS_PREV) && 
				!o[newFocus].isFlag( 4 ) )
		{
			newFocus=focus( o, way, newFocus, last );						
		}
		
		return newFocus;
	}

	
	int getBagNum( int type )
	{
		// Counts the undrawn ids left in the type's bag; refreshBag and grabFromBag use it to
		// decide when to refill and how far to pick.
		int num=0;
		
		for( int i=0; i<levelRackAllClothesBag[type].length; i++ )
		{
			if( levelRackAllClothesBag[type][i]!=-1 )
			{
				num++;
			}
		}	
		
		return num;
	}
	
	GameObject getBestScoreItem( int styleId, int type )
	{
		int score;
		// Starting below every possible score means an item scoring -2 (cancelled) is still picked
		// when it is the only one of its type.
		int maxScore=-9999;
		GameObject bestItem=null;
		GameObject[] hangers;
		GameObject go;
		
		hangers=mRail.getChildArray();
		if( hangers!=null )
		{
			for( int i=0; i<hangers.length; i++ )
			{
				go=hangers[i].getChildTreeByHashName((byte) 12);		
				if( go!=null )
				{	
					ClothingItem item=(ClothingItem)go.getPropertyByHashType((byte) 12);
				
					if( item!=null && item.mType==type )
					{						
						score = getItemScore(go, styleId, null );
						
						Tools.println("style=");
						Tools.println(styleId );
						Tools.println(" score = ");
						Tools.println(score );											
						Tools.println(" max=");
						Tools.println(maxScore );
						
						if( score>maxScore )
						{
							maxScore=score;
							bestItem=go;
						}					
					}	
				}	
			}	
		}	
		
		return bestItem;
	}
	
	Cloth getCloth( GameObject go )
	{		
		// Returns the catalogue cloth for a part, holder or item, or null when nothing with a
		// ClothingItem is found.
		Cloth c=null;
		
		ClothingItem i=getClothingItem( go );
		
		if( i!=null )
		{
			c=Cloth.getClothById( i.mClothId );
		}	
		return c;
	}
	
	ClothingItem getClothingItem( GameObject go )
	{
		// Accepts either an item (hash 12) or a parent holding one as a direct child; the child's
		// property is used if present, otherwise the object's own.
		ClothingItem i=null;
		GameObject o;
		
		if( go!=null )
		{		
			o=go.getChildByHashName((byte) 12);
			if( o!=null )
			{
				go=o;
			}	
			if( go!=null )
			{	
				i=(ClothingItem)go.getPropertyByHashType((byte) 12);
			}	
		}
		
		return i;
	}
	
	int getCurrentFewestType()
	{
		// Starts from a random type and only replaces it with a type holding strictly fewer items.
		// For example, with tops 2, bottoms 2 and shoes 3 and a random start on bottoms, bottoms
		// is kept, so ties are broken at random.
		int rand = Tools.getRandom( 0, levelRackAllClothesBagTypes.length );
		Tools.println("rand ");
		Tools.println(rand);
		byte fewest =levelRackAllClothesBagTypes[rand];
		int fewestNum=getRackItemsAction(mRail, 1, fewest);
		
		for( int i=0; i<levelRackAllClothesBagTypes.length; i++ )
		{
			byte type =levelRackAllClothesBagTypes[i];
			int num=getRackItemsAction(mRail, 1, type);
			
			if( num<fewestNum )
			{
				fewest=type;
				fewestNum=num;
			}	
		}	
		
		return fewest;
	}	
	
	GameObject getCurrentStage()
	{
		GameObject[] g = mStages.getChildArray();
		
		// Wraps an index one step out of range in either direction: the stage count becomes 0 and
		// -1 becomes the last stage.
		if( currentStage>=g.length )
		{
			currentStage=0;
		}	
		if( currentStage<0 )
		{
			currentStage=g.length-1;
		}	
		return g[currentStage];
	}
	
	GameObject getFreeHanger( GameObject rail )
	{
		return getFreeHanger( rail, -1 );
	}
	
	GameObject getFreeHanger( GameObject rail, int type )
	{
		// Returns the first empty hanger tagged with the type. If there is none, it falls back to
		// any empty hanger, and to null when none is empty.
		GameObject[] g=rail.getChildArray();
		
		if( g!=null )
		{
			for( int i=0; i<g.length; i++ )
			{
				if( g[i].getChildTreeByHashName((byte) 12)==null )
				{
					if( type<0 )
					{
						return g[i];
					}
					else
					{
						Hanger h=(Hanger)g[i].getPropertyByHashType((byte) 10);
						if( h.mClothType==type )
						{
							return g[i];
						}	
					}
				}		
						
			}
		}
		
		return type>=0 ? getFreeHanger(rail, -1) : null;
	}	
	
	GameObject getFreeStage()
	{
		GameObject[] g=mStages.getChildArray();
		
		for( int i=0; i<g.length; i++ )
		{
			if( g[i].getChildByHashName((byte) 11)==null  )
			{
				return g[i];
			}
		}	
		
		return null;
	}
	
	short getHair( int styleId )
	{
		// Stage 0, 1 and 2 map to three hair images. A negative argument picks one of them at
		// random, and any other value gets the first.
		short hair=460;
		
		if( styleId<0 )
		{
			styleId=(short)Tools.getRandom( 0, 3 );
		}	
		
		switch( styleId )
		{
			case 1:
				hair=461;
				break;		
				
			case 2:
				hair=462;
				break;	
		}
		
		return hair;
	}
	byte getHashForType( int type )
	{
		// Maps cloth type 1, 2, 3 to the model part hashes 18 (top), 19 (bottoms) and 20 (feet)
		// made by makeModel; any other type gives -1.
		byte hash=-1;
		
		switch( type )
		{
			case 1:
				hash=18;
				break;
				
			case 2:				
				hash=19;
				break;
			
			case 3:				
				hash=20;
				break;
		}	
		
		return hash;
	}
	
	
	int getItemScore( int styleId, Cloth cloth, StringBuffer strAttributes )
	{
		// -1 for no cloth, -2 if the cloth cancels the style. Otherwise each style attribute the
		// cloth carries adds its weight times 50, and its name is appended on a new line.
		int score=0;			
		
		
		if( cloth==null )
		{
			score=-1;
		}
		
		else if( cloth.hasCancels( styleId ) )
		{
			Tools.println("no matches!");
			Tools.println(styleId);
			score=-2;			
		}
		else
		{
			// Example: matching attributes weighted 2 and 3 give 100 + 150 = 250.
			int multiplier=50;
			
			for( int i=0; i<stylesAttributes[styleId].length; i++ )
			{
				if( cloth.hasAttribute( stylesAttributes[styleId][i] ))
				{
					score+=stylesAttributesWeight[styleId][i]*multiplier;
					if( strAttributes!=null )
					{
						if( strAttributes.length()>0 )
						{
							strAttributes.append("\n");
						}
						strAttributes.append( getStyleAttributeName(stylesAttributes[styleId][i]));
					}	
					else
					{
						Tools.println("null attr");
					}
				}		
			}							
		}	
		
		return score;
	}
		
	int getItemScore( GameObject o, int styleId, StringBuffer strAttributes )
	{
		return getItemScore( styleId, getCloth(o), strAttributes  );
	}
	
	
	
	public GameObject getModelFromXY( int x, int y, int w, int h )
	{
		// Returns the first stage whose global origin lies at most w to the left of x and at most
		// h above y, edges included; null if none.
		GameObject stages[] = mStages.getChildArray();
		System.out.println("stage length " + stages.length);
		for( int i=0; i< stages.length; i++ )
		{
			System.out.println("x: " + x + " y:" + y + " o[i].x:" + stages[i].getGlobalX()+ " o[i].y:" + stages[i].getGlobalY() );
			if( x >= stages[i].getGlobalX() && x <= stages[i].getGlobalX() + w 
					&& y >= stages[i].getGlobalY()  && y <= stages[i].getGlobalY() + h )
				return stages[i];			
		}
		return null;
	}
	
	int getObjectNum( GameObject[] objects, GameObject object )
	{
		// Index by identity, or -1 when the object is absent.
		int num=-1;
		
		for( int i=0; i<objects.length; i++ )
		{
			if( objects[i]==object )
			{
				num=i;
				break;
			}
		}
		
		return num;
	}	
	
	
	// action 0 counts all racked items, action 1 counts racked items of the given type (-1 for any)
	int getRackItemsAction( GameObject rail, int action, int type )
	{
		GameObject[] g=rail.getChildArray();
		int num = 0;
		
		if( g!=null )
		{
			for( int i=0; i<g.length; i++ )
			{
				// Searches the whole hanger subtree, so an item is found whether it hangs directly
				// on the hanger or deeper.
				GameObject go=g[i].getChildTreeByHashName( (byte) 12 );
				
				switch( action )
				{
					case 0:
						if( go!=null )
						{
							num++;
						}	
						break;
						
					case 1:
						if( go!=null )
						{
							ClothingItem ci= (ClothingItem)go.getPropertyByHashType((byte) 12);
							if( ci!=null && ( ci.mType==type || type==-1) )
								num++;						
						}					
						break;
				}
			}		
		}
		
		return num;
	}
	
	public int getRailHeight()
	{
		// Default rail height is LEVEL_RAIL_Y, and handset 3 uses half the screen height.
		int r=LEVEL_RAIL_Y;
		
		if( GameCanvas.isHandset(3) )
		{
			r=GameCanvas.HEIGHT_2;
		}	
		else if( GameCanvas.isHandset(4) )
		{											
			// Handset 4 centres the rail image in the space below the stage sign, but never above
			// the sign's bottom. For example, start 40, sign 100, HEIGHT 480 and rail image 40
			// give 140 + 170 - 20 = 290.
			r=levelStageStartY+GameResourceMgr.getHeight((short) 457);		
			int h=(GameCanvas.HEIGHT-r);
			h=r+(h/2)-(GameResourceMgr.getHeight((short) 480)/2);
			if( h>=r )
			{
				r=h;
			}	
		}		
		
		return r;
	}
	
	String getShortStyleNameById( int id )
	{
		return getStyleNameById(id);
	}
	
	int getStarBurstY()
	{
		// Caps the starburst y at the game height.
		return Math.min( RUNWAY_STARBURST_Y, GameCanvas.GAME_HEIGHT );
	}	
	
	
	String getStyleAttributeName( int id )
	{
		// Attribute names start at text 119 and style names at text 59, so ids index straight into
		// the text table from those bases.
		return mGameState.getText(id+119);
	}
	
	 
	String getStyleNameById( int id )
	{
		return mGameState.getText(id+59);
	}
	 

	void goToRunway()
	{
		
	}
	
	Cloth grabFromBag( int type )
	{
		// Draws one id at random from the undrawn slots and marks that slot -1, so each cloth of a
		// type appears once per bag cycle. Example: bag [5, -1, 7, 9] with rand 1 skips 5 and
		// returns cloth 7.
		Cloth c=null;
		short link;
		int rand = Tools.getRandom( 0, getBagNum( type) );
		
		Tools.println(" random num ");
		Tools.println(rand);
		
		int j=0;
		for( int i=0; i<levelRackAllClothesBag[type].length; i++ )
		{
			if( levelRackAllClothesBag[type][i]!=-1 )
			{
				if( j++==rand )
				{
					link=levelRackAllClothesBag[type][i];
					levelRackAllClothesBag[type][i]=-1;
					
					Tools.println(" grab id ");
					Tools.println(link);
					Tools.println(" i ");
					Tools.println(i);
					
					return Cloth.getClothById(link);
				}	
			}	
		}	
						
		// Null when the bag has no undrawn slot.
		return c;
	}
	
	void grabItem( GameObject item )
	{		
		// Anything already held goes back first, so at most one item is held at a time.
		putClothBackOnHanger();
		
		ClothingItem i=(ClothingItem)item.getPropertyByHashType((byte) 12);
		// Held items get ClothingItem state 3 and are moved under the dressing room, where
		// onUpdate moves them with the pointer each frame.
		i.setState(item, 3);									
		item.setLocalXY(0,0);						
		highlightedItem=item;
		mDressingRoom.addChild(highlightedItem);
	}
	
	void grabItemFromModel( GameObject item )
	{
		// Remembers the model part the item came from, so wearHighlightedItem can pass a displaced
		// item back to that model.
		highlightedItemHolder=item.mParent;
		highlightedRack=null;						
		grabItem(item);			
		if( highlightedItemHolder!=null )
		{
			GameSprite g=(GameSprite)highlightedItemHolder.getPropertyByHashType((byte) 13);
			if( g!=null )
			{
				g.visible(true);
			}
			// The part's parent is the model and the model's parent is the stage, so this
			// recomputes that stage's send button after the part is emptied.
			updateStage(highlightedItemHolder.mParent.mParent);		
		}	
	}
	
	void grabItemFromRail( GameObject item,  GameObject rack )
	{
		grabItem(item);			
		highlightedItemHolder=null;				       
		if( rack!=null ) 
		{
			highlightedRack=rack;
			// The source hanger is disabled while its item is held, and putClothBackOnHanger or a
			// wear re-enables or destroys it.
			highlightedRack.enable( false );
		}	
	}		
	
	GameObject hangerGetHighlightedItem( GameObject menuSelectorGO )
	{
		// Returns the selector's current entry, or null when the object has no MenuSelector.
		GameObject item = null;
		
		MenuSelector ms = MenuSelector.getMenuSelector( menuSelectorGO );
		if( ms!=null )
		{
			item = ms.getCurrent();
		}
		
		return item;
	}	
	
	boolean hasClothOfType( GameObject model, int type )
	{				
		// Takes a stage, not a model: it walks stage, model, the type's part, and then looks for a
		// worn item (hash 12) on that part.
		return( model.getChildByHashName((byte) 11).getChildTreeByHashName(getHashForType(type)).getChildByHashName((byte) 12)!=null );
	}
	
	boolean isStageModelReady( GameObject stage )
	{
		// Ready means all three parts (top, bottoms, feet) have a child; parts get children only
		// from worn items, so every part must be dressed.
		boolean ok=false;		
		
		GameObject model=stage.getChildByHashName((byte) 11);
		if( model!=null )
		{
			ok=model.getChildByHashName((byte) 19).mChild!=null 
				&& model.getChildByHashName((byte) 18).mChild!=null 
					&& model.getChildByHashName((byte) 20).mChild!=null;
		}	
		
		return ok;
	}
	
	public void itemToChange(GameObject model, GameObject item, GameObject rack)
	{				
		if( model !=null )
		{	
		
			// FOCUS_SET with -1 matches no entry, so every focus entry is unfocused while an item
			// is being placed by keys.
			currentFocus=focus( focusArray, FOCUS_SET, currentFocus, -1);
			
			ClothingItem i = (ClothingItem)item.getPropertyByHashType((byte) 12);
			// Places the item on the matching part as a held preview (state 3), not yet worn; the
			// previous clothing stays until wearCloth confirms.
			GameObject character = model.getChildTreeByHashName( getHashForType(i.mType) );				
			character.addChild(item);
			i.setState(item, 3);
			item.setLocalXY(0,0);
			
			item.removeProperty(item.getPropertyByHashType((byte) 13));
	        		
			// Keeps the item and its rack as held, so later key presses move it between models and
			// a confirm wears it.
			highlightedItem=item;
			
			if( rack !=null )
			{
				highlightedRack=rack;
			}
		}
	}
	
	public boolean load(String level_name) 
	{
		Tools.println("load start, level? " + level_name);
		System.out.println("load start, level? " + level_name);
		
		GameObject o1=null, o2=null;

		// Builds the dressing room under mLevel and the hidden runway under the root. It must run
		// after loadLevel and loadClothes, since the racks, powerups and stages read their
		// results.
		mLevel = new GameObject();
		mLevel.focus(true);
				
		mDressingRoom = new GameObject();
		mDressingRoom.focus( true );			

		gamePlayfield=new GameObject();
		gamePlayfield.focus(true);
		
		gamePlayfield.setLocalXY(0,0);
		
		mDressingRoom.addChild(gamePlayfield);
		
		if(getBackground(level_name) == 0)
			gamePlayfield.addProperty(new GameSprite((short) 467,0, 20,0,0 ));
		else if(getBackground(level_name) == 1)
			gamePlayfield.addProperty(new GameSprite((short) 466,0, 20,0,0 ));
		else if(getBackground(level_name) == 2)
			gamePlayfield.addProperty(new GameSprite((short) 469,0, 20,0,0 ));
		else if(getBackground(level_name) == 3)
			gamePlayfield.addProperty(new GameSprite((short) 470,0, 20,0,0 ));
		else if(getBackground(level_name) == 4)
			gamePlayfield.addProperty(new GameSprite((short) 468,0, 20,0,0 ));
		
		System.out.println("dressing_room_bg");

		if (getRailHeight() > GameResourceMgr.getHeight((short) 466))
		{
		}

		// Paints the strip below the rail image when the screen is taller than the rail bottom.
		int y2 = getRailHeight() + GameResourceMgr.getHeight((short) 480);
		if (y2 < GameCanvas.HEIGHT)
		{
			gamePlayfield.addChild(
					new GameObject().setLocalXY(0, y2).addProperty(
						new GameShape(0, 20).setRect(GameCanvas.WIDTH, GameCanvas.HEIGHT - y2, 5916998, true)));
		}
		
		if (GameCanvas.isHandset(3))
		{
			o1 = gamePlayfield.addChild(new GameObject().setLocalXY(GameCanvas.WIDTH / 2, 0).addProperty(new GameSprite((short) 427, 0, 17)));
			o2 = gamePlayfield.addChild(new GameObject().setLocalXY(GameCanvas.WIDTH / 2, GameCanvas.HEIGHT).addProperty(new GameSprite((short) 424, 0, 33)));
		}
		
		Tools.println("mStages");
		mStages = new GameObject((byte) 22);
		
		// mSendButtons must exist before the stages, because createStage adds each stage's button
		// to it; the stages are then attached with mSendButtons passed as the sibling argument.
		mSendButtons=new GameObject();
		mSendButtons.addProperty(new MenuSelector((byte) 0));
		mSendButtons.enable(false);
		gamePlayfield.addChild(mSendButtons);
		gamePlayfield.addChild(mStages,false,mSendButtons);		
		
		for( int i=0; i<LEVEL_STAGES; i++ )
		{
			mStages.addChild( createStage( i ) );
		}	
		
		mRail = new GameObject((byte) 21);

		mRail.setLocalXY(GameCanvas.WIDTH / 2, getRailHeight());
		gamePlayfield.addChild(mRail);
		

		// On handset 3 the rail selector uses half-height steps with arrow objects; elsewhere it
		// is screen sized with steps of an eighth of the width.
		if( GameCanvas.isHandset(3) )
		{
			int width=GameCanvas.HEIGHT/2;
			int height=GameCanvas.HEIGHT/2;
			int add=GameCanvas.HEIGHT/4;
			
			MenuSelector ms=new MenuSelector((byte) 1, width, height, add).reverse();
			ms.setArrows( o1, o2, false );
			mRail.addProperty(ms);
		}
		else
		{
			MenuSelector ms;
			if( GameCanvas.isHandset(0) )
			{
				ms=new MenuSelector((byte) 1, GameCanvas.WIDTH, GameCanvas.HEIGHT, GameCanvas.WIDTH/8);
			}
			else if( GameCanvas.isHandset(1) )
			{
				ms=new MenuSelector((byte) 1, GameCanvas.WIDTH, GameCanvas.HEIGHT, GameCanvas.WIDTH/8);
			}
			else
			{
				ms=new MenuSelector((byte) 1, GameCanvas.WIDTH, GameCanvas.HEIGHT, GameCanvas.WIDTH/8);
			}
			ms.bAlt=true;
			mRail.addProperty(ms);
		}		
		if( !GameCanvas.isHandset(3) )
		{
			mRail.addProperty( new GameSprite( (short) 480, 0, 17 ) );
			mRail.addProperty( new GameShape().setRect( GameCanvas.WIDTH, 2, 8670045, true));
		}	
		
		// Fills the rail up to the level's slot count; this draws from the bags and the clothes
		// table, so loadLevel and loadClothes must already have run.
		updateRacks();
		
		// Slides the rail contents left by half the width less an eighth; with WIDTH 480 that is
		// 240 - 60 = 180.
		MenuSelector.getMenuSelector(mRail).slideItems(mRail, -((GameCanvas.WIDTH/2)-GameCanvas.WIDTH/8));
		
		mSendAll=Helper.makeButton(null, (byte) 50, SENDALL_X, SENDALL_Y, new short[]{442,442,442}
			, this, 20, (byte) 1);
		gamePlayfield.addChild(mSendAll);
		mSendAll.enable(false);


		Tools.println("mPowerupIcon");
		mPowerupIcon=Helper.makeButton(null, (byte) 31, POWERUP_X, POWERUP_Y, new short[]{485,485,485}
			, this, 20, (byte) 1);
		gamePlayfield.addChild(mPowerupIcon);
		
		Tools.println("mPowerups");
		mPowerups = new GameObject();
		mPowerups.addProperty(new MenuSelector( (byte) 2, 3));
		mPowerups.addProperty(new GameSprite( (short) 505, 0, 20));
		mPowerups.setLocalXY(LEVEL_POWERUP_GLOBAL_X,LEVEL_POWERUP_GLOBAL_Y);
		
		mPowerups.enableAndVisible(false);
		mPowerupIcon.enable(false);
		
		// The cheat grants six fixed powerups; otherwise the level's initial list is used, and
		// addPowerup drops anything past the sixth.
		if( mGameState.CHEAT_UNLOCK_POWERUPS )
		{
			addPowerup(kPowerUp_GetMatching);
			addPowerup(kPowerUp_SwapStyle);
			addPowerup(kPowerUp_ShuffleTops);
			addPowerup(kPowerUp_ShuffleBottoms);
			addPowerup(kPowerUp_ShuffleShoes);
			addPowerup(kPowerUp_ShuffleAll);
		}
		else
		{
			if( levelInitialPowerUps!=null )
			{
				for( int i=0; i<levelInitialPowerUps.length; i++ )
				{
					addPowerup(levelInitialPowerUps[i]);
				}
			}
		}
		sortPowerups();
		

		Tools.println("timeLabel");
		
		GameObject menu=new GameObject();
		menu.addProperty(new GameSprite( (short) 481, 0, 20));
		menu.setLocalXY(LEVEL_TIMER_X,LEVEL_TIMER_Y);
		
		gamePlayfield.addChild( menu );
		
		// The countdown starts at the level's start time, and the label shows whole seconds.
		levelTime=levelStartTime;
		
		mTimerLabel=new GameObject();
		mTimerLabel.setLocalXY(LEVEL_TIMER_LABEL_X,LEVEL_TIMER_LABEL_Y);
		mTimerLabel.addProperty(new GameText( ""+levelTime/1000) );
		menu.addChild( mTimerLabel );
				
		
		mModelsLeft=new GameObject();
		mModelsLeft.setLocalXY(LEVEL_MODELS_LEFT_X,LEVEL_MODELS_LEFT_Y);
		mModelsLeft.addProperty(new GameText( "0") );
		menu.addChild( mModelsLeft );		
		
		if( !GameCanvas.isHandset(3) )
		{
			mStyleChainName=new GameObject();
			mStyleChainName.setLocalXY(LEVEL_STYLECHAIN_NAME_X,LEVEL_STYLECHAIN_NAME_Y);
			mStyleChainName.addProperty(new GameText( "", (byte) 0, 0, LEVEL_STYLECHAIN_NAME_ANCHOR));
			
			mStyleChainNum=new GameObject();
			mStyleChainNum.setLocalXY(LEVEL_STYLECHAIN_NUM_X,LEVEL_STYLECHAIN_NUM_Y);
			mStyleChainNum.addProperty(new GameText( "", (byte) 0, 0, LEVEL_STYLECHAIN_NUM_ANCHOR));	
						
			menu.addChild( mStyleChainName );
			menu.addChild( mStyleChainNum );							
		}	
		
				
		mClimaxLabel=new GameObject();
		mClimaxLabel.setLocalXY(GameCanvas.WIDTH_2,LEVEL_CLIMAX_Y);
		mClimaxLabel.addProperty(new GameText( mGameState.getText(33), (byte) 1) );
		
		
		mDoubleTimeLabel=new GameObject();
		mDoubleTimeLabel.setLocalXY(GameCanvas.WIDTH_2,LEVEL_CLIMAX_Y);
		mDoubleTimeLabel.addProperty(new GameText( mGameState.getText(51), (byte) 1) );		
		
		gamePlayfield.addChild( mClimaxLabel );
		gamePlayfield.addChild( mDoubleTimeLabel );
		
		
		mClimaxLabel.visible(false);
		mDoubleTimeLabel.visible(false);
		
		Tools.println("mRunway");
		// The runway scene is built once, hidden and disabled; setState shows it on STATE_RUNWAY.
		// Its children are the model slot, the mask, the per-step data and the score area.
		mRunway=new GameObject();		
		mRunway.addProperty(new GameShape( 0, 20).setRect( GameCanvas.WIDTH, GameCanvas.HEIGHT, 0x000000, true));
		mRunway.addProperty(new GameSprite( (short) 507, 0, 20,0,0 ));
		mRunwayModel=new GameObject();			
		mRunway.addChild(mRunwayModel);
		
		mRunwayMask=new GameObject();		
		if(GameCanvas.WIDTH == 800)
			mRunwayMask.addProperty(new GameSprite( (short) 508, 0, 20,-6,0 ));
		else
			mRunwayMask.addProperty(new GameSprite( (short) 508, 0, 20,0,0 ));
		mRunway.addChild(mRunwayMask);

		mRunwayData=new GameObject();
		mRunway.addChild(mRunwayData);
		
		mRunwayScore=new GameObject();
		mRunway.addChild(mRunwayScore);
		
		mGameState.getRoot().addChild( mRunway );
		mRunway.enable(false);
		mRunway.visible(false);
		

		// Puts the first models on stage without moving currentStage.
		fillAllStages( false );
		
		Tools.println("focusArray");
		// Built after sortPowerups, so it holds the final icon object; the rail has focus at
		// start.
		focusArray = new GameObject[]{ mRail, mSendButtons, mPowerupIcon};
		focusArray[0].focus( true );
		
		mLevel.addChild(mDressingRoom);
		mLevel.addChild(mPowerups);

		mGameState.getRoot().addChild(mLevel);

		
		
		Tools.println("load end");
		
		return true;
	}
	
	void loadClothes()
	{
		// Only row 0 is filled, with types 1 to 3 (shirts, pants, shoes); slot 0 stays null.
		Cloth.clothes= new Cloth[1][4][];		
		Cloth.clothes[0][1] = loadClothes("ClothingItems_Female_Shirts");
		Cloth.clothes[0][2] = loadClothes("ClothingItems_Female_Pants");
		Cloth.clothes[0][3] = loadClothes("ClothingItems_Female_Shoes");				
	}		
	
	Cloth[] loadClothes(String name)
	{
		// File layout: a short count, then per cloth an id short, a layer byte, a back index byte,
		// an attribute count byte with shorts, and a cancel count byte with shorts. Cancels stay
		// null when the count is 0, and any read error returns null.
		Cloth[] clothes=null;
		DataInputStream dis = GameResourceMgr.loadBin(name+".bin");
		try
		{
			short clothSize = dis.readShort();
			
			Tools.println("clothes size ");
			Tools.println(clothSize);
			
			clothes=new Cloth[clothSize];
			
			for ( int i=0; i<clothSize;i++)
			{
				clothes[i] = new Cloth();
				clothes[i].id=dis.readShort();
				clothes[i].layer=dis.readByte();
				
				clothes[i].backIndex=dis.readByte();
				byte attributeArraySize=dis.readByte();
				clothes[i].attributes=new short[attributeArraySize];
				for( int j = 0; j < attributeArraySize; j++ )
				{
					clothes[i].attributes[j]=dis.readShort(); 
				}	
				byte cancelArraySize=dis.readByte();
				if( cancelArraySize>0 )
				{
					clothes[i].cancels=new short[cancelArraySize];					
					for( int j = 0; j < cancelArraySize; j++ )
					{
						clothes[i].cancels[j]=dis.readShort(); 
					}
				}	
				
			}
			dis.close();		
		}
		catch (Exception e)
		{
			Tools.println("ERROR loading clothes ");
			Tools.println(name);
			e.printStackTrace();
			clothes=null;
		}
		
		return clothes;
	}
	boolean loadCombo(String fileName)
	{
		// Layout: a combo count byte, then per combo a bonus short, an attribute count byte and
		// the attribute shorts. On a read error it returns false and any arrays already built
		// stay.
		boolean ok=false;

		DataInputStream dis = GameResourceMgr.loadBin(fileName);
		short comboCount;
		byte attributeCount;
		try 
		{
			// A count of 0 leaves both combo arrays null.
			comboCount=dis.readByte();
			if( comboCount>0 )
			{
				levelComboAttributes = new short[comboCount][];
				levelComboAttributesBonus = new short[comboCount];			
	
				for (int i = 0; i < levelComboAttributes.length; i++) 
				{
					levelComboAttributesBonus[i] = dis.readShort();
					
					attributeCount = dis.readByte();
					levelComboAttributes[i] = new short[attributeCount];
					for (int j = 0; j < attributeCount; j++) 
					{
						levelComboAttributes[i][j] = dis.readShort();
					}
				}	
			}	
			dis.close();
			ok=true;
		} 
		catch (Exception e) 
		{

		}

		return ok;
	}
	boolean loadLevel(String name)
	{
		boolean ok;
		
		DataInputStream dis = GameResourceMgr.loadBin(name+".bin");
		ok=true;


		try 
		{
			// The level's own name is read and only overwrites the local parameter.
			name=dis.readUTF();		
			

			levelNumDressingRooms=dis.readByte();
			// Times are stored in whole seconds: 60 becomes 60500 ms, plus a fifth gives 72600. A
			// time bonus of 10 becomes 12000.
			levelStartTime=dis.readByte()*1000+500;
			levelMaxTime=dis.readByte()*1000+500;			
			levelStartTime+=(levelStartTime/5);
			levelMaxTime+=(levelMaxTime/5);
			levelAccessoryAppearPt=dis.readShort();
			levelModelTimeBonus=dis.readByte()*1000;
			levelModelTimeBonus+=levelModelTimeBonus/5;
			
			levelLeftChar=dis.readUTF();
			levelRightChar=dis.readUTF();
			levelBG=dis.readShort();
				
			byte arraySize;
			
			// Each optional block starts with a presence byte, and only 1 means the block follows.
			// Outfit star points are stored at a tenth of their value and scaled up here.
			if( dis.readByte()==1 )
			{				
				arraySize=dis.readByte();
				levelOutfitStarPoints=new short[arraySize];
				
				for( int i=0; i<arraySize; i++ )
				{
					levelOutfitStarPoints[i]=(short)(dis.readShort()*10);					
				}	
			}
			
			if( dis.readByte()==1 )
			{				
				arraySize=dis.readByte();
				levelStarPoints=new short[arraySize];
				
				for( int i=0; i<arraySize; i++ )
				{
					levelStarPoints[i]=dis.readShort();
				}	
			}			
			
			// This block and the four-entry block below are read only to skip past them; their
			// values are not kept.
			if( dis.readByte()==1 )
			{				
				arraySize=dis.readByte();				
				for( int i=0; i<arraySize; i++ )
				{
					dis.readShort();
				}	
			}
			
			if( dis.readByte()==1 )
			{				
				arraySize=dis.readByte();
				levelInitialPowerUps=new byte[arraySize];
				for( int i=0; i<arraySize; i++ )
				{
					levelInitialPowerUps[i]=dis.readByte();
				}	
			}
			
			if( dis.readByte()==1 )
			{
				byte t;
				arraySize=dis.readByte();
				
				for( int i=0; i<arraySize; i++ )
				{
					for( int j=0; j<4; j++ )
					{
						t=dis.readByte();
						if( t==1 )
						{	
							dis.readShort();
						}	
					}	
				}
			}

			int n = 0;
			boolean isCopy;
			
			if( dis.readByte()==1)
			{				
				arraySize=dis.readByte();
				levelStyleBoardId = new short[arraySize];
				levelStyleBoardFlag = new byte[arraySize];

				levelStyleBoardPowerUp = new byte[arraySize];
				levelStyleBoardClimax = new byte[arraySize];
				levelStyleBoardDoubleTime = new byte[arraySize];
				
				currentStyle=0;
				
				short [] styleArray = new short[arraySize];
				int styleArrayLen = 0;
				int stylesToShowLen = 0;
				

				for ( int i = 0; i < arraySize; i++ )
				{						
					levelStyleBoardId[i] = dis.readShort();
					levelStyleBoardFlag[i] = dis.readByte();
					levelStyleBoardPowerUp[i] = dis.readByte();
					// Powerups outside the six accepted kinds are replaced with kPowerUp_None.
					if( !validatePowerup(levelStyleBoardPowerUp[i]) )
					{
						levelStyleBoardPowerUp[i]=kPowerUp_None;
					}	
					// Bit 0x10 means a climax seconds byte follows, 0x20 a double-time seconds
					// byte, and bit 4 puts the style in the preview list.
					if( (levelStyleBoardFlag[i]&0x10)!=0 )
					{					
						levelStyleBoardClimax[i]=dis.readByte();	
					}	
					if(	(levelStyleBoardFlag[i]&0x20)!=0 )
					{
						levelStyleBoardDoubleTime[i]=dis.readByte();
					}	
					if( ( levelStyleBoardFlag[i]&4)!=0 )
					{
						stylesToShowLen++;
					}
					
					// Collects each distinct style once, in first-seen order, for the swap-style
					// menu.
					isCopy=false;
					for( int j=0; j<styleArrayLen; j++ )
					{
						if( styleArray[j]==levelStyleBoardId[i] )
						{
							isCopy=true;
						}
					}
					if( !isCopy )
					{
						styleArray[styleArrayLen++]=levelStyleBoardId[i];
					}
					
				}

				levelStyleUsedStyles=new short[styleArrayLen];
				for( int i=0; i<styleArrayLen; i++ )
				{
					levelStyleUsedStyles[i]=styleArray[i];
				}
				
				if( stylesToShowLen>0 )
				{
					levelStylesToShow = new short[stylesToShowLen];
					for ( int i = 0; i < arraySize; i++ )
					{
						if( (levelStyleBoardFlag[i]&4)!=0 )
						{
							levelStylesToShow[n++]=levelStyleBoardId[i];
						}	        
					}	
				}	            
			}

			if( dis.readByte()==1)
			{				

				if( dis.readByte()==1 )
				{	
					levelRackAllClothesSlotsNum=dis.readByte();

					name=dis.readUTF();									

					arraySize=dis.readByte();
					levelRackAllClothesId=new short[arraySize];
					levelRackAllClothesFrequency=new byte[arraySize];
					for( int i=0; i<arraySize; i++ )
					{	
						levelRackAllClothesId[i] = dis.readShort();
						levelRackAllClothesFrequency[i]=dis.readByte();
					}                	
					
					// Bags are built per type 0 to 3, and levelRackAllClothesBagTypes lists the
					// types that got one, in ascending order.
					levelRackAllClothesBag=new short[4][];
					int maxTypes=0;
					Tools.println("maxtypes :");
					Tools.println(maxTypes);
					for( int i=0; i<4; i++ )
					{
						if( createBag(i)!=null )
						{
							maxTypes++;
						}	
					}
					Tools.println("maxtypes :");
					Tools.println(maxTypes);
					
					
					this.levelRackAllClothesBagTypes=new byte[maxTypes];
					int j=0;
					for( int i=0; i<4; i++ )
					{
						if( levelRackAllClothesBag[i]!=null )
						{
							levelRackAllClothesBagTypes[j++]=(byte) i;
						}	
					}	
				}	

				// These two presence bytes are read without any data following.
				if( dis.readByte()==1 )
				{
				}	
				
				if( dis.readByte()==1 )
				{
					
				}	
				
			
			}
			
			dis.close();
		}		
		catch( Exception e1 ) 
		{ 
	
			ok=false;
		}
		
		return ok;
	}	
	
	boolean loadNext()
	{
		// One step per call, with GameState.gc between steps; it returns true once loading passes
		// step 7. The order matters: hanger offsets are computed before items are built, clothes
		// and the level file before load, and load before the images of step 6.
		switch( loading )
		{
			case 0 :
				loadStyles( "styles.bin" );
				break;
		
			case 1 :
				loadCombo( "combo.bin" );
				break;	
		
			case 2:
			{
				// Hanger offset: 4 on short screens, half the rail image height up to REF_WIDTH,
				// otherwise half the space below the rail.
				if(GameCanvas.HEIGHT < REF_HEIGHT)
				{
					gHangerPositionY=4;
				}
				else if( GameCanvas.WIDTH<=REF_WIDTH )
				{					
					gHangerPositionY=(GameResourceMgr.getHeight((short) 480))>>1;										
				}
				else
				{	
					gHangerPositionY=(((GameCanvas.HEIGHT-getRailHeight())>>1));
				}			
			}
			break;
			case 3 :
				loadClothes(); 				
				break;
				
			case 4 :
				loadLevel(levelName); 				
				Tools.println("level loaded");
				break;
			
			case 5:
			{
				load(levelName);	
			}
			break;	
			
			case 6:
				GameResourceMgr.loadImage((short) 516);
				GameResourceMgr.loadImage((short) 517);			
				break;	
			
			case 7:
				break;
						
			default :
				GameState.gc();
				return true;
		}
		
		GameState.gc();
		loading++;
		return false;
	}
	
	boolean loadStyles(String fileName)
	{
		// Layout: a style count short, then per style its id, an attribute count byte, attribute
		// and weight pairs, a sample count byte and sample ids. Ids must be below the count, since
		// they index the arrays.
		boolean ok=false;

		DataInputStream dis = GameResourceMgr.loadBin(fileName);
		short styleId, attributeCount, sampleItemCount;
		try 
		{
			short styleCount=dis.readShort();
			stylesAttributes = new short[styleCount][];
			stylesAttributesWeight = new byte[styleCount][];
			stylesSampleItems = new short[styleCount][];

			for (int i = 0; i < styleCount; i++) {
				styleId = dis.readShort();
				attributeCount = dis.readByte();
				stylesAttributes[styleId] = new short[attributeCount];
				stylesAttributesWeight[styleId] = new byte[attributeCount];
				
				for (int j = 0; j < attributeCount; j++) {
					stylesAttributes[styleId][j] = dis.readShort();
					stylesAttributesWeight[styleId][j] = dis.readByte();
				}
				sampleItemCount = dis.readByte();
				stylesSampleItems[styleId] = new short[sampleItemCount];
				for (int j = 0; j < sampleItemCount; j++) {
					stylesSampleItems[styleId][j] = dis.readShort();
				}

			}
			dis.close();
			ok=true;
		} 
		catch (Exception e) 
		{
			Tools.println("ERROR load styles: ");
			Tools.println(fileName);
		}

		return ok;
	}
	
	GameObject makeLine(int x,int w)
	{
		// A vertical bar of width w at x, spanning the full screen height.
		GameObject o = new GameObject();
		o.setLocalX(x);
		o.addProperty( new GameShape( 0, 20 ).setRect( w, GameCanvas.HEIGHT , 685696,   true ) );
		return o;
	}	
	 
	GameObject makeModel(short face)
	{
		// Model hash 11 with a touchable body, head (15) with face (16) and hair (17), and parts
		// 18 (top), 19 (bottoms) and 20 (feet). Top and bottoms start with underwear sprites, and
		// feet start empty. The face argument is used as the hair sprite.
		GameObject o, model, head, feet, bottoms;
		
		model=new GameObject((byte) 11);
			
		model.addProperty( new GameSprite((short) 465, 0, 20).setTouchListener(this));

		head = new GameObject( (byte) 15 );
		head.addProperty( new GameSprite((short) 458, 0, 20) );
		head.setLocalXY(headPos[0],headPos[1]);
		model.addChild(head);
		
		o = new GameObject( (byte) 16 );
		o.addProperty( new GameSprite((short) 459, 0, 20) );
		o.setLocalXY(facePos[0],facePos[1]);		
		head.addChild(o);
		
		o = new GameObject( (byte) 17 );
		o.addProperty( new GameSprite(face, 0, 20) );
		
		o.setLocalXY(hairPos[0],hairPos[1]);
		head.addChild(o);

		feet = new GameObject( (byte) 20 );
		feet.setLocalXY(feetPos[0],feetPos[1]);
		
				
		bottoms = new GameObject( (byte) 19 );
		bottoms.addProperty( new GameSprite((short) 463, 0, 20, underwearBottom[0], underwearBottom[1]) );
		bottoms.setLocalXY(legsPos[0],legsPos[1]);
	
		o = new GameObject( (byte) 18 );
		
		o.addProperty( new GameSprite((short) 464, 0, 20, underwearTop[0], underwearTop[1]) );
		
		o.setLocalXY(torsoPos[0],torsoPos[1]);
		
		// Attaches the top, then the feet, then the bottoms; adjustLayers later reorders the three
		// parts by worn layer.
		model.addChild(o);
		model.addChild(feet);
		model.addChild(bottoms);
	
		return model;	
	}
	
	GameObject makeStyleShowOutfit(int style_id)
	{
		Tools.println("Style:");
		Tools.print( getStyleNameById(style_id));
		GameObject model =makeModel( getHair(-1));		
		
		try
		{
			Tools.println("stylesSampleItems[style].length=");
			Tools.println(stylesSampleItems[style_id].length);
			for (int i = 0; i < stylesSampleItems[style_id].length; i++) {
					if( stylesSampleItems[style_id][i]!=-1 )
					{
						Tools.println(" id= ");
						Tools.println(i);		
						Tools.println("= ");
						Tools.println(stylesSampleItems[style_id][i]);		
						
						exChangeItem(model, createItem( Cloth.getClothById(stylesSampleItems[style_id][i]),false) );
					}
					else
					{
						Tools.println("wrong item");
					}  
			}
			
			adjustLayers( model );
		} catch (Exception e)
			{e.printStackTrace();}
		
		return model;
	}

	int modelHeight()
	{
		// Height of the model body image.
		return GameResourceMgr.getHeight((short) 465);
	}
	
	boolean nextModelToCheck()
	{
		// Returns false when it started a model: the first queued model moves to the runway and
		// calcScore begins its reveal. Returns true when the queue is empty, after refreshing the
		// send list and adding the time bonus. It then shows the model chain bonus or returns to
		// the dressing room.
		boolean ok=false;
		
		if( mRunwayModel!=null )
		{
			mRunwayModel.destroyAllChildrenNow();
		}	
		if( mRunwayData!=null )
		{
			mRunwayData.destroyAllChildrenNow();
		}	
		
		for( int i=0; i<modelsToGo.length; i++ )
		{
			
			if( modelsToGo[i]!=null )
			{
				mRunwayModel.destroyAllChildrenNow();
				Tools.println("modelsToGo= ");
				Tools.println(i);		
				mRunwayModel.addChild(modelsToGo[i]);
				modelsToGo[i].setLocalXY(RUNWAY_MODEL_X, RUNWAY_MODEL_Y );
                mRunwayCurrentModel=i;
				
				calcScore(modelsToGo[i]);
				
				return ok;
			}
		}
		
		updateSendButton();
		resetTimer();
		
		if( mModelChainBonus>0 )
		{	
			setStyleShowState(RUNWAY_STATE_MODEL_CHAIN);
		}
		else
		{	
			setState(STATE_DRESSING_ROOM);
		}
		
		
		return true;
	}	
	
	void nextStage( boolean next )
	{
		// Steps at least once, then keeps stepping until a stage with flag 4 is reached;
		// getCurrentStage wraps the index, and at least one stage must have the flag.
		do
		{
			if( next ) 
			{
				currentStage++;
			}
			else
			{
				currentStage--;
			}	
		} while( !getCurrentStage().isFlag(4) );				
	}
	
	void nextStyleToShow()
	{	
		// After the last preview it goes to the dressing room, or to the help screen when
		// levelToLoad is 0.
		if(++currentStyleToShow>=levelStylesToShow.length )
		{
			setState(mGameState.levelToLoad!=0 ? STATE_DRESSING_ROOM : STATE_HELP);
		}
		else
		{
			mStylesToShow.destroyAllChildrenNow();
			mStylesToShow.enableAndVisible(true);		
			
			
			int width = GameCanvas.WIDTH - GameCanvas.WIDTH/8;
			
			if( GameCanvas.isHandset(3) )
			{
				width=GameCanvas.WIDTH;
			}	
			
			System.out.println("Actual width = " + GameCanvas.WIDTH);
			
			GameObject o;
			if(GameCanvas.WIDTH == 800)
				mStylesToShow.addChild(o = Helper.createSimpleImage( (short) 535, -27, 0, 20, 0));
			else
				mStylesToShow.addChild(o = Helper.createSimpleImage( (short) 535, 0, 0, 20, 0));
						
			int h=0;
			
			if( GameCanvas.isHandset(0) )
			{
				h= (GameState.gFonts[1].getHeight()*4 );
			}
			if( GameCanvas.isHandset(1) )
			{
				h= (GameState.gFonts[1].getHeight()*4-40 );
			}	
			if( GameCanvas.isHandset(2) )
			{
				h= (GameState.gFonts[1].getHeight()*3 );
			}	
			o = new GameObject();
			o.setLocalXY(GameCanvas.WIDTH_2,h/2);
			o.addProperty( new GameText( getStyleNameById(levelStylesToShow[currentStyleToShow]), (byte) 1, 0, 3 ));
			mStylesToShow.addChild(o);
			
			// Left edge of the outfit: centred column start plus a tenth of the width plus 20,
			// shifted further per handset.
			int x=((int)GameCanvas.WIDTH_2-(width>>1))+width/10+20;
			
			if( !GameCanvas.isHandset(2) )
			{
				x+=20;				
				h+=22;
			}	
			else
			{
				h+=20;
			}
			
			if( GameCanvas.isHandset(1) )
			{
				if(GameCanvas.WIDTH == 800)
					x+=0;
				else
					x+=21;

				h+=60;
				
			}
			
			mStylesToShow.addChild(makeStyleShowOutfit(levelStylesToShow[currentStyleToShow]).setLocalXY(x,h));			
			
			if( GameCanvas.isHandset(1) )
			{
				if(GameCanvas.WIDTH == 800)
					x+=64;
				else
					x+=43;

				h-=38;
				
			}
			
			{
				StringBuffer strAttrib = new StringBuffer();
				for( int i=0; i<stylesAttributes[levelStylesToShow[currentStyleToShow]].length; i++ )
				{
					if( i!=0 )
					{
						strAttrib.append("\n");
					}					
					strAttrib.append( getStyleAttributeName(stylesAttributes[levelStylesToShow[currentStyleToShow]][i]));
				}
				// The attribute box fills the height between the outfit top and twice the softkey
				// height from the bottom.
				int boxHeight=GameCanvas.HEIGHT-(SOFTKEYS_HEIGHT*2)-h;
				
				
				if( !GameCanvas.isHandset(2) )
				{
					mStylesToShow.addChild(
							Helper.makeMessageBox( 
								strAttrib.toString(), -1, -1, (byte) 0, null,STYLE_SHOW_ATTR_FONT, 5
								,(LEVEL_STYLES_ATTRIBUTES_X/2)+(width/2), boxHeight, 16777215, 0, 6 ).setLocalXY(
									(((int)GameCanvas.WIDTH_2+LEVEL_STYLES_ATTRIBUTES_X)+50),(boxHeight>>1)+h-8 ));
				}
				else
				{
					mStylesToShow.addChild(
							Helper.makeMessageBox( 
								strAttrib.toString(), -1, -1, (byte) 0, null, (byte) 0, 5
								,(width/2)+(LEVEL_STYLES_ATTRIBUTES_X/2), boxHeight, 16777215, 0, 6 ).setLocalXY(
									(((int)GameCanvas.WIDTH_2+LEVEL_STYLES_ATTRIBUTES_X)+42),(boxHeight>>1)+h-8 ));

				}
			}
		}	
	}
	
	void onBegin()
	{
		// Levels with styles to preview start with the preview screens; others stay in the
		// dressing room state set by the constructor.
		if( levelStylesToShow!=null )
		{
			setState(STATE_SHOW_STYLES);
		}
	}
	
	void onKeyClicked( int keyPressed )
	{
		// Key 6 first closes an open powerup panel; only if nothing consumed it does it pause the
		// game.
		if( keyPressed==6 )
		{
			boolean consumed;
			
			consumed=false;
			switch( mState )
			{
				case STATE_DRESSING_ROOM:
					if( mPowerups.isFlag(4) )
					{					
						showPowerups(false);
						consumed=true;
					}	
					break;
			}
			
			if( !consumed )
			{
				mGameState.onPause("clicked");
				return;
			}	
		}
		
		switch( mState )
		{
						
			case STATE_DRESSING_ROOM:
			{
				// Key navigation only applies without a touch screen and while the dressing room
				// is active.
				if( !mGameState.touchScreenOn )
				{
					if( mDressingRoom.isFlag(4))
					{					
						// With an item held, keys 1 and 2 move it to the neighbouring active model
						// in either direction.
						if( highlightedItem!=null )
						{
							GameObject model;
							switch( keyPressed )
							{
								case 1:
									model=currentHighlightedModel(true,highlightedItem);
									itemToChange(model, highlightedItem,highlightedRack);
									break;
					
								case 2:
									model=currentHighlightedModel(false,highlightedItem);
									itemToChange(model, highlightedItem,highlightedRack);												
									break;
							}							
						}
						else
						{	
							// On handset 3, keys 1 and 2 jump to send button 0 or 1 when it has
							// flag 4 and the rail has focus; otherwise focus resets to the rail.
							if( GameCanvas.isHandset(3) )
							{
								int topButton=-1;
								
								switch( keyPressed )
								{
									case 1:				
										topButton=0;
										break;
						
									case 2:				
										topButton=1;
										break;				
								}							
								
								if( topButton>=0 )
								{
									GameObject[] buttons=mSendButtons.getChildArray();
									if( buttons[topButton].isFlag(4) 
										&& (currentFocus==0) )
									{
										MenuSelector.getMenuSelector(mSendButtons).setCurrent( buttons[topButton] );												
										buttons[topButton].focus(true);
										currentFocus=focus(focusArray, FOCUS_NEXT,  currentFocus, -1);
									}	
									else
									{
										currentFocus=focus(focusArray, FOCUS_RESET,  currentFocus, -1);
									}
								}	
							}
							else
							{																							
								// Other handsets cycle the focus ring with keys 3 and 4.
								switch( keyPressed )
								{
									case 3:				
										currentFocus=focus(focusArray, FOCUS_NEXT,  currentFocus, -1);
										break;
									
									case 4:				
										currentFocus=focus(focusArray, FOCUS_PREV,  currentFocus, -1);
										break;				
								}
							}
						}
						
					}	
				}	
				
			}
			break;

			case STATE_RUNWAY:		
			{
				// Key 5 skips ahead to the next runway step.
				if( mRunway.isFlag(4) )
				{
					if( keyPressed==5 )
					{
						advanceRunwayState(); 
					}				
				}				
			}
			break;
							
			case STATE_SHOW_STYLES:				
				if( keyPressed==5 )
				{
					nextStyleToShow();
				}	
				break;							
				
			case STATE_HELP:				
				if( keyPressed==5 )
				{
					setState(STATE_DRESSING_ROOM);
				}	
				break;							
				
			// Both stage-picking modes share the keys: 1 and 2 step the blinking stage, and 5
			// picks it.
			case STATE_GET_MATCHING:				
			case STATE_SWAP_STYLE:
			{
				if( !mGameState.touchScreenOn )
				{
					switch( keyPressed )
					{
						case 1:				
							nextStage( false );
							stagesSetBlink(currentStage);
							break;

						case 2:				
							nextStage( true );
							stagesSetBlink(currentStage);
							break;	
							
						case 5:
							selectStage(currentStage);							
							break;																
					}
				}	
			}
			break;
		}		
	}
	
	
	public void onMessage(GameObject sender, int msgId)
	{
		System.out.println("msg - " + msgId + " sender - " + sender.hashCode());
		
		// In the swap-style menu, each entry's hash name is its index into levelStyleUsedStyles,
		// so the chosen style replaces the style at the selected stage's board position.
		if( mState==STATE_SWAP_STYLE_CHANGE )
		{
			if( msgId==5 )
			{
				Tools.println("1");
				GameObject[] stages=mStages.getChildArray();
				Tools.println("2");
				GameObject model=stages[selectedStage].getChildByHashName((byte) 11);
				Tools.println("3");
				levelStyleBoardId[DataTable.getInteger( model, "styleId", -1)]=levelStyleUsedStyles[sender.mHashName];								
				Tools.println("4");
				Helper.changeText(stages[selectedStage].getChildByHashName((byte) 24).getChildByHashName((byte) 5),getShortStyleNameById(levelStyleBoardId[DataTable.getInteger( model, "styleId", -1)]));
				Tools.println("5");
				GameState.getInstance().consumeKeyClicked();
				setState(STATE_DRESSING_ROOM);
			}
		}
		else
		{	
		switch(msgId)
		{						
			// Messages 3 and 4 from a held item return it and move focus to the powerup icon or
			// the rail.
			case 3:		
				if( !mGameState.touchScreenOn && sender.mHashName==12 && mPowerupIcon.isFlag(4) )
				{					
					putClothBackOnHanger();
					currentFocus=focus(focusArray, FOCUS_SET,  currentFocus, getObjectNum(focusArray,mPowerupIcon));
					GameState.getInstance().consumeKeyClicked();
				}	
				break;
			case 4:		
				if( !mGameState.touchScreenOn && sender.mHashName==12 )
				{					
					putClothBackOnHanger();
					currentFocus=focus(focusArray, FOCUS_SET,  currentFocus, getObjectNum(focusArray,mRail));
					GameState.getInstance().consumeKeyClicked();
				}	
				break;
			// Message 5 is dispatched on the sender's hash name.
			case 5:
				if( sender.mHashName==1 )
				{
					Tools.println("new game");					
				}
				else if( sender.mHashName==10 ) {
					if( !mGameState.touchScreenOn )
					{
						this.changeItem=sender;
					}
				}
				else if( sender.mHashName==26 )
				{
					System.out.println("SEND_BUTTON");
					sendModelsRequest( mStages.getChildArray()[DataTable.getInteger( sender, "stage", -1)],false,false);
				}
				else if( sender.mHashName==50 )
				{
					System.out.println("SENDALL_ICON");
					sendModels(true);
				}
				else if( sender.mHashName==31 )
				{
					showPowerups(true);
				}
				else if( sender.mHashName==30 )
				{									
					int powerId;
					
					powerId=DataTable.getInteger(sender,"type",-1);
					
					// Used powerups are removed, except under the powerup cheat.
					if( !mGameState.CHEAT_UNLOCK_POWERUPS )
					{
						sender.destroyNow();
					}	

					usePowerup(powerId);
										
					TouchScreen.getInstance().resetState();
				}
				else if( sender.mHashName==35 && sender.mParent.mHashName==48 ) 
				{
					showRunwayMessageBox(Helper.getMessageBox(sender), false);
				}					
								
				// Hash 33 and 34 answers from the hash 37 message box send either all ready models
				// or just the queued ones, then close the box.
				if( sender.mHashName == 33 )
				{
					if(sender.mParent.mHashName == 37 )
					{
						sendModels(true);
						showMessageBox(Helper.getMessageBox(sender), false);					
					}
				}
				else if( sender.mHashName == 34 )
				{
					if(sender.mParent.mHashName == 37 )
					{
						sendModels(false);
						showMessageBox(Helper.getMessageBox(sender), false);
					}
				}
				else
				{	
					// Senders other than hash 12 leave here without consumeKeyClicked. A hash 12
					// item without a touch screen is worn.
					if( sender.mHashName!=12 )
						break;
					
					if( !mGameState.touchScreenOn )
						wearCloth(sender);
				}	
				
		        GameState.getInstance().consumeKeyClicked();
		        
		        Tools.println("sender.mHashName");
		        Tools.println(sender.mHashName);		        
		        Tools.println("stage ");
		        Tools.println(23);		        		        
				break;
			case 100:
				if( sender.mHashName==23 )
				{
				}	
				break;
			// Touch and release only record the object; onUpdate acts on them in the next frame.
			case 105:
				mTouchedObject = sender; 
				break;
			case 106:
				mReleasedObject = sender;
				break;
		}
			 
		}
	}
	
	void onPaint(Graphics g)
	{
		// Stars and the displayed score are drawn on top of both the dressing room and the runway.
		if( mState == STATE_DRESSING_ROOM )
		{
			mGameState.drawLevelStars(g, LEVEL_SCORE_IMG_X, LEVEL_SCORE_IMG_Y, levelStars, displayLevelScore  );
		}
		else if( mState == STATE_RUNWAY )
		{
			mGameState.drawLevelStars(g, LEVEL_SCORE_IMG_X, LEVEL_SCORE_IMG_Y, levelStars, displayLevelScore  );			
		}	
	}
	
	void onTimeUp( boolean warning )
	{	
		// The warning makes the current stage's sign blink, adding the property only once. Time up
		// returns any held item and then forces the current stage's model onto the runway, ready
		// or not.
		if( getCurrentStage()!=null )
		{
		
			if( warning )
			{
				if( BlinkOnFocus.getBlinkOnFocus(getCurrentStage().getChildByHashName((byte) 24) )==null )
				{
					getCurrentStage().getChildByHashName((byte) 24).addProperty( new BlinkOnFocus(true) );
				}
				
			}
			else
			{	
				if( highlightedItem!=null )
				{
					if( mReleaseClothCounter--<=0 )
					putClothBackOnHanger();		
				}
				
				sendModelsRequest(getCurrentStage(),true,false);
			}	
		}
	}
	public void onUpdate()
	{
		// The displayed score jumps straight to the real score once it falls behind.
		if( displayLevelScore<levelScore )
		{
			displayLevelScore=levelScore;
		}	
		
		// Pointer state 1 records the press origin and returns a held item unless a release is
		// pending. State 3 drags the rail by the x movement below the rail height. State 2 ends
		// the drag.
		if(TouchScreen._pointer_state == 1)
		{
			iPointerOrigX = TouchScreen._pointer_x;
			iLastX=iPointerOrigX;
			iPointerOrigY = TouchScreen._pointer_y;
			if(mReleasedObject == null){
				{
					putClothBackOnHanger();				
				}
			}
		}		
		else if( TouchScreen._pointer_state == 3)
		{		
			MenuSelector.getMenuSelector(mRail).bDontSlide=true;
			if(TouchScreen._pointer_y > getRailHeight())
				MenuSelector.getMenuSelector(mRail).slideItems(mRail,TouchScreen._pointer_x-iLastX);
				
			iLastX=TouchScreen._pointer_x;
		}
		else if(TouchScreen._pointer_state == 2)
		{
			System.out.println("POINTER_RELEASED");
			MenuSelector.getMenuSelector(mRail).bDontSlide=false;
			if(lastGameSprite != null)
				lastGameSprite.bDrawExtraOnPointer=false;
		}		
		// A held item follows the pointer. Shoes are drawn 30 above the finger with a touch offset
		// of -40, and others 10 below, except that shoes stop following on release.
		if( highlightedItem!=null )
		{
			Cloth c = getCloth(highlightedItem);
			if(Cloth.getType( c.id ) ==3)
			{
				if (TouchScreen._pointer_state != 2)
				{
					highlightedItem.setLocalXY(TouchScreen._pointer_x,TouchScreen._pointer_y - 30);
					TouchScreen.iOffsetY=-40;
				}
			}
			else
			highlightedItem.setLocalXY(TouchScreen._pointer_x,TouchScreen._pointer_y + 10);
		}
		
		// With no touch activity and the mouse up, the held item goes back once the grace counter
		// runs out.
		if( mTouchedObject == null && mReleasedObject ==null		
			 && !TouchScreen.mouseDown
				 && highlightedItem!=null)
		{
			if( mReleaseClothCounter--<=0 )
			{
				putClothBackOnHanger();
			}
		}
		
		
		if( mTouchedObject!=null )
		{
			if(mState == STATE_DRESSING_ROOM)
			{
				// Touching a hanger holder selects its hanger on the rail and grabs the item: the
				// holder's parent is the item, and the item's parent is the hanger.
				if( mTouchedObject.mHashName==28 )
				{	
					System.out.println("if( mTouchedObject.mHashName == (Hash.ON_HANGER) )");
					MenuSelector.getMenuSelector(mRail).setCurrent(mTouchedObject.mParent.mParent);
					MenuSelector.getMenuSelector(mRail).current.focus(true);
					grabItemFromRail(mTouchedObject.mParent,mTouchedObject.mParent.mParent);
					mReleaseClothCounter=1;
				}
				else if( mTouchedObject.mHashName==29 )
				{
					System.out.println("if( mTouchedObject.mHashName == (Hash.ON_HANGER) )");
					grabItemFromModel(mTouchedObject.mParent);
					mReleaseClothCounter=1;
				}
				
			}						
			mTouchedObject=null;
		}	
		if( mReleasedObject!=null )
		{
			{
			
				if(mState == STATE_DRESSING_ROOM)
				{
					if(highlightedItem!=null)
					{
						// Releasing on a model body wears the item on that stage's model.
						// Releasing on a worn cloth goes through cloth, item, part to reach the
						// model. Any other release returns the item.
						if( mReleasedObject.mHashName==11 )
						{
							System.out.println("if( mTouchedObject.mHashName == (Hash.MODEL) )");
							wearHighlightedItem(mStages.getChildArray()[DataTable.getInteger( mReleasedObject, "stage", -1)].getChildByHashName((byte) 11), highlightedItem);
						}
						else if( mReleasedObject.mHashName==29)
						{
							wearHighlightedItem(mReleasedObject.mParent.mParent.mParent, highlightedItem);
						}
						else
						{
							putClothBackOnHanger();
						}
						TouchScreen.iOffsetY=0;
					}
				}
				else if( mState == STATE_GET_MATCHING || mState == STATE_SWAP_STYLE)
				{
					if( mReleasedObject.mHashName==11 )
					{
						System.out.println("STATE_GET_MATCHING or STATE_SWAP_STYLE");
						selectStage(DataTable.getInteger( mReleasedObject, "stage", -1));
					}
					else if( mReleasedObject.mHashName==29)
					{
						System.out.println("STATE_GET_MATCHING or STATE_SWAP_STYLE");						
						selectStage(DataTable.getInteger( mReleasedObject.mParent.mParent.mParent, "stage", -1));
					}
				}
				mReleasedObject=null;
			}
		}	
 		
		switch( mState )
		{
			case STATE_DRESSING_ROOM:
				{
					if( mDressingRoom.isFlag(4) )
					{	
						// Timers only run while the dressing room is active, for example not while
						// the powerup panel disables it.
						int oldLevelTime = levelTime;
						levelTime-=mGameState.mFrameTime;
						climaxTime-=mGameState.mFrameTime;
						doubleTime-=mGameState.mFrameTime;
						
						if( climaxTime<=0 )
						{
							if( BlinkOnFocus.getBlinkOnFocus(mClimaxLabel)!=null )
							{
								BlinkOnFocus.getBlinkOnFocus(mClimaxLabel).destroy();
							}	
							climaxTime=0;
							mClimaxLabel.visible(false);
						}
						else
						{
							mClimaxLabel.visible( true );
							if( BlinkOnFocus.getBlinkOnFocus(mClimaxLabel)==null )
							{		
								mClimaxLabel.addProperty( new BlinkOnFocus(true) );			
							}	
						}
						// Double time shows steadily above 10 seconds, except on handset 3, and
						// blinks for the last 10 seconds.
						if( doubleTime<=0 )
						{
							if( BlinkOnFocus.getBlinkOnFocus( mDoubleTimeLabel )!=null )
							{
								BlinkOnFocus.getBlinkOnFocus( mDoubleTimeLabel ).destroy();
							}	
							doubleTime=0;
							mDoubleTimeLabel.visible(false);
						}
						else if( doubleTime>((10*1000)) && !GameCanvas.isHandset(3) )
						{
							{ 
								mDoubleTimeLabel.visible( true);
							}	
							
						}
						else
						{
							mDoubleTimeLabel.visible( true );
							if( BlinkOnFocus.getBlinkOnFocus( mDoubleTimeLabel )==null )
							{		
								mDoubleTimeLabel.addProperty( new BlinkOnFocus(true) );			
							}	
						}
						
						// The warning fires every frame from 15 seconds down; at 0 the time-up
						// path also fires every frame until a model is sent and resetTimer adds
						// time.
						if( levelTime<=15000 )
						{	
							onTimeUp(true);						
						}
						if( levelTime<=0 )
						{	
							levelTime=0;
							onTimeUp(false);
						}
						
						
						// The label changes only when the whole second changes, for example from
						// 15999 to 14983 ms.
						if( (levelTime/1000)!=(oldLevelTime/1000))
							Helper.changeText(mTimerLabel,""+(levelTime/1000));
					}					
					break;
					
				}	
				
			// Each runway frame blocks for 1.5 seconds and then advances one step, which paces the
			// reveal.
			case STATE_RUNWAY:
			try
			{				
				Thread.sleep(1500);
			}
			catch( Exception e )
			{
				System.out.println(e.toString());
			}
			advanceRunwayState();
								
			break;
		}
		// A hanger clicked by keys is handled here: its item moves onto the model chosen by
		// currentModel.
		if(changeItem!=null){			
			
			
			GameObject itemHighlighted = changeItem.getChildByHashName((byte) 12);
			if(itemHighlighted!=null){
				
					GameObject model = currentModel(itemHighlighted);
					itemToChange(model, itemHighlighted, changeItem);
			}
			changeItem=null;
		}
			
	}
		
	void putClothBackOnHanger()
	{				
		if( highlightedItem!=null )
		{				
			
			// A fresh hanger item is built from the held cloth and the held object is destroyed. A
			// grab from a hanger returns to that hanger, and a grab from a model gets a new hanger
			// at the rail's end.
			highlightedItem.setLocalXY(-1000, -1000);
			GameObject item = createItem( getCloth(highlightedItem), true);
			if( highlightedRack!=null )
			{
				highlightedRack.addChild(item);
				highlightedRack.enable(true);
				
				refreshRack(highlightedRack);	
				highlightedItem.destroyNow();
			}
			else
			{	
				addNewItem(mRail,getCloth(highlightedItem),null );
				highlightedItem.destroyNow();
			}	
			highlightedRack=null;
			highlightedItem=null;
			highlightedItemHolder=null;
		}
	}
			
	void putClothesOnRack(GameObject model, boolean original)
	{		
		
		// For each part, original == true returns the worn cloth itself to the rail, and false
		// adds a newly drawn cloth of the same type. Then the bare sprite is restored and the worn
		// item destroyed.
		if( model!=null )
		{
			GameSprite s;
			
			for( int i=1; i<4; i++ )
			{
				byte h = getHashForType( i );
				
				if( h>0 )
				{
					GameObject part = model.getChildByHashName( h );
					ClothingItem item = getClothingItem(part);					
					if( original )
					{
						if( item !=null)
							addNewItem(mRail,Cloth.getClothById( item.mClothId) ,null);
					}
					else
					{
						if( item !=null)
							addNewItem(mRail,item.getType(),null);
					}
					s = (GameSprite)part.getPropertyByHashType((byte) 13);
					if( s!=null )
					{
						s.visible(true);
					}	
					
					part = part.getChildByHashName((byte) 12);
					if( part!=null )
					{
							part.destroyNow();						
					}	
				}	
			}				
			
			// Resets the rail selector and sorts its items, after the new hangers were appended.
			MenuSelector ms=MenuSelector.getMenuSelector(mRail);
			if( ms!=null )
			{
				ms.reset();
				ms.sortItems(mRail,0);
			}		
		}		
	}
	
	void refreshBag( int type )
	{
		// Refills the type's bag only once every slot has been drawn.
		if( getBagNum( type   )<=0)
		{
			fillBag( type );
		}	
	}
	
	public void refreshRack(GameObject rail)
    {
		// Takes a hanger despite the parameter name. Its sprite is replaced according to the type
		// of its first child item, and on handsets other than 0 and 1 the old sprite is only
		// removed.
		if( rail != null )
		{
			GameObject toRemove = rail.mChild;	
			if( toRemove != null )
			{
				GameSprite spriteOnly = GameSprite.getSprite(rail);
				if(spriteOnly != null)
					rail.removeProperty(spriteOnly);
				
				ClothingItem cItem = (ClothingItem)toRemove.getPropertyByHashType((byte) 12);
				
				rail.visible(true);
				switch (getHashForType( cItem.mType ))
				{
				case 18:					
					if( GameCanvas.isHandset(0) )
						rail.addProperty( new GameSprite((short) 455, 0, 17) );
					else if( GameCanvas.isHandset(1))
							rail.addProperty( new GameSprite((short) 455, 0, 17) );
					break;			
				case 19:					
					if( GameCanvas.isHandset(0) )
					rail.addProperty( new GameSprite((short) 455, 0, 17) );
					else if( GameCanvas.isHandset(1))
					rail.addProperty( new GameSprite((short) 455, 0, 17) );
					break;
				case 20:					
					if( GameCanvas.isHandset(0) )
						rail.addProperty( new GameSprite((short) 518, 0, 17) );
					else if( GameCanvas.isHandset(1))
						rail.addProperty( new GameSprite((short) 518, 0, 17) );
				
			}
		}
		}
    }
	
	void replaceItemsOfType( int type )
	{
		ClothingItem i;
		GameObject item;
		GameObject[] items=mRail.getChildArray();
				
		// Type 0 replaces every item on the rail with a new draw of the same type. Other types
		// replace only items of that type; each keeps its hanger and the rail updates after each
		// replacement.
		int wanted=0;
		if( items!=null )
		{
			for( int j=0; j<items.length; j++ )
			{
				i=getClothingItem(items[j]);
				if( i!=null )
				{
					item=items[j].getChildByHashName((byte) 12);
					if( type==0 )
					{
						wanted=i.getType();						
						item.destroyNow();
						addNewItem(mRail,wanted,items[j] );
						mRail.onUpdate(mGameState);
					}
					else
					if( i.getType()==type )
					{
						item.destroyNow();						
						addNewItem(mRail,type,items[j] );
						mRail.onUpdate(mGameState);							
					}	
				}					
			}	
		}	
	}	
	
	void resetStyleChain()
	{		
		styleChainNum=0;
		styleChainId=-1;	
		
		updateStyleChain();
	}
	
	void resetTimer()
	{
		// A negative time is clamped to 0, then the bonus is added and the result capped at the
		// level maximum. For example, 5000 + 12000 gives 17000. While double time is active the
		// timer is set to 25500 instead.
		if( levelTime<0 )
		{
			levelTime=0;
		}				
		levelTime+=levelModelTimeBonus;
		levelTime=Math.min( levelTime, levelMaxTime);
		
		Tools.println("levelTime= ");
		Tools.println(levelTime);
		
		if( doubleTime>0 )
		{
			levelTime=25500;
			Tools.println("doublelevelTime= ");
			Tools.println(levelTime);			
		}	
	}
	
	void selectStage(int stage)
	{
		
		// Stops every sign blinking before leaving stage-picking.
		stagesSetBlink(-1);
		
		if( mState==STATE_GET_MATCHING )
		{
			System.out.println("In get matching");
			
			// Get matching returns the model's current clothes to the rail unchanged, then dresses
			// each part with the best rail item for the model's style.
			GameObject model=mStages.getChildArray()[stage].getChildByHashName((byte) 11);
			putClothesOnRack(model,true);
						
			GameObject part;
			
			for( int i=1; i<4; i++)
			{
				part=getBestScoreItem( levelStyleBoardId[DataTable.getInteger( model, "styleId", -1)], i );
				if( part!=null )
				{	
					itemToChange(model,part,part.mParent);
					wearCloth(part);
				}	
			}	
			
			setState(STATE_DRESSING_ROOM);
		}
		else
		{
			System.out.println("In state swapp style");
			// Swap style only remembers the stage; the menu opened next applies the chosen style
			// in onMessage.
			this.selectedStage=stage;
			
		     setState(STATE_SWAP_STYLE_CHANGE);
		}	
	}
		
	void sendModels( boolean all )
	{
		// all == true sends every ready model listed by updateSendButton; otherwise modelsToGo is
		// used as sendModelsRequest left it. A held item is returned first.
		if( all )
		{
			for( int i=0; i<modelsToGo.length; i++ )
			{
				modelsToGo[i]=modelsToSend[i];
			}	
		}
		
		for( int j=0; j<modelsToGo.length; j++ )				
		{
			if( modelsToGo[j]!=null )
			{
				if(highlightedItem!=null) putClothBackOnHanger();
			}	
		}			
		
		setState(STATE_RUNWAY);
	}	
	
	void sendModelsRequest( GameObject stage, boolean all, boolean select )
	{					
		int i,j;
		
		// The queue is cleared first; then only this stage's model is queued.
		for( i=0; i<modelsToGo.length; i++ )
		{
			modelsToGo[i]=null;
		}
		
		// all == true sends it even if not fully dressed, as on time up; otherwise it goes only
		// when every part is worn.
		if( all )
		{
			modelsToGo[0]=stage.getChildByHashName((byte) 11);
			sendModels(false);
		}
		else	
		{
			j=0;
			for( i=0; i<modelsToSend.length; i++ )
			{
				if( modelsToSend[i]!=null )
				{
					j++;
				}	
			}
			
			modelsToGo[0]=stage.getChildByHashName((byte) 11);
			
			if( isStageModelReady(stage ) )
			{
				sendModels( select );
			}	
		}	
	}	
			
	void setState(int state)
	{
		// Pending key clicks are dropped on every state change request, even when the state does
		// not change.
		GameState.getInstance().consumeKeyClicked();
		if(mState != state)
		{
			switch( mState )
			{
				case STATE_DRESSING_ROOM:
				{
					mLevel.enableAndVisible(false);                           
				}					
				break;
				
				case STATE_RUNWAY:
				{
					mRunway.enableAndVisible(false);
					mRunwayModel.destroyAllChildrenNow();
				}						
				break;
				
				case STATE_SHOW_STYLES:
				{
					Tools.println("remove styles show");
					mStylesToShow.destroyNow();
					mStylesToShow=null;
				}	
				break;
				case STATE_HELP:
				{
					if(mStylesToShow!=null )
					{
						mStylesToShow.destroyNow();
					}
					mStylesToShow=null;
				}
				break;
				case STATE_GET_MATCHING:
				case STATE_SWAP_STYLE:
					// Leaving stage-picking restores currentStage and moves the stages back into
					// the playfield before the overlay is destroyed.
					currentStage=saveCurrentStage;
					
							gamePlayfield.addChild(mStages,false,mSendButtons);
							mMatchingObject.destroyNow();
							mMatchingObject=null;
					
					
					break;
				case STATE_SWAP_STYLE_CHANGE:
					mMatchingObject.destroyNow();
					mMatchingObject=null;
					break;
			}
			
			mState=state;
			switch( mState )
			{
				case STATE_DRESSING_ROOM:
				{
					mLevel.enableAndVisible(true);
					
					// Entering the dressing room refills the stages; when none is left the level
					// ends at once through a nested setState.
					if( fillAllStages(true) )
					{
						setState(STATE_END_LEVEL);									    
					}		
					currentFocus=focus( focusArray, FOCUS_RESET, currentFocus,-1 );
					
					displayLevelScore=levelScore;
		        	mGameState.setSoftkeys(mGameState.touchScreenOn?-1:1,10);
				}
				break;
				case STATE_RUNWAY:
				{
					Tools.println("state = STATE_RUNWAY");
					int i;
					
					mRunway.enableAndVisible(true);

					i=0;
					mModelChainBonus=0;
					
					for( int j=0; j<modelsToGo.length; j++ )
					{
						if( modelsToGo[j]!=null )
						{
							// The model chain bonus depends on how many models were sent: 1 gives
							// 0, 2 gives 250, 3 gives 500.
							mModelChainBonus=(new short[]{0,250,500})[(i++)];
						}	
					}			
					
					nextModelToCheck();
					
			        mGameState.setSoftkeys(-1,-1);
				}	
				break;					
				
				case STATE_END_LEVEL:
				{
					
					mLevel.destroyAllChildrenNow();
					// The score is saved as levelScore/10 in the table row and column taken from
					// levelToLoad's upper 16 and lower 8 bits. It is saved only if it beats the
					// stored score, and the stars are saved with it.
					if( mGameState.stageLevelScores[mGameState.levelToLoad>>16][mGameState.levelToLoad&0xFF]<(short)(levelScore/10) )
					{
						mGameState.stageLevelScores[mGameState.levelToLoad>>16][mGameState.levelToLoad&0xFF]=(short)(levelScore/10);
						mGameState.stageLevelStars[mGameState.levelToLoad>>16][mGameState.levelToLoad&0xFF]=levelStars;
					}
					
					mGameState.saveRms();					
					
					Tools.println("levelStars ");
					Tools.println(levelStars);
					Tools.println("levelScore ");
					Tools.println(levelScore);
					mGameState.lastLevelStars=levelStars;
					mGameState.lastLevelScore=(short)(levelScore/10);
					
					// Three or more stars go to game state 14, anything less to 15.
					if( levelStars>=3 )
					{						
						GameState.getInstance().gotoState(14);
					}
					else
					{
						GameState.getInstance().gotoState(15);
					}
				}
				break;		
				case STATE_SHOW_STYLES:
				{
					if(mStylesToShow==null)
					{						
						mStylesToShow = new GameObject();								
						mGameState.getRoot().addChild( mStylesToShow );
					}	
					
					nextStyleToShow();
					
					mGameState.setSoftkeys(21,-1);
					
				}	
				break;							
				
				case STATE_HELP:
				{
				    // Updates the level once so it is laid out, then disables it under the help
				    // box.
				    mLevel.enableAndVisible( true );
				    mLevel.onUpdate(mGameState);
				    mLevel.enable( false );
				    				    
				    mStylesToShow=new GameObject();				    
				    mStylesToShow.focus(true);
				    
				    mStylesToShow.addChild( Helper.makeMessageBox( mGameState.getHowToPlayText() , 21, 10, (byte) 37, this, (byte) 1, 3, 14243219, 14737632, 3).focus(true) );
				    mLevel.visible( true );
    									
					mGameState.getRoot().addChild( mStylesToShow );										    					    
				}	
				break;
				
				case STATE_GET_MATCHING:
				case STATE_SWAP_STYLE:
					
					// Returns any held item, then moves the stages into an overlay and starts on
					// the first stage with flag 4.
					putClothBackOnHanger();			
					saveCurrentStage=currentStage;		
									
					GameObject[] gStages = mStages.getChildArray();
					for( int i=0; i<gStages.length; i++ )
					{
						if(gStages[i].isFlag(4))
						{
							currentStage = i;
							break;
						}
					}
					
					
					mMatchingObject = new GameObject();
					mMatchingObject.addProperty(new GameSprite( (short) 507, 0, 20,0,0 ));						
					
					mMatchingObject.addChild( Helper.makeLabel( mState==STATE_GET_MATCHING ? mGameState.getText( 35 ) : mGameState.getText( 34 ), (byte) 0, GameCanvas.WIDTH_2, LEVEL_CLIMAX_Y, 17, (byte) 1, GameCanvas.WIDTH, -1, false ) );
					
					mMatchingObject.addChild(mStages);						
					
					mGameState.getRoot().addChild( mMatchingObject );
					break;
					
				case STATE_SWAP_STYLE_CHANGE:
				{
					// Menu ids are list positions, which onMessage maps back through
					// levelStyleUsedStyles.
					String[] titles=new String[levelStyleUsedStyles.length];
					byte[] ids=new byte[levelStyleUsedStyles.length];
					for( int i=0; i<ids.length; i++ )
					{
						titles[i]=getShortStyleNameById(levelStyleUsedStyles[i]);
						ids[i]=(byte) i;
					}
					
					mMatchingObject = new GameObject();
					mMatchingObject.focus(true);
					mMatchingObject.enable(true);
					mMatchingObject.addProperty(new GameSprite( (short) 507, 0, 20,0,0 ));
					
					mMatchingObject.addChild( Helper.makeLabel( mGameState.getText( 34 ), (byte) 0, GameCanvas.WIDTH_2, levelStageStartY/2, 3, (byte) 1, GameCanvas.WIDTH, -1, false ) );
					mMatchingObject.addChild( mGameState.makeSimpleMenu( titles, ids, SOFTKEYS_HEIGHT, true, this ) );
					mGameState.getRoot().addChild( mMatchingObject );
					System.out.println("Created swap style change menu");
				}
				break;
			}
		}
		
	}	
	
	void setStyleShowState(int state)
	{
		mRunwayState=state;
		
		// Each case either shows one step's result and waits for advanceRunwayState, or moves
		// straight on when there is nothing to show.
		switch( mRunwayState )
		{
			case RUNWAY_STATE_END:
			{					
				System.out.println("RUNWAY_STATE_END");
				
				// After scoring, the model's clothes are replaced on the rail by new draws of the
				// same types, not returned, and the next queued model starts.
				putClothesOnRack(modelsToGo[mRunwayCurrentModel],false);
				modelsToGo[mRunwayCurrentModel]=null;				
								
				nextModelToCheck();
			}
			break;
			
			case RUNWAY_STATE_STYLE_CHAIN:
			{
				System.out.println("RUNWAY_STATE_STYLE_CHAIN");
				Tools.println("modelsToGo[ mRunwayCurrentModel ]");
				
				Tools.println(" num: ");
				Tools.println(mRunwayCurrentModel);
				int bonusClimax = addClimaxScore(modelsToGo[mRunwayCurrentModel]);				
				int bonusStyle = addStyleChainScore( modelsToGo[mRunwayCurrentModel]);

				// Climax and style chain bonuses are shown together with one combined number; if
				// both are 0, the model ends immediately.
				if( bonusStyle>0 || bonusClimax>0)
				{
					mRunwayData.destroyAllChildrenNow();
					
					String str=null;
					
					if( bonusStyle>0 )
					{	
						str=mGameState.getText(53);
					}
					if( bonusClimax>0 )
					{	
						str=(str==null ? "" : str+"\n")+mGameState.getText(33);
					}
										
					addBonusInfo(mRunwayData, bonusClimax+bonusStyle, mGameState.getText(25), RUNWAY_STARBURST_X_2, RUNWAY_STARBURST_Y, str, 3);
				}	
				else
				{
					setStyleShowState(RUNWAY_STATE_END);	
				}	
								
			}
			break;
			
			case RUNWAY_STATE_MODEL_CHAIN:
			
				System.out.println("RUNWAY_STATE_MODEL_CHAIN");			
				// The bonus is shown and cleared, so the next advance leaves the runway. With no
				// bonus the state drops to START.
				if( mModelChainBonus>0 )
				{
					levelScore+=mModelChainBonus;
					updateLevelScore();
					mRunwayData.destroyAllChildrenNow();
					addBonusInfo( mRunwayData, mModelChainBonus, mGameState.getText(25), RUNWAY_STARBURST_X_2, RUNWAY_STARBURST_Y, mGameState.getText(52), 3);
					
					mModelChainBonus=0;
				}	
				else
				{
					mRunwayState=RUNWAY_STATE_START;
				}	

			break;	
	
			case RUNWAY_STATE_BONUS:
			{					
				System.out.println("RUNWAY_STATE_BONUS");
				// An incomplete outfit skips combo and chain bonuses and breaks the style chain.
				if( noScores )
				{
					resetStyleChain();			
					setStyleShowState(RUNWAY_STATE_END);		
				}
				else			
				{
					int bonus;
					StringBuffer comboAttributes=new StringBuffer();
					
					bonus=addComboScore( modelsToGo[mRunwayCurrentModel], comboAttributes );
					// With no combo bonus, the style chain step follows at once.
					if( bonus!=0 )
					{
						mRunwayData.destroyAllChildrenNow();
						addBonusInfo( mRunwayData, bonus, mGameState.getText(25), RUNWAY_STARBURST_X_2, RUNWAY_STARBURST_Y, comboAttributes.toString(), 3);
					}
					else
					{
						
						   setStyleShowState(RUNWAY_STATE_STYLE_CHAIN);		
					}		
				}	
			}	
			break;
	
			case RUNWAY_STATE_BOTTOM:
				System.out.println("RUNWAY_STATE_BOTTOM");
				addInfo( modelsToGo[mRunwayCurrentModel], 2 );
		
				break;
		
			case RUNWAY_STATE_SHOES:
				System.out.println("RUNWAY_STATE_SHOES");
				addInfo( modelsToGo[mRunwayCurrentModel], 3 );
		
				break;
		
			case RUNWAY_STATE_TOP:
				System.out.println("RUNWAY_STATE_TOP");
				addInfo( modelsToGo[mRunwayCurrentModel], 1 );
		
				break;
		
		}
	}
	
	void showMessageBox( GameObject o, boolean show )
	{
		// Showing disables the dressing room and adds the box to mLevel; hiding destroys the box
		// and re-enables the room.
		if( show )
		{
			mDressingRoom.enable(false);
			mLevel.addChild(o);
			o.focus(true);
			
	        if( mGameState.touchScreenOn )
	        {
	        	mGameState.setSoftkeys(1,10);
	        }
	        GameState.getInstance().consumeKeyClicked();
		}
		else
		{
			o.destroy();
			mDressingRoom.enable(true);
		}	
	}	
	
	void showPowerups( boolean on )
	{
		// Rebuilds the icon first, then shows or hides the panel and disables the dressing room
		// while it is open. The softkeys and the icon and send-all visibility follow the panel.
		sortPowerups();
		
		mPowerups.enableAndVisible(on);
		mPowerups.focus(on);		
		mDressingRoom.enable(!on);
		

		if( on )
		{
			mGameState.setSoftkeys(-1,28);						
			mPowerupIcon.visible(false);
			mSendAll.visible(false);
		}
		else
		{
			mGameState.setSoftkeys(mGameState.touchScreenOn?-1:1,10);
			mPowerupIcon.visible(true);
			mSendAll.visible(true);
		}	
		
		if( !on )
		{		
			currentFocus=focus( focusArray, FOCUS_RESET, currentFocus,-1 );	
		}
		
		GameState.getInstance().consumeKeyClicked();
	}
	
	void showRunwayMessageBox( GameObject o, boolean show )
	{
		// Same as showMessageBox but for the runway scene, with the box added under the root.
		if( show )
		{
			mRunway.enable(false);
			mGameState.getRoot().addChild(o);
			o.focus(true);
			
	        GameState.getInstance().consumeKeyClicked();
		}
		else
		{
			o.destroy();
			mRunway.enable(true);
		}	
	}	
	
	
	void sort(int[] layers, GameObject[] osms) 
    {
    	// Exchange sort of layers in ascending order, moving each part in step with its layer.
    	boolean swapped;
    	do 
    	{
    		swapped=false;
    		for ( int i=0; i< layers.length-1; i++ )
    		{
    			if( layers[i] > layers[i+1])
    			{
    				swap(layers, osms, i, i+1);
    				swapped=true;
    			}
    		}
    	}while ( swapped );
    }
	
	// Rebuilds the powerup icon with thumbnails and lays out the powerup buttons in rows of three
	void sortPowerups()
	{
		int x,y;
		GameObject[] items=mPowerups.getChildArray();
		
		// The old icon is removed and a new one built. Its focus ring entry is replaced by
		// identity, so keyboard focus still reaches the icon.
		GameObject oldIcon=mPowerupIcon;
		gamePlayfield.removeChild(mPowerupIcon);
		mPowerupIcon=null;
		
		mPowerupIcon=Helper.makeButton(null, (byte) 31, POWERUP_X, POWERUP_Y, new short[]{485,485,485}
			, this, 20, (byte) 1);
		gamePlayfield.addChild(mPowerupIcon);
		
		if( focusArray!=null )
		{
			int idx=getObjectNum(focusArray,oldIcon);
			if( idx>=0 )
			{
				focusArray[idx]=mPowerupIcon;
			}
		}
		
		if( items==null )
		{
			System.out.println("ob == null");
			mPowerupIcon.enable(false);
		}	
		else
		{
			{
				for( int i=0; i<items.length; i++ )
				{
					// Three per row: item 4 goes to column 1 of row 1.
					x=LEVEL_POWERUP_X+( LEVEL_POWERUP_WIDTH*(i%3));
					y=LEVEL_POWERUP_Y+( LEVEL_POWERUP_HEIGHT*(i/3));
					
					if( items[i]!=null )
					{
						items[i].setLocalXY(x,y);
					}				
					// Only the first six are shown, matching addPowerup's limit.
					if( i>5 )
					{
						items[i].enableAndVisible(false);
					}
					else
					{
						items[i].enableAndVisible(true);
					}
					
					int type=items[i].powerUpType;
					System.out.println("sort powerups - num " + i + " - type " +type);
					short image=(short)(type+496);
					int tx = 0 , ty = 0, tw = 0, th = 0;
					if(GameCanvas.isHandset(0))
					{
						tx = 20; ty = 19;
						th = tw = 25;
					}
					else if(GameCanvas.isHandset(1))
					{
						tx = 33; ty = 33;
						th = tw = 42;
					}
					else if(GameCanvas.isHandset(2))
					{
						tx = 18; ty = 18;
						th = tw = 22;
					}
					if(type>=0)
					{
						// Thumbnails are the powerup id plus 496, laid out three per row, with the
						// second row for items 3 to 5.
						mPowerupIcon.addChild(Helper.createSimpleImage(image, tx + tw*(i%3), ty + (i>2 ? th : 0), 3, 0));
					}
					
				}	
				if( items.length>0 )
				{
					mPowerupIcon.enable(true);
					Helper.changeButtonImages( mPowerupIcon, new short[]{485,485,485} );
				}
				else
				{
					mPowerupIcon.enable(false);
				}
			}	
		}	
	}
	
	void stagesSetBlink( int stage )
	{
		// Removes every sign's blink and shows all signs, then blinks only the given stage; -1
		// clears them all.
		GameObject[] stages=mStages.getChildArray();
		GameObject sign;
		BlinkOnFocus blinkOnFocus;
		
		for( int i=0; i<stages.length; i++ )
		{
			sign=stages[i].getChildByHashName((byte) 24);
			
			blinkOnFocus=BlinkOnFocus.getBlinkOnFocus(sign);
			if( blinkOnFocus!=null )
			{
				blinkOnFocus.destroy();
			}	
			
			sign.visible(true);
			if( i==stage)
			{				
				sign.addProperty( new BlinkOnFocus( true ));
			}	
		}
	}
	
	void swap( int[] layers, GameObject[] osms, int i, int j )
	{
		GameObject temp;
    	int tempL;    	
    	
    	temp = osms[i];
		tempL = layers[i];
		osms[i] = osms[j];
		layers[i] = layers[j];
    	osms[j]=temp;
    	layers[j]=tempL;		
	}	
	
	void updateLevelScore()
	{
		// Takes the highest threshold reached, compared at ten times its stored value. For
		// example, points {100, 200, 300} with a score of 2500 give 2 stars. The stars stay as
		// they are when none is reached.
		for( int i=levelStarPoints.length-1; i>=0; i-- )
		{
			if( levelScore>=(levelStarPoints[i]*10))
			{
				levelStars=(byte)(i+1);
				break;
			}
		}
	}

	void updateModelScore(GameObject o)
	{
		
		GameObject starOutfit=mRunwayScore.getChildByHashName((byte) 5);
		if( starOutfit==null )
		{
			starOutfit=(Helper.makeLabel( "", (byte) 5, GameCanvas.WIDTH_2, RUNWAY_SCORE_DISPLAY_TEXT_Y, 3, (byte) 1 ));
			mRunwayScore.addChild(starOutfit);
		}	
		// Shows the model's running total, then adds one star image per outfit threshold reached,
		// counting from image 511.
		Helper.changeText(starOutfit,""+lastModelScoreOverall);
		
		int idx=-1;
		for( int i=0; i<levelOutfitStarPoints.length; i++ )
		{
			if( lastModelScoreOverall>=levelOutfitStarPoints[i] )
			{
				idx=i;
			}	
		}	
		
		if( idx>=0 )
		{
			for( int j=0; j<idx+1; j++ )
			{			
				mRunwayScore.addChild(Helper.createSimpleImage(((short)(511+j)), GameCanvas.WIDTH_2, RUNWAY_SCORE_DISPLAY_Y, 3, 0));
			}	
			
			// Reaching the third outfit threshold awards the board entry's powerup once. The entry
			// is cleared even when the panel is full and the powerup is lost.
			if( idx>=2 )
			{
				if( levelStyleBoardPowerUp[DataTable.getInteger( o, "styleId", -1)]>=0 )
				{
					if( addPowerup( levelStyleBoardPowerUp[DataTable.getInteger( o, "styleId", -1)] ) )
					{
						GameObject powerUp = Helper.createSimpleImage((short)(496+levelStyleBoardPowerUp[DataTable.getInteger( o, "styleId", -1)]),GameCanvas.WIDTH,0,24,0);
						powerUp.addProperty( new BlinkOnFocus( true ));
						mRunwayModel.addChild(powerUp);
					}	
					
					levelStyleBoardPowerUp[DataTable.getInteger( o, "styleId", -1)]=-1;
				}	
			}	
		}	
		
		updateLevelScore();
	}
	
	void updateRacks()
	{	
		// Keeps adding drawn items until the rail holds the level's slot count.
		while( getRackItemsAction(mRail, 1, -1) <levelRackAllClothesSlotsNum )
		{
			addNewItem(mRail);
		}	
	}
		
	void updateSendButton()
	{
		// Writes ready models, or null, into modelsToSend in stage order; only hash 23 children
		// count.
		GameObject[] stages = mStages.getChildArray();
		int i, j; 
		
		i = j = 0;
		for (int k = 0; k < stages.length; k++)
		{
			if( stages[k].mHashName==23 )
			{
				if (isStageModelReady(stages[k]))
				{
					modelsToSend[j++] = stages[k].getChildByHashName((byte) 11);
					i++;
				}
				else
				{
					modelsToSend[j++] = null;
				}
			}	
		}
	}
	
	void updateStage( GameObject stage )
	{
		// Matches the stage's send button to whether its model is fully dressed, then refreshes
		// the send list.
		if( isStageModelReady( stage ) )
		{
			changeStageButton( stage, true );
		}	
		else
		{
			changeStageButton( stage, false );
		}
		
		updateSendButton();
	}
	
	void updateState()
	{
		
	}
	
	void updateStyleChain()
	{
		// Handset 3 has no chain labels; elsewhere only the name label changes, and it is empty
		// when no chain is active.
		if( GameCanvas.isHandset(3) )
		{
			return;			
		}				
		
		if( styleChainId>=0 )
		{
			Helper.changeText(mStyleChainName,getShortStyleNameById(styleChainId));
		}	
		else
		{
			Helper.changeText(mStyleChainName,"");
		}	
	}
	
	
	void usePowerup( int powerId )
	{
		System.out.println("usePowerup " + powerId);
		// A held item is returned first. Shuffles replace rail items, and the two stage-picking
		// powerups switch state. SuperModel, Dazzle, Highlight and RackScroll do nothing here; in
		// every case the icon is rebuilt and the panel closed.
		putClothBackOnHanger();
		
		switch( powerId )
		{
			case kPowerUp_SuperModel:
				break;
			
			case kPowerUp_ShuffleAll:
				replaceItemsOfType(0);
				break;
			
			case kPowerUp_ShuffleTops:
				replaceItemsOfType(1);
				break;
			
			case kPowerUp_ShuffleBottoms:
				replaceItemsOfType(2);
				break;
			
			case kPowerUp_ShuffleShoes:
				replaceItemsOfType(3);
				break;
			
			case kPowerUp_Dazzle:
				break;
			
			case kPowerUp_GetMatching:
				System.out.println("setting STATE_GET_MATCHING");				
				setState(STATE_GET_MATCHING);
				break;
			
			case kPowerUp_Highlight:
				break;
			
			case kPowerUp_SwapStyle:
				System.out.println("setting STATE_SWAP_STYLE");				
				setState(STATE_SWAP_STYLE);
				break;
			
			case kPowerUp_RackScroll:
				break;	
		}
		
		sortPowerups();
		showPowerups(false);			
	}
	
	boolean validatePowerup( byte a )
	{
		// Accepts only the four shuffles, get matching and swap style.
		return  ( a == kPowerUp_ShuffleTops || a == kPowerUp_ShuffleBottoms ||
			 a == kPowerUp_ShuffleShoes || a == kPowerUp_ShuffleAll ||
			 a == kPowerUp_GetMatching || a == kPowerUp_SwapStyle );
	}

	public void wearCloth(GameObject itemToWear)
	{
		// Keyboard confirm for an item that itemToChange previewed on a part: its parent is the
		// part and the part's parent is the model. A previously worn item goes back to the held
		// hanger as a fresh item. If none was worn, the emptied hanger is destroyed.
		mGameState.playSfx(6);
		
		GameObject model=itemToWear.mParent.mParent;
				
		ClothingItem i=(ClothingItem)itemToWear.getPropertyByHashType((byte) 12);
		byte obType=i.mType;					
		
		GameObject character = model.getChildTreeByHashName( getHashForType(obType) );				
		
		GameSprite g= (GameSprite) character.getPropertyByHashType((byte) 13);
		if( g!=null )
		{
			g.visible(false);			
		}

		GameObject clothingItem = character.getChildByHashName((byte) 12);
		
		
		// The part's first item child is the older one if something was already worn, and the
		// previewed item itself otherwise.
		if( clothingItem !=itemToWear )
		{
			GameObject item = createItem(getCloth(character), true );		
			highlightedRack.addChild(item);
			highlightedRack.enable(true);
			
			refreshRack(highlightedRack);
			
			character.removeChild( clothingItem );
		}	
		else
		{
			highlightedRack.destroy();
			mRail.onUpdate(mGameState);
		}			
		
		i.setState(itemToWear, 2);				

		currentFocus=focus( focusArray, FOCUS_RESET, currentFocus,-1 );							
		
		updateStage(model.mParent);
			
		highlightedItem=null;
		highlightedRack=null;	
		
		adjustLayers( model );
	}	
		
	void wearHighlightedItem( GameObject model, GameObject itemToWear )
	{			
		// Touch drop of the held item onto a model. An item dragged from a hanger swaps the old
		// piece onto that hanger, or destroys the emptied hanger. An item dragged from another
		// model hands the old piece back to that model.
		mGameState.playSfx(6);
		
		ClothingItem i=(ClothingItem)itemToWear.getPropertyByHashType((byte) 12);
		byte obType=i.mType;					
		
		GameObject character = model.getChildTreeByHashName( getHashForType(obType) );				
		
		GameSprite g= (GameSprite) character.getPropertyByHashType((byte) 13);
		if( g!=null )
		{
			g.visible(false);			
		}
		
		GameObject clothingItem = character.getChildByHashName((byte) 12);
		
		if( highlightedRack!=null )
		{
			if( clothingItem !=null )
			{
				GameObject item = createItem(getCloth(character), true );		
				highlightedRack.addChild(item);
				highlightedRack.enable(true);
				
				refreshRack(highlightedRack);
				
				character.removeChild( clothingItem );
			}	
			else
			{
				highlightedRack.destroy();
				mRail.onUpdate(mGameState);
			}
		}
		else if( highlightedItemHolder!=null )
		{
			if( clothingItem !=null )
			{
				// the replaced item goes to the model the dragged item came from
				character.removeChild(clothingItem);
				// The holder is cleared before the recursive call, so that call just attaches the
				// displaced piece to the source model without looping back.
				GameObject model2=highlightedItemHolder;
				highlightedItemHolder=null;
				wearHighlightedItem(model2.mParent,clothingItem);
			}
		}
		
		itemToWear.setLocalXY(0,0);
		
		
		character.addChild(itemToWear);
		i.setState(itemToWear, 2);
		
		currentFocus=focus( focusArray, FOCUS_RESET, currentFocus,-1 );					
		
		updateStage(model.mParent);
		
		highlightedItem=null;
		highlightedRack=null;
		highlightedItemHolder=null;
		
		// Reorders the parts by worn layer after the change.
		adjustLayers( model );		
	}
}
