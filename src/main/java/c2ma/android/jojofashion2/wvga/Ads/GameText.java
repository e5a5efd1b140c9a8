/*
 * Draws a string with a game font, either as one anchored text or, once a height is set, as
 * separate lines clipped to that height and scrolled one line at a time. changeText and the
 * setters mark the text dirty, and onPaint then calls recalc to rebuild the font bytes before
 * drawing. While painting lines, onPaint sets lastFlags when lines remain below the box. onFocus
 * and onUpdate read that flag to decide whether scroll may grow. All instances share one click
 * timestamp that throttles held keys.
 */
package c2ma.android.jojofashion2.wvga.Ads;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

//-------------------------------------------------------------------------------------------------

public class GameText extends GameDrawable
{
	public static final int 	DEFAULT_ANCHOR	= (Graphics.HCENTER | Graphics.BASELINE);
	public int mAnchor;			// anchor position
	public Vector2i position = new Vector2i();
	public Vector2i refPosition = new Vector2i();
	public byte font = DEFAULT_FONT();		// font index
	public int  width  =-1;			// text width (for line wrap)
	public int  height =-1;			// text height (for scroll capabilities and cliping)
	public byte scroll =0;			// scroll index
	public int lastFlags =0;		// scroll flag
	public static long gLastTimeClicked;
	public boolean autoLoop, autoLoopDirection;
	public Vector textVector;		// break line text container
	public boolean dirty;
	public String mText;
	public byte[]  mTextByte;
	public boolean needScroll;

	//-----------------------------------

	GameText()										{this(null);}
	GameText(String text)					    	{this(text, DEFAULT_FONT());}
	GameText(String text, byte font)			    {this(text, font, 0);}
	GameText(String text, byte font, int w)	{this(text, font, w, DEFAULT_ANCHOR);}
	GameText(String text, byte font, int w, int anchor)	{this(text, font, w, anchor, 0,0);}
	GameText(String text, byte font, int w, int anchor, int ax, int ay)
	{
		mHashType = Hash.GAME_TEXT;
		mText = text;
		// a baseline anchor is replaced by a vertical center anchor
		if ((anchor & Graphics.BASELINE)!=0) {
			// Setting and then XOR-ing clears only the BASELINE bit, so HCENTER|BASELINE becomes
			// HCENTER|VCENTER.
			anchor = ((anchor|Graphics.BASELINE)^Graphics.BASELINE)|Graphics.VCENTER;
		}
		mAnchor = anchor;
		refPosition.x += ax;
		refPosition.y+= ay;
		this.font = font;
		width = w;
		dirty=true;
	}
	
	public static final byte DEFAULT_FONT() {
		// Font index 1 is used when GameCanvas reports handset 2 or 3, otherwise 0.
		if(GameCanvas.isHandset(2) || GameCanvas.isHandset(3))
		{
			return (byte)1;
		}
		return (byte)0;		
	}

	//-----------------------------------

	void changeText(String text)
	{
		mText = text;
		dirty = true;
	}

	//-----------------------------------
	// copy into dst, or into a new instance if dst is null
	BaseObject createCopy(BaseObject dst)
	{
		// Only text, anchor and positions are copied; font, width, height and scroll keep the
		// target's values.
		GameText gText = (GameText)dst;
		if(gText==null) gText = new GameText();
		gText.mText           = this.mText;
		gText.mAnchor = this.mAnchor;
		gText.position.set(   this.position);
		gText.refPosition.set(this.refPosition);
		return gText;
	}
	void onDestroy(GameObject object)
	{
		super.onDestroy(object); 
		mText = null;
	}
	void onInit(GameObject object)
	{
		gLastTimeClicked=System.currentTimeMillis();
	}
	void onPaint(GameObject object, Graphics g)
	{
		// The position is recomputed on every paint from the owner's global position plus the
		// reference offset, so moving the owner moves the text.
		position.set(object.getGlobalXY().x+refPosition.x+0, object.getGlobalXY().y+refPosition.y+0);
		if(dirty) recalc();
		if(height>0)
		{
			int y = position.y;
			int x = position.x;
			int anchor=mAnchor;
			
			int diff = GameState.gFonts[font].getHeight();
			// For vertical centering, lines are drawn TOP-anchored from half the box above y, or
			// from half the text block if it fits: four 20px lines move y up 40.
			if ((mAnchor & Graphics.VCENTER)!=0) {
				anchor = ((anchor|Graphics.VCENTER)^Graphics.VCENTER)|Graphics.TOP;
				if (needScroll) y-=(height>>1);
				else y-= (textVector.size()*GameState.gFonts[font].getHeight())/2;
			} else
			if ((mAnchor & Graphics.TOP)!=0) {
				y-=(height>>1);
			} else
			if ((mAnchor & Graphics.BOTTOM)!=0) {
				anchor = ((anchor|Graphics.BOTTOM)^Graphics.BOTTOM)|Graphics.TOP;
				y+=(height/2)-(textVector.size()*GameState.gFonts[font].getHeight());
			}
			if ((mAnchor & Graphics.LEFT)!=0) x-=(width >>1);
			
			// Drawing stops once y reaches this limit; with y 0, a 20px font and height 100, the
			// limit is 90.
			int maxHeight=(y-(diff>>1))+height;
			lastFlags=0;
			for (int cnt = scroll; cnt<textVector.size(); cnt++) {
				byte[] text = (byte[])textVector.elementAt(cnt);
				if(text != null) {
					GameState.gFonts[font].drawText(g,text,x,y,-1,-1,0,anchor);
				}
				y+=diff;
				if(y>=maxHeight) {
					// more lines left below the visible area
					if (cnt!=textVector.size()-1) {
						// This flag is the only thing that allows scrolling down in onFocus and
						// onUpdate.
						lastFlags=0x400000;
					}
					break;
				}
			}
		}else{
			if(width>0)
			{
				GameState.gFonts[font].drawText(g,mTextByte, position.x,position.y, -1,-1,0,mAnchor);
			}else
			{
				GameState.gFonts[font].drawText(g,mTextByte, position.x,position.y,-1,-1,0,mAnchor);
			}
		}
	}
	
	void onFocus(GameObject parent)
	{
		// The 100 ms throttle applies only to a held key; a click scrolls at once.
		boolean stateClickChecker= (System.currentTimeMillis()-gLastTimeClicked)>100;
		if(GameState.getInstance().keyPressed==4 && stateClickChecker || GameState.getInstance().keyClicked==4)
		{
			// Scroll grows only if the last paint left lines hidden below.
			if ((this.lastFlags&0x400000)!=0)
			scroll++;
			gLastTimeClicked=System.currentTimeMillis();
		} else
		if(GameState.getInstance().keyPressed==3 && stateClickChecker || GameState.getInstance().keyClicked==3)
		{
				scroll=(byte) Math.max(0, scroll-1);
			gLastTimeClicked=System.currentTimeMillis();
		}
		// The arrow objects are siblings of the owner, found under its parent; if either is absent
		// their visibility is left as it is.
		GameObject stateUp=parent.mParent.getChildByHashName(Hash.ARROW_UP);
		GameObject stateDown=parent.mParent.getChildByHashName(Hash.ARROW_DOWN);
		if (stateUp==null||stateDown==null) return;
		if (scroll>0) stateUp.visible(true); else stateUp.visible(false);
		if ((this.lastFlags&0x400000)!=0) stateDown.visible(true); else stateDown.visible(false);
	}
	
	void onUpdate(GameObject object)	{
		if (autoLoop) {
			if (autoLoopDirection) {
					// Auto loop scrolls one line per update until no lines remain below, then
					// scrolls back up to the top.
					if ((this.lastFlags&0x400000)!=0) scroll++;
					else autoLoopDirection=false;
			} else {
					scroll=(byte) Math.max(0, scroll-1);
					if (scroll==0) autoLoopDirection=true;
			}
		}
	}


	//-----------------------------------

	void recalc()
	{
		mTextByte = GameState.gFonts[font].getFromString(mText);
		if(height>0)
		{
			if (width>0) {
				GameState.gFonts[font].doLinebreaks(mTextByte, width);
			}
			// The first four bytes of the font's array are skipped, and each line array reserves
			// four leading bytes in the same way.
			int begin = 4;
			int i = 4;
			textVector = new Vector();
			// split the text into lines at line break characters
			for (; i<mTextByte.length; i++) {
				if(mTextByte[i]==10 || mTextByte[i]==13) {
					if (i>begin) {
						byte[] line = new byte[(i-begin)+4];
						for (int j=0; j<i-begin; j++) line[4+j]=mTextByte[begin+j];
						textVector.addElement(line);
					} else
					textVector.addElement(null);
					begin=i+1;
				}
			}
			// Text after the last break becomes the final line.
			if (begin!=i) {
				byte[] line = new byte[(i-begin)+4];
				for (int j=0; j<i-begin; j++) line[4+j]=mTextByte[begin+j];
				textVector.addElement(line);
			}
			// Scrolling is needed once the lines fill the height: with height 100 and a 20px font,
			// five lines are enough.
			if (height>0&&textVector.size()*GameState.gFonts[font].getHeight()>=height) {
				needScroll=true;
			}
			// In line mode only textVector is painted, so the full byte text is dropped.
			mTextByte=null;
		}else {
			if (width>0) {
				GameState.gFonts[font].doLinebreaks(mTextByte, width);
			}
		}
		dirty=false;
	}

//-----------------------------------

	GameText setHeight(int h)
	{
		// Marking the text dirty makes the next paint redo the wrapping and splitting with the new
		// size.
		dirty = true;
		height = h;
		return this;
	}
	GameText setWidth(int w)
	{
		dirty = true;
		width= w;
		return this;
	}
	GameText setAutoLoop(boolean b) {
		autoLoop=b;
		// Auto loop always starts by scrolling down.
		autoLoopDirection=true;
		return this;
	}
}
//-------------------------------------------------------------------------------------------------
