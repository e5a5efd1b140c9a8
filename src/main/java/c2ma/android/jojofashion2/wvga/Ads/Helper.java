/*
 * Static builders for the game's UI trees, made of GameObject nodes that carry GameSprite,
 * GameText, GameShape or Button properties and find their children again by the byte names given
 * here. makeMessageBox is the core builder. It sizes the box through getMessageBoxHeight. It then
 * adds a single popup button, softkey labels or a two-button column driven by a MenuSelector. Last
 * it adds the text label and the optional balloon and arrow images. The constants at the end are
 * bit masks combined into the flags argument, and all sizes read the current GameCanvas
 * dimensions.
 */
package c2ma.android.jojofashion2.wvga.Ads;

import java.io.DataInputStream;

public class Helper {
	
	
	/**
	 * Looks up the text child that makeButton names 5; a button built with a null string has none,
	 * so this returns null and changes nothing.
	 */
	public static GameObject buttonChangeText(GameObject button, String txt) {
		GameObject text = button.getChildByHashName((byte) 5);
		if (null != text) {
			changeText(text, txt);
		}
		return text;
	}
	
	/**
	 * imageRes is read in the same fill, line, focus order that makeButton uses for images, so it
	 * needs at least three entries; children that are absent are skipped by changeSpriteImage.
	 */
	public static GameObject changeButtonImages(GameObject button, short[] imageRes) {
		changeSpriteImage(button.getChildByHashName((byte) 4), imageRes[0]);
		changeSpriteImage(button.getChildByHashName((byte) 2), imageRes[1]);
		changeSpriteImage(button.getChildByHashName((byte) 3), imageRes[2]);
		return button;
	}
	
	/**
	 * Returns null when gameObject is null or has no property of hash type 13; that property is
	 * cast to GameSprite.
	 */
	public static GameSprite changeSpriteImage(GameObject gameObject, short resImage) {
		GameSprite spr = null;
		if (null != gameObject) {
			if (null != (spr = (GameSprite) gameObject.getPropertyByHashType((byte) 13))) {
				spr.changeImage(resImage);
			}
		}
		return spr;
	}
	
	/**
	 * Unlike changeSpriteImage, this dereferences gameObject without a null check.
	 */
	public static GameText changeText(GameObject gameObject, String txt) {
		GameText text = (GameText) gameObject.getPropertyByHashType((byte) 14);
		if (null != text) {
			text.changeText(txt);
		}
		return text;
	}
	
	static GameObject createSimpleImage(short imageId, int x, int y,
			int anchor, int frame) {
		return createSimpleImage(imageId, x, y, anchor, frame, (byte) 0);
	}

	static GameObject createSimpleImage(short imageId, int x, int y,
			int anchor, int frame, byte id) {
		GameObject obj = new GameObject(id);
		obj.addProperty(new GameSprite(imageId, frame, anchor));
		obj.setLocalXY(x, y);
		return obj;
	}

	/**
	 * Takes the larger of a sixth of the height and twice the softkey bar plus 4; e.g. HEIGHT 480
	 * and SOFTKEYS_HEIGHT 40 give max(80, 88) = 88.
	 */
	static int getBorderHeight() {
		return Math.max(GameCanvas.HEIGHT / 6, 2 * (GameState.SOFTKEYS_HEIGHT + 4));
	}

	/**
	 * Handsets matching isHandset(3) keep a 4-pixel border; others use a sixth of the screen
	 * width.
	 */
	static int getBorderWidth() {
		int width = 4;
		if (!GameCanvas.isHandset(3))
			width = GameCanvas.WIDTH / 6;
		return width;
	}
	
	/**
	 * Climbs two levels, matching buttons that makeMessageBox places in a column under the box
	 * root; a non-null child must have a grandparent.
	 */
	public static GameObject getMessageBox(GameObject child) {
		return child != null ? child.mParent.mParent : null;
	}
	
	public static int getMessageBoxHeight() {
		return GameCanvas.HEIGHT - getBorderHeight();
	}

	public static int getMessageBoxHeight(String text,
			byte font, int flags, int w, int maxHeight) {

		int h = 0;
		int result = maxHeight;

		if ((flags & Helper.TEXT_HEIGHT) != 0) {

			h = GameResourceMgr.getHeight((short) 443);
			boolean softkeys = (flags & Helper.USE_SOFTKEYS) != 0;
			int textHeight = GameState.gFonts[font].getHeight(
					text, w);

			result = Math.min(textHeight + (softkeys ? 0 : h) + GameState.gFonts[font].getHeight(), maxHeight);
			result = Math.max(
					(softkeys ? 0 : h) + 5 * GameState.gFonts[font].getHeight(),
					result);
		}

		return result;
	}

	/**
	 * Screen width minus the border, but never narrower than twice the width of image 443.
	 */
	public static int getMessageBoxWidth() {
		return Math.max(GameCanvas.WIDTH - getBorderWidth(), 2 * GameResourceMgr
				.loadImage((short) 443).getWidth());
	}

	/**
	 * Reads a short count followed by that many (image, x, y) short triples, each becoming a
	 * sprite property on one container; any read error silently ends parsing, keeping the sprites
	 * already added.
	 */
	static GameObject loadLayout(String filename) {
		DataInputStream dis = GameResourceMgr.loadBin(filename);
		GameObject container = new GameObject();
		try {
			int count = dis.readShort();
			while (count > 0) {
				short iImageName = dis.readShort();
				short x = dis.readShort();
				short y = dis.readShort();
				container
						.addProperty(new GameSprite(iImageName, 0,
								20, x, y));
				count--;
			}
		}

		catch (Exception ex) {
		}

		return container;
	}

	public static GameObject makeButton(String string, byte id, int x, int y,
			UiListener ui, byte font) {
		return makeButton(string, id, x, y,
				new short[] { 434, 436, 435 },
				ui, 3, font);
	}

	public static GameObject makeButton(String string, byte id, int x, int y,
			short[] images, UiListener ui, int flags, byte font) {
		return makeButton(string, id, x, y, images, ui, flags, 0, font);
	}

	/**
	 * Builds three sprite children named 4, 2 and 3 from images[0..2], all forwarding touches to
	 * the one Button, plus a text child named 5 only when string is non-null; buttonChangeText and
	 * changeButtonImages depend on these names.
	 */
	public static GameObject makeButton(String string, byte id, int x, int y,
			short[] images, UiListener ui, int flags, int textFlags, byte font) {
		GameObject button = new GameObject(id);

		Button b = new Button();
		button.addProperty(b);
		button.setLocalX(x);
		button.setLocalY(y);

		GameObject fill = new GameObject((byte) 4);
		fill.addProperty(new GameSprite(images[0], 0, flags)
				.setTouchListener(b));
		GameObject line = new GameObject((byte) 2);
		line.addProperty(new GameSprite(images[1], 0, flags)
				.setTouchListener(b));
		GameObject focus = new GameObject((byte) 3);
		focus.addProperty(new GameSprite(images[2], 0, flags)
				.setTouchListener(b));
		button.addChild(fill);
		button.addChild(line);
		button.addChild(focus);
		if (null != string) {
			GameObject textLabel = new GameObject((byte) 5);
			GameText text = new GameText(string, font, 0);
			textLabel.addProperty(text);
			// With bit 0x20 set, the label is raised by half the height of the fill image.
			if ((flags & 0x20) != 0) {
				textLabel.setLocalY(-GameResourceMgr.loadImage(images[0])
						.getHeight() / 2);
			}
			button.addChild(textLabel);
		}
		b.setListener(ui);
		return button;
	}

	static GameObject makeLabel(String text, byte id, int x, int y,
			int textFlags) {
		return makeLabel(text, id, x, y, textFlags, (byte) 0, -1,
				-1, false);
	}

	static GameObject makeLabel(String text, byte id, int x, int y,
			int textFlags, byte font) {
		return makeLabel(text, id, x, y, textFlags, font, -1, -1, false);
	}

	/**
	 * Width and height are both applied only when both are non-negative; a positive width alone
	 * sets just the width; the shorter overloads pass -1 so the text keeps its own size.
	 */
	static GameObject makeLabel(String text, byte id, int x, int y,
			int textFlags, byte font, int width, int height,
			boolean hasScroller) {
		GameObject obj = new GameObject(id);
		obj.setLocalXY(x, y);
		if (width >= 0 && height >= 0) {
			obj.addProperty(new GameText(text, font, 0, textFlags).setWidth(
					width).setHeight(height).setAutoLoop(hasScroller));
		} else if (width > 0) {
			obj.addProperty(new GameText(text, font, 0, textFlags).setWidth(
					width).setAutoLoop(hasScroller));
		} else {
			obj.addProperty(new GameText(text, font, 0, textFlags)
					.setAutoLoop(hasScroller));
		}
		return obj;
	}

	public static GameObject makeMessageBox(int msgId, int btn1Id,
			int btn2Id, byte id, UiListener ui, byte font,
			int flags, int textFlags) {
		// The two colour-like values land in the next overload's x and y parameters, which reach
		// setRoundRect rather than positioning the box.
		return makeMessageBox(GameState.getText(msgId), btn1Id, btn2Id, id, ui,
				font, flags, GameState.MSG_BOX_COLOR, 0x17AFBA, textFlags);
	}

	public static GameObject makeMessageBox(String msg, int btn1Id,
			int btn2Id, byte id, UiListener ui, byte font,
			int flags, int x, int y, int textFlags) {
		return makeMessageBox(msg, btn1Id, btn2Id, id, ui, font, flags,
				getMessageBoxWidth(), getMessageBoxHeight(), x, y, textFlags);
	}

	/**
	 * The box is always centred on screen; x and y go only to setRoundRect, as its third and
	 * fourth arguments with y first.
	 */
	public static GameObject makeMessageBox(String msg, int btn1Id,
			int btn2Id, byte id, UiListener ui, byte font,
			int flags, int w, int maxHeight, int x, int y, int textFlags) {
		GameObject parent, text, button;

		int h = GameResourceMgr.getHeight((short) 443);
		boolean softkeys = (flags & Helper.USE_SOFTKEYS) != 0;

		int height = getMessageBoxHeight(msg, font, flags, w, maxHeight);

		parent = new GameObject(id);
		if ((flags & Helper.TEXT_ONLY) == 0) {
			parent.addProperty(new GameShape()
					.setRoundRect(w, height, y, x));
		}

		parent.setLocalXY(GameCanvas.WIDTH_2, GameCanvas.HEIGHT_2);
		GameObject colum;
		// POPUP takes precedence over USE_SOFTKEYS: one focused button named 35 sits on the bottom
		// edge, and its text is empty when btn1Id is negative.
		if ((flags & Helper.POPUP) != 0) {
			colum = new GameObject(id);
			colum.focus(true);

			button = Helper
					.makeButton(
							((btn1Id >= 0) ? GameState.getText(btn1Id) : ""),
							(byte) 35, 0,
							(height / 2), new short[] { 443, 444, 444 }, ui,
							33, (byte) 1);
			button.focus(true);			
			colum.addChild(button);
			parent.addChild(colum);
		} 

		else if (softkeys) {
			if ((flags & Helper.TEXT_ONLY) == 0) {
				GameState.getInstance().setSoftkeys(btn1Id, btn2Id);
			}
		} else {
			// Two buttons named 33 and 34 sit a quarter width left and right of centre on the
			// bottom edge, and a TYPE_SIMPLE MenuSelector moves focus between them.
			colum = new GameObject(id);
			colum.addProperty(new MenuSelector(MenuSelector.TYPE_SIMPLE));
			colum.focus(true);

			colum.addChild(Helper.makeButton(
					(btn1Id >= 0) ? GameState.getText(btn1Id) : "",
					(byte) 33, -(w / 4),
					(height / 2), new short[] { 443, 444, 444 }, ui,
					33, (byte) 1));
			colum.addChild(Helper.makeButton(
					(btn2Id >= 0) ? GameState.getText(btn2Id) : "",
					(byte) 34, (w / 4),
					(height / 2), new short[] { 443, 444, 444 }, ui,
					33, (byte) 1));
			parent.addChild(colum);
		}
		// With on-screen buttons the label shifts up by h/2 and leaves room for h plus an eighth
		// of the box; e.g. height 200 and h 40 give y -20 and label height 200 - (40 + 25) = 135.
		text = makeLabel(msg, (byte) 14, 0,
				-(softkeys ? 0 : (h >> 1)), textFlags, font, w,
				height - ((softkeys ? 0 : h) + (height >> 3)), (flags & Helper.AUTO_LOOP) != 0);
		text.focus(true);
		parent.addChild(text);

		if ((flags & Helper.BALLOON) != 0) {
			parent.addChild(Helper.createSimpleImage((short) 432, 0,
					-(height / 2), 40, 0));
		}

		// Arrows named 41 and 42 start hidden at the top and bottom edges; MenuSelector.onFocus
		// finds them by these names on its target's parent.
		if ((flags & Helper.TEXT_ONLY) == 0) {
			parent.addChild((GameObject) Helper.createSimpleImage((short) 427, 0,
					-(height / 2), 33, 0,
					(byte) 41).visible(false));
			parent.addChild((GameObject) Helper.createSimpleImage((short) 424, 0,
					height / 2, 17, 0,
					(byte) 42).visible(false));
		}

		return parent;
	}

	/**
	 * Forces POPUP and sizes the box to the wrapped text plus two font lines; the single button
	 * uses text id 45.
	 */
	public static GameObject makePopup(String msg, byte id, UiListener ui, byte font,
			int flags, int x, int y) {
		int width = GameCanvas.WIDTH - getBorderWidth();

		return makeMessageBox(msg, 45, -1, id, ui, font, flags | Helper.POPUP, width,
				 (GameState.gFonts[font].getHeight(msg, width) + 2 * GameState.gFonts[font]
						.getHeight()), x, y, 3);
	}

	static GameObject makeSpriteText(String text, byte id, int x, int y,
			short image, byte font) {
		GameObject parent = new GameObject(id);
		parent.setLocalXY(x, y);
		parent.addProperty(new GameSprite(image));
		parent.addProperty(new GameText(text, font));
		return parent;
	}

	/**
	 * Softkey yes/no box with text ids 8 and 9, height fitted to the text.
	 */
	public static GameObject makeYesNoMessageBox(int msgID, UiListener ui) {
		return makeMessageBox(GameState.getText(msgID), 8, 9, (byte) 37,
				ui, (byte) 1,  Helper.USE_SOFTKEYS | Helper.TEXT_HEIGHT, 14243219, 14737632,
				3);

	}

	public static final int MSG_BOX_YES_NO = 1;
	public static final int MSG_BOX_OK = 2;
	public static final int USE_SOFTKEYS = 1;
	public static final int TEXT_HEIGHT = 1 << 1;
	public static final int TEXT_ONLY = 1 << 2;
	public static final int SHAPE_BUTTON = 1 << 3;
	public static final int BALLOON = 1 << 4;
	public static final int AUTO_LOOP = 1 << 5;
	public static final int POPUP = 1 << 6;
}
