/*
 * Holds the game's shared drawing settings as static fields: colors, timeouts, font indices,
 * screen positions and body-part offsets for the models. The final colors and timings are fixed
 * when the class loads. The non-final layout fields stay at 0, or null for the arrays, until a
 * GameDefs object is constructed. Construction then writes a full layout set chosen by
 * GameCanvas.isHandset. Code that reads the layout before that construction sees the zero
 * defaults, and each later construction overwrites every value again.
 */
package c2ma.android.jojofashion2.installer.Ads;

/**
 * The class declares no instance fields, so a GameDefs object carries no state of its own. Its
 * only effect is the static writes done by the constructor.
 */
public class GameDefs {
	
	/**
	 * Colors are six hex digits, one byte each for red, green and blue, with no alpha byte.
	 * Because they are final, they are the same on every screen set.
	 */
	public static final int LEVEL_RACK_COLOR 					= 0x844B5D;
	public static final int LEVEL_RACK_COLOR_BORDER 			= 0x743B4D;
	
	public static final int LEVEL_BACKGROUND_COLOR_TOP 			= 0x000000;
	public static final int LEVEL_BACKGROUND_COLOR_MIDDLE 		= 0x945B6D;
	public static final int LEVEL_BACKGROUND_COLOR_BOTTOM 		= 0x945B6D;
	public static final int LEVEL_BACKGROUND_COLOR_BOTTOM_IMAGE	= 0x5A4946;
	public static final int LEVEL_BACKGROUND_COLOR_MIDDLE_IMAGE	= 0x7D6563;
	
	public static final int MAINMENU_BACKGROUND_COLOR 			= 0x12123D;
	public static final int MSG_BOX_COLOR_BORDER 				= 0x17AFBA;
	/**
	 * Not final, so it is 0 until the constructor runs. The first branch sets it to 0xD0D0D0 and
	 * the other two set it to 0xE0E0E0.
	 */
	public static int MSG_BOX_COLOR;
	
	public static final int MSG_BOX2_COLOR_BORDER 				= 0xE0E0E0;
	public static final int MSG_BOX2_COLOR 						= 0xD95593;
	
	public static final int STYLESHOW_COLOR_LABEL 				= 0x0C505D;
	public static final int STYLESHOW_COLOR_FOREGROUND 			= 0x148293;

	public static final int STYLESHOW_COLOR_BACKGROUND 			= 0x0E8490;
	public static final int STYLESHOW_COLOR_BOX_1 				= 0x016680;
	public static final int STYLESHOW_COLOR_BOX_2 				= 0x0A7680;
	
	public static final int SOFTKEYS_COLOR_FRONT 				= 0xE0E0E0;
	public static final int SOFTKEYS_COLOR_BACK 				= 0xD95593;

	/**
	 * These three are also left to the constructor and read as 0 before it runs. Only
	 * INTRO_LOGO_COLOR differs between the second and third branches' values and the first's.
	 */
	public static int DIALOG_BOX_COLOR_BORDER;
    	
	public static int DIALOG_BOX_COLOR;
	public static int INTRO_LOGO_COLOR;
		
	/**
	 * Set by the constructor to 854x480, 480x320 or 320x240, one pair per branch.
	 */
	public static int REF_WIDTH; 
	public static int REF_HEIGHT;
		
	public final static short DISPLAY_SCORE_NUMBER					= 40;
		
	/*FWD*/
	public final static int TIMEOUT_INTRO			= 2000;
	/*FWD*/
	public final static int TIMEOUT_OUTRO			= 3000;
	public final static int TIMEOUT_POWERUP_FULL           = 3000;
	
	/**
	 * Evaluated once, during class initialization: 2 stages when GameCanvas.isHandset(3) is true,
	 * otherwise 3. Because it is static final, constructing GameDefs later does not recompute it.
	 */
	public final static int LEVEL_STAGES = GameCanvas.isHandset(3)?2:3; 

	public final static int LEVEL_TIMEOUT				= 15000;
	public final static int LEVEL_STARS_TO_PASS			= 3;
	
	public final static int MAX_HAIRS					= 3;
	
	// Cheat code on installed game
	public static final int CHEAT_CODE_UNLOCK_LEVELS		= 338174;
	public static final int CHEAT_CODE_UNLOCK_POWERUPS	= 338175;

	/**
	 * Every field from here down starts at 0 when the class loads and gets its real value only
	 * inside the constructor. A new field added here must also be assigned in all three branches,
	 * or it keeps 0 on the screen sets that skip it.
	 */
	public static int POSITION_SCALE = 0;
	public static int ADD_STAGE_WIDTH = 0;		
			
					
	/**
	 * Font indices are the same in all three branches (1, 1, 1, 2, 1). Changing one branch changes
	 * only that screen set.
	 */
	public static byte SELECT_LEVEL_BUTTON_FONT 		= 0;
	public static byte MAINMENU_HELP_FONT 				= 0;
	public static byte STYLE_SHOW_ATTR_FONT 			= 0;
	public static byte FWD_FONT 						= 0;
	public static byte SOFTKEYS_FONT 					= 0;
	
	public static int MAINMENU_STARTX					= 0;
	public static int MAINMENU_STARTY					= 0;
	
	public static int SOFTKEYS_WIDTH				= 0;
	public static int SOFTKEYS_HEIGHT				= 0;
	
	public static int LEVEL_STAGE_START_Y 			= 0;
	public static int LEVEL_STAGE_TEXT_X 			= 0;
	public static int LEVEL_STAGE_TEXT_Y 			= 0;
	public static int LEVEL_STAGE_POWERUP_X 		= 0;
	public static int LEVEL_STAGE_POWERUP_Y 		= 0;
	public static int LEVEL_SENDBUTTON_X			= 0;
	public static int LEVEL_SENDBUTTON_Y			= 0;
	public static int LEVEL_TIMER_X 				= 0;
	public static int LEVEL_TIMER_Y 				= 0;
	public static int LEVEL_TIMER_LABEL_X 			= 0;
	public static int LEVEL_TIMER_LABEL_Y 			= 0;
	public static int LEVEL_MODELS_LEFT_X 			= 0;
	public static int LEVEL_MODELS_LEFT_Y 			= 0;
	public static int LEVEL_STYLECHAIN_NAME_X 		= 0;
	public static int LEVEL_STYLECHAIN_NAME_Y 		= 0;
	public static int LEVEL_STYLECHAIN_NUM_X 		= 0;
	public static int LEVEL_STYLECHAIN_NUM_Y 		= 0;
	/**
	 * Both anchors are 3 in every branch, as are the style-chain number position (39, 29) and
	 * LEVEL_STAGE_POWERUP_X (0).
	 */
	public static int LEVEL_STYLECHAIN_NAME_ANCHOR 	= 0;
	public static int LEVEL_STYLECHAIN_NUM_ANCHOR 	= 0;
	public static int POWERUP_X 					= 0;
	public static int POWERUP_Y 					= 0;
	public static int SENDALL_X 					= 0;
	public static int SENDALL_Y 					= 0;
	
	public static int LEVEL_POWERUP_ICON_X 			= 0;
	public static int LEVEL_POWERUP_ICON_Y 			= 0;
	public static int LEVEL_POWERUP_GLOBAL_X 		= 0;
	public static int LEVEL_POWERUP_GLOBAL_Y 		= 0;
	public static int LEVEL_POWERUP_X 				= 0;
	public static int LEVEL_POWERUP_Y 				= 0;
	public static int LEVEL_POWERUP_WIDTH 			= 0;
	public static int LEVEL_POWERUP_HEIGHT 			= 0;
	public static int LEVEL_POWERUP_TEXT_X 			= 0;
	public static int LEVEL_POWERUP_TEXT_Y 			= 0;
	
	public static int LEVEL_SCORE_IMG_X 			= 0;
	public static int LEVEL_SCORE_IMG_Y 			= 0;
	public static int LEVEL_SCORE_IMG_STAR_X 		= 0;
	public static int LEVEL_SCORE_IMG_STAR_SIZE 	= 0;
	public static int LEVEL_SCORE_TEXT_Y 			= 0;
	public static int LEVEL_CLIMAX_Y 				= 0;
	public static int LEVEL_RAIL_Y 					= 0;
	public static int LEVEL_MODEL_X 				= 0;
	public static int LEVEL_MODEL_Y 				= 0;
	public static int MODEL_ONE_X 					= 0;
	public static int MODEL_ONE_Y 					= 0;
	public static int MODEL_TWO_X 					= 0;
	public static int MODEL_TWO_Y 					= 0;
	public static int MODEL_THR_X 					= 0;
	public static int MODEL_THR_Y 					= 0;
	
	/**
	 * MOVER_SPEED (10) and LEVEL_RAIL_HEIGHT (157) get the same value in every branch.
	 */
	public static int MOVER_SPEED                   = 0;
	public static int LEVEL_RAIL_HEIGHT				= 0;
	
	public static int LEVEL_STYLES_ATTRIBUTES_X		= 0;
	
    public static int RUNWAY_STARBURST_X_1			= 0;
    public static int RUNWAY_STARBURST_X_2			= 0;
    public static int RUNWAY_STARBURST_X_3			= 0;
    public static int RUNWAY_STARBURST_Y			= 0;
    public static int RUNWAY_STARBURST_Y_2			= 0;
    public static int RUNWAY_STARBURST_Y_3			= 0;
    public static int RUNWAY_ATTRIBUTES_X			= 0;
    public static int RUNWAY_ATTRIBUTES_Y			= 0;
		  
    public static int RUNWAY_STYLE_Y				= 0;
    public static int RUNWAY_SCORE_DISPLAY_Y		= 0;
    public static int RUNWAY_SCORE_DISPLAY_TEXT_Y	= 0;
    public static int RUNWAY_MODEL_X				= 0;
    public static int RUNWAY_MODEL_Y				= 0;
	
	/*Models size*/
    public static int[] headPos;
    /**
     * The body-part arrays are null until the constructor allocates them. Each holds pixel values
     * equal to a fixed percentage of ASSETS_SCALE, and most hold two entries.
     */
    public static int[] facePos;
    public static int[] hairPos;
    public static int[] feetPos;
    public static int[] legsPos;
    public static int[] torsoPos;
    public static int[] modelSize;
    public static int[] underwearBottom;
    public static int[] underwearTop;
	/**
	 * Common base for all the body-part arrays: 147, 83 or 58 depending on the branch taken.
	 */
	public static int   ASSETS_SCALE;
		
	/**
	 * Writes one complete layout set into the shared statics. Every branch assigns the same list
	 * of fields, so no field keeps a value from an earlier construction.
	 */
	public GameDefs() {
		// Order matters: isHandset(1) is tested before isHandset(0), so if both were true the
		// first set wins. Anything matching neither falls to the last branch.
		if (GameCanvas.isHandset(1)) {
			// WVGA
			System.out.println(" EXECUTE DEFINE LOAD WVGA ");
			// POSITION_SCALE and ADD_STAGE_WIDTH are 0 here and in the second branch. Only the
			// last branch gives them nonzero values.
			POSITION_SCALE = 0;
			ADD_STAGE_WIDTH = 0;
					
					
			SELECT_LEVEL_BUTTON_FONT 	= 1;
			MAINMENU_HELP_FONT 			= 1;
			STYLE_SHOW_ATTR_FONT 		= 1;
			FWD_FONT 					= 2;
			SOFTKEYS_FONT 				= 1;

			MAINMENU_STARTX				= 663;
			MAINMENU_STARTY				= 150;
			
			SOFTKEYS_WIDTH				= 140;
			SOFTKEYS_HEIGHT				= 32;
			
			LEVEL_STAGE_START_Y 		= 60;
			LEVEL_STAGE_TEXT_X 			= 78;
			LEVEL_STAGE_TEXT_Y 			= 19;
			LEVEL_STAGE_POWERUP_X 		= 0;
			LEVEL_STAGE_POWERUP_Y 		= 30;
			LEVEL_SENDBUTTON_X 			= 178;
			LEVEL_SENDBUTTON_Y			= 22;
			
			LEVEL_TIMER_X 				= 17;
			LEVEL_TIMER_Y 				= 64;
			LEVEL_TIMER_LABEL_X 		= 100;
			LEVEL_TIMER_LABEL_Y 		= 28;
			LEVEL_MODELS_LEFT_X 		= 45;
			LEVEL_MODELS_LEFT_Y 		= 28;
			LEVEL_STYLECHAIN_NAME_X 	= 78;
			LEVEL_STYLECHAIN_NAME_Y 	= 64;
			LEVEL_STYLECHAIN_NUM_X 		= 39;
			LEVEL_STYLECHAIN_NUM_Y 		= 29;
			LEVEL_STYLECHAIN_NAME_ANCHOR= 3;
			LEVEL_STYLECHAIN_NUM_ANCHOR	= 3;
			
			POWERUP_X 					= 17;
			POWERUP_Y 					= 171;
			SENDALL_X 					= 17;
			SENDALL_Y 					= 245;
			
			LEVEL_POWERUP_ICON_X 		= 44;
			LEVEL_POWERUP_ICON_Y 		= 44;
			LEVEL_POWERUP_GLOBAL_X 		= 270;
			LEVEL_POWERUP_GLOBAL_Y 		= 153;
			LEVEL_POWERUP_X 			= 85;
			LEVEL_POWERUP_Y 			= 85;
			LEVEL_POWERUP_WIDTH 		= 104;
			LEVEL_POWERUP_HEIGHT 		= 104;
			LEVEL_POWERUP_TEXT_X 		= 56;
			LEVEL_POWERUP_TEXT_Y 		= 19;
			
			LEVEL_SCORE_IMG_X 			= 91;
			LEVEL_SCORE_IMG_Y 			= 22;
			LEVEL_SCORE_IMG_STAR_X 		= 9;
			LEVEL_SCORE_IMG_STAR_SIZE 	= 24;
			LEVEL_SCORE_TEXT_Y 			= 19;
			LEVEL_CLIMAX_Y 				= 360;
			LEVEL_RAIL_Y 				= 365;
			LEVEL_MODEL_X 				= 20;
			LEVEL_MODEL_Y 				= 40;
			// The three model X positions step by about 190 (190, 381, 571) across the 854-wide
			// reference.
			MODEL_ONE_X 				= 190;
			MODEL_ONE_Y 				= 16;
			MODEL_TWO_X 				= 381;
			MODEL_TWO_Y 				= 16;
			MODEL_THR_X 				= 571;
			MODEL_THR_Y 				= 16;
			
			// Reference size for this branch's layout numbers. The second and third branches use
			// 480x320 and 320x240.
			REF_WIDTH 					= 854; 
			REF_HEIGHT 					= 480;
			
			MOVER_SPEED					= 10;
			LEVEL_RAIL_HEIGHT			= 157;
			
			LEVEL_STYLES_ATTRIBUTES_X	= 130;
			
            RUNWAY_STARBURST_X_1		= 63;
            // Starburst X positions step by 275 (63, 338, 613). RUNWAY_STARBURST_Y_2 and _Y_3 stay
            // 190 and 250 in all three branches.
            RUNWAY_STARBURST_X_2		= 338;
            RUNWAY_STARBURST_X_3		= 613;
            RUNWAY_STARBURST_Y			= 169;
            RUNWAY_STARBURST_Y_2		= 190;
            RUNWAY_STARBURST_Y_3		= 250;
            RUNWAY_ATTRIBUTES_X			= 95;
            RUNWAY_ATTRIBUTES_Y			= 375;
				 			
            RUNWAY_STYLE_Y				= 115;
            RUNWAY_SCORE_DISPLAY_Y		= 55;
            // Derived from the line above, so it must follow it: 55 + 15 = 70.
            RUNWAY_SCORE_DISPLAY_TEXT_Y	= RUNWAY_SCORE_DISPLAY_Y + 15;
            RUNWAY_MODEL_X				= 86;
            RUNWAY_MODEL_Y				= 169;


			/*Modelli from Runway*/
			ASSETS_SCALE = 147;
			
			// Integer math, multiply first and then divide: 147 * 27 / 100 = 3969 / 100 = 39, and
			// 147 * 4 / 100 = 588 / 100 = 5, giving {39, 5}.
			headPos = new int[]{(ASSETS_SCALE * 27) / 100, (ASSETS_SCALE * 4) / 100};
			facePos = new int[]{(ASSETS_SCALE * 0) / 100, (ASSETS_SCALE * 8) / 100};
			// Java integer division truncates toward zero, so negative offsets round up in value:
			// 147 * -13 = -1911, and -1911 / 100 = -19, not -20.
			hairPos = new int[]{(ASSETS_SCALE * -13) / 100, (ASSETS_SCALE * -7) / 100};
			feetPos = new int[]{(ASSETS_SCALE * 0) / 100, (ASSETS_SCALE * 113) / 100};
			legsPos = new int[]{(ASSETS_SCALE * -24) / 100, (ASSETS_SCALE * 58) / 100};
			// Unlike the other arrays, torsoPos has four entries. Here they are 147 * -5 / 100 =
			// -7, then 30, 99 and 142.
			torsoPos = new int[]{(ASSETS_SCALE * -5) / 100, (ASSETS_SCALE * 21) / 100, (ASSETS_SCALE * 68) / 100, (ASSETS_SCALE * 97) / 100};
			// With a scale of 147 this gives {104, 274}: 10437 / 100 and 27489 / 100.
			modelSize = new int[]{(ASSETS_SCALE * 71) / 100, (ASSETS_SCALE * 187) / 100};
			underwearBottom = new int[]{(ASSETS_SCALE * 45) / 100, (ASSETS_SCALE * 21) / 100};
			underwearTop = new int[]{(ASSETS_SCALE * 27) / 100, (ASSETS_SCALE * 16) / 100};
			
						
			// Message box, dialog box and dialog border share one gray in this branch.
			MSG_BOX_COLOR = 0xD0D0D0;
			DIALOG_BOX_COLOR_BORDER = 0xD0D0D0;
			DIALOG_BOX_COLOR = 0xD0D0D0;
			INTRO_LOGO_COLOR = 0x1EA4D7;
		} else if (GameCanvas.isHandset(0)) {
			//HVGA
			System.out.println(" EXECUTE DEFINE LOAD HVGA ");
			// Same field list as the first branch, scaled for the 480x320 reference.
			// POSITION_SCALE and ADD_STAGE_WIDTH are still 0.
			POSITION_SCALE = 0;
			ADD_STAGE_WIDTH = 0;
					
					
			SELECT_LEVEL_BUTTON_FONT 	= 1;
			MAINMENU_HELP_FONT 			= 1;
			STYLE_SHOW_ATTR_FONT 		= 1;
			FWD_FONT 					= 2;
			SOFTKEYS_FONT 				= 1;

			MAINMENU_STARTX				= 390;
			MAINMENU_STARTY				= 100;
		
			SOFTKEYS_WIDTH				= 140;
			SOFTKEYS_HEIGHT				= 32;
			
			LEVEL_STAGE_START_Y 		= 40;
			LEVEL_STAGE_TEXT_X 			= 39;
			LEVEL_STAGE_TEXT_Y 			= 11;
			LEVEL_STAGE_POWERUP_X 		= 0;
			LEVEL_STAGE_POWERUP_Y 		= 20;
			LEVEL_SENDBUTTON_X 			= 105;
			LEVEL_SENDBUTTON_Y			= 15;
			
			LEVEL_TIMER_X 				= 10;
			LEVEL_TIMER_Y 				= 43;
			LEVEL_TIMER_LABEL_X 		= 72;
			LEVEL_TIMER_LABEL_Y 		= 21;
			LEVEL_MODELS_LEFT_X 		= 30;
			LEVEL_MODELS_LEFT_Y 		= 21;
			LEVEL_STYLECHAIN_NAME_X 	= 46;
			LEVEL_STYLECHAIN_NAME_Y 	= 50;
			LEVEL_STYLECHAIN_NUM_X 		= 39;
			LEVEL_STYLECHAIN_NUM_Y 		= 29;
			LEVEL_STYLECHAIN_NAME_ANCHOR= 3;
			LEVEL_STYLECHAIN_NUM_ANCHOR	= 3;
			
			POWERUP_X 					= 10;
			POWERUP_Y 					= 121;
			SENDALL_X 					= 10;
			SENDALL_Y 					= 165;
			
			LEVEL_POWERUP_ICON_X 		= 12;
			LEVEL_POWERUP_ICON_Y 		= 13;
			LEVEL_POWERUP_GLOBAL_X 		= 159;
			LEVEL_POWERUP_GLOBAL_Y 		= 102;
			LEVEL_POWERUP_X 			= 35;
			LEVEL_POWERUP_Y 			= 35;
			LEVEL_POWERUP_WIDTH 		= 45;
			LEVEL_POWERUP_HEIGHT 		= 46;
			LEVEL_POWERUP_TEXT_X 		= 33;
			LEVEL_POWERUP_TEXT_Y 		= 13;
			
			LEVEL_SCORE_IMG_X 			= 54;
			LEVEL_SCORE_IMG_Y 			= 15;
			LEVEL_SCORE_IMG_STAR_X 		= 5;
			LEVEL_SCORE_IMG_STAR_SIZE 	= 14;
			LEVEL_SCORE_TEXT_Y 			= 13;
			LEVEL_CLIMAX_Y 				= 230;
			LEVEL_RAIL_Y 				= 235;
			LEVEL_MODEL_X 				= 15;
			LEVEL_MODEL_Y 				= 37;
			MODEL_ONE_X 				= 115;
			MODEL_ONE_Y 				= 30;
			MODEL_TWO_X 				= 230;
			MODEL_TWO_Y 				= 30;
			MODEL_THR_X 				= 345;
			MODEL_THR_Y 				= 30;
			
			REF_WIDTH 					= 480; 
			REF_HEIGHT 					= 320;
			
			MOVER_SPEED					= 10;
			LEVEL_RAIL_HEIGHT			= 157;
			
			LEVEL_STYLES_ATTRIBUTES_X	= 40;
			
            RUNWAY_STARBURST_X_1		= 37;
            RUNWAY_STARBURST_X_2		= 199;
            RUNWAY_STARBURST_X_3		= 361;
            RUNWAY_STARBURST_Y			= 113;
            RUNWAY_STARBURST_Y_2		= 190;
            RUNWAY_STARBURST_Y_3		= 250;
            RUNWAY_ATTRIBUTES_X			= 38;
            RUNWAY_ATTRIBUTES_Y			= 233;
				 			
            RUNWAY_STYLE_Y				= 90;
            RUNWAY_SCORE_DISPLAY_Y		= 50;
            // 50 + 10 = 60, using an offset of 10 where the first branch uses 15.
            RUNWAY_SCORE_DISPLAY_TEXT_Y	= RUNWAY_SCORE_DISPLAY_Y + 10;
            RUNWAY_MODEL_X				= 51;
            RUNWAY_MODEL_Y				= 113;


			/*Modelli from Runway*/
			ASSETS_SCALE = 83;
			
			// With a scale of 83, headPos becomes {2241 / 100, 332 / 100} = {22, 3}, and hairPos
			// becomes {-10, -5} after truncation toward zero.
			headPos = new int[]{(ASSETS_SCALE * 27) / 100, (ASSETS_SCALE * 4) / 100};
			facePos = new int[]{(ASSETS_SCALE * 0) / 100, (ASSETS_SCALE * 8) / 100};
			hairPos = new int[]{(ASSETS_SCALE * -13) / 100, (ASSETS_SCALE * -7) / 100};
			feetPos = new int[]{(ASSETS_SCALE * 0) / 100, (ASSETS_SCALE * 113) / 100};
			legsPos = new int[]{(ASSETS_SCALE * -24) / 100, (ASSETS_SCALE * 58) / 100};
			torsoPos = new int[]{(ASSETS_SCALE * -5) / 100, (ASSETS_SCALE * 21) / 100, (ASSETS_SCALE * 68) / 100, (ASSETS_SCALE * 97) / 100};
			modelSize = new int[]{(ASSETS_SCALE * 71) / 100, (ASSETS_SCALE * 187) / 100};
			underwearBottom = new int[]{(ASSETS_SCALE * 45) / 100, (ASSETS_SCALE * 21) / 100};
			underwearTop = new int[]{(ASSETS_SCALE * 27) / 100, (ASSETS_SCALE * 16) / 100};
			
						
			MSG_BOX_COLOR = 0xE0E0E0;
			DIALOG_BOX_COLOR_BORDER = 0xE0E0E0;
			DIALOG_BOX_COLOR = 0xE0E0E0;
			INTRO_LOGO_COLOR = 0x1D9ED4;
		}
		else {
			//QVGA
			System.out.println(" EXECUTE DEFINE LOAD QVGA ");
			
			// The only branch with nonzero POSITION_SCALE (68) and ADD_STAGE_WIDTH (20).
			POSITION_SCALE = 68;
			ADD_STAGE_WIDTH = 20;
					
					
			SELECT_LEVEL_BUTTON_FONT 	= 1;
			MAINMENU_HELP_FONT 			= 1;
			STYLE_SHOW_ATTR_FONT 		= 1;
			FWD_FONT 					= 2;
			SOFTKEYS_FONT 				= 1;

			MAINMENU_STARTX				= 230;
			MAINMENU_STARTY				= 6;
		
			// The softkey box shrinks to 50x20 here, from 140x32 in the other two branches.
			SOFTKEYS_WIDTH				= 50;
			SOFTKEYS_HEIGHT				= 20;
								
			LEVEL_STAGE_START_Y 		= 26;
			LEVEL_STAGE_TEXT_X 			= 26;
			LEVEL_STAGE_TEXT_Y 			= 7;
			LEVEL_STAGE_POWERUP_X 		= 0;
			LEVEL_STAGE_POWERUP_Y 		= 15;
			LEVEL_SENDBUTTON_X 			= 75;
			LEVEL_SENDBUTTON_Y			= 15;
			
			LEVEL_TIMER_X 				= 2;
			LEVEL_TIMER_Y 				= 32;
			LEVEL_TIMER_LABEL_X 		= 58;
			LEVEL_TIMER_LABEL_Y 		= 10;
			LEVEL_MODELS_LEFT_X 		= 20;
			LEVEL_MODELS_LEFT_Y 		= 10;
			LEVEL_STYLECHAIN_NAME_X 	= 36;
			LEVEL_STYLECHAIN_NAME_Y 	= 25;
			LEVEL_STYLECHAIN_NUM_X 		= 39;
			LEVEL_STYLECHAIN_NUM_Y 		= 29;
			LEVEL_STYLECHAIN_NAME_ANCHOR= 3;
			LEVEL_STYLECHAIN_NUM_ANCHOR	= 3;
			
			POWERUP_X 					= 2;
			POWERUP_Y 					= 78;
			SENDALL_X 					= 2;
			SENDALL_Y 					= 112;
			
			LEVEL_POWERUP_ICON_X 		= 12;
			LEVEL_POWERUP_ICON_Y 		= 13;
			LEVEL_POWERUP_GLOBAL_X 		= 79;
			LEVEL_POWERUP_GLOBAL_Y 		= 62;
			LEVEL_POWERUP_X 			= 35;
			LEVEL_POWERUP_Y 			= 35;
			LEVEL_POWERUP_WIDTH 		= 45;
			LEVEL_POWERUP_HEIGHT 		= 46;
			LEVEL_POWERUP_TEXT_X 		= 33;
			LEVEL_POWERUP_TEXT_Y 		= 13;
			
			LEVEL_SCORE_IMG_X 			= 36;
			LEVEL_SCORE_IMG_Y 			= 11;
			LEVEL_SCORE_IMG_STAR_X 		= 5;
			LEVEL_SCORE_IMG_STAR_SIZE 	= 14;
			LEVEL_SCORE_TEXT_Y 			= 10;
			LEVEL_CLIMAX_Y 				= 175;
			LEVEL_RAIL_Y 				= 180;
			LEVEL_MODEL_X 				= 10;
			LEVEL_MODEL_Y 				= 22;
			MODEL_ONE_X 				= 83;
			MODEL_ONE_Y 				= 30;
			MODEL_TWO_X 				= 160;
			MODEL_TWO_Y 				= 30;
			MODEL_THR_X 				= 237;
			MODEL_THR_Y 				= 30;
			
			REF_WIDTH 					= 320; 
			REF_HEIGHT 					= 240;
			
			MOVER_SPEED					= 10;
			LEVEL_RAIL_HEIGHT			= 157;
			
			LEVEL_STYLES_ATTRIBUTES_X   = 20;
			// Starburst X positions step by 108 (24, 132, 240) across the 320-wide reference.
			RUNWAY_STARBURST_X_1		= 24;
            RUNWAY_STARBURST_X_2		= 132;
            RUNWAY_STARBURST_X_3		= 240;
            RUNWAY_STARBURST_Y			= 84;
            RUNWAY_STARBURST_Y_2		= 190;
            RUNWAY_STARBURST_Y_3		= 250;
            RUNWAY_ATTRIBUTES_X			= 25;
            RUNWAY_ATTRIBUTES_Y			= 179;
				 			
            RUNWAY_STYLE_Y				= 52;
            RUNWAY_SCORE_DISPLAY_Y		= 22;
            // 22 + 10 = 32.
            RUNWAY_SCORE_DISPLAY_TEXT_Y	= RUNWAY_SCORE_DISPLAY_Y + 10;
            RUNWAY_MODEL_X				= 18;
            RUNWAY_MODEL_Y				= 68;

			
			/*Modelli from Runway*/
			ASSETS_SCALE = 58;
			// With a scale of 58, headPos is {1566 / 100, 232 / 100} = {15, 2}, and modelSize is
			// {4118 / 100, 10846 / 100} = {41, 108}.
			headPos = new int[]{(ASSETS_SCALE * 27) / 100, (ASSETS_SCALE * 4) / 100};
			facePos = new int[]{(ASSETS_SCALE * 0) / 100, (ASSETS_SCALE * 8) / 100};
			hairPos = new int[]{(ASSETS_SCALE * -13) / 100, (ASSETS_SCALE * -7) / 100};
			feetPos = new int[]{(ASSETS_SCALE * 0) / 100, (ASSETS_SCALE * 113) / 100};
			legsPos = new int[]{(ASSETS_SCALE * -24) / 100, (ASSETS_SCALE * 58) / 100};
			torsoPos = new int[]{(ASSETS_SCALE * -5) / 100, (ASSETS_SCALE * 21) / 100, (ASSETS_SCALE * 68) / 100, (ASSETS_SCALE * 97) / 100};
			modelSize = new int[]{(ASSETS_SCALE * 71) / 100, (ASSETS_SCALE * 187) / 100};
			underwearBottom = new int[]{(ASSETS_SCALE * 45) / 100, (ASSETS_SCALE * 21) / 100};
			underwearTop = new int[]{(ASSETS_SCALE * 27) / 100, (ASSETS_SCALE * 16) / 100};
			
						
			// Same colors as the second branch: one 0xE0E0E0 gray for all three box fields, and
			// 0x1D9ED4 for INTRO_LOGO_COLOR.
			MSG_BOX_COLOR = 0xE0E0E0;
			DIALOG_BOX_COLOR_BORDER = 0xE0E0E0;
			DIALOG_BOX_COLOR = 0xE0E0E0;
			INTRO_LOGO_COLOR = 0x1D9ED4;

		}
		
		
	}

	
}
