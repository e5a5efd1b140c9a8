/*
 * Builds the object trees for the game's menus: buttons made of three state sprites plus an
 * optional text child, text labels, sprite images and centred message boxes. It also edits those
 * trees later by child hash name. Sizes come from the canvas dimensions, font heights and the
 * height of image 443. makeMessageBox chooses the box height, adds a background shape, then adds
 * either one popup button, the game softkeys or a two-button menu driven by a MenuSelector, and
 * then the text label, an optional balloon and two hidden arrow children. buttonChangeText and
 * MenuSelector later look up the hash names it assigns (5 for button text, 41 and 42 for arrows).
 */
package c2ma.android.jojofashion2.hvga.Ads;

import java.io.DataInputStream;

public class Helper {
	
	/**
	 * Flag bits for messageFlags. Values repeat across names: TEXT_HEIGHT equals MSG_BOX_OK (2)
	 * and USE_SOFTKEYS equals MSG_BOX_YES_NO (1), so a flags value of 3 sets both members of each
	 * pair.
	 */
	public static final int TEXT_HEIGHT = (1<<1);
	public static final int USE_SOFTKEYS = 1<<0;
	public static final int MSG_BOX_YES_NO = 1<<0;
	public static final int MSG_BOX_OK = 1<<1;
	public static final int TEXT_ONLY = 1<<2;    
	public static final int SHAPE_BUTTON = 1<<3;
	public static final int BALLOON = 1<<4;
	public static final int AUTO_LOOP = 1<<5;
	public static final int POPUP = 1<<6;
	
	/**
	 * Finds the text child that makeButton names 5 and replaces its string. For a button built
	 * with null text it changes nothing and returns null.
	 */
	public static GameObject buttonChangeText(GameObject w, String str)
	{
		GameObject text = w.getChildByHashName((byte)5);
		if (text != null)
			changeText(text, str);
		return text;
	}
	
	/**
	 * Applies the images in the order makeButton assigns them: imgs[0] to child 4, imgs[1] to
	 * child 2 and imgs[2] to child 3. imgs must hold at least three entries, and changeSpriteImage
	 * skips any child that is missing.
	 */
	public static GameObject changeButtonImages(GameObject btn, short[] imgs)
	{
		changeSpriteImage(btn.getChildByHashName((byte)4), imgs[0]);
		changeSpriteImage(btn.getChildByHashName((byte)2), imgs[1]);
		changeSpriteImage(btn.getChildByHashName((byte)3), imgs[2]);
		return btn;
	}
	
	/**
	 * A null object gives null. Otherwise the sprite is fetched by property hash type 13, and
	 * nothing changes if there is none.
	 */
	public static GameSprite changeSpriteImage(GameObject object, short idx)
	{
		GameSprite spr = null;
		
		if (object == null)
			return null;
		
		spr = (GameSprite)object.getPropertyByHashType((byte)13);
		if (spr != null)
			spr.changeImage(idx);
		
		return spr;		
	}
	
	public static GameText changeText(GameObject object, String str)
	{
		// Unlike changeSpriteImage, this has no null check on object, so the caller must pass an
		// existing object.
		GameText t = (GameText)object.getPropertyByHashType((byte)14);
		if (t != null)
			t.changeText(str);
		return t;
	}
	
	static GameObject createSimpleImage(short idx, int x, int y, int anchor, int frame)
	{
		return createSimpleImage(idx, x, y, anchor, frame , (byte)0);
	}

	/**
	 * Wraps one sprite (image idx, frame, anchor) in a new object of the given type id at x, y
	 * relative to its parent. makeMessageBox uses the type id to name its arrows 41 and 42.
	 */
	static GameObject createSimpleImage(short idx, int x, int y, int anchor, int frame, byte typeId)
	{
		GameObject obj = new GameObject(typeId);
		GameSprite spr = new GameSprite(idx, frame, anchor);
		obj.addProperty(spr);
		obj.setLocalXY(x, y);
		return obj;
	}
	
	static int getBorderHeight()
	{
		// Addition binds tighter than the shift, so this is (SOFTKEYS_HEIGHT + 4) * 2. For
		// example, with SOFTKEYS_HEIGHT 40 and HEIGHT 480, max(80, 88) gives 88.
		return Math.max(GameCanvas.HEIGHT/6, GameState.SOFTKEYS_HEIGHT + 4 << 1);
	}
	
	static int getBorderWidth()
	{
		// The border is a fixed 4 pixels on handset type 3 and a sixth of the width otherwise;
		// e.g. a width of 320 gives 53.
		return GameCanvas.isHandset(3)? 4:GameCanvas.WIDTH/6;
	}
	
	public static GameObject getMessageBox(GameObject obj)
	{
		GameObject msgbox = null;
		
	    // Assumes obj is a button inside the menu inside the box, as makeMessageBox builds them,
	    // so two parent steps reach the box. A null obj gives null.
	    if (obj != null)
	        msgbox = obj.mParent.mParent;
	    
	    return msgbox;
		
	}
	
	public static int getMessageBoxHeight()
	{
		return GameCanvas.HEIGHT - getBorderHeight();
	}
	
	public static int getMessageBoxHeight(String str, byte textType, int flags, int screenWidth, int maxh)
	{
		int res = maxh;
		
		if ((flags & TEXT_HEIGHT) != 0)
	    {
			int imgHeight = GameResourceMgr.getHeight((short)443);
			boolean bUseSoftkeys = ((flags & USE_SOFTKEYS) != 0);
			//set size
			int txtHeight = GameState.gFonts[textType].getHeight(str, screenWidth);
			res = txtHeight + 
                            GameState.gFonts[textType].getHeight() + (bUseSoftkeys ? 0:imgHeight);
			res = Math.min(res, maxh);
			
			// The five-line floor is applied after the clamp, so the result can exceed maxh when
			// maxh is small.
			res = Math.max(GameState.gFonts[textType].getHeight()*5 + (bUseSoftkeys ? 0:imgHeight), res);
	    }

	    return res;		
	}
	
	public static int getMessageBoxWidth()
	{
	    // The width is never less than twice the width of image 443, the image the message-box
	    // buttons use.
	    return Math.max( GameCanvas.WIDTH-getBorderWidth(), GameResourceMgr.loadImage((short)443).getWidth() * 2);
	}

	/**
	 * Reads a short count, then that many groups of three shorts, each passed with frame 0 and
	 * anchor 20 to a new GameSprite on one object. Any exception, including one from a null
	 * stream, ends reading and returns the sprites read so far.
	 */
	static GameObject loadLayout(String layout) {
		DataInputStream dis = GameResourceMgr.loadBin(layout);
		GameObject obj = new GameObject();
		
		int len;
		try {
			len = dis.readShort();
			
			while (len-- > 0) {
				GameSprite sprite = new GameSprite(dis.readShort(), 0, 20, dis.readShort(),
						dis.readShort());
				obj.addProperty(sprite);
			}
		} catch (Exception e) {
			
		}
		
		return obj;
	}

	public static GameObject makeButton(String text, byte id, int x, int y,
			UiListener listener, byte textType) {
		
		// Default state images for imgs[0..2], with anchor 3 and no image offset.
		short[] imgs = { 434, 436, 435 };
		return makeButton(text, id, x, y, imgs, listener,
				3,
				textType);

	}
	
	public static GameObject makeButton(String text, byte id, int x, int y,
			short[] imgs, UiListener listener, int anchor, byte textType) {
		return makeButton(text, id, x, y, imgs, listener, anchor, 0,
				textType);
	}
	
	/**
	 * Builds a root with a Button property, three state children named 4, 2 and 3 holding
	 * imgs[0..2], and, when text is non-null, a text child named 5. The listener is attached to
	 * the Button property last.
	 */
	public static GameObject makeButton(String text, byte id, int x, int y,
			short[] imgs, UiListener listener, int anchor, int imgYOffset,
			byte textType) {	
		
		GameObject button = new GameObject(id);
		Button prop = new Button();
		button.addProperty(prop);	
		
		button.setLocalX(x);
		button.setLocalY(y);	
		
		
		GameObject bg = new GameObject((byte)4);
		GameSprite spr = new GameSprite(imgs[0], 0, anchor);
		// All three sprites report touches to the same Button property, so whichever state image
		// is shown triggers it.
		spr.setTouchListener(prop);
		bg.addProperty(spr);
		
		GameObject bg2 = new GameObject((byte)2);
		GameSprite spr2 = new GameSprite(imgs[1], 0, anchor);
		spr2.setTouchListener(prop);
		bg2.addProperty(spr2);
		
		GameObject bg3 = new GameObject((byte)3);
		GameSprite spr3 = new GameSprite(imgs[2], 0, anchor);
		spr3.setTouchListener(prop);
		bg3.addProperty(spr3);
		
		button.addChild(bg);	
		button.addChild(bg2);	
		button.addChild(bg3);
		
		if (text != null) {
			GameObject go_text = new GameObject((byte)5);
			GameText gametext = new GameText(text, textType, 0);
			go_text.addProperty(gametext);

			// With anchor bit 0x20 set, the text is raised by half the height of the first image;
			// e.g. a 40-pixel image puts the text at y -20.
			if ((anchor & 0x20) != 0) {
				go_text.setLocalY(-GameResourceMgr.loadImage(imgs[0]).getHeight() / 2);
			}
			button.addChild(go_text);
		}
		prop.setListener(listener);
		
		return button;
	}
	
	static GameObject makeLabel(String text, byte id, int x, int y,
			int textFlags) {
		return makeLabel(text, id, x, y, textFlags, (byte)0, -1,
				-1, false);
	}
	
	static GameObject makeLabel(String text, byte id, int x, int y,
			int textFlags, byte textType) {
		return makeLabel(text, id, x, y, textFlags, textType,
				-1, -1, false);
	}
	
	static GameObject makeLabel(String text, byte id, int x, int y,
			int textFlags, byte textType, int width, int height,
			boolean bAutoLoop) {

		GameObject label = new GameObject(id);

		label.setLocalXY(x, y);
		// Both sizes are applied when each is zero or more. If only width is positive, only width
		// is applied. Otherwise, including the -1 defaults, the text keeps its own size.
		if (width >= 0 && height >= 0)
			label.addProperty(new GameText(text, textType, 0, textFlags)
					.setWidth(width).setHeight(height).setAutoLoop(bAutoLoop));
		else if (width > 0)
			label.addProperty(new GameText(text, textType, 0, textFlags)
					.setWidth(width).setAutoLoop(bAutoLoop));
		else {
			label.addProperty(new GameText(text, textType, 0, textFlags)
					.setAutoLoop(bAutoLoop));
		}

		return label;	
		
	}
	
	public static GameObject makeMessageBox(int textID, int okID, int noID, byte id,
			UiListener listener, byte textType, int messageFlags,
			int textFlags) {
		// Resolves textID to a string and uses GameState.MSG_BOX_COLOR as background with a fixed
		// border colour.
		return makeMessageBox(GameState.getText(textID), okID, noID, id,
				listener, textType, messageFlags, GameState.MSG_BOX_COLOR, 1552314,
				textFlags);
	}
	
	public static GameObject makeMessageBox(String text, int okID, int noID, byte id,
			UiListener listener, byte textType, int messageFlags, int bgColor, int borderColor, int textFlags)
	{
		return makeMessageBox(text, okID, noID, id, listener, textType, messageFlags,
				getMessageBoxWidth(), getMessageBoxHeight(), bgColor, borderColor,
				textFlags);
	}
	
	public static GameObject makeMessageBox(String text, int okID, int noID, byte id,
			UiListener listener, byte textType, int messageFlags, 
			int nMaxWidth, int nMaxHeight, int bgColor, int borderColor, int textFlags)
	{
		int imgHeight =  GameResourceMgr.getHeight((short)443);
		boolean bUseSoftkeys = ((messageFlags & USE_SOFTKEYS) != 0);
		
		// Without TEXT_HEIGHT in messageFlags this is just nMaxHeight.
		int msgbox_height = getMessageBoxHeight(text, textType, messageFlags, nMaxWidth, nMaxHeight);
		
		GameObject msgbox = new GameObject(id);
		// TEXT_ONLY drops the background shape, the softkeys and the arrow children.
		if ((messageFlags & TEXT_ONLY)==0)
		{
			msgbox.addProperty(new GameShape().setRoundRect(nMaxWidth, msgbox_height, borderColor, bgColor));
		}
		// Children are placed relative to the screen centre, so y values of plus and minus
		// msgbox_height / 2 are the box's bottom and top edges.
		msgbox.setLocalXY(GameCanvas.WIDTH_2, GameCanvas.HEIGHT_2);
	    
	    //make button
	    if ((messageFlags & POPUP)!=0)
	    {
	    	// The popup gets one focused button named 35 at the bottom edge and no MenuSelector. A
	    	// negative okID leaves its label empty.
	    	GameObject menu = new GameObject(id);
	    	menu.focus(true);
	    	GameObject btncpy = makeButton( okID >= 0 ? GameState.getText(okID):"", (byte)35, 0, msgbox_height / 2,
	    			new short[]{443,444,444}, listener, 33, (byte)1);
	    	btncpy.focus(true);
	    	menu.addChild(btncpy);
	    	msgbox.addChild(menu);
	    }
	    else
	    if (bUseSoftkeys)
	    {	
	    	// In softkey mode no buttons are built; only the game softkeys are set.
	    	if ((messageFlags & TEXT_ONLY) == 0) {
                GameState.getInstance().setSoftkeys(okID, noID);
            }
	    }
	    else
	    {
	        //init menu selector
	        GameObject menu = new GameObject(id);
	        menu.addProperty(new MenuSelector(MenuSelector.TYPE_SIMPLE));
	        menu.focus(true);
	        // Buttons 33 and 34 sit a quarter of the width left and right of centre on the bottom
	        // edge. getMessageBox walks from them through this menu to the box.
	        menu.addChild(makeButton(okID >= 0 ? GameState.getText(okID):"", (byte)33,  -nMaxWidth / 4, msgbox_height / 2,
	                new short[]{443,444,444}, listener, 33, (byte)1));
	        menu.addChild(makeButton(noID >= 0 ? GameState.getText(noID):"", (byte)34,	nMaxWidth / 4, msgbox_height / 2,
	        		new short[]{443,444,444}, listener, 33, (byte)1));
	        
	        msgbox.addChild(menu);
	    }
	    
	    GameObject text_obj = null;
	    // The label is named 14. When buttons are present it is moved up by half the button image
	    // and made shorter by the image and an eighth of the box. Example: box 160, image 40 gives
	    // y -20 and height 160 - 40 - 20 = 100.
	    text_obj = makeLabel(text, (byte)14, 0, -(bUseSoftkeys ? 0:(imgHeight>>1)),
	    		textFlags, textType, nMaxWidth, 
	    			msgbox_height - (bUseSoftkeys ? 0:imgHeight) - (msgbox_height >> 3),
	    			(messageFlags & AUTO_LOOP) != 0);
	    
	    text_obj.focus(true);
	    msgbox.addChild(text_obj);
	    
	    //balloon
	    if ((messageFlags & BALLOON) != 0)
	        msgbox.addChild(createSimpleImage((short)432, 0, -(msgbox_height / 2), 40, 0, (byte)0));
	    
	    //Assemble arrows
	    if ((messageFlags & TEXT_ONLY) == 0)
	    {
	        // The arrows start hidden. MenuSelector.onFocus finds them as siblings named 41 and 42
	        // when it has no arrows of its own.
	        msgbox.addChild((GameObject)createSimpleImage((short)427, 0, -(msgbox_height / 2),
	                33, 0, (byte)41).visible(false));
	        msgbox.addChild((GameObject)createSimpleImage((short)424, 0, msgbox_height / 2,
	        		17, 0, (byte)42).visible(false));
	    }
	    
	    return msgbox;		
	}
	
	public static GameObject makePopup(String text, byte id, UiListener listener, 
			byte textType, int flags, int bgColor, int borderColor)
	{
	    // The OK button uses text id 45, and POPUP is always added. The height passed is the
	    // wrapped text plus two lines, which is the box height unless TEXT_HEIGHT is also in
	    // flags.
	    int maxWidth = GameCanvas.WIDTH - getBorderWidth();
	    return makeMessageBox(text,  (byte)45, -1, id, listener,textType, 
	    		POPUP | flags, maxWidth,
	    		GameState.gFonts[textType].getHeight(text, maxWidth)+ (GameState.gFonts[textType].getHeight()<<1), 
	    		bgColor, borderColor,	3);
	}

	static GameObject makeSpriteText(String text, byte id, int x, int y, short imgID, byte textType)
	{
	    GameObject pSpriteText = new GameObject(id);

	    pSpriteText.setLocalXY(x, y);
	    pSpriteText.addProperty(new GameSprite(imgID));
		pSpriteText.addProperty(new GameText(text, textType));           

		return pSpriteText;	
	}
	
	public static GameObject makeYesNoMessageBox(int id, UiListener pListener)
	{
		// Uses text ids 8 and 9 and messageFlags 3 (USE_SOFTKEYS and TEXT_HEIGHT), so the box fits
		// its text and uses softkeys instead of buttons.
		return makeMessageBox(GameState.getText(id), 8, 9, (byte)37,
				pListener, (byte)1, 3, 14243219, 14737632, 3);
	}	
}
