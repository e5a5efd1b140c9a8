/*
 * Draws a string in a game font at the owner's global position plus a reference offset, optionally
 * wrapped to a width and clipped to a height with line scrolling. changeText and the setters mark
 * the object dirty, so the next onPaint runs recalc, which converts the string through the font
 * and, when a height is set, splits the bytes into per-line arrays. onPaint records in lastFlags
 * whether lines remain hidden below the area; onFocus and onUpdate read that flag to move scroll,
 * and onFocus shows or hides sibling arrow objects. The static gLastTimeClicked is shared by every
 * instance and limits held-key scrolling to one step per 100 ms.
 */
package c2ma.android.jojofashion2.installer.Ads;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class GameText extends GameDrawable	{
	public static final int DEFAULT_ANCHOR = 65;
	public String mText;
	public byte[] mTextByte;
	public Vector2i position				= new Vector2i();
	public Vector2i refPosition				= new Vector2i();
	public byte font					= GameText.DEFAULT_FONT();
	public int width					= -1;
	public int height					= -1;
	public boolean needScroll;	
	public byte scroll					= 0;
	public int lastFlags				= 0;
	public boolean dirty;
	public boolean autoLoop;
	public boolean autoLoopDirection;
	public Vector textVector;
	public int mAnchor;
	public static long gLastTimeClicked;
	
	
	GameText()
	{
		this(null);
	}

	GameText(String text)
	{
		this(text, DEFAULT_FONT());
	}

	GameText(String text, byte font)
	{
		this(text, font, 0);
	}
	
	GameText(String text, byte font, int mContentType)
	{
		this(text, font, mContentType, DEFAULT_ANCHOR);
	}
	
	GameText(String text, byte font, int mContentType, int anchor)
	{
		this(text, font, mContentType, anchor, 0, 0);
	}

	GameText(String text, byte font, int mContentType, int anchor, int refX, int refY)
	{
		mHashType	= Hash.GAME_TEXT;
		mText		= text;
		// flag 0x40 is replaced by vertical centering
		if ((anchor & 0x40) != 0) {
			// Clears bit 0x40 and sets bit 2, so the default anchor 65 becomes 1 and then 3.
			anchor = (anchor | 0x40) ^ 0x40;
			
			anchor |= 2;
		}
		mAnchor		= anchor;
		refPosition.x	= refX;
		refPosition.y	= refY;
		this.font		= font;
		dirty			= true;
	}
	
	void changeText(String s)
	{
		mText	= s;
		dirty	= true;
	}

	/**
	 * Reuses the given object or makes a new one, copying settings but not scroll or the split
	 * lines; dirty forces the copy to rebuild them on its first paint.
	 */
	BaseObject createCopy(BaseObject from)
	{
		GameText t = (GameText)from;
		if (t == null) t = new GameText();
		t.mText			= mText;
		t.font			= font;
		t.width			= width;
		t.height		= height;
		t.autoLoop		= autoLoop;
		t.autoLoopDirection	= autoLoopDirection;
		t.dirty			= true;
		t.mAnchor		= mAnchor;
		t.position.set(position);
		t.refPosition.set(refPosition);
		
		return t;
	}

	void onDestroy(GameObject owner) 
	{
		super.onDestroy(owner);
		this.mText 	= null;
	}
	
	void onFocus(GameObject owner) 
	{
		// A held key repeats only after more than 100 ms, while a click acts at once.
		boolean canClick = System.currentTimeMillis() - gLastTimeClicked > 100;
		if ((GameState.getInstance().keyPressed == 4 && canClick)
		||	GameState.getInstance().keyClicked == 4) {
			// Scrolling down advances only if the last paint left lines undrawn.
			if ((lastFlags & 0x400000) != 0) {
				scroll ++;
			}
			gLastTimeClicked = System.currentTimeMillis();
		} else
		if ((GameState.getInstance().keyPressed == 3 && canClick)
		||	GameState.getInstance().keyClicked == 3) {
			// scroll is a byte, so it is clamped at 0 rather than going negative.
			scroll = (byte)Math.max(0, scroll - 1);
			gLastTimeClicked = System.currentTimeMillis();
		}
		
		// The arrows are looked up among the owner's siblings, so owner.mParent must be non-null.
		GameObject arrowUp = owner.mParent.getChildByHashName(Hash.ARROW_UP);
		GameObject arrowDown = owner.mParent.getChildByHashName(Hash.ARROW_DOWN);
		if (arrowUp != null && arrowDown != null) {
			if (scroll > 0) {
				arrowUp.visible(true);
			} else {
				arrowUp.visible(false);
			}
			
			if ((lastFlags & 0x400000) != 0) {
				arrowDown.visible(true);
			} else {
				arrowDown.visible(false);
			}
		}
	}
	
	void onInit(GameObject owner) 
	{
		// Resetting the timer keeps a key already held at init from scrolling at once.
		gLastTimeClicked = System.currentTimeMillis();
	}

	void onPaint(GameObject owner, Graphics g) 
	{
		//update position relative to renderOffset var
		position.set(	owner.getGlobalXY().x + refPosition.x + 0,
						owner.getGlobalXY().y + refPosition.y + 0
						);

		if (dirty)
		{
			recalc();
		}

		// The per-line path needs both sizes; with only a height set, mTextByte is kept and drawn
		// as one block below.
		if (height > 0 && width > 0) {
			int currentX = position.x;
			int currentY = position.y;

			int lineHeight = GameState.gFonts[font].getHeight();
			
			int lineFlags = mAnchor;
			// Bit 2 becomes 0x10 for each line, and the block is lifted by half its height, e.g. 5
			// lines of 12 px without scrolling lift it by 30.
			if ((mAnchor & 2) != 0) {
				lineFlags = (lineFlags | 2) ^ 2;
				lineFlags |= 0x10;
				
				if (needScroll)
					currentY -= height >> 1;
				else 
					currentY -= textVector.size() * GameState.gFonts[font].getHeight() >> 1;
			} else
			if ((mAnchor & 0x10) != 0) {
				currentY -= height >> 1;
			} else
			if ((mAnchor & 0x20) != 0) {
				// Bit 0x20 aligns the block's bottom with the area's bottom: down half the height,
				// then up the full text height.
				lineFlags = (lineFlags | 0x20) ^ 0x20;
				lineFlags |= 0x10;

				currentY += height >> 1;
				currentY -= textVector.size() * GameState.gFonts[font].getHeight();
			}

			if ((mAnchor & 4) != 0)
				currentX -= (width >> 1);

			// Drawing stops once the next line's top is within half a line of the bottom, e.g.
			// height 60 and lines of 12 stop at start plus 54.
			int maxY = currentY + height - (lineHeight >> 1);

			lastFlags = 0;
			for (int i = scroll; i < textVector.size(); i += 1) {
				byte[] text = (byte[]) textVector.elementAt(i);
				if (text != null) 
					GameState.gFonts[font].drawText(g, text, currentX, currentY, -1, -1, 0, lineFlags);
				currentY += lineHeight;
				if (currentY >= maxY) {
					// The flag is set only when lines remain after the last one drawn.
					if (i != textVector.size() - 1)
						lastFlags = 0x400000;
					return;
				}
			}
		}else
		{
			if (width > 0) {
				GameState.gFonts[font].drawText(g, mTextByte, position.x, position.y, -1, -1, 0, mAnchor);
			} else {
				GameState.gFonts[font].drawText(g, mTextByte, position.x, position.y, -1, -1, 0, mAnchor);
			}
		}
	}

	public static final byte DEFAULT_FONT() {
		return (GameCanvas.isHandset(2) || GameCanvas.isHandset(3)) ? (byte) 1 : (byte) 0;
	}
	
	void onUpdate(GameObject go)
	{
		// Moves one line per update down while lines stay hidden, then back up to 0, then down
		// again.
		if (autoLoop) {
			if (autoLoopDirection) {
				if ((lastFlags & 0x400000) != 0) {
					scroll ++;
				} else {
					autoLoopDirection = false;
				}
			} else {
				scroll = (byte)Math.max(0, scroll - 1);
				if (scroll == 0) autoLoopDirection = true;
			}
		}
	}
	
	void recalc() {
		//take the text
		mTextByte = GameState.gFonts[font].getFromString(mText);
		//calc height
		if (height > 0)
		{
			{
				if (width > 0)
				GameState.gFonts[font].doLinebreaks(mTextByte, width);
			}

			// split the text into lines; each line keeps a 4-byte header
			textVector = new Vector();
			// Index 4 skips the source header, and each line array gets 4 zero bytes in front; for
			// header plus "ab\ncd" the lines are "ab" and "cd", each 6 bytes long.
			int i = 4;
			int j = i;
			for (; i < mTextByte.length; i += 1) {
				if (mTextByte[i] == '\n' || mTextByte[i] == '\r') {
					if (i > j) {
						byte[] text = new byte[i - j + 4];
						for (int k = 0; k < i - j; k += 1) {
							text[k + 4] = mTextByte[j + k];
						}
						textVector.addElement(text);
					} else {
						// Consecutive breaks store null, which onPaint skips while still advancing
						// one line height.
						textVector.addElement(null);
					}
					j = i + 1;
				}
			}
			// Adds trailing text that has no final break.
			if (j != i) {
				byte[] text = new byte[i - j + 4];
				for (int k = 0; k < i - j; k += 1) {
					text[k + 4] = mTextByte[j + k];
				}
				textVector.addElement(text);
			}
			// needScroll is only ever set here, when the lines fill or exceed the height.
			if (height > 0 && (textVector.size() * GameState.gFonts[font].getHeight()) >= height) needScroll = true;
			if (width > 0) mTextByte = null;
		}else{
			// Without a height the bytes are only wrapped in place and later drawn in one call.
			if (width > 0)
			GameState.gFonts[font].doLinebreaks(mTextByte, width);
		}
		dirty = false;
	}
	
	/**
	 * Auto-loop always starts by scrolling downward.
	 */
	GameText setAutoLoop(boolean autoLoop) {
		this.autoLoop = autoLoop;
		this.autoLoopDirection = true;
		return this;
	}
	
	GameText setHeight(int height) {
		this.dirty = true;
		this.height = height;
		return this;
	}

	GameText setWidth(int width) {
		this.dirty = true;
		this.width = width;
		return this;
	}
}
