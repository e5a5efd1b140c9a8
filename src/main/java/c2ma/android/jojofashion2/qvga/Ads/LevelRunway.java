/*
 * Runs one level of the dressing-room game. loadNext builds the level in steps from binary style,
 * combo, clothing and level files, and load then assembles the scene graph of stages, rail,
 * power-ups and timer. During play, onUpdate and onMessage turn touches, keys and UI messages into
 * moving clothes between the rail and the models on the stages. A model that is sent goes to the
 * runway, where setStyleShowState and advanceRunwayState score its outfit slots, combos, style
 * chains and bonuses in a fixed order. mState selects the live phase, and setState tears down the
 * old phase before building the new one; scores, stars and the timer are fields that both phases
 * update.
 */
package c2ma.android.jojofashion2.qvga.Ads;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Receives UI callbacks through onMessage from the buttons, hangers, clothing items and menus it
 * creates with itself as listener, and inherits its layout constants from GameDefs.
 */
public class LevelRunway extends GameDefs implements UiListener, BabbleDefs
{
  // state
  public static final int
  STATE_DRESSING_ROOM = 1,
  STATE_RUNWAY        = 2,
  STATE_END_LEVEL     = 3,
  STATE_SHOW_STYLES   = 4,
  STATE_HELP          = 5,
  STATE_GET_MATCHING  = 6,
  STATE_SWAP_STYLE    = 7,
  STATE_SWAP_STYLE_CHANGE = 8
  ;

  /**
   * Static, so it is shared by every LevelRunway; the constructor resets it to
   * STATE_DRESSING_ROOM, and onUpdate, onKeyClicked, onMessage and onPaint all branch on it.
   */
  static int
  mState;

  public static final int
  kPowerUp_SuperModel   = 0,
  kPowerUp_ShuffleTops  = 1,
  kPowerUp_ShuffleBottoms   = 2,
  kPowerUp_ShuffleShoes = 3,
  kPowerUp_ShuffleAll = 4,
  kPowerUp_Dazzle = 5,
  kPowerUp_GetMatching = 6,
  kPowerUp_Highlight = 7,
  kPowerUp_SwapStyle = 8,
  kPowerUp_RackScroll = 9
  ;

  public static final int
  kPowerUp_None = -1
  ;

  static int[]
  miniPowerupsTypes = new int[6];

  /**
   * Runway scoring steps; setStyleShowState runs them in the order TOP, BOTTOM, SHOES, BONUS,
   * STYLE_CHAIN, END, with MODEL_CHAIN shown once after the last model.
   */
  public static final int
  	RUNWAY_STATE_START  = 1,
  	RUNWAY_STATE_TOP    = 2,
  	RUNWAY_STATE_BOTTOM = 3,
  	RUNWAY_STATE_SHOES  = 4,
  	RUNWAY_STATE_BONUS  = 5,
  	RUNWAY_STATE_END    = 6,
  	RUNWAY_STATE_MODEL_CHAIN   = 7,
  	RUNWAY_STATE_STYLE_CHAIN   = 8
  ;

  /**
   * Modes passed to focus(): step forward, step back, jump to index 0, or jump to an explicit
   * index.
   */
  public static final int
  FOCUS_NEXT = 1,
  FOCUS_PREV = 2,
  FOCUS_RESET = 3,
  FOCUS_SET = 4;

  /**
   * Vertical offset of hanger sprites on the rail, computed once in loadNext step 2 and read by
   * createItem for every hanger it builds.
   */
  public static int         gHangerPositionY;

  GameObject  							mRunway;
  GameObject  							mLevel;
  GameObject      mRunwayModel;
  GameObject      mRunwayMask;
  GameObject      mRunwayData;
  GameObject  				mRunwayScore;
  GameObject    			mPowerupIcon;
  GameObject    			mPowerups;
  GameObject    			gamePlayfield;
  GameObject    			mDressingRoom;
  GameObject    			mSendButtons;
  GameObject    			mSendAll;
  GameObject    			mTimerLabel;
  GameObject    			mModelsLeft;
  GameObject    			mScoreLabel;
  GameObject    			mPowerupText;
  GameObject    			mClimaxLabel;
  GameObject    			mDoubleTimeLabel;
  /**
   * Index into modelsToGo of the model being scored on the runway; setStyleShowState reads and
   * clears that slot.
   */
  int   						mRunwayCurrentModel;
  int    	    mRunwayState;

  GameObject    	  mRail;
  GameObject				mStyleChainName;
  GameObject				mStyleChainNum;
  GameObject    	  mStages;
  GameObject				mStylesToShow;
  GameObject    		mMatchingObject;

  String levelName;

  /**
   * Fixed order of keyboard focus targets: index 0 is the rail, 1 the send buttons, 2 the power-up
   * icon; sortPowerups swaps a rebuilt icon into its slot.
   */
  public GameObject[]		focusArray;
  int currentFocus = 0;

  int currentStage = 0;
  int currentStyleToShow = -1;
  /**
   * Models queued for the runway, one slot per stage; nextModelToCheck takes the first non-null
   * entry and RUNWAY_STATE_END nulls it.
   */
  GameObject[]		modelsToGo = new GameObject[LEVEL_STAGES];
  /**
   * Ready models by stage order, refreshed by updateSendButton; sendModels(true) copies this array
   * into modelsToGo.
   */
  GameObject[]		modelsToSend = new GameObject[LEVEL_STAGES];

  GameObject pickedItem;
  GameObject lastTouchedObject;

  /** scores for the current loaded level **/
  int[]
  lastModelScore = new int[4];

  /**
   * Attribute names matched for each outfit slot; as with lastModelScore, index 1 is the top, 2
   * the bottom, 3 the shoes, and index 0 stays unused.
   */
  StringBuffer[]
  lastModelScoreAttributes = new StringBuffer[4];

  /**
   * Running total for the model now on the runway: slot scores from addInfo plus any combo bonus;
   * updateModelScore shows it and awards stars from it.
   */
  int
  lastModelScoreOverall = 0;

  String levelLeftChar;
  String levelRightChar;

  int iLastX;
  int iPointerOrigX;
  int iPickedItemOldPosX;
  int iPickedItemOldPosY;
  int iPointerOrigY;

  GameSprite lastGameSprite;

  /**
   * Count of consecutive scored models with the same style board style; addStyleChainScore turns
   * it into a bonus and resetStyleChain zeroes it.
   */
  int 	styleChainNum = 0;
  int   styleChainId = -1;

  /**
   * Set when some outfit slot is empty; while it holds, slot scores are zeroed, and the bonus step
   * skips scoring and resets the style chain.
   */
  boolean noScores;

  short   levelAccessoryAppearPt;

  /**
   * Index of the next entry in levelStyleBoardId to hand out; advanceStyleBoard increments it and
   * fillAllStages uses it to count models left.
   */
  short currentStyle;
  /**
   * Bonus for sending several models at once, set when entering STATE_RUNWAY and paid out in
   * RUNWAY_STATE_MODEL_CHAIN.
   */
  short mModelChainBonus;

  /**
   * Milliseconds added to the timer after each runway visit, stored by loadLevel with a fifth
   * added on top.
   */
  int levelModelTimeBonus;
  short         levelBG;
  /**
   * Per-outfit star thresholds, already multiplied by 10 when loaded; levelStarPoints below stays
   * raw and is multiplied by 10 when compared.
   */
  short[]       levelOutfitStarPoints;
  short[]       levelStarPoints;
  short[]       levelStylesToShow;
  short[]       levelStyleUsedStyles;
  /**
   * Per-entry flag bits from the level file: 0x04 marks a style to preview, 0x10 means a climax
   * byte follows, 0x20 means a double-time byte follows.
   */
  byte[]        levelStyleBoardFlag;
  short[]       levelStyleBoardId;

  byte[]        levelStyleBoardPowerUp;
  byte[]        levelStyleBoardClimax;
  byte[]        levelStyleBoardDoubleTime;

  short[][]     stylesAttributes;
  byte[][]      stylesAttributesWeight;
  short[][]     stylesSampleItems;

  /**
   * Per-type draw bags of cloth ids, indexed by cloth type; a used entry is set to -1, and fillBag
   * refills the bag once every entry is used.
   */
  short[][]     levelRackAllClothesBag;
  byte[] 	    levelRackAllClothesFrequency;
  short[]       levelRackAllClothesId;
  /**
   * Number of rail slots that updateRacks keeps filled with clothes.
   */
  byte          levelRackAllClothesSlotsNum;

  /**
   * Cloth types that have a non-empty bag, the pool getCurrentFewestType picks from.
   */
  byte[]        levelRackAllClothesBagTypes;

  /**
   * Remaining level time in milliseconds; the timer label shows it in whole seconds.
   */
  int    levelTime;
  int	        levelMaxTime;
  int			levelStartTime;
  byte          levelNumDressingRooms;
  byte[]        levelInitialPowerUps;

  /**
   * Combo rules: each row lists attribute ids that must all appear on the outfit, with the
   * matching bonus at the same index in levelComboAttributesBonus.
   */
  short[][]     levelComboAttributes;
  short[]     	levelComboAttributesBonus;

  byte			levelStars = 0;
  int           levelScore;
  /**
   * Score value passed to drawLevelStars; onUpdate raises it to levelScore and entering the
   * dressing room copies levelScore into it.
   */
  int			displayLevelScore;

  /**
   * Step counter for loadNext; steps 0 to 7 do work, and any later value reports loading complete.
   */
  int 			loading;

  GameState 	mGameState;
  /**
   * Hanger chosen by a key press, handled on the next onUpdate so the change runs outside the
   * message callback.
   */
  GameObject    changeItem;
  int           selectedStage;
  int           saveCurrentStage;

  /**
   * The clothing object being dragged or held, plus the rail hanger it came from or the model slot
   * that held it; putClothBackOnHanger uses these to return it.
   */
  GameObject highlightedItem = null;
  GameObject highlightedRack = null;
  GameObject highlightedItemHolder = null;
  GameObject mReleasedObject;
  GameObject mTouchedObject;
  /**
   * Grace counter for a held item: after a grab it is 1, so with no touch the item goes back on
   * its hanger on the second idle frame, when the pre-decrement value has reached 0.
   */
  int mReleaseClothCounter;

  /**
   * Remaining climax and double-time windows in milliseconds, set from the style board when a
   * stage is filled and counted down only while the dressing room passes isFlag(4).
   */
  int climaxTime;
  int doubleTime;

  int num = 0;

  int levelStageStartY;

  /**
   * Only records the level name and resets the phase; the actual data and scene are built later by
   * repeated loadNext calls.
   */
  LevelRunway( GameState mGameState, String levelName )
  {
    this.mGameState = mGameState;
    loading = 0;
    mState = STATE_DRESSING_ROOM;
    this.levelName = levelName;
    levelStageStartY = LEVEL_STAGE_START_Y;
  }

  /**
   * Per-frame driver: handles raw pointer state, keeps the held item under the finger, applies
   * touch and release events that onMessage stored, counts down timers in the dressing room, and
   * advances the runway.
   */
  public void onUpdate( )
  {
	  // The displayed score only catches up upward; it is set to levelScore in one step.
	  if( displayLevelScore < levelScore )
		  displayLevelScore = levelScore;

	  // Pointer state 1 records where the gesture started; if nothing was released this frame, any
	  // held item is returned first.
	  if( TouchScreen._pointer_state == 1 )
	  {
		  iPointerOrigX = TouchScreen._pointer_x;
		  iLastX = iPointerOrigX;
		  iPointerOrigY = TouchScreen._pointer_y;

		  if( mReleasedObject == null )
			  putClothBackOnHanger();
	  }
	  else if( TouchScreen._pointer_state == 3 )
	  {
		  // While the pointer moves, the rail's own sliding is stopped and the rail is dragged by
		  // the horizontal distance since the last frame, but only when the pointer is below the
		  // rail line.
		  MenuSelector.getMenuSelector( mRail ).bDontSlide = true;

		  if( TouchScreen._pointer_y > getRailHeight() )
			  MenuSelector.getMenuSelector( mRail ).slideItems( mRail, TouchScreen._pointer_x - iLastX );

		  iLastX = TouchScreen._pointer_x;
	  }
	  else if( TouchScreen._pointer_state == 2 )
	  {
		  // State 2 lets the rail slide on its own again and clears the extra pointer drawing of
		  // the last touched sprite.
		  System.out.println( "POINTER_RELEASED");
		  MenuSelector.getMenuSelector( mRail ).bDontSlide = false;

		  if( lastGameSprite != null )
			  lastGameSprite.bDrawExtraOnPointer = false;
	  }

	  // A held item follows the pointer: type-3 items sit 30 pixels above the finger with a -40
	  // touch offset, others sit 10 pixels below it, so the finger does not cover them.
	  if( highlightedItem != null )
	  {
		  if( Cloth.getType( getCloth(highlightedItem).id ) == 3 )
		  {
			  if( TouchScreen._pointer_state != 2 )
			  {
				  highlightedItem.setLocalXY( TouchScreen._pointer_x, TouchScreen._pointer_y - 30 );
				  TouchScreen.iOffsetY = -40;
			  }
		  }
		  else
			  highlightedItem.setLocalXY( TouchScreen._pointer_x, TouchScreen._pointer_y + 10 );
	  }

	  // With no touch, release or button held, the held item returns to its hanger once
	  // mReleaseClothCounter runs out.
	  if( (mTouchedObject == null) && (mReleasedObject == null) &&
			  (!TouchScreen.mouseDown) && (highlightedItem != null) )
		  if( mReleaseClothCounter-- <= 0 )
			  putClothBackOnHanger();

	  // Touch events stored by onMessage (message 105) are handled here: hash 28 is the hanger
	  // sprite built in createItem, hash 29 is the cloth worn on a model.
	  if( mTouchedObject != null )
	  {
		  if( mState == STATE_DRESSING_ROOM )
		  {
			  if( mTouchedObject.mHashName == 28 )
			  {
				  System.out.println( "if( mTouchedObject.mHashName == (Hash.ON_HANGER) )");

				  // The touched sprite's grandparent is the rail hanger, so the rail selection
				  // moves to it before the item is taken off.
				  MenuSelector.getMenuSelector( mRail ).setCurrent( mTouchedObject.mParent.mParent );

				  MenuSelector.getMenuSelector( mRail ).current.focus( true );

				  grabItemFromRail( mTouchedObject.mParent, mTouchedObject.mParent.mParent );

				  mReleaseClothCounter = 1;
			  }
			  else
				  if( mTouchedObject.mHashName == 29 )
				  {
					  System.out.println( "if( mTouchedObject.mHashName == (Hash.ON_HANGER) )");
					  grabItemFromModel( mTouchedObject.mParent );

					  mReleaseClothCounter = 1;
				  }
		  }

		  mTouchedObject = null;
	  }

	  // Release events stored by onMessage (message 106): dropping on a model (hash 11) or on a
	  // cloth worn by a model (hash 29) dresses that model; anything else returns the item.
	  if( mReleasedObject != null )
	  {
		  if( mState == STATE_DRESSING_ROOM )
		  {
			  if( highlightedItem != null )
			  {
				  if( mReleasedObject.mHashName == 11 )
				  {
					  System.out.println( "if( mTouchedObject.mHashName == (Hash.MODEL) )");

					  // The released object stores its stage index, which picks the stage and then
					  // its model child.
					  wearHighlightedItem( mStages.getChildArray()[ DataTable.getInteger( mReleasedObject, "stage", -1 ) ].getChildByHashName( (byte)11 ), highlightedItem );
				  }
				  else
					  if( mReleasedObject.mHashName == 29 )
					  {
						  // From a worn cloth (29) the chain goes up through the item and the body
						  // slot to the model.
						  wearHighlightedItem( mReleasedObject.mParent.mParent.mParent, highlightedItem );
					  }
					  else
						  putClothBackOnHanger();

				  TouchScreen.iOffsetY = 0;
			  }
		  }
		  else if( mState == STATE_GET_MATCHING || mState == STATE_SWAP_STYLE )
		  {
			  // In the matching and swap-style modes a release on a model or its clothing picks
			  // that model's stage.
			  if( mReleasedObject.mHashName == 11 )
			  {
				  System.out.println( "STATE_GET_MATCHING or STATE_SWAP_STYLE");
				  selectStage( DataTable.getInteger( mReleasedObject, "stage", -1 ) );
			  }
			  else
				  if( mReleasedObject.mHashName == 29 )
				  {
					  System.out.println( "STATE_GET_MATCHING or STATE_SWAP_STYLE");
					  selectStage( DataTable.getInteger( mReleasedObject.mParent.mParent.mParent, "stage", -1 ) );
				  }
		  }

		  mReleasedObject = null;
	  }

	  switch( mState )
	  {
		  case STATE_DRESSING_ROOM:
			  // The timer runs only while the dressing room passes isFlag(4), so overlays that
			  // turn it off also pause time.
			  if( mDressingRoom.isFlag( 4 ) )
			  {
				  int iLastTime = levelTime;

				  levelTime -= mGameState.mFrameTime;
				  climaxTime -= mGameState.mFrameTime;
				  doubleTime -= mGameState.mFrameTime;

				  // When the climax window ends its label is hidden and its blink removed; while
				  // it lasts, the label is shown and a blink is added once.
				  if(  climaxTime <= 0 )
				  {
					  if( BlinkOnFocus.getBlinkOnFocus( mClimaxLabel ) != null )
						  BlinkOnFocus.getBlinkOnFocus( mClimaxLabel ).destroy();

					  climaxTime = 0;
					  mClimaxLabel.visible( false );
				  }
				  else
				  {
					  mClimaxLabel.visible( true );

					  if( BlinkOnFocus.getBlinkOnFocus( mClimaxLabel ) == null )
						  mClimaxLabel.addProperty( new BlinkOnFocus( true ) );
				  }

				  if(  doubleTime <= 0 )
				  {
					  if( BlinkOnFocus.getBlinkOnFocus( mDoubleTimeLabel ) != null )
						  BlinkOnFocus.getBlinkOnFocus( mDoubleTimeLabel ).destroy();

					  doubleTime = 0;
					  mDoubleTimeLabel.visible( false );
				  }
				  else
				  {
					  // The double-time label blinks in the last 10000 ms, or throughout on
					  // handset 3; otherwise it is shown without blinking.
					  if( ( doubleTime <= 10000 ) || ( GameCanvas.isHandset( 3 ) ) )
					  {
						  mDoubleTimeLabel.visible( true );

						  if( BlinkOnFocus.getBlinkOnFocus( mDoubleTimeLabel ) == null )
							  mDoubleTimeLabel.addProperty( new BlinkOnFocus( true ) );
					  }
					  else
					  {
						  if( !(GameCanvas.isHandset( 3 )) )
							  mDoubleTimeLabel.visible( true );
					  }
				  }

				  // Below 15000 ms onTimeUp(true) runs on every frame and makes the current stage
				  // blink; at 0 the current stage is sent as it is.
				  if( levelTime <= (30 / 2) * 1000 )
					  onTimeUp( true );

				  if( levelTime <= 0 )
				  {
					  levelTime = 0;
					  onTimeUp( false );
				  }

				  // The label text is only rewritten when the whole-second value changes, for
				  // example 12999 to 11980 ms changes it from 12 to 11.
				  if( (levelTime / 1000) != (iLastTime / 1000) )
					  Helper.changeText( mTimerLabel, "" + (levelTime / 1000) );
			  }
			  break;

		  case STATE_RUNWAY:
			  // The runway phase sleeps 1500 ms inside the update and then steps the scoring
			  // sequence, so each runway step appears for that long.
			  try
			  {
				  Thread.sleep( 1500 );
			  }
			  catch(Exception ex){System.out.println(ex.toString()); }

			  advanceRunwayState();
			  break;
	  }

    // A hanger picked by a key press is applied here: its clothing child goes onto the first model
    // that still lacks that type of cloth.
    if( changeItem != null )
    {
      GameObject go = changeItem.getChildByHashName( (byte)12 );

      if( go != null )
        itemToChange( currentModel( go ), go, changeItem );

      changeItem = null;
    }
  }

  /**
   * Starts with the style preview when the level file marked any styles to show; otherwise the
   * dressing room set by the constructor stays.
   */
  void onBegin( )
  {
    if( levelStylesToShow != null )
      setState( STATE_SHOW_STYLES );
  }

  void updateState( )
  {
  }

  /**
   * Key handling by phase; key 6 first closes an open power-up panel and otherwise pauses the
   * game.
   */
  void onKeyClicked( int key )
  {
    boolean bReturn = false;

    if( key == 6 )
    {
      // if power ups are showed hide them and break
      switch( mState )
      {
        case STATE_DRESSING_ROOM:
          if( mPowerups.isFlag( 4 ) )
          {
            showPowerups( false );
            bReturn = true;
          }
        break;
      }

      if( !bReturn )
      {
        mGameState.onPause( "clicked" );
        return;
      }
    }

    switch( mState )
    {
        case STATE_DRESSING_ROOM:

        	// Key navigation applies only without a touch screen and while the dressing room
        	// passes isFlag(4).
        	if( !(mGameState.touchScreenOn) )
        	{
        		if( mDressingRoom.isFlag( 4 ) )
	            {
        			if( highlightedItem != null )
        			{
        				// With an item held, keys 1 and 2 move it to the previous or next stage's
        				// model that passes isFlag(4).
        				if( key == 1 )
        				{
        					itemToChange( currentHighlightedModel( true, highlightedItem ), highlightedItem, highlightedRack );
        				}
        				else if( key == 2 )
        				{
        					itemToChange( currentHighlightedModel( false, highlightedItem ), highlightedItem, highlightedRack );
        				}
        			}
        			else
        			{
        				// On handset 3, keys 1 and 2 pick send button 0 or 1; the button gets
        				// focus only if it passes isFlag(4) and focus is on the rail, otherwise
        				// focus resets to the rail.
        				if( GameCanvas.isHandset( 3 ) )
        				{
        					int currentO = -1;

        					if( key == 1 )
        						currentO = 0;
        					else if( key == 2 )
        						currentO = 1;

        					if( currentO >= 0 )
        					{
        						GameObject[] o = mSendButtons.getChildArray();

        						if( o[ currentO ].isFlag( 4 ) && (currentFocus == 0))
        						{
        							MenuSelector.getMenuSelector( mSendButtons ).setCurrent( o[ currentO ] );
        							o[ currentO ].focus( true );
        							currentFocus = focus( focusArray, FOCUS_NEXT, currentFocus, -1 );
        						}
        						else
        						{
        							currentFocus = focus( focusArray, FOCUS_RESET, currentFocus, -1 );
        						}
        					}
        				}
        				else
        				{
        					// On other handsets keys 3 and 4 step through focusArray, skipping
        					// targets that fail isFlag(4).
        					switch( key )
        					{
        						case 3:
        							currentFocus = focus( focusArray, FOCUS_NEXT, currentFocus, -1 );
        							break;
        						case 4:
        							currentFocus = focus( focusArray, FOCUS_PREV, currentFocus, -1 );
        							break;
        					}
        				}
        			}
	            }
        	}

        break;

        case STATE_RUNWAY:

        	// Key 5 skips the 1500 ms wait of the current runway step when the runway passes
        	// isFlag(4).
        	if( mRunway.isFlag( 4 ) && key == 5 )
	          advanceRunwayState();

        break;

        case STATE_SHOW_STYLES:
          if( key == 5 )
            nextStyleToShow();
        break;

        case STATE_HELP:
        	if( key == 5 )
        		setState( STATE_DRESSING_ROOM );

        	break;

        // In the matching modes keys 1 and 2 move between stages that pass isFlag(4) and make the
        // chosen stage blink; key 5 picks it.
        case STATE_GET_MATCHING:
        case STATE_SWAP_STYLE:
        	if( !(mGameState.touchScreenOn) )
        	{
        		switch( key )
        		{
        			case 1:
        				nextStage( false );
        				stagesSetBlink( currentStage );
        				break;

        			case 2:
        				nextStage( true );
        				stagesSetBlink( currentStage );
        				break;

        			case 5:
        				selectStage( currentStage );
        				break;
        		}
        	}
        break;
    }
  }

  /**
   * UI message dispatcher; message 5 comes from buttons and menus, 3 and 4 from clothing items,
   * and 105 and 106 store touch and release senders for onUpdate.
   */
  @Override
  public void onMessage( GameObject sender, int message )
  {
	  System.out.println( "msg - " + message + " sender - " + sender.hashCode() );

	  // In the swap-style menu the sender's hash is the index of the chosen entry in
	  // levelStyleUsedStyles, since setState built the menu with hashes 0 to n-1.
	  if( mState == STATE_SWAP_STYLE_CHANGE )
	  {
		  if( message == 5 )
		  {
			  	Tools.println( "1" );
		    	GameObject[] stages = mStages.getChildArray();
		    	Tools.println( "2" );
		        GameObject model = stages[ selectedStage ].getChildByHashName( (byte)11 );
		        Tools.println( "3" );
	        	// Rewrites the style board entry of the selected stage's model, so later scoring
	        	// of that model uses the new style, then relabels the stage and returns to the
	        	// dressing room.
	        	levelStyleBoardId[ DataTable.getInteger( model, "styleId", -1 ) ] =
	        		levelStyleUsedStyles[ sender.mHashName ];

	        	Tools.println( "4" );
	        	Helper.changeText( stages[ selectedStage ].getChildByHashName( (byte)24 ).getChildByHashName( (byte)5 ),
	        			getShortStyleNameById( levelStyleBoardId[ DataTable.getInteger( model, "styleId", -1 ) ] ));

	        	Tools.println( "5" );
	        	GameState.getInstance( ).consumeKeyClicked( );
	        	setState( STATE_DRESSING_ROOM );
		  }
	  }
	  else
	  {
		  switch( message )
		  {
		      // Message 3 from a clothing item (hash 12) moves keyboard focus to the power-up
		      // icon, and message 4 moves it back to the rail; any held item is returned first.
		      case 3:
		     	 if( (!mGameState.touchScreenOn) && ( sender.mHashName == 12 ) && mPowerupIcon.isFlag( 4 ) )
		     	 {
		     		 putClothBackOnHanger();
		     		 currentFocus = focus( focusArray, FOCUS_SET, currentFocus, getObjectNum( focusArray, mPowerupIcon ) );
		     		 GameState.getInstance( ).consumeKeyClicked( );
		     	 }
		      break;

		      case 4:
		     	 if( (!mGameState.touchScreenOn) && ( sender.mHashName == 12 ) )
		          {
		     		 putClothBackOnHanger();
		         	 currentFocus = focus( focusArray, FOCUS_SET, currentFocus, getObjectNum( focusArray, mRail ) );
		         	 GameState.getInstance( ).consumeKeyClicked( );
		          }
		      break;

		      case 5:

		        if( sender.mHashName == 1 )
		        {
		          Tools.println( "new game" );
		        }
		        else if( sender.mHashName == 10 )
		        {
		        	// A hanger (hash 10) press is deferred through changeItem to the next
		        	// onUpdate, and only without a touch screen.
		        	if( !( mGameState.touchScreenOn ) )
		        		changeItem = sender;
		        }
		        else if( sender.mHashName == 26 )
		        {
		          System.out.println( "SEND_BUTTON" );
		          // A send button (hash 26) sends its own stage, using the stage index stored on
		          // the button by createStage.
		          sendModelsRequest( mStages.getChildArray( )[ DataTable.getInteger( sender, "stage", -1 ) ], false, false );
		        }
		        else if( sender.mHashName == 50 )
		        {
		          System.out.println( "SENDALL_ICON" );
		          sendModels( true );
		        }
		        else if( sender.mHashName == 31 )
		        {
		        	showPowerups( true );
		        }
		        else if( sender.mHashName == 30 )
		        {
		        	// A power-up button (hash 30) reads its type from the DataTable, is destroyed
		        	// unless the power-up cheat is on, and then applies the power-up.
		        	int type = DataTable.getInteger( sender, "type", -1 );

		        	if( !(mGameState.CHEAT_UNLOCK_POWERUPS) )
		        		sender.destroyNow( );

		        	usePowerup( type );

		            TouchScreen.getInstance( ).resetState( );
		        }
		        else if( sender.mHashName == 35 && sender.mParent.mHashName == 48 )
		        {
		        	showRunwayMessageBox( Helper.getMessageBox( sender ), false );
		        }

		        // Buttons 33 and 34 act only inside the message box built with hash 37 in
		        // STATE_HELP; both close the box, 33 after sending all ready models, 34 after
		        // sending only the queued ones.
		        if( sender.mHashName == 33 )
		        {
		          if( sender.mParent.mHashName == 37 )
		          {
		        	  sendModels( true );
		        	  showMessageBox( Helper.getMessageBox( sender ), false);
		          }
		        }
		        else if( sender.mHashName == 34 )
		        {
		          if( sender.mParent.mHashName == 37 )
		          {
		        	  sendModels( false );
		        	  showMessageBox( Helper.getMessageBox( sender ), false);
		          }
		        }
		        else
		        {
		        	// Any other sender that is not a clothing item leaves the switch here, so
		        	// consumeKeyClicked below is skipped for it.
		        	if( sender.mHashName != 12 )
		        		break;

		        	if( !( mGameState.touchScreenOn ) )
		        		wearCloth( sender );
		        }

		        GameState.getInstance( ).consumeKeyClicked( );

		        Tools.println( "sender.mHashName" );
		        Tools.println( sender.mHashName );
		        Tools.println( "stage " );
		        Tools.println( 23 );

		      break;

		      // Touch and release are only recorded here; onUpdate handles them on the next frame.
		      case 105:
		    	  mTouchedObject = sender;
		      break;

		      case 106:
		    	  mReleasedObject = sender;
		      break;
		    }
	  }
  }

  /**
   * Only the dressing room and runway phases draw the star and score display, both at the same
   * position.
   */
  void onPaint( Graphics g )
  {
	  if( mState == STATE_DRESSING_ROOM )
		  mGameState.drawLevelStars( g, LEVEL_SCORE_IMG_X, LEVEL_SCORE_IMG_Y, levelStars, displayLevelScore );
	  else if( mState == STATE_RUNWAY )
		  mGameState.drawLevelStars( g, LEVEL_SCORE_IMG_X, LEVEL_SCORE_IMG_Y, levelStars, displayLevelScore );
  }

  /**
   * Urgent mode only makes the current stage's background blink, once; at time out the held item
   * may be returned and the current stage is sent even if the outfit is incomplete.
   */
  void onTimeUp( boolean urgent )
  {
    if( getCurrentStage( ) != null )
      if( urgent )
      {
    	  if( BlinkOnFocus.getBlinkOnFocus( getCurrentStage( ).getChildByHashName( (byte)24 ) ) == null )
    		  getCurrentStage( ).getChildByHashName( (byte)24 ).addProperty( new BlinkOnFocus( true ) );
      }
      else
      {
    	  if( highlightedItem != null )
    		  if( mReleaseClothCounter-- <= 0 )
    			  putClothBackOnHanger();

    	  sendModelsRequest( getCurrentStage( ), true, false );
      }
  }

  /**
   * Y coordinate of the rail, which also divides the stage area from the rail area for touch
   * dragging.
   */
  public int getRailHeight()
  {
	  int iRailY;

	  if( GameCanvas.isHandset( 3 ) )
		  iRailY = GameCanvas.HEIGHT_2;
	  else if( GameCanvas.isHandset( 4 ) )
	  {
		  // On handset 4 the rail sits below the stage image but moves down to centre the rail
		  // image in the remaining space when that is lower; for example HEIGHT 480, stage top 40,
		  // image heights 200 and 60 give 240, then 120 + 240 - 30 = 330, so 330 is used.
		  iRailY = GameResourceMgr.getHeight( (short)457 ) + levelStageStartY;

		  int iMaxY = ( ( GameCanvas.HEIGHT - iRailY ) / 2 ) + iRailY -
		  	GameResourceMgr.getHeight( (short)480 ) / 2;

		  if( iMaxY >= iRailY )
			  iRailY = iMaxY;
	  }
	  else
		  iRailY = LEVEL_RAIL_Y;

	  return iRailY;
  }

  /**
   * Adds three full-width bands: above the stages, from the stage top to the rail, and from the
   * rail to the bottom; handset 3 also gets a filled centre column and a slightly taller outlined
   * one over it.
   */
  void addLevelBackground( GameObject playfield )
  {
	  playfield.addChild( new GameObject( ).addProperty( new GameShape( 0, 20 ).setRect( GameCanvas.WIDTH, levelStageStartY, 0, true ) ) );
	  playfield.addChild( new GameObject( ).setLocalXY( 0, levelStageStartY )
			  .addProperty( new GameShape( 0, 20 ).setRect( GameCanvas.WIDTH, getRailHeight( ), 9722733, true ) ) );
	  playfield.addChild( new GameObject( ).setLocalXY( 0, getRailHeight( ) )
			  .addProperty( new GameShape( 0, 20 ).setRect( GameCanvas.WIDTH, GameCanvas.HEIGHT - getRailHeight( ), 9722733, true ) ) );

	  if( GameCanvas.isHandset( 3 ) )
	  {
		  playfield.addChild( new GameObject( ).setLocalXY( GameCanvas.WIDTH / 3, 0 )
				  .addProperty( new GameShape( 0, 20 ).setRect( GameCanvas.WIDTH / 3, GameCanvas.HEIGHT, 8670045, true ) ) );
		  playfield.addChild( new GameObject( ).setLocalXY( GameCanvas.WIDTH / 3, -2 )
				  .addProperty( new GameShape( 0, 20 ).setRect( GameCanvas.WIDTH / 3, GameCanvas.HEIGHT + 4, 7617357, false ) ) );
	  }
  }

  /**
   * Builds the level scene; it needs the data from the earlier loadNext steps (styles, clothes,
   * bags, style board and initial power-ups), so it only runs as step 5.
   */
  public boolean load( String level )
  {
    Tools.println( "load start, level? " + level );
    System.out.println( "load start, level? " + level );

    mLevel = new GameObject( );
    mLevel.focus( true );

    mDressingRoom = new GameObject( );
    mDressingRoom.focus( true );

    gamePlayfield = new GameObject( );
    gamePlayfield.focus( true );
    gamePlayfield.setLocalXY( 0, 0 );

    mDressingRoom.addChild( gamePlayfield );

    // getBackground maps the level name to one of five backgrounds; each branch calls it again,
    // which also repeats its log output.
    if( getBackground( level ) == 0 )
    	gamePlayfield.addProperty( new GameSprite( (short)467, 0, 20, 0, 0 ) );
    else if( getBackground( level ) == 1 )
    	gamePlayfield.addProperty( new GameSprite( (short)466, 0, 20, 0, 0 ) );
    else if( getBackground( level ) == 2 )
    	gamePlayfield.addProperty( new GameSprite( (short)469, 0, 20, 0, 0 ) );
    else if( getBackground( level ) == 3 )
    	gamePlayfield.addProperty( new GameSprite( (short)470, 0, 20, 0, 0 ) );
    else if( getBackground( level ) == 4 )
    	gamePlayfield.addProperty( new GameSprite( (short)468, 0, 20, 0, 0 ) );

    System.out.println( "dressing_room_bg" );

    // When the rail image ends above the screen bottom, a filled band covers the rest.
    int i = getRailHeight( ) + GameResourceMgr.getHeight( (short)480 );
    if( i < GameCanvas.HEIGHT )
      gamePlayfield.addChild( new GameObject( ).setLocalXY( 0, i ).addProperty( new GameShape( 0, 20 ).setRect( GameCanvas.WIDTH, GameCanvas.HEIGHT - i, 5916998, true ) ) );

    GameObject leftCurtain = null;
    GameObject rightCurtain = null;

    // Handset 3 gets two curtain sprites that later serve as the rail selector's arrows.
    if( GameCanvas.isHandset( 3 ) )
    {
      leftCurtain = gamePlayfield.addChild( new GameObject( ).setLocalXY( GameCanvas.WIDTH / 2, 0 ).addProperty( new GameSprite( (short)427, 0, 17 ) ) );
      rightCurtain = gamePlayfield.addChild( new GameObject( ).setLocalXY( GameCanvas.WIDTH / 2, GameCanvas.HEIGHT ).addProperty( new GameSprite( (short)424, 0, 33 ) ) );
    }

    Tools.println( "mStages");
    mStages = new GameObject( (byte)22 );
    mSendButtons = new GameObject( );
    mSendButtons.addProperty( new MenuSelector( (byte)0 ) );
    mSendButtons.enable( false );

    gamePlayfield.addChild( mSendButtons );
    // Stages are inserted relative to mSendButtons so the same position can be restored when the
    // matching modes return them.
    gamePlayfield.addChild( mStages, false, mSendButtons );

    // Creating a stage also adds its send button to mSendButtons, so stage index i and button
    // index i always match.
    for( int i1 = 0; i1 < LEVEL_STAGES; i1++ )
    {
      mStages.addChild( createStage( i1 ) );
    }

    mRail = new GameObject( (byte)21 );
    mRail.setLocalXY( GameCanvas.WIDTH / 2, getRailHeight( ) );

    gamePlayfield.addChild( mRail );

    MenuSelector ms;

    // Handset 3 uses a reversed vertical selector with the curtains as arrows; other handsets use
    // a horizontal one over the full width.
    if( GameCanvas.isHandset( 3 ) )
    {
      ms = new MenuSelector( (byte)1, GameCanvas.HEIGHT / 2, GameCanvas.HEIGHT / 2, GameCanvas.HEIGHT / 4 ).reverse( );
      ms.setArrows( leftCurtain, rightCurtain, false );
      mRail.addProperty( ms );
    }
    else
    {
      ms = new MenuSelector( (byte)1, GameCanvas.WIDTH, GameCanvas.HEIGHT, GameCanvas.WIDTH / 8 );
      ms.bAlt = true;
      mRail.addProperty( ms );
    }

    if( !GameCanvas.isHandset( 3 ) )
    {
      mRail.addProperty( new GameSprite( (short)480, 0, 17 ) );
      mRail.addProperty( new GameShape( ).setRect( GameCanvas.WIDTH, 2, 8670045, true ) );
    }

    updateRacks( );

    // Shifts the rail so the first hanger starts near the left edge instead of the centre.
    MenuSelector.getMenuSelector( mRail ).slideItems( mRail, -( GameCanvas.WIDTH / 2 ) + ( GameCanvas.WIDTH / 8 ) );

    mSendAll = Helper.makeButton( null, (byte)50,
                                    SENDALL_X, SENDALL_Y,
                                    new short[]{ 442, 442, 442 } , this, 20, (byte)1 );
    gamePlayfield.addChild( mSendAll );
    mSendAll.enable( false );

    // Power ups title
    Tools.println( "mPowerupIcon");
    mPowerupIcon = Helper.makeButton( null, (byte)31,
                                    POWERUP_X, POWERUP_Y,
                                    new short[]{ 485, 485, 485 } , this, 20, (byte)1 );
    gamePlayfield.addChild( mPowerupIcon );

    Tools.println( "mPowerups");
    mPowerups = new GameObject( );
    mPowerups.addProperty( new MenuSelector( (byte)2, 3 ) );
    mPowerups.addProperty( new GameSprite( (short)505, 0, 20 ) );

    mPowerups.setLocalXY( LEVEL_POWERUP_GLOBAL_X, LEVEL_POWERUP_GLOBAL_Y );
    mPowerups.enableAndVisible( false );
    // The power-up icon starts disabled; sortPowerups enables it once at least one power-up
    // exists.
    mPowerupIcon.enable( false );

    // The cheat grants the six power-ups that validatePowerup accepts; otherwise the level file's
    // list is used.
    if( mGameState.CHEAT_UNLOCK_POWERUPS )
    {
    	addPowerup( kPowerUp_GetMatching );
    	addPowerup( kPowerUp_SwapStyle );

    	addPowerup( kPowerUp_ShuffleTops );
	    addPowerup( kPowerUp_ShuffleBottoms );
	    addPowerup( kPowerUp_ShuffleShoes );
	    addPowerup( kPowerUp_ShuffleAll );
    }
    else
    {
    	if( levelInitialPowerUps != null )
    	{
    		for( int i1 = 0; i1 < levelInitialPowerUps.length; i1++ )
    		{
    			addPowerup( levelInitialPowerUps[ i1 ] );
    		}
    	}
    }

	sortPowerups( );

	Tools.println( "timeLabel");

    GameObject timerObject = new GameObject( );
    timerObject.addProperty( new GameSprite( (short)481, 0, 20 ) );
    timerObject.setLocalXY( LEVEL_TIMER_X, LEVEL_TIMER_Y );

    gamePlayfield.addChild( timerObject );

    // The timer starts from the level file value, which already includes the extra fifth added in
    // loadLevel.
    levelTime = levelStartTime;

    mTimerLabel = new GameObject( );
    mTimerLabel.setLocalXY( LEVEL_TIMER_LABEL_X, LEVEL_TIMER_LABEL_Y );
    mTimerLabel.addProperty( new GameText( "" + levelTime / 1000 ) );
    timerObject.addChild( mTimerLabel );

    mModelsLeft = new GameObject( );
    mModelsLeft.setLocalXY( LEVEL_MODELS_LEFT_X, LEVEL_MODELS_LEFT_Y );
    mModelsLeft.addProperty( new GameText( "0"  ) );
    timerObject.addChild( mModelsLeft );

    // style chain name,num
    if( !(GameCanvas.isHandset( 3 )) )
    {
    	mStyleChainName = new GameObject();
    	mStyleChainName.setLocalXY( LEVEL_STYLECHAIN_NAME_X, LEVEL_STYLECHAIN_NAME_Y );
    	mStyleChainName.addProperty( new GameText( "" , (byte)0, 0, LEVEL_STYLECHAIN_NAME_ANCHOR ) );

        mStyleChainNum = new GameObject();
        mStyleChainNum.setLocalXY( LEVEL_STYLECHAIN_NUM_X, LEVEL_STYLECHAIN_NUM_Y );
        mStyleChainNum.addProperty( new GameText( "" , (byte)0, 0, LEVEL_STYLECHAIN_NUM_ANCHOR ) );

        timerObject.addChild( mStyleChainName );
        timerObject.addChild( mStyleChainNum );
    }

    // climax
    mClimaxLabel = new GameObject();
    mClimaxLabel.setLocalXY( GameCanvas.WIDTH_2, LEVEL_CLIMAX_Y );
    mClimaxLabel.addProperty( new GameText( GameState.getText(33), (byte)1 ) );

    mDoubleTimeLabel = new GameObject();
    mDoubleTimeLabel.setLocalXY( GameCanvas.WIDTH_2, LEVEL_CLIMAX_Y );
    mDoubleTimeLabel.addProperty( new GameText( GameState.getText(51), (byte)1 ) );

    gamePlayfield.addChild( mClimaxLabel );
    gamePlayfield.addChild( mDoubleTimeLabel );

    mClimaxLabel.visible( false );
    mDoubleTimeLabel.visible( false );

    Tools.println( "mRunway");

    // The runway overlay is built up front and kept hidden and disabled until setState enters
    // STATE_RUNWAY.
    mRunway = new GameObject( );
    mRunway.addProperty( new GameShape( 0, 20 ).setRect( GameCanvas.WIDTH, GameCanvas.HEIGHT, 0, true ) );
    mRunway.addProperty( new GameSprite( (short)507, 0, 20, 0, 0 ) );
    mRunwayModel = new GameObject();
    mRunway.addChild( mRunwayModel );
    mRunwayMask = new GameObject();

    if( GameCanvas.WIDTH == 800)
    	mRunwayMask.addProperty( new GameSprite( (short)508, 0, 20, -6, 0 ) );
    else
    	mRunwayMask.addProperty( new GameSprite( (short)508, 0, 20, 0, 0 ) );

    mRunway.addChild( mRunwayMask );
    mRunwayData = new GameObject();
    mRunway.addChild( mRunwayData );
    mRunwayScore = new GameObject( );
    mRunway.addChild( mRunwayScore );

    mGameState.getRoot( ).addChild( mRunway );

    mRunway.enable( false );
    mRunway.visible( false );

    // Puts the first models on the stages before focus is set up, so stage buttons and models-left
    // text reflect the opening board.
    fillAllStages( false );

    Tools.println( "focusArray");
    // The rail starts with focus, matching index 0 of focusArray.
    focusArray = new GameObject[]{ mRail, mSendButtons, mPowerupIcon };
    focusArray[ 0 ].focus( true );

    mLevel.addChild( mDressingRoom );
    mLevel.addChild( mPowerups );

    mGameState.getRoot( ).addChild( mLevel );

    Tools.println( "load end");

    return true;
  }

	/**
	 * Builds one stage: positioned from the MODEL constants for indexes 0 to 2, with a background
	 * holding the style label (hash 5), a power-up slot (hash 30) and a send button kept in
	 * mSendButtons.
	 */
	GameObject createStage( int stageNum )
	{
	    GameObject objStage;
	    GameObject objStageBG;

	    int x, y;
	    if( stageNum == 0 )
	    {
	      x = MODEL_ONE_X;
	      y = MODEL_ONE_Y;
	    }
	    else if( stageNum == 1 )
	    {
	      x = MODEL_TWO_X;
	      y = MODEL_TWO_Y;
	    }
	    else if( stageNum == 2 )
	    {
	      x = MODEL_THR_X;
	      y = MODEL_THR_Y;
	    }
	    else
	    {
	      y = 0;
	      x = 0;
	    }

	    objStage = new GameObject( (byte)23 );
	    objStage.setLocalXY( x, y );

	    objStageBG = new GameObject( (byte)24 );
	    objStageBG.addProperty( new GameSprite( (short)457, 0, 20 ) );
	    objStage.addChild( objStageBG );
	    // The label text is a placeholder; fillFreeStage replaces it with the style name.
	    objStageBG.addChild( Helper.makeLabel( "lala", (byte)5, LEVEL_STAGE_TEXT_X, LEVEL_STAGE_TEXT_Y, 3 ) );

	    objStage.addProperty( new ListenerProperty( this ) );

	    // The stage index is stored on both the stage and its button, and onMessage,
	    // changeStageButton and fillFreeStage read it back.
	    DataTable.setInteger( objStage, "stage", stageNum );

	    GameObject buttonGo = Helper.makeButton( null, (byte)26,
	            x + GameState.LEVEL_SENDBUTTON_X, y + GameState.LEVEL_SENDBUTTON_Y,
	            new short[]{ 438, 438, 438 } , this, 24, (byte)1 );

	    buttonGo.addProperty( new BlinkOnFocus( false ) );

	    DataTable.setInteger( buttonGo, "stage", stageNum );

	    buttonGo.enable( false );
	    mSendButtons.addChild( buttonGo );

	    // Empty slot where fillFreeStage draws the power-up this stage's style can award.
	    objStage.addChild( new GameObject( (byte)30 ).setLocalXY( LEVEL_STAGE_POWERUP_X , LEVEL_STAGE_POWERUP_Y ) );

	    changeStageButton( objStage, false );

	    return objStage;
	}

	/**
	 * Moves focus among go and returns the new index; NEXT and PREV clamp at the ends unless
	 * forceFocus is 999, in which case they wrap. Each non-null entry gets focus only if it is at
	 * the new index.
	 */
	int focus( GameObject[] go, int focusNext, int currentFocus, int forceFocus )
	{
	  int newFocus = currentFocus;

	  switch( focusNext )
	  {
	    case FOCUS_NEXT:
	      newFocus = currentFocus + 1;
	      // Example with three targets: NEXT from 2 gives 3, which is clamped to 2; the skip step
	      // below then recurses with 999 and wraps to 0.
	      if( newFocus >= go.length )
	        if( forceFocus == 999 )
	          newFocus = 0;
	        else
	          newFocus = go.length - 1;
	    break;

	    case FOCUS_PREV:
	      newFocus = currentFocus - 1;

	      if( newFocus < 0 )
	        if( forceFocus == 999 )
	          newFocus = go.length - 1;
	        else
	          newFocus = 0;
	    break;
	    case FOCUS_RESET:
	      newFocus = 0;
	    break;
	    case FOCUS_SET:
	      newFocus = forceFocus;
	    break;
	    default:
	      return currentFocus;
	  }

	  for( int i = 0; i < go.length; i++ )
	  {
	    GameObject g = go[ i ];
	    if( g != null )
	    {
	      if( ( i == newFocus ) )
	        g.focus( true );
	      else
	        g.focus( false );
	    }
	  }

	   // A target that fails isFlag(4) is skipped by repeating the same step from it with wrapping
	   // on.
	   if( ( ( focusNext == FOCUS_NEXT ) || ( focusNext == FOCUS_PREV ) ) &&
	       ( !( go[ newFocus ].isFlag( 4 ) ) ) )
	     newFocus = focus( go, focusNext, newFocus, 999 );

	  return newFocus;
	}

	/**
	 * Removes every stage-background blink and shows all backgrounds; the stage at index nil
	 * blinks again, so -1 clears all.
	 */
	void stagesSetBlink( int nil )
	{
	  GameObject[] stages = mStages.getChildArray( );

	  for( int i = 0; i < stages.length; i++ )
	  {
	    GameObject go = stages[ i ].getChildByHashName( (byte)24 );
	    BlinkOnFocus bo = BlinkOnFocus.getBlinkOnFocus( go );
	    if( bo != null )
	      bo.destroy( );

	    go.visible( true );

	   if( i == nil )
		   go.addProperty( new BlinkOnFocus( true ) );
	  }
	}

	/**
	 * Action 0 counts rail hangers that hold any clothing object; action 1 counts those whose
	 * ClothingItem type equals type, or all of them when type is -1.
	 */
	int getRackItemsAction( GameObject rail, int action, int type )
	{
		int num = 0;
		GameObject ob[] = rail.getChildArray( );

		if( ob != null )
			for( int i = 0; i < ob.length; i++ )
			{
				GameObject g =  ob[ i ].getChildTreeByHashName( (byte)12 );

				switch( action )
				{
					case 0:
						if( g != null ) num++;
					break;
					case 1:
						if( g != null )
						{
							ClothingItem ic = ((ClothingItem)(g.getPropertyByHashType( (byte)12 ) ));
							if( ( ic != null ) &&
								( ( ic.mType == type ) || ( type == -1 ) ) )
								num++;
						}
					break;
				}
			}

		return num;
	}

	/**
	 * Replaces rail items with fresh draws from the bags: type 0 replaces every item, keeping each
	 * item's own type, and other values replace only that type.
	 */
	void replaceItemsOfType( int type )
	{
	  GameObject[] items = mRail.getChildArray( );
	  if( items != null )
		  for( int i = 0; i < items.length; i++ )
		  {
			  ClothingItem ic = getClothingItem( items[ i ] );

			  if( ic != null )
			  {
				  GameObject itemCloth = items[ i ].getChildByHashName( (byte)12 );

				  if( type == 0 )
				  {
					  byte t = ic.getType( );
					  itemCloth.destroyNow( );
					  addNewItem( mRail, t, items[ i ] );
					  // The rail is updated after each replacement so its layout follows the new
					  // item.
					  mRail.onUpdate( mGameState );
				  }
				  else
				  {
					  if( ic.getType( ) == type )
					  {
						  itemCloth.destroyNow( );
						  addNewItem( mRail, type, items[ i ] );
						  mRail.onUpdate( mGameState );
					  }
				  }
			  }
		  }
	}

	GameObject getFreeHanger( GameObject rail )
	{
		return getFreeHanger( rail, -1 );
	}

	/**
	 * Returns the first hanger with no clothing item whose declared cloth type matches; with no
	 * match it falls back to any empty hanger, and returns null if none is empty.
	 */
	GameObject getFreeHanger( GameObject rail, int iType )
	{
	  GameObject[] o = rail.getChildArray( );

	  if( o != null )
		  for( int i = 0; i < o.length; i++ )
		  {
			  GameObject g = o[ i ].getChildTreeByHashName( (byte)12 );

			  if( g == null )
			  {
				  if( iType < 0 )
					  return o[ i ];
				  else
					  if( ((Hanger)o[ i ].getPropertyByHashType( (byte)10 )).mClothType == iType )
						  return o[ i ];
			  }
		  }

	  if( iType >= 0 )
		  return getFreeHanger( rail, -1 );
	  else
		  return null;
	}

	/**
	 * New hangers go to the end of the rail and report to this class through the Hanger listener.
	 */
	public GameObject addHanger( GameObject rail )
	{
		GameObject go = new GameObject( (byte)10 );
		Hanger hg = new Hanger( );

		go.addProperty( hg );
		hg.setListener( this );

		rail.addChild( go );

		return go;
	}

	/**
	 * A stage is free when it has no model child (hash 11).
	 */
	GameObject getFreeStage( )
	{
	  GameObject[] o = mStages.getChildArray( );

	  for( int i = 0; i < o.length; i++ )
	  {
	    GameObject stagemodel = o[ i ].getChildByHashName( (byte)11 );
	    if( stagemodel == null )
	      return o[ i ];
	  }

	  return null;
	}

	void refreshBag( int clothType )
	{
	  if( getBagNum( clothType ) <= 0 )
	    fillBag( clothType );
	}

	/**
	 * Scans the rail for items of clothType and returns the one with the highest getItemScore for
	 * styleId; the -9999 start lets even cancelled (-2) items win, and ties keep the first found.
	 */
	GameObject getBestScoreItem( int styleId, int clothType )
	{
	  GameObject[] o = mRail.getChildArray( );
	  GameObject result = null;

	  int score = -9999, temp;

	  if( o != null )
	    for( int i = 0; i < o.length; i++ )
	    {
	      GameObject go = o[ i ].getChildTreeByHashName( (byte)12 );
	      if( go != null )
	      {
	        ClothingItem item = (ClothingItem)go.getPropertyByHashType( (byte)12 );

	        if( ( item != null ) && ( item.mType == clothType ) )
	        {
	        	temp = getItemScore( go, styleId, null );

	        	Tools.println( "style=" );
	        	Tools.println( styleId );
	        	Tools.println( " score = " );
	        	Tools.println( temp );
	        	Tools.println( " max=" );
	        	Tools.println( score );

	        	if( temp > score )
	        	{
	            	score = temp;
	            	result = go;
	        	}
	        }
	      }
	    }

	  return result;
	}

	/**
	 * Maps 1 and 2 to two hair images and anything else to a third; a negative value draws at
	 * random first. fillFreeStage passes the stage index, so stages 0, 1 and 2 always get the same
	 * hair.
	 */
	short getHair( int hairType )
	{
	  short hair;

	  if( hairType < 0 )
	    hairType = Tools.getRandom( 0, 3 );

	  switch( hairType )
	  {
	    case 1:
	      hair = 461;
	    break;

	    case 2:
	      hair = 462;
	    break;

	    default:
	      hair = 460;
	  }

	  return hair;
	}

	/**
	 * Fills every free stage from the style board, refreshes buttons, and returns true when no
	 * stage has a model left, which setState treats as the end of the level.
	 */
	boolean fillAllStages( boolean toRunway )
	{
	  Tools.println( "fillAllStages" );

	  // Repeats LEVEL_STAGES times because each call fills at most one free stage.
	  for( int i = 0; i < LEVEL_STAGES; i++ )
	  {
	    fillFreeStage( );
	  }

	  int modelsLeft = 0;

	  GameObject[] stages = mStages.getChildArray( );

	  for( int i = 0; i < stages.length; i++ )
	  {
	    if( BlinkOnFocus.getBlinkOnFocus( stages[ i ].getChildByHashName( (byte)24 ) ) != null )
	      BlinkOnFocus.getBlinkOnFocus( stages[ i ].getChildByHashName( (byte)24 )  ).destroy( );

	    if( stages[ i ].getChildByHashName( (byte)11 ) != null )
	    {
	      updateStage( stages[ i ] );
	      modelsLeft++;
	    }
	    else
	    {
	      changeStageButton( stages[ i ], false );
	      mSendButtons.getChildArray( )[ i ].visible( false );
	      stages[ i ].enable( false );
	      stages[ i ].visible( false );
	    }
	  }

	  // Models left counts board entries not yet handed out plus models on stage; for example a
	  // board of 10 with 3 handed out and 3 on stage shows 10.
	  Helper.changeText( mModelsLeft, "" + ( levelStyleBoardId.length + modelsLeft  - currentStyle ) );

	  Tools.println( "Models left " );
	  Tools.println( modelsLeft );

	  // Without models left the caller ends the level; otherwise toRunway moves keyboard stage
	  // selection forward past stages that fail isFlag(4).
	  if( modelsLeft == 0 )
		  return true;

	  if( toRunway )
	    nextStage( true );

	  return false;
	}

	/**
	 * Places the next style board model on the first free stage, labels the stage, shows its
	 * reward icon and starts the style's climax or double-time window.
	 */
	boolean fillFreeStage( )
	{
	  Tools.println( "fillFreeStage" );
	  GameObject freestage = getFreeStage( );

	  if( freestage != null )
	  {
	    int styleId = advanceStyleBoard( );

	    // An exhausted board leaves the stage empty; fillAllStages then hides it.
	    if( styleId < 0 )
	      return false;

	    String levelName = getShortStyleNameById( levelStyleBoardId[ styleId ] );

	    short stage = (short)DataTable.getInteger( freestage, "stage", -1 );
	    // The model records its board index and stage so scoring and message handling can find the
	    // style and stage again.
	    GameObject created = makeModel( getHair( stage ) );
	    DataTable.setInteger( created, "styleId", styleId );
	    DataTable.setInteger( created, "stage", stage );

	    created.setLocalXY( LEVEL_MODEL_X, LEVEL_MODEL_Y );

	    freestage.addChild( created );

	    Helper.changeText( freestage.getChildByHashName( (byte)24 ).getChildByHashName( (byte)5 ), levelName );

	    changeStageButton( freestage, false );
	    GameObject powerup = freestage.getChildByHashName( (byte)30 );
	    if( powerup != null )
	    {
	    	powerup.destroyAllChildrenNow( );

	    	Tools.println( "levelStyleBoardPowerUp= " );
	    	Tools.println( levelStyleBoardPowerUp[ styleId ] );

	    	// Reward icons use image 496 plus the power-up type, the same base as in sortPowerups
	    	// and updateModelScore.
	    	if( levelStyleBoardPowerUp[ styleId ] >= 0 )
	    		powerup.addChild( Helper.createSimpleImage( (short)( levelStyleBoardPowerUp[ styleId ] + 496 ), 0, 0, 20, 0 ) );
	    }

        // Board values are seconds and are stored in milliseconds; a value of 0 leaves the current
        // window running.
        if( levelStyleBoardClimax[ styleId ] > 0 )
        	climaxTime = levelStyleBoardClimax[ styleId ] * 1000;

        if( levelStyleBoardDoubleTime[ styleId ] > 0 )
        	doubleTime = levelStyleBoardDoubleTime[ styleId ] * 1000;
	  }

	  return true;
	}

	/**
	 * Loads the next queued model onto the runway and starts its scoring; when none is left it
	 * adds the time bonus and either shows the model chain bonus or returns to the dressing room.
	 */
	boolean nextModelToCheck( )
	{
		boolean finish = false;

	    if( mRunwayModel != null )
	    	mRunwayModel.destroyAllChildrenNow( );

	    if( mRunwayData != null )
	    	mRunwayData.destroyAllChildrenNow( );

	    // Only the first non-null entry is used per call; RUNWAY_STATE_END nulls it and calls
	    // again, so models are scored in stage order.
	    for( int i = 0; i < modelsToGo.length; i++ )
	    {
	        if( modelsToGo[ i ] != null )
	        {
	        	mRunwayModel.destroyAllChildrenNow( );

	            Tools.println( "modelsToGo= " );
	            Tools.println( i );

	            mRunwayModel.addChild( modelsToGo[ i ] );

	            modelsToGo[ i ].setLocalXY( RUNWAY_MODEL_X, RUNWAY_MODEL_Y );
	            mRunwayCurrentModel = i;

	            // calcScore ends by entering RUNWAY_STATE_TOP, so scoring starts as soon as the
	            // model appears.
	            calcScore( modelsToGo[ i ] );

	            return finish;
	        }
	    }

	    // The send list is rebuilt before the timer bonus so stages emptied by the runway no
	    // longer count as ready.
	    updateSendButton( );

	    resetTimer( );

	    if( mModelChainBonus > 0 )
	    {
	    	setStyleShowState( RUNWAY_STATE_MODEL_CHAIN );

	    	finish = true;
	    }
	    else
	    {
	    	setState( STATE_DRESSING_ROOM );
	    	finish = true;
	    }

	    return finish;
	}

	/**
	 * With all set, every ready model queued by updateSendButton is sent; otherwise only what
	 * sendModelsRequest queued goes.
	 */
	void sendModels( boolean all )
	{
		if( all )
		{
		    for( int i = 0; i < modelsToGo.length; i++ )
		    {
		    	// copy all models
		    	modelsToGo[ i ] = modelsToSend[ i ];
		    }
		}

	    // A held item is returned before leaving, so it is not left loose in the dressing room.
	    for( int i = 0; i < modelsToGo.length; i++ )
	    {
	        if( modelsToGo[ i ] != null && highlightedItem != null )
	            putClothBackOnHanger( );
	    }

	    setState( STATE_RUNWAY );
	}

	/**
	 * Queues the stage's model in slot 0; with all set, as on time out, it goes even unfinished,
	 * otherwise only when its three outfit slots are filled, and ignore then also sends the other
	 * ready models.
	 */
	void sendModelsRequest( GameObject stage, boolean all, boolean ignore )
	{
	  for( int i = 0; i < modelsToGo.length; i++ )
	    modelsToGo[ i ] = null;

	  if( all )
	  {
	    modelsToGo[ 0 ] = stage.getChildByHashName( (byte)11 );
	    sendModels( false );
	  }
	  else
	  {
	    modelsToGo[ 0 ] = stage.getChildByHashName( (byte)11 );

	    if( isStageModelReady( stage ) )
	      sendModels( ignore );
	  }
	}

	/**
	 * A model is ready when its legs, torso and feet slots each hold a child; the slots themselves
	 * always exist on models built by makeModel.
	 */
	boolean isStageModelReady( GameObject stage )
	{
	  GameObject g = stage.getChildByHashName( (byte)11 );

	  return ( ( g != null ) &&
	         ( g.getChildByHashName( (byte)19 ).mChild != null ) &&
	         ( g.getChildByHashName( (byte)18 ).mChild != null ) &&
	         ( g.getChildByHashName( (byte)20 ).mChild != null ) );
	}

	/**
	 * Finds the stage holding item, then steps to the previous or next stage that passes isFlag(4)
	 * and returns its model, or null past either end.
	 */
	GameObject currentHighlightedModel( boolean prev, GameObject item )
	{
	  GameObject stage = mStages.mChild;

	  while( !item.isOnParentsTree( stage ) )
	    stage = stage.mNext;

	  do
	  {
	    if( prev )
	      stage = mStages.getPrevChild( stage );
	    else
	      stage = stage.mNext;
	  } while( stage != null && !stage.isFlag( 4 ) );

	  return ( stage != null ) ? stage.getChildByHashName( (byte)11 ) : null;
	}

	/**
	 * Picks the model to receive an item: stages are tried middle first when there are three
	 * (order 1, 0, 2), and the first stage passing isFlag(4) that lacks the item's type wins.
	 */
	GameObject currentModel( GameObject item )
	{
	  byte type = 0;

	  if( item != null )
	  {
	    ClothingItem ic = (ClothingItem)item.getPropertyByHashType( (byte)12 );
	    if( ic != null )
	      type = ic.getType( );

	    Tools.println( "type to find" );
	    Tools.println( type );
	  }

	  GameObject[] o = mStages.getChildArray( );
	  GameObject stage = null;

	  int[] order;

	  // With two stages the order is simply 0, 1.
	  if( o.length > 2 )
	  {
		  order = new int[]{ 1, 0, 2 };
	  }
	  else
	  {
		  order = new int[]{ 0, 1 };
	  }

	  for( int i = 0; i < o.length; i++ )
	  {
		  int u = order[ i ];

	    if( ( u < o.length ) &&
	    	( o[ u ] != null ) &&
	    	( o[ u ].isFlag( 4 ) ) )
	    {
	      // Type 0 means no item or no ClothingItem, so any available stage is accepted.
	      if( type > 0 )
	      {
	        if( !hasClothOfType( o[ u ], type ) )
	        {
	          Tools.println( "found type" );
	          Tools.println( type );
	          stage = o[ u ];
	          break;
	        }
	      }
	      else
	      {
	        stage = o[ u ];
	        break;
	      }
	    }
	  }

	  // If every available stage already has that type, the search repeats without a type, so the
	  // first available stage is returned.
	  if( stage != null )
	    return stage.getChildByHashName( (byte)11 );
	  else if( type > 0 )
	    return currentModel( null );
	  else
	    return null;
	}

	/**
	 * Despite its name the argument is a stage: its model's slot for the type is checked for a
	 * clothing child.
	 */
	boolean hasClothOfType( GameObject stagemodel, int type )
	{
	  GameObject hanger = stagemodel.getChildByHashName( (byte)11 ).getChildTreeByHashName( getHashForType( type ) );

	  return ( hanger.getChildByHashName( (byte)12 ) != null );
	}

	/**
	 * Full-height vertical strip of width w at x.
	 */
	GameObject makeLine( int x, int w )
	{
		GameObject go = new GameObject( );

		go.setLocalX( x );
		go.addProperty( new GameShape( 0, 20 ).setRect( w, GameCanvas.HEIGHT, 685696, true ) );

		return go;
	}

	/**
	 * Builds a bare model: body sprite with this class as touch listener, head with face and hair,
	 * and torso, feet and legs slots that start with underwear sprites.
	 */
	GameObject makeModel( short hair )
	{
		GameObject model = new GameObject( (byte)11 );
		model.addProperty( new GameSprite( (short)465, 0, 20 ).setTouchListener( this ) );

		GameObject head = new GameObject( (byte)15 );
		head.addProperty( new GameSprite( (short)458, 0, 20 ) );
		head.setLocalXY( headPos[ 0 ], headPos[ 1 ] );
		model.addChild( head );

		GameObject face = new GameObject( (byte)16 );
		face.addProperty( new GameSprite( (short)459, 0, 20 ) );
		face.setLocalXY( facePos[ 0 ], facePos[ 1 ] );
		head.addChild( face );

		GameObject hairObject = new GameObject( (byte)17 );
		hairObject.addProperty( new GameSprite( hair, 0, 20 ) );
		hairObject.setLocalXY( hairPos[ 0 ], hairPos[ 1 ] );
		head.addChild( hairObject );

		GameObject feet = new GameObject( (byte)20 );
		feet.setLocalXY( feetPos[ 0 ], feetPos[ 1 ] );

		GameObject legs = new GameObject( (byte)19 );
		legs.addProperty( new GameSprite( (short)463, 0, 20, underwearBottom[ 0 ], underwearBottom[ 1 ] ) );
		legs.setLocalXY( legsPos[ 0 ], legsPos[ 1 ] );

		GameObject torso = new GameObject( (byte)18 );
		torso.addProperty( new GameSprite( (short)464, 0, 20, underwearTop[ 0 ], underwearTop[ 1 ] ) );
		torso.setLocalXY( torsoPos[ 0 ], torsoPos[ 1 ] );

		// The slots are added in the order torso, feet, legs; adjustLayers later re-adds them
		// ordered by cloth layer.
		model.addChild( torso );
		model.addChild( feet );
		model.addChild( legs );

		return model;
	}

	int modelHeight( )
	{
		return GameResourceMgr.getHeight( (short)465 );
	}

	/**
	 * Replaces the hanger's sprite with one chosen by the type of its clothing item; only handsets
	 * 0 and 1 get a new sprite, others keep none.
	 */
	public void refreshRack( GameObject hanger )
	{
		if( hanger != null )
		{
		  GameObject item = hanger.mChild;

		  if( item != null )
		  {
		      GameSprite sprite = GameSprite.getSprite( hanger );
		      if( sprite != null )
		    	  hanger.removeProperty( sprite );

		      ClothingItem ic = (ClothingItem)item.getPropertyByHashType( (byte)12 );

		      hanger.visible( true );

		      switch( getHashForType( ic.mType ) )
		      {
			    case 18:
			      if( GameCanvas.isHandset( 0 ) )
			    	  hanger.addProperty( new GameSprite( (short)455, 0, 17 ));
			      else
			    	  if( GameCanvas.isHandset( 1 ) )
			    		  hanger.addProperty( new GameSprite( (short)455, 0, 17 ));
			      break;

			    case 19:
			      if( GameCanvas.isHandset( 0 ) )
			    	  hanger.addProperty( new GameSprite( (short)455, 0, 17 ));
			      else
			    	  if( GameCanvas.isHandset( 1 ) )
			    		  hanger.addProperty( new GameSprite( (short)455, 0, 17 ));
			      break;

			    case 20:
			      if( GameCanvas.isHandset( 0 ) )
			    	  hanger.addProperty( new GameSprite( (short)518, 0, 17 ));
			      else
			    	  if( GameCanvas.isHandset( 1 ) )
			    		  hanger.addProperty( new GameSprite( (short)518, 0, 17 ));
			      break;
			  }
		  }
		}
	}

	/**
	 * Builds a clothing object (hash 12) with its ClothingItem, an optional rail hanger sprite
	 * (hash 28), the worn image (hash 29) and a hidden shadow (hash 51).
	 */
	public GameObject createItem( Cloth cloth, boolean addHanger )
	{
		System.out.println(  "create item - " + cloth.id );

	    short hanger_img = (short)cloth.getHangerSprite( );
	    short body_img =  cloth.id;
	    int type = Cloth.getType( cloth.id );
	    GameObject g = new GameObject( (byte)12 );
	    g.focus( true );

	    g.addProperty( new ClothingItem( type, cloth.id ).setListener( this ) );

	    if( addHanger )
	    {
	      GameObject hanger = new GameObject( (byte)28 );
	      hanger.focus( true );

	      // The hanger sprite anchor depends on the screen: 3 on handset 3 and on tall screens, 17
	      // on screens shorter than REF_HEIGHT.
	      int ref = 3;

	      if( GameCanvas.isHandset( 3 ) )
	    	  ref = 3;
	      else if( GameCanvas.HEIGHT < REF_HEIGHT )
	    	  ref = 17;

	      GameSprite s = new GameSprite( hanger_img, 0, ref );

	      // The touch box is raised by half the space under the rail so touches above the hanger
	      // still grab it; short screens keep it at 0.
	      int a = - ( ( GameCanvas.HEIGHT - getRailHeight( ) ) / 2 );

	      if( GameCanvas.HEIGHT < REF_HEIGHT )
	    	  a = 0;

	      s.setTouchListener( this ).setBBox( -GameCanvas.WIDTH / 10, a, GameCanvas.WIDTH / 5, GameCanvas.HEIGHT / 2 );
	      s.setFlag( 4096 );

	      s.reposition( );

	      // Handset 3 uses a vertical rail, so the shared hanger offset is skipped there.
	      if( !( GameCanvas.isHandset( 3 ) ) )
	    	  hanger.setLocalY( gHangerPositionY );

	      hanger.addProperty( s );
	      g.addChild( hanger );

	      int itemY = g.getLocalY( );

	      // Per-type and per-handset vertical nudges so tops, bottoms and shoes hang at different
	      // heights from the rail.
	      switch( type )
	      {
	        case 1:
	        	if( GameCanvas.isHandset( 0 ) )
	        	{
	        		g.setLocalY( itemY + 30 );
	        	}
	        	else if( GameCanvas.isHandset( 1 ))
	        	{
	        		g.setLocalY( itemY + 60 );
	        	}
	        	else
	        	{
	            	g.setLocalY( itemY + 30 );
	        	}
	        break;
	        case 2:
	        	if( GameCanvas.isHandset( 0 ) )
	        	{
	        		g.setLocalY( itemY + 30 );
	        	}
	        	else if( GameCanvas.isHandset( 1 ))
	        	{
	        		g.setLocalY( itemY + 40 );
	        	}
	        	else
	        	{
	        		g.setLocalY( itemY + 25 );
	        	}
	        break;
	        case 3:
	        	if( GameCanvas.isHandset( 0 ) )
	            {
	            	g.setLocalY( itemY + 7 );
	            }
	        	else if( GameCanvas.isHandset( 1 ) )
	        	{
	            	g.setLocalY( itemY - 20 );
	        	}
	        	else
	        	{
	            	g.setLocalY( itemY + 2 );
	        	}
			break;
	      }

	      System.out.println( "item x" + g.getLocalX( ) + " y" + g.getLocalY( ) );
	    }

	    // Add clothe to the model
	    GameObject go = new GameObject( (byte)29 );
	    go.focus( true );
	    GameSprite gs = new GameSprite( body_img, 0, 20 );
	    go.addProperty( gs );
	    gs.setTouchListener( this );

	    // Touch heights for the worn image scale with ASSETS_SCALE; at 100 they are 48, 105 and 30
	    // for types 1, 2 and 3.
	    int h[] = new int[]{ ASSETS_SCALE * 48 / 100, ASSETS_SCALE * 105 / 100, ASSETS_SCALE * 30 / 100 };
	    int width = GameResourceMgr.getWidth( body_img );

		switch( type )
		{
			case 1:
				gs.setBBox( 0, 0, width, h[ 0 ] );
				break;
			case 2:
				gs.setBBox( 0, 0, width, h[ 1 ] );
				break;
			// Shoes get a touch box placed at the bottom of the model, above feetPos, rather than
			// at the image top.
			case 3:
				gs.setBBox( 0, modelSize[ 1 ] - feetPos[ 1 ] - h[ 2 ], width, h[ 2 ] );
				break;
		}

	    g.addChild( go );

	    // attach dropping shadow
	    GameObject shadow = new GameObject( (byte)51 );
	    shadow.focus( true );
	    shadow.addProperty( new GameSprite( body_img , 0, 33 ) );

	    g.addChild( shadow );
	    // The shadow image is created hidden and shown by code outside this class, if at all.
	    shadow.visible( false );

	    return g;
	}

	/**
	 * Builds a preview model wearing the style's sample items in turn; any exception is printed
	 * and the partly dressed model is still returned.
	 */
	GameObject makeStyleShowOutfit( int styleId )
	{
	  Tools.println( "Style:" );
	  Tools.print( getStyleNameById( styleId )  );

	  GameObject g = makeModel( getHair( -1 ) );

	  try
	  {
		  Tools.println( "stylesSampleItems[style].length=" );

		  Tools.println( stylesSampleItems[ styleId ].length );

		  for( int i = 0; i < stylesSampleItems[ styleId ].length; i++ )
		  {
		    // Entries of -1 in the sample list are skipped.
		    if( stylesSampleItems[ styleId ][ i ] != -1 )
		    {
		        Tools.println( " id= " );
		        Tools.println( i );
		        Tools.println( "= " );
		        Tools.println( stylesSampleItems[ styleId ][ i ] );

		      exChangeItem( g, createItem( Cloth.getClothById( stylesSampleItems[ styleId ][ i ] ), false ) );
		    }
		    else
		    {
		    	Tools.println( "wrong item" );
		    }
		  }
		  // Layers are sorted once after all samples are worn.
		  adjustLayers( g  );
	  }
	  catch (Exception e)
	  {
		  e.printStackTrace();
	  }

	  return g;
	}

	/**
	 * Re-adds the torso, legs and feet slots in ascending layer of their cloth, empty slots
	 * counting as 0, so a higher layer is added after a lower one.
	 */
	void adjustLayers( GameObject model )
	{
		GameObject[] o = new GameObject[]{ model.getChildByHashName( (byte)18 ),
										  model.getChildByHashName( (byte)19 ),
										  model.getChildByHashName( (byte)20 )
										  };

		int[] layers = new int[ 3 ];

		for( int i2 = 0; i2 < 3; i2++ )
			if( getCloth( o[ i2 ] ) != null )
				layers[ i2 ] = getCloth( o[ i2 ] ).layer;
			else
				layers[ i2 ] = 0;

	    // sort reorders o together with layers, keeping each slot paired with its layer.
	    sort( layers, o );

	    for( int i2 = 0; i2 < 3; i2++ )
	    	model.addChild( o[ i2 ] );
	}

	/**
	 * Sets one stage's send button to the ready or not-ready image and enables it only when ready,
	 * then enables mSendButtons if any button passes isFlag(4) and picks the send-all image from
	 * that count.
	 */
	void changeStageButton( GameObject stage, boolean ready )
	{
	  int readyNow = 0;

	    int stageNum =  DataTable.getInteger( stage, "stage", -1 );
	    GameObject[] o = mSendButtons.getChildArray( );
	    GameObject g = o[ stageNum ];

	    if( g != null )
	    {
	        int tex = 437;

	        if( !ready )
	            tex = 438;

	        g.enable( ready );
	        g.visible( true );

	        Helper.changeButtonImages( g, new short[]{ (short)tex, (short)tex, (short)tex } );
	    }

	   // The selector is reset before the count so it does not keep a current entry that may have
	   // just been disabled.
	   MenuSelector.getMenuSelector( mSendButtons ).reset( );

	   mSendButtons.enable( false );

	      for( int i = 0; i < o.length; i++ )
	        if( o[ i ].isFlag( 4 ) )
	        {
	          mSendButtons.enable( true );
	          readyNow++;
	        }

	   if( mSendAll != null )
	   {
	     // Counts 2 and 3 enable send-all with their own image, 0 shows the idle image, and a
	     // count of 1 leaves send-all as it was.
	     switch( readyNow )
	     {
	       case 0:
	         Helper.changeButtonImages( mSendAll, new short[]{ 442, 442, 442 } );
	       break;

	       case 2:
	         Helper.changeButtonImages( mSendAll, new short[]{ 441, 441, 441 } );
	         mSendAll.enable( true );
	       break;

	       case 3:
	         Helper.changeButtonImages( mSendAll, new short[]{ 440, 440, 440 } );
	         mSendAll.enable( true );
	       break;
	     }
	   }
	}

	    /**
	     * Moves to the next runway step after the current one; MODEL_CHAIN ends the runway and
	     * returns to the dressing room, and states with no case do nothing.
	     */
	    void advanceRunwayState( )
	    {
	      switch( mRunwayState )
	      {
	        case RUNWAY_STATE_TOP:
	          setStyleShowState( RUNWAY_STATE_BOTTOM );
	        break;
	        case RUNWAY_STATE_BOTTOM:
	          setStyleShowState( RUNWAY_STATE_SHOES );
	        break;
	        case RUNWAY_STATE_SHOES:
	          setStyleShowState( RUNWAY_STATE_BONUS );
	        break;
	        case RUNWAY_STATE_BONUS:
	          setStyleShowState( RUNWAY_STATE_STYLE_CHAIN );
	        break;
	        case RUNWAY_STATE_MODEL_CHAIN:
	        	mRunwayState = RUNWAY_STATE_START;
	        	setState( STATE_DRESSING_ROOM );
	        break;
	        case RUNWAY_STATE_STYLE_CHAIN:
	        	setStyleShowState( RUNWAY_STATE_END );
	        break;
	      }
	    }

	    /**
	     * Enters a runway step and shows its result; several steps fall straight through to a
	     * later one when they have nothing to show.
	     */
	    void setStyleShowState( int runwayState )
	    {
	    	mRunwayState = runwayState;

	    	switch( mRunwayState )
	    	{
	    		case RUNWAY_STATE_TOP:
	    			System.out.println( "RUNWAY_STATE_TOP" );
	    			addInfo( modelsToGo[ mRunwayCurrentModel ], 1 );
	    			break;

	    		case RUNWAY_STATE_BOTTOM:
	    			System.out.println( "RUNWAY_STATE_BOTTOM" );
	    			addInfo( modelsToGo[ mRunwayCurrentModel ], 2 );
	    			break;

	    		case RUNWAY_STATE_SHOES:
	    			System.out.println( "RUNWAY_STATE_SHOES" );
	    			addInfo( modelsToGo[ mRunwayCurrentModel ], 3 );
	    			break;

	    		case RUNWAY_STATE_BONUS:
	    		{
	    			System.out.println( "RUNWAY_STATE_BONUS" );

	    			// An outfit with an empty slot gets no combo or chain scoring; its chain is
	    			// reset and it goes straight to END.
	    			if( noScores )
	    			{
	    				resetStyleChain( );
	    				setStyleShowState( RUNWAY_STATE_END );
	    				break;
	    			}

	    			StringBuffer sb = new StringBuffer( );
	    			// A combo bonus is shown as its own step; without one the step falls through
	    			// to STYLE_CHAIN.
	    			int comboScore = addComboScore( modelsToGo[ mRunwayCurrentModel ], sb );

	    			if( comboScore != 0 )
	    			{
	    				mRunwayData.destroyAllChildrenNow( );
	    				addBonusInfo( mRunwayData, comboScore, GameState.getText( 25 ), RUNWAY_STARBURST_X_2,
	    						RUNWAY_STARBURST_Y, sb.toString( ), 3 );
	    				break;
	    			}

	    			setStyleShowState( RUNWAY_STATE_STYLE_CHAIN );
	    			break;
	    		}

	    		// The model's clothes return to the rail as fresh draws of the same types, its
	    		// queue slot is cleared, and the next queued model, or the end of the runway,
	    		// follows.
	    		case RUNWAY_STATE_END:
	    			System.out.println( "RUNWAY_STATE_END" );
	    			putClothesOnRack( modelsToGo[ mRunwayCurrentModel ], false );
	    			modelsToGo[ mRunwayCurrentModel ] = null;
	    			nextModelToCheck( );
	    			break;

	    		case RUNWAY_STATE_MODEL_CHAIN:
	    			System.out.println( "RUNWAY_STATE_MODEL_CHAIN" );

	    			// The chain bonus is paid once and zeroed, so the next advance finds 0 and
	    			// leaves the runway.
	    			if( mModelChainBonus > 0 )
	    			{
	    				levelScore += mModelChainBonus;
	    				updateLevelScore( );
	    				mRunwayData.destroyAllChildrenNow( );
	    				addBonusInfo( mRunwayData, mModelChainBonus, GameState.getText( 25 ), RUNWAY_STARBURST_X_2,
	    						RUNWAY_STARBURST_Y, GameState.getText( 52 ), 3 );
	    				mModelChainBonus = 0;
	    				break;
	    			}

	    			// Without a bonus the runway state is reset here; the dressing room was
	    			// already entered by nextModelToCheck.
	    			mRunwayState = RUNWAY_STATE_START;
	    			break;

	    		case RUNWAY_STATE_STYLE_CHAIN:
	    		{
	    			System.out.println( "RUNWAY_STATE_STYLE_CHAIN" );
	    			Tools.println( "modelsToGo[ mRunwayCurrentModel ]" );
	    			Tools.println( " num: " );
	    			Tools.println( mRunwayCurrentModel );

	    			// Both bonuses are computed before the check, so each adds to levelScore even
	    			// when the other is zero.
	    			int climaxScore = addClimaxScore( modelsToGo[ mRunwayCurrentModel ] );
	    			int styleChainScore = addStyleChainScore( modelsToGo[ mRunwayCurrentModel ] );

	    			if( styleChainScore <= 0 && climaxScore <= 0 )
	    			{
	    				setStyleShowState( RUNWAY_STATE_END );
	    				break;
	    			}

	    			mRunwayData.destroyAllChildrenNow( );

	    			String s = null;

	    			if( styleChainScore > 0 )
	    				s = GameState.getText( 53 );

	    			// Both captions share one text block, the chain caption first and then the
	    			// climax caption on a new line.
	    			if( climaxScore > 0 )
	    				s = ( ( s != null ) ? s + "\n" : "" ) + GameState.getText( 33 );

	    			addBonusInfo( mRunwayData, climaxScore + styleChainScore, GameState.getText( 25 ),
	    					RUNWAY_STARBURST_X_2, RUNWAY_STARBURST_Y, s, 3 );
	    			break;
	    		}
	    	}
	    }

	    /**
	     * Shows one outfit slot's result (num 1 to 3) at its own position and adds its score to
	     * the level and outfit totals.
	     */
	    void addInfo( GameObject model, int num )
	    {
	        int y;
	        int x;
	        int anch = 3;

	        mRunwayData.destroyAllChildrenNow( );

	        int score = 0;
	        // Only positive scores count; -1 (empty slot) and -2 (style cancelled) add nothing.
	        if( lastModelScore[ num ] > 0 ) score = lastModelScore[ num ];

	        switch( num )
	        {
	        	case 1:
	            y = RUNWAY_STARBURST_Y;
	            x = RUNWAY_STARBURST_X_1;
	          break;
	        	case 2:
	            y = RUNWAY_STARBURST_Y;
	            x = RUNWAY_STARBURST_X_2;
	          break;
	        	case 3:
	            y = RUNWAY_STARBURST_Y;
	            x = RUNWAY_STARBURST_X_3;
	          break;
	        	default:
	            x = 0;
	            y = 0;
	            anch = 0;
	          break;
	        }

	        GameResourceMgr.loadImage( (short)534 );

	        String s;
	        // The caption is the matched attributes, or text 31 for an empty slot, or text 32 for
	        // a cancelled one; addBonusInfo recognises text 31.
	        if( lastModelScore[ num ] >= 0 )
	          s = lastModelScoreAttributes[ num ].toString( );
	        else if( lastModelScore[ num ] == -1 )
	          s = GameState.getText( 31 );
	        else
	          s = GameState.getText( 32 );

	        // noScores was set by calcScore, so once any slot is empty every slot on this model
	        // scores 0.
	        if( noScores ) score = 0;

	        addBonusInfo( mRunwayData, score, null, x, y, s, anch );

	        levelScore += score;

	        lastModelScoreOverall += score;

	        Tools.println( "item score" );
	        Tools.println( score );

	        updateModelScore( model );
	    }

	    /**
	     * Draws a score starburst at x, y with an optional caption s, and an attribute text box
	     * beside it when attrText is given.
	     */
	    void addBonusInfo( GameObject d, int score, String s, int x, int y, String attrText, int anch )
	    {
	      int imgId;

	      // The empty-slot caption sets noScores and switches to its own image; any other caption
	      // clears noScores and zeroes this call's score.
	      if( attrText == null )
	        imgId = 534;
	      else if( GameState.getText( 31 ).equals( attrText ) )
	      {
	        imgId = 483;
	        noScores = true;
	      }
	      else
	      {
	        if( noScores )
	        {
	          noScores = false;
	          score = 0;
	        }
	        imgId = 534;
	      }

	      int hgr = GameResourceMgr.getWidth( (short)imgId );
	      // The text box width is the screen width minus the first starburst's x and half the
	      // image width.
	      int b = GameCanvas.WIDTH - RUNWAY_STARBURST_X_1 - ( hgr / 2 );
	      // The starburst is moved up when half its image would go below GAME_HEIGHT.
	      int textY = ( hgr / 2 ) + y > GameCanvas.GAME_HEIGHT ? GameCanvas.GAME_HEIGHT - ( hgr / 2 ) : y;

	      d.addChild( Helper.makeSpriteText(
	                                         ( ( noScores )?"":"" + score ) +
	                                         ( ( s == null )?( ""):( "\n" + s ) ),
	                                         (byte)0, x, textY,
	                                         ( short )imgId, (byte)1
	                                         ));

	      if( attrText != null )
	      {
	        // The text box height is limited so that half of it stays above GAME_HEIGHT when
	        // placed at RUNWAY_ATTRIBUTES_Y.
	        int h = ( getStarBurstY( ) - RUNWAY_STARBURST_Y ) + hgr;

	        d.addChild( Helper.makeMessageBox( attrText,
	          -1, -1, (byte)0, null, (byte)0, 5,
	          b,
	          ( h / 2 ) + RUNWAY_ATTRIBUTES_Y > GameCanvas.GAME_HEIGHT?( GameCanvas.GAME_HEIGHT - RUNWAY_ATTRIBUTES_Y ) * 2:h,
	          0xffffff,  0, 17)
	          .setLocalXY( RUNWAY_ATTRIBUTES_X + x, RUNWAY_ATTRIBUTES_Y ) );
	      }
	    }

	    /**
	     * Clears the chain and blanks its label.
	     */
	    void resetStyleChain( )
	    {
	      styleChainNum = 0;
	      styleChainId = -1;

	      updateStyleChain( );
	    }

	    void updateStyleChain( )
	    {
	    	if( !( GameCanvas.isHandset( 3 ) ) )
	    	{
	            if( styleChainId >= 0 )
	              Helper.changeText( mStyleChainName, getShortStyleNameById( styleChainId ));
	            else
	              Helper.changeText( mStyleChainName, "" );
	    	}
	    }

	    /**
	     * Extends or restarts the style chain with this model's board style, then pays the bonus
	     * from a table by chain length.
	     */
	    int addStyleChainScore( GameObject model )
	    {
	      int bonus = 0;

	      int styleId = DataTable.getInteger( model, "styleId", -1 );

	      if( !( noScores ) )
	      {
	        // A repeat of the last style lengthens the chain; a new style restarts it at 0 with
	        // itself as the chain style.
	        if( levelStyleBoardId[ styleId ] == styleChainId )
	          styleChainNum++;
	        else
	        {
	          styleChainNum = 0;
	          styleChainId = levelStyleBoardId[ styleId ];
	        }
	      }
	      else
	        resetStyleChain( );

	      // Example: the first model of a style gives index 0, the second gives 1, both worth 0,
	      // the third gives 100, and from the sixth on it stays at 750.
	      int[] a = new int[]{ 0, 0, 100, 250, 500, 750 };

	      if( styleChainNum < a.length )
	      {
	        bonus += a[ styleChainNum ];

	        Tools.println( " style chain bonus score " );
	        Tools.println( a[ styleChainNum ] );
	      }
	      else
	      {
	        bonus += a[ a.length - 1 ];

	        Tools.println( " style chain bonus score " );
	        Tools.println( a[ a.length - 1 ] );
	      }

	      levelScore += bonus;

	      Tools.println( "overall score " );
	      Tools.println( bonus );

	      Tools.println( "level score " );
	      Tools.println( levelScore );

	      updateStyleChain( );
	      updateLevelScore( );

	      return bonus;
	    }

	    /**
	     * During a climax window the outfit total is paid a second time, and the score label shows
	     * the doubled total.
	     */
	    int addClimaxScore( GameObject model )
	    {
	      int iTemp = 0;

	      if( climaxTime > 0 )
	      {
	    	  Tools.println( "add climax:");

	    	  iTemp += lastModelScoreOverall;
	      }

	      GameObject go = mRunwayScore.getChildByHashName( (byte)5 );
	      Helper.changeText( go, "" + ( (( climaxTime > 0)?2:1) * lastModelScoreOverall ));

	      levelScore += iTemp;
	      updateLevelScore( );

	      return iTemp;
	    }

	    /**
	     * Returns the index of the first combo whose every attribute is found on at least one of
	     * the model's three worn items, or -1; it adds no score.
	     */
	    int addComboScores( GameObject model )
	    {
	      for( int i = 0; i < levelComboAttributes.length; i++ )
	      {
	      	int iNum = 0;

	        for( int j = 0; j < levelComboAttributes[ i ].length; j++ )
	        {
	          // k runs over cloth types 1 to 3; one matching item is enough for each attribute, so
	          // the inner loop stops at the first.
	          for( int k = 1; k < 4; k++ )
	          {
	            byte clothTypeHash = getHashForType( k );
	            if( clothTypeHash > 0 )
	            {
	              Cloth cloth = getCloth( model.getChildByHashName( clothTypeHash ) );

	              if( ( cloth != null ) && cloth.hasAttribute( levelComboAttributes[ i ][ j ] ) )
	              {
	            	  iNum++;
	            	  break;
	              }
	            }
	          }
	        }

	        // All attributes of the combo were found, since iNum is raised at most once per
	        // attribute.
	        if( iNum >= levelComboAttributes[ i ].length )
	        {
	        	Tools.println( "add bonus[ " );
	        	Tools.println( i );
	        	Tools.println( " ] " );
	        	Tools.println( levelComboAttributesBonus[ i ] );

	        	return i;
	        }
	      }

	      return -1;
	    }

	    /**
	     * Adds the first matching combo's bonus to the outfit and level totals, writes its
	     * attribute names into sb one per line, and returns the bonus or 0.
	     */
	    int addComboScore( GameObject model, StringBuffer sb )
	    {
	      int iResult = 0;

	      int id = addComboScores( model );

	      if( id >= 0 )
	      {
	          short bonus = levelComboAttributesBonus[ id ];

	          for( int j = 0; j < levelComboAttributes[ id ].length; j++ )
	          {
	              if( j != 0 ) sb.append( "\n" );

	              sb.append( getStyleAttributeName( levelComboAttributes[ id ][ j ] ) );
	          }

	          Tools.println( " bonus score " );

	          lastModelScoreOverall += bonus;

	          levelScore += bonus;

	          updateModelScore( model );

	          iResult = bonus;
	      }

	      return iResult;
	    }

	    /**
	     * Resets the slot results, scores the top, bottom and shoes against the model's board
	     * style, sets noScores if any slot is empty, and starts the runway display at
	     * RUNWAY_STATE_TOP.
	     */
	    void calcScore( GameObject model )
	    {
	      // Index 0 is reset to -10 and never scored, so it never triggers noScores.
	      for( int i = 0; i < lastModelScore.length; i++ )
	      {
	        lastModelScore[ i ] = -10;
	        lastModelScoreAttributes[ i ] = new StringBuffer( );
	      }

	      short styleId2 = levelStyleBoardId[ DataTable.getInteger( model, "styleId", -1 ) ];

	      String styleNameId = getStyleNameById( styleId2 );

	      // The model stores a board index, which is translated into a style id before scoring.
	      lastModelScore[ 1 ] = getItemScore( model.getChildByHashName( (byte)18 ), styleId2, lastModelScoreAttributes[ 1 ] );
	      lastModelScore[ 2 ] = getItemScore( model.getChildByHashName( (byte)19 ), styleId2, lastModelScoreAttributes[ 2 ] );
	      lastModelScore[ 3 ] = getItemScore( model.getChildByHashName( (byte)20 ), styleId2, lastModelScoreAttributes[ 3 ] );

	      noScores = false;

	      for( int i = 0; i < lastModelScore.length; i++ )
	        if( lastModelScore[ i ] == -1 )
	          noScores = true;

	      // clear all attributes and bonuses
	      mRunwayData.destroyAllChildrenNow( );
	      lastModelScoreOverall = 0;
	      mRunwayScore.destroyAllChildrenNow( );
	      mRunwayScore.addChild( Helper.makeLabel( styleNameId, (byte)0, GameCanvas.WIDTH_2, RUNWAY_STYLE_Y, 3, (byte)1 ) );
	      mRunwayScore.addChild( Helper.createSimpleImage( (short)510, GameCanvas.WIDTH_2, RUNWAY_SCORE_DISPLAY_Y, 3, 0 ) );

	      setStyleShowState( RUNWAY_STATE_TOP );
	    }

	    /**
	     * After each runway visit: a negative time is raised to 0, the per-model bonus is added
	     * and capped at levelMaxTime, and an active double-time window replaces the result with
	     * 25500 ms.
	     */
	    void resetTimer( )
	    {
	      if( levelTime < 0 )
	        levelTime = 0;

	      levelTime += levelModelTimeBonus;

	      levelTime = Math.min( levelTime, levelMaxTime );

	      Tools.println( "levelTime= " );
	      Tools.println( levelTime );

	      if( doubleTime > 0 )
	      {
		      levelTime = 25500;

	    	  Tools.println( "doublelevelTime= " );
		      Tools.println( levelTime );
	      }
	    }

	    Cloth getCloth( GameObject model )
	    {
	      ClothingItem ic = getClothingItem( model );

	      if( ic != null )
	        return Cloth.getClothById( ic.mClothId );
	      else
	        return null;
	    }

	    int getItemScore( GameObject model, int styleid, StringBuffer attributes )
	    {
	      return getItemScore( styleid, getCloth( model ), attributes );
	    }

	    /**
	     * Returns -1 for no cloth, -2 when the cloth cancels the style, otherwise 50 times the
	     * weight of each style attribute the cloth has; for example matching weights 2 and 3 give
	     * 250.
	     */
	    int getItemScore( int styleid, Cloth cloth, StringBuffer attributes )
	    {
	      int r;

	      if( cloth == null )
	      {
	        r = -1;
	      }
	      else
	      {
	        if( cloth.hasCancels( styleid ) )
	        {
	          Tools.println( "no matches!");
	          Tools.println( styleid );

	          r = -2;
	        }
	        else
	        {
	          r = 0;

	          for( int i = 0; i < stylesAttributes[ styleid ].length; i++ )
	          {
	            if( cloth.hasAttribute( stylesAttributes[ styleid ][ i ] ) )
	            {
	              r += stylesAttributesWeight[ styleid ][ i ] * 50;

	              // Matched attribute names are collected one per line, giving the runway caption
	              // for the slot.
	              if( attributes != null )
	              {
	                if( attributes.length( ) > 0 )
	                  attributes.append( "\n" );

	                attributes.append( getStyleAttributeName( stylesAttributes[ styleid ][ i ] ) );
	              }
	              else
	                Tools.println( "null attr" );
	            }
	          }
	        }
	      }

	      return r;
	    }

	    /**
	     * Maps cloth types 1, 2 and 3 to the torso, legs and feet slot hashes built by makeModel;
	     * any other type gives -1.
	     */
	    byte getHashForType( int type )
	    {
	      switch( type )
	      {
	        case 1:
	          return 18;
	        case 2:
	          return 19;
	        case 3:
	          return 20;
	        default:
	          return -1;
	      }
	    }

	    /**
	     * Lifts a worn item off a model: its holder is the body slot, the slot's underwear sprite
	     * shows again and the stage's send button is refreshed.
	     */
	    void grabItemFromModel( GameObject creature )
	    {
	      highlightedItemHolder = creature.mParent;

	      highlightedRack = null;

	      grabItem( creature );

	      if( highlightedItemHolder != null )
	      {
	        GameSprite spr = (GameSprite)highlightedItemHolder.getPropertyByHashType( (byte)13 );
	        if( spr != null )
	        	spr.visible( true );

	        // From the body slot, up through the model to its stage.
	        updateStage( highlightedItemHolder.mParent.mParent );
	      }
	    }

	    /**
	     * Lifts an item from a rail hanger and disables that hanger until the item is put back or
	     * replaced.
	     */
	    void grabItemFromRail( GameObject creature, GameObject rack )
	    {
	      grabItem( creature );
	      highlightedItemHolder = null;

	      if( rack != null )
	      {
	        highlightedRack = rack;
	        highlightedRack.enable( false );
	      }
	    }

	    /**
	     * Any item still held is returned first, so only one item is held at a time; the new one
	     * is attached to the dressing room to move freely.
	     */
	    void grabItem( GameObject go )
	    {
	       putClothBackOnHanger( );

	       ((ClothingItem)go.getPropertyByHashType( (byte)12 ) ).setState( go, 3 );
	       go.setLocalXY( 0, 0 );
	       highlightedItem = go;
	       mDressingRoom.addChild( highlightedItem );
	    }

	    GameObject hangerGetHighlightedItem( GameObject hanger )
	    {
	      MenuSelector ms = MenuSelector.getMenuSelector( hanger );

	      return ( ms != null ) ? ms.getCurrent( ) : null;
	    }

	    /**
	     * Puts a new copy of the model's cloth of the hanger's type onto that hanger and removes
	     * the original from the model.
	     */
	    public void exChangeHangerItem( GameObject hanger, GameObject item )
	    {
	      byte h1 = getHashForType( ((Hanger)item.getPropertyByHashType( (byte)10 ) ).mClothType );

	      GameObject go = hanger.getChildTreeByHashName( h1 );
	      GameObject itemToReplace = go.getChildByHashName( (byte)12 );

	      if( itemToReplace != null )
	      {
	        GameObject newItem = createItem( getCloth( go ), true );
	        item.addChild( newItem );
	        refreshRack( item );

	        go.removeChild( itemToReplace );
	      }
	    }

	    /**
	     * Wears item on the model, showing the slot's underwear no longer; the item previously in
	     * that slot takes item's old place under the same parent.
	     */
	    public void exChangeItem( GameObject model, GameObject item )
	    {
	      ClothingItem icc = (ClothingItem)item.getPropertyByHashType( (byte)12 );

	      GameObject ob = model.getChildTreeByHashName( getHashForType( icc.mType ) );

	      GameSprite spr = (GameSprite)ob.getPropertyByHashType( (byte)13 );
	      if( spr != null )
	    	  spr.visible( false );

	      // The item is detached before the slot is read, so the displaced item can be placed
	      // under the old parent.
	      GameObject parent = item.mParent;
	      if( parent != null )
	    	  parent.removeChild( item );

	      GameObject current = ob.getChildByHashName( (byte)12 );

	      if( current != null )
	      {
	    	  ob.removeChild( current );

	    	  if( parent != null )
	    		  parent.addChild( current );

	    	  ((ClothingItem)current.getPropertyByHashType( (byte)12 )).setState( item, 1 );
	      }

	      ob.addChild( item );
	      icc.setState( item, 2 );
	      item.setLocalXY( 0, 0 );
	    }

	  /**
	   * Attaches item to the model's slot as a held, state 3 item; it stays highlighted so a later
	   * release or key press can still move it.
	   */
	  public void itemToChange( GameObject model, GameObject item, GameObject currentHanger )
	  {
	    if( model != null )
	    {
	      currentFocus = focus( focusArray, FOCUS_SET, currentFocus, -1 );

	      ClothingItem icc = (ClothingItem)item.getPropertyByHashType( (byte)12 );

	      GameObject ob = model.getChildTreeByHashName( getHashForType( icc.mType ) );
	      ob.addChild( item );
	      icc.setState( item, 3 );
	      item.setLocalXY( 0, 0 );
	      // The slot's underwear sprite property is removed from the item itself, not from the
	      // slot.
	      item.removeProperty( item.getPropertyByHashType( (byte)13 ) );

	      highlightedItem = item;
	      if( currentHanger != null )
	        highlightedRack = currentHanger;
	    }
	  }

	  /**
	   * Final drop of the held item onto a model: whatever it displaces goes back where the held
	   * item came from, then it is worn, the stage is refreshed and layers are sorted.
	   */
	  void wearHighlightedItem( GameObject model, GameObject item )
	  {
	  	mGameState.playSfx( 6 );

	  	ClothingItem icc = (ClothingItem)item.getPropertyByHashType( (byte)12 );

	    GameObject ob = model.getChildTreeByHashName( getHashForType( icc.mType ) );

	    GameSprite spr = (GameSprite)ob.getPropertyByHashType( (byte)13 );
	    if( spr != null )
	    	spr.visible( false );

	    GameObject current = ob.getChildByHashName( (byte)12 );

	    // From the rail, a displaced cloth becomes a new item on the same hanger; with nothing
	    // displaced the empty hanger is removed and the rail is updated.
	    if( highlightedRack != null )
	    {
	    	if( current != null )
	    	{
	    		GameObject newItem = createItem( getCloth( ob ), true );
	    		highlightedRack.addChild( newItem );
	    		highlightedRack.enable( true );

	    		refreshRack( highlightedRack );

	    		ob.removeChild( current );
	    	}
	    	else
	    	{
	    		highlightedRack.destroy( );

	    		mRail.onUpdate( mGameState );
	    	}
	    }
	    else if( highlightedItemHolder != null && current != null )
	    {
	    	// From another model, the displaced cloth is worn by that source model through a
	    	// recursive call after clearing the holder, so the two models swap items.
	    	ob.removeChild( current );

	    	GameObject o = highlightedItemHolder;

	    	highlightedItemHolder = null;

	    	wearHighlightedItem( o.mParent, current );
	    }

	    item.setLocalXY( 0, 0 );
	    ob.addChild( item );

	    icc.setState( item, 2 );

	    currentFocus = focus( focusArray, FOCUS_SET, currentFocus, -1 );

	    updateStage( model.mParent );

	    highlightedItem = null;
	    highlightedRack = null;
	    highlightedItemHolder = null;

	    adjustLayers( model );
	  }

	  /**
	   * Key-driven wear of an item already placed in a model slot by itemToChange; the slot's
	   * previous cloth is recreated on the source hanger, or the hanger is removed if nothing was
	   * displaced.
	   */
	  public void wearCloth( GameObject go )
	  {
	  	mGameState.playSfx( 6 );

	  	// The item sits in the body slot, so its grandparent is the model.
	  	GameObject model = go.mParent.mParent;

	      ClothingItem ic = (ClothingItem)go.getPropertyByHashType( (byte)12 );

	      GameObject ob = model.getChildTreeByHashName( getHashForType( ic.mType ) );

	      GameSprite spr = (GameSprite)ob.getPropertyByHashType( (byte)13 );
	      if( spr != null ) spr.visible( false );

	      GameObject current = ob.getChildByHashName( (byte)12 );

	      // current differs from go when the slot held another cloth before itemToChange added go.
	      if( current != go )
	      {
		      GameObject newItem = createItem( getCloth( ob ), true );
		      highlightedRack.addChild( newItem );
		      highlightedRack.enable( true );
		      refreshRack( highlightedRack );

		      ob.removeChild( current );
	      }
	      else
	      {
		      highlightedRack.destroy( );

		      mRail.onUpdate( mGameState );
	      }

	      ic.setState( go, 2 );

	      currentFocus = focus( focusArray, FOCUS_SET, currentFocus, -1 );

	      updateStage( model.mParent );

	      highlightedItem = null;
	      highlightedRack = null;

	      adjustLayers( model );
	  }

	  /**
	   * Stamps the hanger with the item's type, which getFreeHanger later matches on, then
	   * attaches the item and refreshes the hanger's sprite.
	   */
	  void addItem( GameObject newHanger, GameObject item )
	  {
	    byte t = ((ClothingItem)item.getPropertyByHashType( (byte)12 ) ).getType( );
	    ((Hanger)newHanger.getPropertyByHashType( (byte)10 ) ).mClothType = t;

	    num++;
	    System.out.println( "num " + num );
	    newHanger.addChild( item );
	    refreshRack( newHanger );
	    newHanger.enable( true );
	  }

	  /**
	   * Adds a new hanger with a random draw of the type the rail holds fewest of.
	   */
	  void addNewItem( GameObject rail )
	  {
	    addNewItem( rail, getCurrentFewestType( ), null );
	  }

	  /**
	   * Draws a cloth of the given type, refilling the bag first when it is empty, and hangs it on
	   * hanger, or on a new hanger when hanger is null.
	   */
	  void addNewItem( GameObject rail, int type, GameObject hanger )
	  {
	    Tools.println( "type :" );
	    Tools.println( type );

	    refreshBag( type );
	    Cloth cloth = grabFromBag( type );

	    if( hanger == null )
	    	hanger = addHanger( rail );

	    GameObject go = createItem( cloth, true );
	    addItem( hanger, go );
	  }

	  /**
	   * Same as above but with a given cloth, used when an existing item is returned to the rail.
	   */
	  void addNewItem( GameObject rail, Cloth cloth, GameObject hanger )
	  {
	    if( hanger == null )
	    	hanger = addHanger( rail );

	    GameObject go = createItem( cloth, true );
	    addItem( hanger, go );
	  }

	  /**
	   * Draws the randNum-th remaining id from the type's bag and marks it -1, so each id is drawn
	   * once per fill; returns null if the index is not reached.
	   */
	  Cloth grabFromBag( int clothType )
	  {
	    int randNum = Tools.getRandom( 0, getBagNum( clothType ) );

	    Tools.println( " random num " );
	    Tools.println( randNum );

	    for( int i = 0, procNum = 0; i < levelRackAllClothesBag[ clothType ].length; i++ )
	    {
	      if( levelRackAllClothesBag[ clothType ][ i ] != -1 )
	      {
	        if( procNum++ == randNum )
	        {
	          short s = levelRackAllClothesBag[ clothType ][ i ];
	          levelRackAllClothesBag[ clothType ][ i ] = -1;

	          Tools.println( " grab id " );
	          Tools.println( s );

	          Tools.println( " i " );
	          Tools.println( i );

	          return Cloth.getClothById( s );
	        }
	      }
	    }

	    return null;
	  }

	  // randomly pick type with fewest clothes
	  int getCurrentFewestType( )
	  {
	    // Starts from a random type so that ties between the fewest counts are broken at random.
	    int rand = Tools.getRandom( 0, levelRackAllClothesBagTypes.length );

	    Tools.println( "rand " );
	    Tools.println( rand );

	    byte t = levelRackAllClothesBagTypes[ rand ];
	    int minNum = getRackItemsAction( mRail, 1, t );

	    for( int i = 0; i < levelRackAllClothesBagTypes.length; i++ )
	    {
	    	byte i2 = levelRackAllClothesBagTypes[ i ];
	    	int i3 = getRackItemsAction( mRail, 1, i2 );
	    	// Only a strictly smaller count replaces the pick, so a tie keeps the random start.
	    	if( i3 < minNum )
	    	{
	    		t = i2;
	    		minNum = i3;
	    	}
	    }

	    return t;
	  }

	  /**
	   * Number of ids not yet drawn from the type's bag.
	   */
	  int getBagNum( int clothType )
	  {
	    int num = 0;

	    for( int i = 0; i < levelRackAllClothesBag[ clothType ].length; i++ )
	      if( levelRackAllClothesBag[ clothType ][ i ] != -1 )
	        num++;

	    return num;
	  }

	  /**
	   * Copies every level cloth id of the type back into the bag in level order; the bag was
	   * sized by createBag to hold exactly these.
	   */
	  void fillBag( int clothType )
	  {
	    int n = 0;

	    for( int i = 0; i < levelRackAllClothesId.length; i++ )
	    {
	      if( Cloth.getType( levelRackAllClothesId[ i ] ) == clothType )
	      {
	        levelRackAllClothesBag[ clothType ][ n++ ] = levelRackAllClothesId[ i ];
	      }
	    }
	  }

	  /**
	   * Returns the held item: onto its source hanger when known, otherwise as a new hanger on the
	   * rail; the held object is destroyed and all highlight fields are cleared.
	   */
	  void putClothBackOnHanger( )
	  {
	    if( highlightedItem != null )
	    {
	      // Moved off screen first so the object being destroyed is not seen in the pointer
	      // position.
	      highlightedItem.setLocalXY( -1000, -1000 );
	      GameObject go = createItem( getCloth(  highlightedItem ) , true );

	      if( highlightedRack != null )
	      {
	        highlightedRack.addChild( go );
	        highlightedRack.enable( true );
	        refreshRack( highlightedRack );
	        highlightedItem.destroyNow( );
	      }
	      else
	      {
	        addNewItem( mRail, getCloth( highlightedItem ), null );
	        highlightedItem.destroyNow( );
	      }

	      highlightedRack = null;
	      highlightedItem = null;
	      highlightedItemHolder = null;
	    }
	  }

	  /**
	   * Empties the model's three slots and shows the underwear again; destroyAll returns the same
	   * clothes to the rail, otherwise each slot is replaced by a fresh draw of its type.
	   */
	  void putClothesOnRack( GameObject model, boolean destroyAll )
	  {
	    if( model != null )
	    {
	      for( int i = 1; i < 4; i++ )
	      {
	        byte b = getHashForType( i );

	        if( b > 0 )
	        {
	        	GameObject attachedHanger = model.getChildByHashName( b );
	        	ClothingItem ic = getClothingItem( attachedHanger );

	        	if( destroyAll )
	        	{
	        		if( ic != null )
	        			addNewItem( mRail, Cloth.getClothById( ic.mClothId ), null );
	        	}
	        	else if( ic != null )
	        		addNewItem( mRail, ic.getType( ), null );

	        	GameSprite gs = (GameSprite)attachedHanger.getPropertyByHashType( (byte)13 );
	        	if( gs != null ) gs.visible( true );

	        	GameObject attachedItem = attachedHanger.getChildByHashName( (byte)12 );

	        	if( attachedItem != null )
	        		attachedItem.destroyNow( );
	        }
	      }

	      // The rail selector is reset and its items resorted so the added hangers are laid out.
	      MenuSelector ms = MenuSelector.getMenuSelector( mRail );

	      if( ms != null )
	      {
	        ms.reset( );
	        ms.sortItems( mRail, 0 );
	      }
	    }
	  }

	  /**
	   * Adds hangers until the rail holds levelRackAllClothesSlotsNum clothing items.
	   */
	  void updateRacks( )
	  {
	    while( getRackItemsAction( mRail, 1, -1 ) < levelRackAllClothesSlotsNum )
	    {
	      addNewItem( mRail );
	    }
	  }

	    /**
	     * Sizes the bag of a type to the number of level clothes of that type, filled with -1 so
	     * it reads empty; returns null and leaves no bag when there are none.
	     */
	    short[] createBag( int clothType )
	    {
	      int numBag = 0;

	      for( int i = 0; i < levelRackAllClothesId.length; i++ )
	        if( Cloth.getType( levelRackAllClothesId[ i ] ) == clothType )
	          numBag++;

	      if( numBag > 0 )
	      {
	        levelRackAllClothesBag[ clothType ] = new short[ numBag ];
	        for( int i = 0; i < levelRackAllClothesBag[ clothType ].length; i++ )
	          levelRackAllClothesBag[ clothType ][ i ] = -1;

	        return levelRackAllClothesBag[ clothType ];
	      }

	      return null;
	    }

	    /**
	     * Performs one loading step per call and returns true once all are done; steps 0 to 7 each
	     * run once, in order, followed by a garbage collection.
	     */
	    boolean loadNext( )
	    {
	    	switch( loading )
	    	{
	    		case 0:
	    			loadStyles( "styles.bin" );
	    			break;

	    		case 1:
	    			loadCombo( "combo.bin" );
	    			break;

	    		case 2:
	    			// Hanger offset: 4 on short screens, half the rail image on narrow ones,
	    			// otherwise half the space below the rail.
	    			if( GameCanvas.HEIGHT < REF_HEIGHT )
	    			{
	    				gHangerPositionY = 4;
	    			}
	    			else if( GameCanvas.WIDTH <= REF_WIDTH )
	    			{
	    				gHangerPositionY = GameResourceMgr.getHeight( (short)480 ) >> 1;
	    			}
	    			else
	    			{
	    				// Shift binds looser than minus, so this is (HEIGHT - rail) >> 1; for
	    				// example 480 - 330 = 150 gives 75.
	    				gHangerPositionY = GameCanvas.HEIGHT - getRailHeight( ) >> 1;
	    			}
	    			break;

	    		case 3:
	    			loadClothes( );
	    			break;

	    		case 4:
	    			loadLevel( levelName );

	    			Tools.println( "level loaded" );
	    			break;

	    		// The scene is built only after the level data from step 4 exists.
	    		case 5:
	    			load( levelName );
	    			break;

	    		case 6:
	    			GameResourceMgr.loadImage( (short)516 );
	    			GameResourceMgr.loadImage( (short)517 );
	    			break;

	    		case 7:
	    			break;

	    		default:
	    			GameState.gc( );
	    			return true;
	    	}

	    	GameState.gc( );

	    	// The counter moves past the step just done, so the next call runs the following one.
	    	loading ++;

	    	return false;
	    }

	    /**
	     * Reads the style table: a count, then per style its index, weighted attribute pairs and
	     * sample item ids; returns false and keeps partial arrays when reading fails.
	     */
	    boolean loadStyles( String levelStyleData )
	    {
	       DataInputStream dis = GameResourceMgr.loadBin( levelStyleData );
	       boolean finish = false;

	       try
	       {
	    	   short len = dis.readShort( );
	    	   stylesAttributes = new short[ len ][];
	    	   stylesAttributesWeight = new byte[ len ][];
	    	   stylesSampleItems = new short[ len ][];

	    	   for( int i = 0; i < len; i++ )
	    	   {
	    		   // Styles are stored at the index read from the file, not in file order.
	    		   short stIndex = dis.readShort( );
	    		   byte r = dis.readByte( );
	    		   stylesAttributes[ stIndex ] = new short[ r ];
	    		   stylesAttributesWeight[ stIndex ] = new byte[ r ];

	    		   for( int j = 0; j < r; j++ )
	    		   {
	    			   stylesAttributes[ stIndex ][ j ] = dis.readShort( );
	    			   stylesAttributesWeight[ stIndex ][ j ] = dis.readByte( );
	    		   }

	    		   r = dis.readByte( );

	    		   stylesSampleItems[ stIndex ] = new short[ r ];

	    		   for( int j = 0; j < r; j++ )
	    		   {
	    			   stylesSampleItems[ stIndex ][ j ] = dis.readShort( );
	    		   }
	    	   }

	    	   dis.close( );
	    	   finish = true;

	       } catch( Exception e )
	       {
	    	   Tools.println( "ERROR load styles: " );
	    	   Tools.println( levelStyleData );
	       }

	       return finish;
	    }

	    /**
	     * One gender with three type slots; type 0 is left null, matching getHashForType, which
	     * only maps types 1 to 3.
	     */
	    void loadClothes( )
	    {
	    	Cloth.clothes = new Cloth[ 1 ][ 4 ][ ];

	    	Cloth.clothes[ 0 ][ 1 ] = loadClothes( "ClothingItems_Female_Shirts" );
	    	Cloth.clothes[ 0 ][ 2 ] = loadClothes( "ClothingItems_Female_Pants" );
	    	Cloth.clothes[ 0 ][ 3 ] = loadClothes( "ClothingItems_Female_Shoes" );
	    }

	  /**
	   * Reads a cloth list: a count, then per cloth its id, layer, back index, attribute ids and
	   * cancel ids; on any error the whole list is null.
	   */
	  Cloth[] loadClothes( String fileName )
	  {
	    Cloth[] clothes;

	    DataInputStream dis = GameResourceMgr.loadBin( fileName + ".bin" );

	    try
	    {
	      short len = dis.readShort( );
	      Tools.println( "clothes size " );
	      Tools.println( len );

	      clothes = new Cloth[ len ];

	      for( int i = 0; i < len; i++ )
	      {
	        clothes[ i ] = new Cloth( );

	        clothes[ i ].id = dis.readShort( );

	        clothes[ i ].layer = dis.readByte( );

	        clothes[ i ].backIndex = dis.readByte( );

	        // Attributes
	        byte r = dis.readByte( );

	        clothes[ i ].attributes = new short[ r ];

	        for( int j = 0; j < r; j++ )
	          clothes[ i ].attributes[ j ] = dis.readShort( );

	        // Cancels
	        r = dis.readByte( );

	        // A cloth with no cancels keeps a null cancels array.
	        if( r > 0 )
	        {
	          clothes[ i ].cancels = new short[ r ];

	          for( int j = 0; j < r; j++ )
	            clothes[ i ].cancels[ j ] = dis.readShort( );
	        }
	      }

	      dis.close( );
	    }
	    catch( Exception e )
	    {
	      Tools.println( "ERROR loading clothes " );
	      Tools.println( fileName );
	      e.printStackTrace( );

	      clothes = null;
	    }

	    return clothes;
	  }

	  /**
	   * Reads the combo table: a byte count, then per combo its bonus and attribute ids; with a
	   * count of 0 the arrays stay unset.
	   */
	  boolean loadCombo( String fileName )
	  {
	    boolean finish = false;

	    DataInputStream dis = GameResourceMgr.loadBin( fileName );

	    try
	    {
	      short iLenght = (short)dis.readByte( );

	      if( iLenght > 0 )
	      {
	        levelComboAttributes = new short[ iLenght ][];
	        levelComboAttributesBonus = new short[ iLenght ];

	        for( int i = 0; i < levelComboAttributes.length; i++ )
	        {
	          levelComboAttributesBonus[ i ] = dis.readShort( );

	          byte attrNum = dis.readByte( );

	          levelComboAttributes[ i ] = new short[ attrNum ];

	          for( int j = 0; j < attrNum; j++ )
	            levelComboAttributes[ i ][ j ] = dis.readShort( );
	        }
	      }

	      dis.close( );

	      finish = true;
	    } catch( Exception e )
	    {
	    }

	    return finish;
	  }

	  /**
	   * Reads the level file in its fixed field order; sections are optional, each preceded by a
	   * byte equal to 1 when present, and skipped fields are still read to keep the stream
	   * aligned.
	   */
	  boolean loadLevel( String fileName )
	  {
	    boolean finish = true;

	    DataInputStream dis = GameResourceMgr.loadBin( fileName + ".bin" );

	    try
	    {
	      // The level title is read and discarded.
	      dis.readUTF( );

	      levelNumDressingRooms = dis.readByte( );
	      // Times are stored in seconds and converted to milliseconds with half a second added,
	      // then raised by a fifth; for example 60 becomes 60500 and then 72600 ms.
	      levelStartTime = dis.readByte( ) * 1000 + 500;
	      levelMaxTime = dis.readByte( ) * 1000 + 500;

	      levelStartTime = levelStartTime + ( levelStartTime / 5 );
	      levelMaxTime = levelMaxTime + ( levelMaxTime / 5 );

	      levelAccessoryAppearPt = dis.readShort( );

	      // For example a bonus of 5 seconds becomes 5000 and then 6000 ms.
	      levelModelTimeBonus = dis.readByte( ) * 1000;
	      levelModelTimeBonus += levelModelTimeBonus / 5;

	      levelLeftChar = dis.readUTF( );
	      levelRightChar = dis.readUTF( );

	      levelBG = dis.readShort( );

	      // Outfit star thresholds are stored multiplied by 10 here.
	      if( dis.readByte( ) == 1 )
	      {
	          byte aNum = dis.readByte( );
	          levelOutfitStarPoints = new short[ aNum ];

	          for( int i = 0; i < aNum; i++ )
	          {
	              levelOutfitStarPoints[ i ] = (short)( dis.readShort( ) * 10 );
	          }
	      }

	      if( dis.readByte( ) == 1 )
	      {
	          byte aNum = dis.readByte( );
	          levelStarPoints = new short[ aNum ];

	          for( int i = 0; i < aNum; i++ )
	          {
	              levelStarPoints[ i ] = dis.readShort( );
	          }
	      }

	      // rules
	      if( dis.readByte( ) == 1 )
	      {
	          // Rule ids are read and discarded.
	          byte aNum = dis.readByte( );
	          for( int i = 0; i < aNum; i++ )
	          {
	              dis.readShort( );
	          }
	      }

	      // powerups
	      if( dis.readByte( ) == 1 )
	      {
	          byte aNum = dis.readByte( );

	          levelInitialPowerUps = new byte[ aNum ];

	          for( int i = 0; i < aNum; i++ )
	          {
	        	  levelInitialPowerUps[ i ] = dis.readByte( );
	          }
	      }

	      // Status bonuses
	      if( dis.readByte( ) == 1 )
	      {
	          // Status bonuses: four optional shorts per entry, all read and discarded.
	          byte aNum = dis.readByte( );

	          for( int i = 0; i < aNum; i++ )
	          {
	              for( int j = 0; j < 4; j++ )
	              {
	                  if( dis.readByte( ) == 1 )
	                      dis.readShort( );
	              }
	          }
	      }

	      // style board
	      if( dis.readByte( ) == 1 )
	      {
	          // Style board: per entry a style id, flags and a power-up, followed by optional
	          // climax and double-time bytes.
	          byte index = dis.readByte( );

	          levelStyleBoardId = new short[ index ];
	          levelStyleBoardFlag = new byte[ index ];

	          levelStyleBoardPowerUp = new byte[ index ];
	          levelStyleBoardClimax = new byte[ index ];
	          levelStyleBoardDoubleTime = new byte[ index ];

	          currentStyle = 0;

	          short[] styleSequence = new short[ index ];

	          int usedNum = 0;
	          int showNum = 0;

	          for( int i = 0; i < index; i++ )
	          {
	        	  levelStyleBoardId[ i ] = dis.readShort( );

	        	  levelStyleBoardFlag[ i ] = dis.readByte( );

	        	  levelStyleBoardPowerUp[ i ] = dis.readByte( );

	        	  // Power-ups outside the six handled types are stored as kPowerUp_None.
	        	  if( !(validatePowerup( levelStyleBoardPowerUp[ i ] ) ) )
	        		  levelStyleBoardPowerUp[ i ] = kPowerUp_None;

	        	  if( ( levelStyleBoardFlag[ i ] & 0x10 ) != 0 )
	        		  levelStyleBoardClimax[ i ] = dis.readByte( );

	        	  if( ( levelStyleBoardFlag[ i ] & 0x20 ) != 0 )
	        		  levelStyleBoardDoubleTime[ i ] = dis.readByte( );

	        	  if( ( levelStyleBoardFlag[ i ] & 0x04 ) != 0 )
	        		  showNum++;

	        	  // Collects the distinct style ids in first-seen order; these become the choices
	        	  // of the swap-style menu.
	        	  boolean different = true;

	        	  for( int f = 0; f < usedNum; f++ )
	        		  if( styleSequence[ f ] == levelStyleBoardId[ i ] )
	        			  different = false;

	        	  if( different )
	        		  styleSequence[ usedNum++ ] = levelStyleBoardId[ i ];
	          }

	          levelStyleUsedStyles = new short[ usedNum ];

	          for( int i = 0; i < usedNum; i++ )
	          {
	        	  levelStyleUsedStyles[ i ] = styleSequence[ i ];
	          }

	          // Styles flagged 0x04 are previewed at level start in board order, repeats included.
	          if( showNum > 0 )
	          {
	        	  levelStylesToShow = new short[ showNum ];

	        	  int n = 0;
	        	  for( int i = 0; i < index; i++ )
	        	  {
	        		  if( ( levelStyleBoardFlag[ i ] & 0x04 ) != 0 )
	        			  levelStylesToShow[ n++ ] = levelStyleBoardId[ i ];
	        	  }
	          }
	      }

	      // Clothes bag
	      if( dis.readByte( ) == 1 )
	      {
	          // The inner byte says whether a clothes bag follows; the two trailing bytes are read
	          // either way.
	          if( dis.readByte( ) == 1 )
	          {
	              levelRackAllClothesSlotsNum = dis.readByte( );

	              // read bag name
	              dis.readUTF( );

	              byte k = dis.readByte( );

	              levelRackAllClothesId = new short[ k ];
	              levelRackAllClothesFrequency = new byte[ k ];

	              for( int i = 0; i < k; i++ )
	              {
	            	  levelRackAllClothesId[ i ] = dis.readShort( );
	            	  levelRackAllClothesFrequency[ i ] = dis.readByte( );
	              }

	              // Bags are indexed by cloth type 0 to 3; types without clothes keep a null bag.
	              levelRackAllClothesBag = new short[ 4 ][];

	              Tools.println( "maxtypes :" );
	              Tools.println( 0 );

	              int maxTypes = 0;
	              for( int t = 0; t < 4; t++ )
	              {
	            	  if( createBag( t ) != null )
	            		  maxTypes++;
	              }

	              Tools.println( "maxtypes :" );
	              Tools.println( maxTypes );

	              // Lists the types that have a bag, in ascending order.
	              levelRackAllClothesBagTypes = new byte[ maxTypes ];

	              int n = 0;
	              for( byte t = 0; t < 4; t++ )
	              {
	            	  if( levelRackAllClothesBag[ t ] != null )
	            		  levelRackAllClothesBagTypes[ n++ ] = t;
	              }
	          }

	          dis.readByte( );
	          dis.readByte( );
	      }

	      dis.close( );
	    }
	    catch( Exception e )
	    {
	      finish = false;
	    }

	    return finish;
	  }

	    /**
	     * Refreshes the stage's send button from its model's readiness and rebuilds the send list.
	     */
	    void updateStage( GameObject stage )
	    {
	      if( isStageModelReady( stage ) )
	        changeStageButton( stage, true );
	      else
	        changeStageButton( stage, false );

	      updateSendButton( );
	    }

	    /**
	     * Rebuilds modelsToSend in stage order: each stage gets its model when ready and null
	     * otherwise.
	     */
	    void updateSendButton( )
	    {
	      GameObject[] stages = mStages.getChildArray( );

	      int j = 0;

	      for( int j2 = 0; j2 < stages.length; j2++ )
	      {
	        // Only stage objects (hash 23) take a slot.
	        if( stages[ j2 ].mHashName == 23 )
	        {
		        if( isStageModelReady( stages[ j2 ] ) )
			        modelsToSend[ j++ ] = stages[ j2 ].getChildByHashName( (byte)11 );
		        else
			        modelsToSend[ j++ ] = null;
	        }
	      }
	    }

	    /**
	     * Index of o in oo by reference, or -1.
	     */
	    int getObjectNum( GameObject[] oo, GameObject o )
	    {
	      for( int i = 0; i < oo.length; i++ )
	      {
	        if( oo[ i ] == o )
	          return i;
	      }

	      return -1;
	    }

	    /**
	     * Returns the first stage whose global top-left corner lies within w by h of the point
	     * going back, that is whose box of size w by h contains the point.
	     */
	    public GameObject getModelFromXY( int x, int y, int w, int h )
	    {
	      GameObject[] stages = mStages.getChildArray( );

	      System.out.println( "stage length " + stages.length );

	      for( int i = 0; i < stages.length; i++ )
	      {
	        System.out.println( "x: " + x + " y:" + y + " o[i].x:" + stages[ i ].getGlobalX( ) + " o[i].y:"
	        		+ stages[ i ].getGlobalY( ) );

	        if( x >= stages[ i ].getGlobalX( ) && x <= stages[ i ].getGlobalX( ) + w
	        		&& y >= stages[ i ].getGlobalY( ) && y <= stages[ i ].getGlobalY( ) + h )
	          return stages[ i ];
	      }

	      return null;
	    }

	    /**
	     * Shows box over the level with the dressing room disabled, or destroys it and enables the
	     * dressing room again.
	     */
	    void showMessageBox( GameObject box, boolean show )
	    {
	    	if( show )
	    	{
	    		mDressingRoom.enable( false );
	    		mLevel.addChild( box );
	    		box.focus( true );

	    		if( mGameState.touchScreenOn )
	    			mGameState.setSoftkeys( 1, 10 );

	    		GameState.getInstance( ).consumeKeyClicked( );
	    	}
	    	else
	    	{
	    		box.destroy( );
	    		mDressingRoom.enable( true );
	    	}
	    }

	    /**
	     * Same as showMessageBox but over the runway and attached to the root.
	     */
	    void showRunwayMessageBox( GameObject box, boolean show )
	    {
	    	if( show )
	    	{
	    		mRunway.enable( false );
	    		mGameState.getRoot( ).addChild( box );
	    		box.focus( true );
	    		GameState.getInstance( ).consumeKeyClicked( );
	    	}
	    	else
	    	{
	    		box.destroy( );
	    		mRunway.enable( true );
	    	}
	    }

	    /**
	     * Opens or closes the power-up panel; while it is open the dressing room is disabled and
	     * the icon and send-all button are hidden.
	     */
	    void showPowerups( boolean show  )
	    {
	    	sortPowerups( );

	    	mPowerups.enableAndVisible( show );
	    	mPowerups.focus( show );

	    	mDressingRoom.enable( !show );

	    	if( show )
	    	{
	    		mGameState.setSoftkeys( -1, 28 );
	    		mPowerupIcon.visible( false );
	    		mSendAll.visible( false );
	    	}
	    	else
	    	{
	    		mGameState.setSoftkeys( ( mGameState.touchScreenOn )?-1:1, 10 );
	    		mPowerupIcon.visible( true );
	    		mSendAll.visible( true );
	    	}

	    	// Closing returns keyboard focus to the rail.
	    	if( !show ) currentFocus = focus( focusArray, FOCUS_RESET, currentFocus, -1 );

	    	GameState.getInstance( ).consumeKeyClicked( );
	    }

	  /**
	   * Rebuilds the power-up icon from scratch, puts the new one into focusArray, lays the
	   * power-up buttons out in a three-column grid and draws a small icon of each onto the icon.
	   */
	  void sortPowerups( )
	  {
	  	GameObject[] ob = mPowerups.getChildArray( );

	  	GameObject oldIcon = mPowerupIcon;

	  	// The icon is rebuilt on every call so the small icons of removed power-ups disappear.
	  	gamePlayfield.removeChild( mPowerupIcon );

	  	mPowerupIcon = null;
	  	mPowerupIcon = Helper.makeButton( null, (byte)31,
	  	                                  POWERUP_X, POWERUP_Y,
	  	                                  new short[]{ 485, 485, 485 } , this, 20, (byte)1 );

	  	gamePlayfield.addChild( mPowerupIcon );

	  	if( focusArray != null && getObjectNum( focusArray, oldIcon ) >= 0 )
	  		focusArray[ getObjectNum( focusArray, oldIcon ) ] = mPowerupIcon;

	  	if( ob == null )
	  	{
	  		System.out.println(  "ob == null" );

	  		mPowerupIcon.enable( false );
	  	}
	  	else
	  	{
	  		for( int iOb = 0; iOb  < ob.length; iOb++ )
	  		{
	  			// Example: entry 4 goes to column 1, row 1, that is x = WIDTH + X and y = Y +
	  			// HEIGHT.
	  			int x = LEVEL_POWERUP_WIDTH * ( iOb % 3 ) + LEVEL_POWERUP_X;
	  			int y = LEVEL_POWERUP_Y + LEVEL_POWERUP_HEIGHT * ( iOb / 3 );

	  			if( ob[ iOb ] != null )
	  				ob[ iOb ].setLocalXY( x, y );

	  			// At most six entries are shown; addPowerup refuses a seventh.
	  			if( iOb > 5 )
	  				ob[ iOb ].enableAndVisible( false );
	  			else
	  				ob[ iOb ].enableAndVisible( true );

	  			int iType = ob[ iOb ].powerUpType;

	  			System.out.println(  "sort powerups - num " + iOb + " - type " + iType );

	  			short s = (short)( iType + 496 );

	  			// icon grid origin and spacing inside the power up button
	  			int X1;
	  			int Y1;
	  			int X2;
	  			int Y2;

	  			if( GameCanvas.isHandset( 0 ) )
	  			{
	  				X1 = 20;
	  				Y1 = 19;
	  				X2 = 25;
	  				Y2 = 25;
	  			}
	  			else if( GameCanvas.isHandset( 1 ) )
	  			{
	  				X1 = 33;
	  				Y1 = 33;
	  				X2 = 42;
	  				Y2 = 42;
	  			}
	  			else if( GameCanvas.isHandset( 2 ) )
	  			{
	  				X2 = 22;
	  				Y2 = 22;
	  				Y1 = 18;
	  				X1 = 18;
	  			}
	  			else
	  			{
	  				Y2 = 0;
	  				X2 = 0;
	  				Y1 = 0;
	  				X1 = 0;
	  			}

	  			if( iType >= 0 )
	  			{
	  				int iconX = X2 * ( iOb % 3 ) + X1;

	  				// The small icons sit in two rows; only the second row (entries 3 to 5) gets
	  				// the Y2 offset.
	  				if( iOb <= 2 )
	  					Y2 = 0;

	  				mPowerupIcon.addChild( Helper.createSimpleImage( s, iconX, Y2 + Y1, 3, 0 ) );
	  			}
	  		}

	  		if( ob.length > 0 )
	  		{
	  			mPowerupIcon.enable( true );

	  			Helper.changeButtonImages( mPowerupIcon, new short[]{ 485, 485, 485 } );
	  		}
	  		else
	  			mPowerupIcon.enable( false );
	  	}
	  }

	  /**
	   * Returns any held item, applies the power-up (shuffle types or enter a stage-picking mode),
	   * then redraws and closes the power-up panel.
	   */
	  void usePowerup( int type )
	  {
		  System.out.println(  "usePowerup " + type );

	    putClothBackOnHanger( );

	    switch( type )
	    {
	      case kPowerUp_ShuffleTops:
	        replaceItemsOfType( 1 );
	        break;
	      case kPowerUp_ShuffleBottoms:
	        replaceItemsOfType( 2 );
	        break;
	      case kPowerUp_ShuffleShoes:
	        replaceItemsOfType( 3 );
	        break;
	      case kPowerUp_ShuffleAll:
	        replaceItemsOfType( 0 );
	        break;
	      case kPowerUp_GetMatching:
	        System.out.println( "setting STATE_GET_MATCHING" );
	        setState( STATE_GET_MATCHING );
	        break;
	      case kPowerUp_SwapStyle:
	        System.out.println( "setting STATE_SWAP_STYLE" );
	        setState( STATE_SWAP_STYLE );
	        break;
	    }

	    sortPowerups( );

	    showPowerups( false );
	  }

	    /**
	     * Accepts only the six power-ups that usePowerup acts on.
	     */
	    boolean validatePowerup( byte p )
	    {
	    	return  ( p == kPowerUp_ShuffleTops )||
						( p == kPowerUp_ShuffleBottoms  )||
						( p == kPowerUp_ShuffleShoes )||
						( p == kPowerUp_ShuffleAll )||
						( p == kPowerUp_GetMatching )||
						( p == kPowerUp_SwapStyle );
	    }

	    /**
	     * Picks a background index from the end of the level name; the first matching group wins
	     * and names matching none give 0.
	     */
	    static int getBackground( String nLevel )
	    {
	      int IDBG = 0;

	      if( nLevel.endsWith( "1_1" )
	    		  ||nLevel.endsWith( "1_2" )
	    		  ||nLevel.endsWith( "1_6" )
	    		  ||nLevel.endsWith( "1_7" ))
	      {
	    	  System.out.println(  "LA" );
	      }
	      else if( nLevel.endsWith( "1_9" )
	    		  ||nLevel.endsWith( "1_12" )
	    		  ||nLevel.endsWith( "1_15" )
	    		  ||nLevel.endsWith( "2_1" ))
	      {
	    	  IDBG = 1;
	    	  System.out.println(  "Berlin" );
	      }
	      else if( nLevel.endsWith( "2_4" )
	    		  ||nLevel.endsWith( "2_5" )
	    		  ||nLevel.endsWith( "2_7" )
	    		  ||nLevel.endsWith( "2_10" ))
	      {
	    	  IDBG = 2;
	    	  System.out.println(  "Paris" );
	      }
	      else if( nLevel.endsWith( "2_12" )
	    		  ||nLevel.endsWith( "2_15" )
	    		  ||nLevel.endsWith( "3_2" )
	    		  ||nLevel.endsWith( "3_5" ))
	      {
	    	  IDBG = 3;
	    	  System.out.println(  "Santiago" );
	      }
	      else if( nLevel.endsWith( "3_10" )
	    		  ||nLevel.endsWith( "3_13" )
	    		  ||nLevel.endsWith( "3_15" )
	    		  ||nLevel.endsWith( "4_1" ))
	      {
	    	  IDBG = 4;
	    	  System.out.println(  "NY" );
	      }

	      return IDBG;
	    }

	    /**
	     * Starburst Y limited to the game area.
	     */
	    int getStarBurstY( )
	    {
	    	return Math.min( RUNWAY_STARBURST_Y, GameCanvas.GAME_HEIGHT );
	    }

	    /**
	     * Text lookups: style names start at text 59 and attribute names at text 119, offset by
	     * their id.
	     */
	    String getShortStyleNameById( int styleId )
	    {
	    	return getStyleNameById( styleId );
	    }

	    String getStyleAttributeName( int attr )
	    {
	    	return GameState.getText( attr + 119 );
	    }

	    String getStyleNameById( int styleId )
	    {
	    	return GameState.getText( styleId + 59 );
	    }

	    void goToRunway( )
	    {
	    }

	    /**
	     * Shows the outfit total on the runway, draws the stars it earns, and at three or more
	     * stars awards the style's power-up once.
	     */
	    void updateModelScore( GameObject model )
	    {
	    	GameObject object = mRunwayScore.getChildByHashName( (byte)5 );

	    	if( object == null )
	    	{
	    		object = Helper.makeLabel( "", (byte)5, GameCanvas.WIDTH_2, RUNWAY_SCORE_DISPLAY_TEXT_Y, 3, (byte)1 );
	    		mRunwayScore.addChild( object );
	    	}

	    	Helper.changeText( object, "" + lastModelScoreOverall );

	    	int t = -1;

	    	// t ends as the last threshold index the total reaches, so with ascending thresholds
	    	// it counts the stars earned minus one.
	    	for( int i = 0; i < levelOutfitStarPoints.length; i++ )
	    	{
	    		if( lastModelScoreOverall >= levelOutfitStarPoints[ i ] )
	    			t = i;
	    	}

	    	// put stars to the runway map
	    	if( t >= 0 )
	    	{
	    		// Each star is a separate image with its own id, 511 plus its index.
	    		for( int i = 0; i < t + 1; i++ )
	    		{
	    			mRunwayScore.addChild( Helper.createSimpleImage( ( short )( i + 511 ), GameCanvas.WIDTH_2, RUNWAY_SCORE_DISPLAY_Y, 3, 0 ) );
	    		}

	    		// The reward is cleared even when the panel is full, so each board entry can award
	    		// its power-up once.
	    		if( t >= 2 && levelStyleBoardPowerUp[ DataTable.getInteger( model, "styleId", -1 ) ] >= 0 )
	    		{
	    			if( addPowerup( levelStyleBoardPowerUp[ DataTable.getInteger( model, "styleId", -1 ) ]  ) )
	    			{
	    				GameObject o = Helper.createSimpleImage(
	    						( short )( levelStyleBoardPowerUp[ DataTable.getInteger( model, "styleId", -1 ) ] + 496 ),
	    						GameCanvas.WIDTH, 0, 24, 0 );

	    				o.addProperty( new BlinkOnFocus( true ) );

	    				mRunwayModel.addChild( o );
	    			}

	    			levelStyleBoardPowerUp[ DataTable.getInteger( model, "styleId", -1 ) ] = -1;
	    		}
	    	}

	    	updateLevelScore( );
	    }

	    /**
	     * Stars are the number of the highest threshold reached, each compared times 10; for
	     * example thresholds 100, 200, 300 and a score of 2500 give 2. Below the first, levelStars
	     * keeps its value.
	     */
	    void updateLevelScore( )
	    {
	    	for( int i = levelStarPoints.length - 1; i >= 0;  i-- )
	    	{
	    		if( levelScore >=  levelStarPoints[ i ] * 10 )
	    		{
	    			levelStars = (byte)( ++i );
	    			break;
	    		}
	    	}
	    }

	/**
	 * Adds a power-up button (hash 30) with image 487 plus its type and the type stored for
	 * onMessage; returns false when six are already held.
	 */
	boolean addPowerup( int powerUpType )
	{
		boolean result = false;

		if( mPowerups.getChildNum() < 6 )
		{
			short s = (short)( powerUpType + 487 );
			GameObject g = Helper.makeButton( null, (byte)30,
					0, 0,
					new short[]{ s, s, s } , this, 3, (byte)1 );

			g.powerUpType = powerUpType;

			DataTable.setInteger( g, "type", powerUpType );

			mPowerups.addChild( g );

			sortPowerups( );

			result = true;
		}

		return result;
	}

	/**
	 * Bubble sort of v ascending, applying each swap to s as well so both arrays stay paired.
	 */
	void sort( int[] v, GameObject[] s )
	{
		boolean unsorted = true;

		int i;

		while( unsorted )
		{
			unsorted = false;
			for( i = 0; i < ( v.length-1 ); i++ )
			{
				if( v[ i ] > v[ i + 1 ] )
				{
					swap( v, s, i, i + 1 );
					unsorted = true;
				}
			}
		}
	}

	void swap( int[] v, GameObject[] s, int i, int j )
	{
		GameObject g = s[ i ];
		int  t = v[ i ];

		s[ i ] = s[ j ];
		v[ i ] = v[ j ];

		s[ j ] = g;
		v[ j ] = t;
	}

	Cloth getClothFromBag( int clothType )
	{
		return grabFromBag( clothType );
	}

	/**
	 * Accepts either a holder with a clothing child or the clothing object itself, and returns its
	 * ClothingItem or null.
	 */
	ClothingItem getClothingItem( GameObject model )
	{
		if( model != null )
		{
			GameObject itemCloth = model.getChildByHashName( (byte)12 );

			if( itemCloth != null )
				model = itemCloth;

			if( model != null )
				return (ClothingItem) model.getPropertyByHashType( (byte)12 );
		}
		return null;
	}

	/**
	 * Hands out the next board index, or -1 once all entries are used.
	 */
	int advanceStyleBoard( )
	{
		short r;

		if( currentStyle >= levelStyleBoardId.length )
			r = -1;
		else
			r = currentStyle++;

		return r;
	}

	/**
	 * Drops the shared clothing tables that loadClothes filled.
	 */
	public boolean destroy( )
	{
		Cloth.clothes = null;
		return true;
	}

	/**
	 * Switches phase: the old phase's objects are hidden or destroyed first, then the new phase is
	 * built; setting the current phase again only consumes the key.
	 */
	void setState( int newState )
	{
		GameState.getInstance( ).consumeKeyClicked( );

		if( mState != newState )
		{
			switch( mState )
			{
				case STATE_DRESSING_ROOM:
					mLevel.enableAndVisible( false );
					break;

				case STATE_RUNWAY:
					mRunway.enableAndVisible( false );
					mRunwayModel.destroyAllChildrenNow( );
					break;

				case STATE_SHOW_STYLES:
					Tools.println( "remove styles show" );
					mStylesToShow.destroyNow( );
					mStylesToShow = null;
					break;

				case STATE_HELP:
					if( mStylesToShow != null )
						mStylesToShow.destroyNow( );
					mStylesToShow = null;
					break;

				// The matching modes moved mStages into an overlay; it goes back next to
				// mSendButtons and the saved stage index is restored.
				case STATE_GET_MATCHING:
				case STATE_SWAP_STYLE:
					currentStage = saveCurrentStage;
					gamePlayfield.addChild( mStages, false, mSendButtons );
					mMatchingObject.destroyNow( );
					mMatchingObject = null;
					break;

				case STATE_SWAP_STYLE_CHANGE:
					mMatchingObject.destroyNow( );
					mMatchingObject = null;
					break;
			}

			mState = newState;

			switch( newState )
			{
				case STATE_DRESSING_ROOM:

					mLevel.enableAndVisible( true );
					// Entering the dressing room refills the stages; with no models left it moves
					// on to STATE_END_LEVEL at once, and the remaining dressing room setup still
					// runs after that nested change.
					if( fillAllStages( true ) )
						setState( STATE_END_LEVEL );

					currentFocus = focus( focusArray, FOCUS_RESET, currentFocus, -1 );

					displayLevelScore = levelScore;

					mGameState.setSoftkeys( ( mGameState.touchScreenOn )?-1:1, 10 );
					break;

				case STATE_RUNWAY:
				{
					Tools.println( "state = STATE_RUNWAY" );
					mRunway.enableAndVisible( true );

					int i = 0;

					// The chain bonus depends on how many models are queued: one gives 0, two give
					// 250, three give 500.
					mModelChainBonus = 0;

					for( int i2 = 0; i2 < modelsToGo.length; i2++ )
					{
						if( modelsToGo[ i2 ] != null )
						{
							mModelChainBonus = new short[]{ 0, 250, 500 }[ i ];
							i++;
						}
					}

					nextModelToCheck( );

					mGameState.setSoftkeys( -1, -1 );
					break;
				}

				case STATE_END_LEVEL:

					// levelToLoad holds the stage index in its upper half and the level index in
					// its low byte; scores are stored divided by 10 and replace the saved one only
					// when higher.
					mLevel.destroyAllChildrenNow( );

					// If score is best for this level
					if( mGameState.stageLevelScores[ mGameState.levelToLoad >> 16 ][ mGameState.levelToLoad & 0xff ] < (short)( levelScore / 10 ) )
					{
						mGameState.stageLevelScores[ mGameState.levelToLoad >> 16 ][ mGameState.levelToLoad & 0xff ] = (short)( levelScore / 10 );
						mGameState.stageLevelStars[ mGameState.levelToLoad >> 16 ][ mGameState.levelToLoad & 0xff ] = levelStars;
					}

					mGameState.saveRms( );

					Tools.println( "levelStars " );
					Tools.println( levelStars );

					Tools.println( "levelScore " );
					Tools.println( levelScore );

					mGameState.lastLevelStars = levelStars;
					mGameState.lastLevelScore = (short)( levelScore / 10 );

					// Three or more stars go to game state 14, fewer to 15.
					if( levelStars >= 3 )
						GameState.getInstance( ).gotoState( 14 );
					else
						GameState.getInstance( ).gotoState( 15 );

					break;

				case STATE_SHOW_STYLES:

					if( mStylesToShow == null )
					{
						mStylesToShow = new GameObject( );
						mGameState.getRoot().addChild( mStylesToShow );
					}

					nextStyleToShow( );

					mGameState.setSoftkeys( 21, -1 );
					break;

				// Help shows the level behind a how-to-play box: the level is updated once so it
				// draws, then disabled so only the box takes input.
				case STATE_HELP:
					mLevel.enableAndVisible( true );
					mLevel.onUpdate( mGameState );
					mLevel.enable( false );

					mStylesToShow = new GameObject( );
					mStylesToShow.focus(true);

					mStylesToShow.addChild( Helper.makeMessageBox( mGameState.getHowToPlayText( ),
							21,
							10,
							(byte)37,
							this, (byte)1,
							3,
							14243219, 14737632, 3 ).focus(true) );

					mLevel.visible( true );

					mGameState.getRoot().addChild( mStylesToShow );
					break;

				case STATE_GET_MATCHING:
				case STATE_SWAP_STYLE:
				{
					putClothBackOnHanger( );

					// The keyboard selection starts on the first stage passing isFlag(4); the
					// previous index is saved for when the mode ends.
					saveCurrentStage = currentStage;
					GameObject[] stages = mStages.getChildArray( );
					for( int i = 0; i < stages.length; i++ )
					{
						if( stages[ i ].isFlag( 4 ) )
						{
							currentStage = i;
							break;
						}
					}

					mMatchingObject = new GameObject( );

					mMatchingObject.addProperty( new GameSprite( (short)507, 0, 20, 0, 0 ) );

					mMatchingObject.addChild(
							Helper.makeLabel(
								( newState == STATE_GET_MATCHING )?GameState.getText( 35 ):GameState.getText( 34 ),
								( byte )0,
								GameCanvas.WIDTH_2,
								LEVEL_CLIMAX_Y,
								17,
								(byte)1,
								GameCanvas.WIDTH,
								-1, false )
							);

					// The stages are moved into the overlay so they stay touchable above its
					// background.
					mMatchingObject.addChild( mStages );

					mGameState.getRoot( ).addChild( mMatchingObject );
					break;
				}

				case STATE_SWAP_STYLE_CHANGE:
				{
					// One menu entry per distinct board style; each entry's hash is its index,
					// which onMessage uses to find the chosen style.
					String[] steyls = new String[ levelStyleUsedStyles.length ];

					byte[] hashes = new byte[ levelStyleUsedStyles.length ];

					for( int i = 0; i < hashes.length; i++ )
					{
						steyls[ i ] = getShortStyleNameById( levelStyleUsedStyles[ i ] );

						hashes[ i ] = (byte)i;
					}

					mMatchingObject = new GameObject( );
					mMatchingObject.focus( true );
					mMatchingObject.enable( true );

					mMatchingObject.addProperty( new GameSprite( (short)507, 0, 20, 0, 0 ) );

					mMatchingObject.addChild(
							Helper.makeLabel(
									GameState.getText( 34 ),
									( byte )0,
									GameCanvas.WIDTH_2,
									levelStageStartY / 2,
									3,
									(byte)1,
									GameCanvas.WIDTH,
									-1, false )
					);

					mMatchingObject.addChild( mGameState.makeSimpleMenu( steyls, hashes, SOFTKEYS_HEIGHT, true, this ) );

					mGameState.getRoot( ).addChild( mMatchingObject );

					System.out.println( "Created swap style change menu" );
					break;
				}
			}
		}
	}

	/**
	 * Shows the next preview style with its sample outfit and attribute list; after the last one
	 * the level starts, or the help box follows when levelToLoad is 0.
	 */
	void nextStyleToShow( )
	{
		if( ++currentStyleToShow >= levelStylesToShow.length )
		{
			setState( ( mGameState.levelToLoad != 0 )?STATE_DRESSING_ROOM:STATE_HELP );
		}
		else
		{
			mStylesToShow.destroyAllChildrenNow( );
			mStylesToShow.enableAndVisible( true );

			int xOffsetLabel = GameCanvas.WIDTH - ( GameCanvas.WIDTH / 8 );

			if( GameCanvas.isHandset( 3 ) )
				xOffsetLabel = GameCanvas.WIDTH;

			System.out.println( "Actual width = " + GameCanvas.WIDTH );

			GameObject mBand;

			if( GameCanvas.WIDTH == 800 )
			{
				mBand = Helper.createSimpleImage( (short)535, -27, 0, 20, 0 );
			}
			else
			{
				mBand = Helper.createSimpleImage( (short)535, 0, 0, 20, 0 );
			}

			mStylesToShow.addChild(mBand);

			// The outfit's x is derived from the label width: centre, minus half of it, plus a
			// tenth of it, plus 20.
			int x = GameCanvas.WIDTH_2 - ( xOffsetLabel >> 1 ) + ( xOffsetLabel / 10 ) + 20;

			int yOffsetForModel;

			// The model's vertical offset depends on the font height per handset; later checks
			// override earlier ones, so handset 2 ends with three lines.
			if( GameCanvas.isHandset( 0 ) )
			{
				yOffsetForModel = GameState.gFonts[ 1 ].getHeight( ) * 4;
			}
			else
			{
				yOffsetForModel = 0;
			}
			if( GameCanvas.isHandset( 1 ) )
			{
				yOffsetForModel = GameState.gFonts[ 1 ].getHeight( ) * 4 - 40;
			}
			if( GameCanvas.isHandset( 2 ) )
			{
				yOffsetForModel = GameState.gFonts[ 1 ].getHeight( ) * 3;
			}

			GameObject mLabel = new GameObject( );
			mLabel.setLocalXY( GameCanvas.WIDTH_2, yOffsetForModel / 2 );
			mLabel.addProperty( new GameText( getStyleNameById( levelStylesToShow[ currentStyleToShow ] ), ( byte )1, 0, 3 ) );
			mStylesToShow.addChild( mLabel );

			if( !( GameCanvas.isHandset( 2 ) ) )
			{
				x += 20;
				yOffsetForModel += 22;
			}
			else
			{
				yOffsetForModel += 20;
			}

			if( GameCanvas.isHandset( 1 ) )
			{
				if( GameCanvas.WIDTH == 800 )
					x += 0;
				else
					x += 21;
				yOffsetForModel += 60;
			}

			mStylesToShow.addChild( makeStyleShowOutfit( levelStylesToShow[ currentStyleToShow ] ).setLocalXY( x, yOffsetForModel ) );

			if( GameCanvas.isHandset( 1 ) )
			{
				yOffsetForModel -= 38;
			}

			StringBuffer sb = new StringBuffer( );

			// Attribute names of the previewed style, one per line.
			for( int i2 = 0; i2 < stylesAttributes[ levelStylesToShow[ currentStyleToShow ] ].length; i2++ )
			{
				if( i2 != 0 ) sb.append( "\n" );

				sb.append( getStyleAttributeName( stylesAttributes[ levelStylesToShow[ currentStyleToShow ] ][ i2 ] ) );
			}

			// The attribute box fills the height left under the model above two softkey bars.
			int attrHeight = GameCanvas.HEIGHT - ( SOFTKEYS_HEIGHT * 2 ) - yOffsetForModel;

			GameObject mMessageBox;

			if( !( GameCanvas.isHandset( 2 ) ) )
			{
				String s = sb.toString( );
				byte b = STYLE_SHOW_ATTR_FONT;

				mMessageBox = Helper.makeMessageBox( s, -1, -1, (byte)0, null, b, 5,
						LEVEL_STYLES_ATTRIBUTES_X / 2 + xOffsetLabel / 2,
						attrHeight, 0xffffff, 0, 6 )
						.setLocalXY( GameCanvas.WIDTH_2 + LEVEL_STYLES_ATTRIBUTES_X + 50, ( attrHeight >> 1 ) + yOffsetForModel - 8 );
			}
			else
			{
				mMessageBox = Helper.makeMessageBox( sb.toString( ), -1, -1, (byte)0, null, (byte)0, 5,
						xOffsetLabel / 2 + LEVEL_STYLES_ATTRIBUTES_X / 2,
						attrHeight, 0xffffff, 0, 6 )
						.setLocalXY( GameCanvas.WIDTH_2 + LEVEL_STYLES_ATTRIBUTES_X + 42, ( attrHeight >> 1 ) + yOffsetForModel - 8 );
			}

			mStylesToShow.addChild( mMessageBox );
		}
	}

	/**
	 * Applies the chosen stage: in matching mode the model's clothes go back to the rail and the
	 * best-scoring rail item of each type is put on; in swap mode the stage is kept and the style
	 * menu opens.
	 */
	void selectStage( int stage )
	{
		stagesSetBlink( -1 );

		if( mState == STATE_GET_MATCHING )
		{
			System.out.println(  "In get matching" );

			GameObject go = mStages.getChildArray( )[ stage ].getChildByHashName( (byte)11 );

			// The clothes go back as the same items, so they can be picked again as best matches.
			putClothesOnRack( go, true );

			for( int i = 1; i < 4; i++ )
			{
				GameObject o = getBestScoreItem( levelStyleBoardId[ DataTable.getInteger( go, "styleId", -1 ) ], i );

				if( o != null )
				{
					// itemToChange places the item in the slot and wearCloth then completes the
					// wear, returning whatever that slot held to the source hanger.
					itemToChange( go, o, o.mParent );

					wearCloth( o );
				}
			}

			setState( STATE_DRESSING_ROOM );
		}
		else
		{
			System.out.println(  "In state swapp style" );

			selectedStage = stage;

			setState( STATE_SWAP_STYLE_CHANGE );
		}
	}

	/**
	 * Wraps currentStage into range before returning that stage: past the end it goes to 0, below
	 * 0 to the last stage.
	 */
	GameObject getCurrentStage( )
	{
		GameObject[] stages = mStages.getChildArray( );

		if( currentStage >= stages.length )
			currentStage = 0;

		if( currentStage < 0 )
			currentStage = stages.length - 1;

		return stages[ currentStage ];
	}

	/**
	 * Steps the stage index forward or back, wrapping through getCurrentStage, until it lands on a
	 * stage passing isFlag(4).
	 */
	void nextStage( boolean ahead )
	{
		do
		{
			if( ahead )
				currentStage++;
			else
				currentStage--;
		} while( !( getCurrentStage( ).isFlag( 4 ) ) );
	}
}
