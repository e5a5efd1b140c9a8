package c2ma.android.jojofashion2.installer.Ads;

import java.io.DataInputStream;

public class Helper
{
	public static final int MSG_BOX_OK	= 0x0002;
	public static final int MSG_BOX_YES_NO	= 0x0001;
	public static final int USE_SOFTKEYS = 0x0001;
	public static final int TEXT_HEIGHT = 0x0002;
	public static final int TEXT_ONLY = 0x0004;
	public static final int SHAPE_BUTTON = 0x0008;
	public static final int BALLOON = 0x0010;
	public static final int AUTO_LOOP = 0x0020;
	public static final int POPUP = 0x0040;

	static GameObject createSimpleImage(short imageId, int x, int y, int anchor, int flags)
	{
		return createSimpleImage(imageId, x, y, anchor, flags, (byte)0);
	}

	static GameObject createSimpleImage(short imageId, int x, int y, int anchor, int flags, byte id)
	{
		GameObject o = new GameObject(id);
		o.addProperty(new GameSprite(imageId, flags, anchor));
		o.setLocalXY(x, y);
		return o;
	}

	static int getBorderHeight()
	{
		// `+` binds tighter than `<<`, so this is (SOFTKEYS_HEIGHT + 4) * 2. For example, softkeys
		// 20 gives 48, and a 320 px screen gives 320/6 = 53, so the result is 53.
		return Math.max(GameCanvas.HEIGHT / 6, GameState.SOFTKEYS_HEIGHT + 4 << 1);
	}

	static int getBorderWidth()
	{
		// The border is a fixed 4 px on handset 3; otherwise it is a sixth of the width, e.g. 240
		// gives 40.
		return GameCanvas.isHandset(3) ? 4 : GameCanvas.WIDTH / 6;
	}

	public static GameObject getMessageBox(GameObject o)
	{
		// `o` must sit two levels below the box, as a button does under the selector created in
		// makeMessageBox.
		return o != null ? o.mParent.mParent : null;
	}

	public static int getMessageBoxHeight()
	{
		return GameCanvas.HEIGHT - getBorderHeight();
	}

	public static int getMessageBoxHeight(String text, byte font, int flags, int width, int height)
	{
		// Without TEXT_HEIGHT the given height is returned unchanged.
		if(0 != ( flags & TEXT_HEIGHT ) )
		{
			int softkeysHeight = GameResourceMgr.getHeight( (short) 443 );
			boolean useSoftkeys = ( flags & USE_SOFTKEYS ) != 0;

			int textHeight = GameState.gFonts[ font ].getHeight( text, width );
			// The box is capped at the text plus one spare line plus room for the buttons, and
			// never taller than the given height.
			height = Math.min( textHeight + ( useSoftkeys ? 0 : softkeysHeight ) + GameState.gFonts[ font ].getHeight(), height );
			int h = GameState.gFonts[ font ].getHeight() * 5 + ( useSoftkeys ? 0 : softkeysHeight );
			// The five-line floor is applied last, so it wins even over the given height. For
			// example, with font 10, text 30, buttons 20 and height 200: min(60, 200) = 60, then
			// max(70, 60) = 70.
			height =  Math.max( h, height );
		}

		return height;
	}

	public static int getMessageBoxWidth()
	{
		// Buttons are centred at ±width/4, so the width must be at least twice the button image to
		// keep the two from overlapping.
		return Math.max((GameCanvas.WIDTH - getBorderWidth()), 2* GameResourceMgr.loadImage((short) 443).getWidth());
	}

	static GameObject loadLayout(String name)
	{
		DataInputStream dis = GameResourceMgr.loadBin(name);
		GameObject o = new GameObject();
		try
		{
			// The layout is a short count, then three shorts (image id, width, height) per sprite.
			// A count of zero or less adds nothing. Any read error stops silently and keeps the
			// sprites read so far.
			int size = dis.readShort();
			while(0 < size--)
			{
				short imageId = dis.readShort();
				short w = dis.readShort();
				short h = dis.readShort();
				o.addProperty(new GameSprite(imageId, 0, 20, w, h));
			}
		} catch(Exception ex) {}
		return o;
	}

	public static GameObject makeButton(String str, byte id, int x, int y, UiListener listener, byte fontId)
	{
		return makeButton(str, id, x, y, new short[]{434, 436, 435}, listener, 3, fontId);
	}

	public static GameObject makeButton(String str, byte id, int x, int y, short imageIds[], UiListener listener, int anchor, byte fontId)
	{
		return makeButton(str, id, x, y, imageIds, listener, anchor, 0, fontId);
	}

	/**
	 * imageIds needs at least three entries, one sprite child each; all sprites report touches to
	 * the same Button.
	 */
	public static GameObject makeButton(String str, byte id, int x, int y, short imageIds[], UiListener listener, int anchor, int offsetY, byte fontId)
	{
		GameObject o = new GameObject(id);
		Button btn = new Button();
		o.addProperty(btn);
		o.setLocalX(x);
		o.setLocalY(y);
		GameObject selected = new GameObject((byte)4);
		selected.addProperty(new GameSprite(imageIds[0], 0, anchor).setTouchListener(btn));
		GameObject pressed = new GameObject((byte)2);
		pressed.addProperty(new GameSprite(imageIds[1], 0, anchor).setTouchListener(btn));
		GameObject focused = new GameObject((byte)3);
		focused.addProperty(new GameSprite(imageIds[2], 0, anchor).setTouchListener(btn));
		o.addChild(selected);
		o.addChild(pressed);
		o.addChild(focused);
		if(str != null)
		{
			// caption child
			GameObject text = new GameObject((byte)5);
			text.addProperty(new GameText(str, fontId, 0));

			// With bit 0x20 set, the caption moves up by half the first image's height, e.g. 40 px
			// gives y = -20.
			if( ( anchor & 0x20 ) != 0 )
				text.setLocalY( -( GameResourceMgr.loadImage( imageIds[0] ).getHeight() / 2 ) );

			o.addChild(text);
		}
		btn.setListener(listener);
		return o;
	}

	static GameObject makeLabel(String str, byte id, int x, int y, int anchor)
	{
		return makeLabel(str, id, x, y, anchor, (byte)0);
	}

	static GameObject makeLabel(String str, byte id, int x, int y, int anchor, byte fontId)
	{
		return makeLabel(str, id, x, y, anchor, fontId, -1, -1, false);
	}

	static GameObject makeLabel(String str, byte id, int x, int y, int anchor, byte fontId, int width, int height, boolean autoLoop)
	{
		GameObject o = new GameObject(id);
		o.setLocalXY(x, y);
		// The default width and height of -1 leave both unset; a width alone is applied only when
		// it is above zero.
		if(width >= 0 && height >= 0)
			o.addProperty(new GameText(str, fontId, 0, anchor).setWidth(width).setHeight(height).setAutoLoop(autoLoop));
		else if(width > 0)
			o.addProperty(new GameText(str, fontId, 0, anchor).setWidth(width).setAutoLoop(autoLoop));
		else
			o.addProperty(new GameText(str, fontId, 0, anchor).setAutoLoop(autoLoop));
		return o;
	}

	public static GameObject makeMessageBox(int textId, int leftBtnTextId, int rightBtnTextId, byte id, UiListener listener, byte fontId, int flags, int anchor)
	{
		return makeMessageBox(GameState.getText(textId), leftBtnTextId, rightBtnTextId, id, listener, fontId, flags, GameState.MSG_BOX_COLOR, 0x17AFBA, anchor);
	}

	public static GameObject makeMessageBox(
			String text,
			int leftBtnTextId,
			int rightBtnTextId,
			byte id,
			UiListener listener,
			byte fontId,
			int flags,
			int fillColor,
			int borderColor,
			int anchor
			)
	{
		return makeMessageBox(
				text,
				leftBtnTextId,
				rightBtnTextId,
				id,
				listener,
				fontId,
				flags,
				getMessageBoxWidth(),
				getMessageBoxHeight(),
				fillColor,
				borderColor,
				anchor);
	}

	public static GameObject makeMessageBox(
			String text,
			int leftBtnTextId,
			int rightBtnTextId,
			byte id,
			UiListener listener,
			byte fontId,
			int flags,
			int width,
			int height,
			int fillColor,
			int borderColor,
			int anchor)
	{
		short tmpImageId = 443;
		int btnHeight = GameResourceMgr.getHeight( tmpImageId );
		boolean useSoftkeys = ( flags & USE_SOFTKEYS ) != 0;
		// Every position below uses this adjusted height, not the one passed in.
		height = getMessageBoxHeight( text, fontId, flags, width, height );

		GameObject o = new GameObject(id);

		if( ( flags & TEXT_ONLY ) == 0 )
			o.addProperty( new GameShape().setRoundRect(width, height, borderColor, fillColor));
		// The box is centred on screen and children are placed relative to that centre, so
		// height/2 is the bottom edge.
		o.setLocalXY(GameCanvas.WIDTH_2, GameCanvas.HEIGHT_2);

		// POPUP takes precedence over USE_SOFTKEYS. It makes one focused button (id 35) and
		// ignores the right text id.
		if((flags & POPUP) != 0)
		{
			GameObject selector = new GameObject(id);
			selector.focus(true);
			GameObject btn;
			btn = makeButton(leftBtnTextId >= 0 ? GameState.getText(leftBtnTextId) : "", (byte)35, 0, height / 2, new short[] {tmpImageId, 444, 444}, listener, 33, (byte)1);
			btn.focus(true);
			selector.addChild(btn);
			o.addChild(selector);
		}
		else
		if(useSoftkeys)
		{
			// TEXT_ONLY with softkeys sets no softkey texts, so no buttons appear at all.
			if( ( flags & TEXT_ONLY ) == 0 )
				GameState.getInstance().setSoftkeys(leftBtnTextId, rightBtnTextId);
		}
		else
		{
			GameObject selector = new GameObject(id);
			selector.addProperty(new MenuSelector(MenuSelector.TYPE_SIMPLE));
			selector.focus(true);
			GameObject btn;
			// Ids 33 and 34 sit a quarter width left and right of centre on the bottom edge; a
			// text id below 0 gives an empty caption.
			btn = makeButton(leftBtnTextId >= 0 ? GameState.getText(leftBtnTextId) : "", (byte)33, -width / 4, height / 2, new short[] {tmpImageId, 444, 444}, listener, 33, (byte)1);
			selector.addChild(btn);
			btn = makeButton(rightBtnTextId >= 0 ? GameState.getText(rightBtnTextId) : "", (byte)34, width / 4, height / 2, new short[] {tmpImageId, 444, 444}, listener, 33, (byte)1);
			selector.addChild(btn);
			o.addChild(selector);
		}
		// When buttons are drawn, the label moves up by half a button and leaves room for a button
		// plus an eighth of the box. For example, height 200 and button 40 give y = -20 and a
		// label height of 200 - (40 + 25) = 135.
		GameObject label = makeLabel(text, (byte)14, 0, -(useSoftkeys ? 0 : btnHeight >> 1), anchor, fontId, width, height - ((useSoftkeys ? 0 : btnHeight) + (height >> 3)), (flags & AUTO_LOOP) != 0);
		label.focus(true);
		o.addChild(label);

		if( ( flags & BALLOON ) != 0 )
			o.addChild( createSimpleImage( (short)432, 0, -( height / 2 ), 40, 0, (byte)0 ) );

		if( ( flags & TEXT_ONLY ) == 0 )
		{
			// hidden scroll arrows, looked up by MenuSelector through ids 41 and 42
			o.addChild((GameObject)(createSimpleImage( (short)427, 0, -( height / 2 ), 33, 0, (byte)41 ) ).visible( false ) );
			o.addChild((GameObject)(createSimpleImage( (short)424, 0, height / 2, 17, 0, (byte)42 ) ).visible( false ) );
		}

		return o;
	}

	public static GameObject makePopup(String text, byte id, UiListener listener, byte fontId, int flags, int fillColor, int frameColor)
	{
		int width = GameCanvas.WIDTH - getBorderWidth();
		// Popup height is the wrapped text plus two lines; -1 means there is no right button.
		return makeMessageBox(text, 45, -1, id, listener, fontId, flags | POPUP, width, GameState.gFonts[fontId].getHeight(text, width) + GameState.gFonts[fontId].getHeight() * 2, fillColor, frameColor, 3);
	}

	static GameObject makeSpriteText(String text, byte id, int x, int y, short imageId, byte fontId)
	{
		GameObject o = new GameObject(id);
		o.setLocalXY(x, y);
		o.addProperty(new GameSprite(imageId));
		o.addProperty(new GameText(text, fontId));
		return o;
	}

	public static GameObject makeYesNoMessageBox(int textId, UiListener listener)
	{
		return makeMessageBox(GameState.getText(textId), 8, 9, (byte)37, listener, (byte)1, USE_SOFTKEYS | TEXT_HEIGHT, 0xD95593, 0xE0E0E0, 3);
	}

	// GETTERS/SETTERS

	/**
	 * Helper method. Changes the image of a {@link GameSprite} that belongs object passed throws an eventual cast exception.
	 * @param o @see{@link GameObject} belonging to which this {@link GameSprite} also to be returned belongs. If object==null,
	 * it makes an early return of null.
	 * @param imageId Id of the new image.
	 * @return @see{@link GameSprite} typed casted value.
	 */
	public static GameSprite changeSpriteImage(GameObject o, short imageId)
	{
		GameSprite r = o == null ? null : (GameSprite)o.getPropertyByHashType(Hash.GAME_SPRITE);
		if(r != null)
			r.changeImage(imageId);
		return r;
	}

	/**
	 * Helper method. Changes the images of a simple button made from a parent {@link GameObject} and 3 images, @see {@link Helper#makeButton}.
	 * @param o Parent {@link GameObject} of type Button
	 * @param images 3 images id
	 * @return A reference to the Parent {@link GameObject}.
	 */
	public static GameObject changeButtonImages(GameObject o, short[] images)
	{
		// `o` must not be null and images needs three entries; a missing state child is skipped.
		changeSpriteImage(o.getChildByHashName(Hash.NORMAL), images[0]);
		changeSpriteImage(o.getChildByHashName(Hash.SELECTED), images[1]);
		changeSpriteImage(o.getChildByHashName(Hash.ROLLOVER), images[2]);
		return o;
	}

	/**
	 * Helper method. Changes the text of a Button made from a parent {@link GameObject}, @see{@link Helper#makeButton}.
	 * The parent {@link GameObject} does not need to be of type Button because it searches with the given hash name
	 * for the caption child.
	 * @param o Parent {@link GameObject} of Button
	 * @param text String wanted to be in the button
	 * @return A reference to the {@link GameObject} containing the {@link GameText} object.
	 */
	public static GameObject buttonChangeText(GameObject o, String text)
	{
		// This returns the caption child, or null if there is none; `o` itself must not be null.
		o = o.getChildByHashName(Hash.TEXT);
		if(o != null)
			changeText(o, text);
		return o;
	}

	/**
	 * Helper method. Changes the text inside a {@link GameText} object belonging to the parent {@link GameObject} o.
	 * @param o Parent {@link GameObject}.
	 * @param text String wanted to be in the {@link GameText}.
	 * @return A reference to the {@link GameText} object.
	 */
	public static GameText changeText(GameObject o, String text)
	{
		GameText r = (GameText)o.getPropertyByHashType(Hash.GAME_TEXT);
		if(r != null)
			r.changeText(text);
		return r;
	}

}
