/*
 * Builds the game's UI object trees for buttons, text labels, images and centred message boxes,
 * and edits them after creation. Sizes come from the screen dimensions, the font heights in
 * GameState.gFonts and the sizes of image resources. makeMessageBox is the main builder: it sizes
 * the box, adds either on-screen buttons or softkey labels, and then adds the text, the balloon
 * and the arrows. The change* methods find parts by the same child names (4, 2, 3 and 5) and
 * property types (13 and 14) that the builders assign, so builders and editors must stay in step.
 */
package c2ma.android.jojofashion2.qvga.Ads;

import java.io.DataInputStream;

public class Helper
{
	public static final int	USE_SOFTKEYS	= 0x00000001;
	public static final int	MSG_BOX_YES_NO	= 0x00000001;
	public static final int	MSG_BOX_OK	= 0x00000002;

	public static final int	TEXT_HEIGHT		= 0x00000002;
	public static final int	TEXT_ONLY		= 0x00000004;
	public static final int	SHAPE_BUTTON	= 0x00000008;
	public static final int	BALLOON			= 0x00000010;
	public static final int	AUTO_LOOP		= 0x00000020;
	public static final int	POPUP			= 0x00000040;

	static int getBorderHeight()
	{
		// Because + binds tighter than <<, the second term is (SOFTKEYS_HEIGHT + 4) * 2; with
		// HEIGHT 240 and SOFTKEYS_HEIGHT 20 this gives max(40, 48) = 48.
		return Math.max(GameCanvas.HEIGHT / 6, GameState.SOFTKEYS_HEIGHT + 4 << 1);
	}
	static int getBorderWidth()
	{
		// When isHandset(3) is true the margin is a fixed 4 pixels; otherwise it is a sixth of the
		// width, so 40 for a width of 240.
		return GameCanvas.isHandset(3) ? 4 : (GameCanvas.WIDTH / 6);
	}

	/**
	 * Returns the grandparent, which for a button made by makeMessageBox is the dialog, since the
	 * chain is button, then group, then dialog.
	 */
	public static GameObject getMessageBox(GameObject the_go)
	{
		GameObject tmp = null;
		if (the_go != null)
		{
			tmp = the_go.mParent.mParent;
		}
		return tmp;
	}

	public static int getMessageBoxHeight()
	{
		return GameCanvas.HEIGHT - getBorderHeight();

	}

	/**
	 * Without TEXT_HEIGHT the caller's max_height is used unchanged; with it the box fits the
	 * wrapped text plus one spare line, and only the on-screen button row when softkeys are off.
	 */
	public static int getMessageBoxHeight(String the_msg, byte the_font, int the_flags, int msgBoxWidth, int max_height)
	{
		if ((the_flags & TEXT_HEIGHT) != 0)
		{
			int HBTN = GameResourceMgr.getHeight((short) 443);
			boolean hasSoftKey = (the_flags & USE_SOFTKEYS) != 0;
			int max_htb = Math.min((hasSoftKey ? 0 : HBTN) + GameState.gFonts[the_font].getHeight(the_msg, msgBoxWidth)+ GameState.gFonts[the_font].getHeight(), max_height);

			// Five lines plus the button row is a floor that can exceed max_height; with a line of
			// 10, text of 30, HBTN 20 and max 200, max_htb = 60 but the result is 70.
			return Math.max((hasSoftKey ? 0 : HBTN) + GameState.gFonts[the_font].getHeight() * 5, max_htb);
		}
		return max_height;
	}

	public static int getMessageBoxWidth()
	{
		// The box is never narrower than two widths of image 443, the image that the dialog
		// buttons use, so that two buttons can sit side by side.
		return Math.max(GameCanvas.WIDTH - getBorderWidth(), GameResourceMgr.loadImage((short) 443).getWidth() * 2);
	}

	static GameObject loadLayout(String the_name)
	{
		// The data is a short count followed by that many triples of shorts: the image id and then
		// two values passed straight to the GameSprite constructor.
		DataInputStream ddi = GameResourceMgr.loadBin(the_name);
		GameObject go = new GameObject();
		try
		{
			int num = ddi.readShort();
			while (num-- > 0)
			{
				go.addProperty(new GameSprite(ddi.readShort(), 0, 20, ddi.readShort(), ddi.readShort()));
			}
		}
		catch (Exception e)
		{
		}
		// Any exception ends the reading, and the object keeps the sprites read up to that point.
		return go;
	}

	public static GameObject makeButton(String the_txt, byte the_id, int the_x, int the_y, UiListener the_listener, byte the_font)
	{
		// Defaults to image ids 434, 436 and 435 with sprite flags 3 and no text offset.
		return makeButton(the_txt, the_id, the_x, the_y, new short[]
		{ 434, 436, 435 }, the_listener, 3, the_font);
	}

	public static GameObject makeButton(String the_txt, byte the_id, int the_x, int the_y, short[] the_ids, UiListener the_listener, int the_flags, byte the_font)
	{
		return makeButton(the_txt, the_id, the_x, the_y, the_ids, the_listener, the_flags, 0, the_font);
	}

	/**
	 * The flags go to each sprite, and their AUTO_LOOP bit also moves the caption; text_offset is
	 * not read in this body.
	 */
	public static GameObject makeButton(String the_txt, byte the_id, int the_x, int the_y, short[] the_ids, UiListener the_listener, int the_flags, int text_offset, byte the_font)
	{


		GameObject the_go = new GameObject(the_id);
		Button the_button = new Button();
		the_go.addProperty(the_button);
		the_go.setLocalX(the_x);
		the_go.setLocalY(the_y);

		GameObject go1, go2, go3, go4 = null;

		// child objects 4, 2 and 3 hold the three button images
		go2 = new GameObject((byte) 4);
		GameSprite sprite1 = new GameSprite(the_ids[0], 0, the_flags).setTouchListener(the_button);
		go2.addProperty(sprite1);

		go3 = new GameObject((byte) 2);
		sprite1 = new GameSprite(the_ids[1], 0, the_flags).setTouchListener(the_button);
		go3.addProperty(sprite1);

		go4 = new GameObject((byte) 3);
		sprite1 = new GameSprite(the_ids[2], 0, the_flags).setTouchListener(the_button);
		go4.addProperty(sprite1);

		// The child names 4, 2 and 3 map to the_ids[0], [1] and [2]; changeButtonImages relies on
		// this mapping.
		the_go.addChild(go2);
		the_go.addChild(go3);
		the_go.addChild(go4);

		if (the_txt != null)
		{
			// Name 5 is what buttonChangeText looks up, so a button made with null text has no
			// caption to change.
			go1 = new GameObject((byte) 5);
			go1.addProperty(new GameText(the_txt, the_font, 0));
			if ((the_flags & Helper.AUTO_LOOP) != 0)
			{
				// With AUTO_LOOP, as in the flags 33 that message boxes pass, the caption is
				// raised by half the height of the first image.
				go1.setLocalY(-GameResourceMgr.loadImage(the_ids[0]).getHeight() / 2);
			}
			the_go.addChild(go1);
		}
		the_button.setListener(the_listener);

		return the_go;
	}

	static GameObject makeLabel(String the_txt, byte the_id, int the_x, int the_y, int the_color)
	{
		return makeLabel(the_txt, the_id, the_x, the_y, the_color, (byte) 0, -1, -1, false);
	}

	static GameObject makeLabel(String the_txt, byte the_id, int the_x, int the_y, int the_color, byte the_font)
	{
		return makeLabel(the_txt, the_id, the_x, the_y, the_color, the_font, -1, -1, false);
	}

	/**
	 * A width and height that are both zero or more set both limits; only a positive width sets
	 * the width; otherwise the text is unbounded, which is the case for the -1 defaults.
	 */
	static GameObject makeLabel(String the_txt, byte the_id, int the_x, int the_y, int the_color, byte the_font, int the_width, int the_height, boolean auto_loop)
	{
		GameObject go1 = new GameObject(the_id);
		go1.setLocalXY(the_x, the_y);
		if (the_width >= 0 && the_height >= 0)
		{
			go1.addProperty(new GameText(the_txt, the_font, 0, the_color).setWidth(the_width).setHeight(the_height)
					.setAutoLoop(auto_loop));
		}
		else if (the_width > 0)
		{
			go1.addProperty(new GameText(the_txt, the_font, 0, the_color).setWidth(the_width).setAutoLoop(auto_loop));
		}
		else
		{
			go1.addProperty(new GameText(the_txt, the_font, 0, the_color).setAutoLoop(auto_loop));
		}

		return go1;
	}

	public static GameObject makeMessageBox(int the_msg_id, int the_bnt_txt_1, int the_bnt_txt_2, byte the_id, UiListener the_listener, byte the_font, int the_flags, int font_color)
	{
		int fill_color = GameState.MSG_BOX_COLOR;
		int border_color = 0x17AFBA;
		return makeMessageBox(GameState.getText(the_msg_id), the_bnt_txt_1, the_bnt_txt_2, the_id, the_listener, the_font, the_flags, fill_color, border_color, font_color);
	}

	public static GameObject makeMessageBox(String the_msg, int the_bnt_txt_1, int the_bnt_txt_2, byte the_id, UiListener the_listener, byte the_font, int the_flags,
			int fill_color, int border_color, int font_color)
	{
		return makeMessageBox(the_msg, the_bnt_txt_1, the_bnt_txt_2, the_id, the_listener, the_font, the_flags, getMessageBoxWidth(), getMessageBoxHeight(), fill_color,
				border_color, font_color);
	}

	public static GameObject makeMessageBox(String the_msg, int the_bnt_txt_1, int the_bnt_txt_2, byte the_id, UiListener the_listener, byte the_font, int the_flags,
			int the_width, int the_height, int fill_color, int border_color, int font_color)
	{
		int HBTN = GameResourceMgr.getHeight((short) 443);
		boolean hasSoftKey = (the_flags & USE_SOFTKEYS) != 0;
		int WMSG_BOX = the_width;
		// The box height may grow to fit the text when TEXT_HEIGHT is set; this must happen before
		// the shape and button positions, because they all use the_height.
		the_height = getMessageBoxHeight(the_msg, the_font, the_flags, WMSG_BOX, the_height);
		GameObject the_dialog = new GameObject(the_id);

		if ((the_flags & TEXT_ONLY) == 0)
		{
			GameShape shape_dlg = new GameShape().setRoundRect(WMSG_BOX, the_height, border_color, fill_color);
			the_dialog.addProperty(shape_dlg);
		}

		// Children are placed relative to this centre, so a y of the_height / 2 is the bottom
		// edge.
		the_dialog.setLocalXY(GameCanvas.WIDTH_2, GameCanvas.HEIGHT_2);

		if ((the_flags & POPUP) != 0)
		{
			GameObject group = new GameObject(the_id);
			group.focus(true);
			// A popup has a single focused button, named 35, centred on the bottom edge; a
			// negative text id gives an empty label.
			GameObject btn = Helper.makeButton(the_bnt_txt_1 >= 0 ? GameState.getText(the_bnt_txt_1) : "", (byte) 35, 0, the_height / 2, new short[]
			{ 443, 444, 444 }, the_listener, 33, (byte) 1);
			btn.focus(true);
			group.addChild(btn);
			the_dialog.addChild(group);
		}
		else
		{
			if (!hasSoftKey)
			{
				GameObject group = new GameObject(the_id);
				group.addProperty(new MenuSelector((byte) 0));
				group.focus(true);
				// Buttons 33 and 34 sit at minus and plus a quarter of the box width; the
				// MenuSelector on their group handles choosing between them.
				GameObject btn = Helper.makeButton(the_bnt_txt_1 >= 0 ? GameState.getText(the_bnt_txt_1) : "", (byte) 33, -WMSG_BOX / 4, the_height / 2, new short[]
				{ 443, 444, 444 }, the_listener, 33, (byte) 1);

				group.addChild(btn);
				btn = Helper.makeButton(the_bnt_txt_2 >= 0 ? GameState.getText(the_bnt_txt_2) : "", (byte) 34, WMSG_BOX / 4, the_height / 2, new short[]
				{ 443, 444, 444 }, the_listener, 33, (byte) 1);
				group.addChild(btn);
				the_dialog.addChild(group);
			}
			else if ((the_flags & TEXT_ONLY) == 0)
			{
				// With softkeys the two text ids become softkey labels instead of buttons, except
				// for text-only boxes.
				GameState.getInstance().setSoftkeys(the_bnt_txt_1, the_bnt_txt_2);
			}
		}




		// Child 14 is moved up by half a button row and loses that row plus an eighth of the box
		// height; for a height of 100 with HBTN 20 it gets y -10 and a height of 68, or y 0 and 88
		// with softkeys.
		GameObject text_go = Helper.makeLabel(the_msg, (byte) 14, 0, -(hasSoftKey ? 0 : (HBTN >> 1)), font_color, the_font, WMSG_BOX, the_height
				- ((hasSoftKey ? 0 : HBTN) + (the_height >> 3)), (the_flags & AUTO_LOOP) != 0);
		text_go.focus(true);
		the_dialog.addChild(text_go);
		if ((the_flags & BALLOON) != 0)
		{
			the_dialog.addChild(createSimpleImage((short) 432, 0, -(the_height / 2), 40, 0));
		}

		if ((the_flags & TEXT_ONLY) == 0)
		{
			// scroll arrows, hidden until the menu needs them
			GameObject tmp = createSimpleImage((short) 427, 0, -(the_height / 2), 33, 0, (byte) 41);
			tmp.visible(false);
			the_dialog.addChild(tmp);

			// Children 41 (top edge) and 42 (bottom edge) are the arrows, which stay hidden.
			tmp = createSimpleImage((short) 424, 0, the_height / 2, 17, 0, (byte) 42);
			tmp.visible(false);
			the_dialog.addChild(tmp);
		}
		return the_dialog;
	}

	static GameObject createSimpleImage(short the_img_res, int x, int y, int the_align, int the_trans)
	{
		return createSimpleImage(the_img_res, x, y, the_align, the_trans, (byte) 0);
	}
	static GameObject createSimpleImage(short the_img_res, int x, int y, int the_align, int the_trans, byte the_id)
	{
		GameObject tmp_go = new GameObject(the_id);
		tmp_go.addProperty(new GameSprite(the_img_res, the_trans, the_align));
		tmp_go.setLocalXY(x, y);
		return tmp_go;
	}

	public static GameObject makeYesNoMessageBox(int the_id, UiListener the_listener)
	{
		// Uses text ids 8 and 9 as softkey labels and sizes the box to its text within the default
		// screen box.
		return makeMessageBox(GameState.getText(the_id), 8, 9, (byte) 37, the_listener, (byte) 1,
				USE_SOFTKEYS | TEXT_HEIGHT, 0xD95593, 0xE0E0E0, 3);
	}

	public static GameObject makePopup(String the_text,byte the_id, UiListener the_listener, byte the_type, int the_flags, int fill_color,int border_color )
	{
		// The height is the wrapped text plus two lines; with TEXT_HEIGHT in the_flags,
		// makeMessageBox still recomputes it.
		int W = GameCanvas.WIDTH - getBorderWidth();
		int H = GameState.gFonts[the_type].getHeight(the_text, W)+ GameState.gFonts[the_type].getHeight() * 2;

		// POPUP is always added, so only button text 45 is shown and the -1 second label is never
		// read.
		return makeMessageBox(the_text, 45, -1, the_id, the_listener, the_type,
				the_flags | Helper.POPUP, W,H,fill_color,border_color, 3);
	}


	public static GameObject buttonChangeText(GameObject the_btn, String the_text)
	{
		GameObject the_text_go = the_btn.getChildByHashName((byte) 5);
		if (the_text_go != null)
		{
			changeText(the_text_go, the_text);
		}
		return the_text_go;
	}


	public static GameText changeText(GameObject go, String new_txt)
	{
		// Property type 14 is cast to GameText; the result is null when the object has no such
		// property.
		GameText the_prop = (GameText)go.getPropertyByHashType((byte) 14);
		if (the_prop != null)
		{
			the_prop.changeText(new_txt);
		}

		return the_prop;

	}

	/**
	 * Returns null for a null object or one without a type-13 sprite, so changeButtonImages works
	 * on buttons that lack some image children.
	 */
	public static GameSprite changeSpriteImage(GameObject go, short img_res)
	{
		if (go == null)
			return null;
		GameSprite img_go = (GameSprite) go.getPropertyByHashType((byte) 13);

		if (img_go != null)
			img_go.changeImage(img_res);

		return img_go;
	}



	/**
	 * the_ids needs at least three entries, in the same order that makeButton used.
	 */
	public static GameObject changeButtonImages(GameObject the_btn, short[] the_ids)
	{
		changeSpriteImage(
				the_btn.getChildByHashName((byte) 4), the_ids[0]);

		 changeSpriteImage(the_btn.getChildByHashName((byte) 2),
				 the_ids[1]);

		 changeSpriteImage(the_btn.getChildByHashName((byte) 3),
				 the_ids[2]);

		 return the_btn;
	}

	static GameObject makeSpriteText(String the_text, byte the_id, int the_x, int the_y, short the_img_res, byte the_type)
	{

		GameObject go1 = new GameObject(the_id);
		go1.setLocalXY(the_x, the_y);
		go1.addProperty(new GameSprite(the_img_res));
		go1.addProperty(new GameText(the_text, the_type));
		return go1;

	}
}
