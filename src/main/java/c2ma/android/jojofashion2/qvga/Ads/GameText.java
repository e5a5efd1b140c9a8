/*
 * A text element that renders a string through one of the shared fonts at a position relative to
 * its owning object. Bytes are rebuilt from the string when dirty, and broken to the width if one
 * is set. When a height is also set, the text is split into lines and drawn from the scroll index
 * as a clipped, scrollable box. Each paint records in lastFlags whether lines remain below the
 * box. Focus key handling, the auto-loop update and the arrow visibility all read that flag to
 * decide scrolling.
 */
package c2ma.android.jojofashion2.qvga.Ads;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class GameText extends GameDrawable
{
	public String mText;
	public byte[] mTextByte;
	public boolean dirty;
	public Vector2i position=new Vector2i();
	public Vector2i refPosition=new Vector2i();
	/**
	 * Static, so the 100 ms key-repeat gate in onFocus is shared by every GameText instance.
	 */
	public static long gLastTimeClicked=0;
	public final static byte DEFAULT_FONT()
	{
		return (GameCanvas.isHandset(2)||GameCanvas.isHandset(3))?(byte)1:(byte)0;
	}
	public static final int DEFAULT_ANCHOR=65;
	public boolean needScroll;
	public boolean autoLoop;
	public boolean autoLoopDirection;
	public byte font=DEFAULT_FONT();
	public int mAnchor;
	public int width=-1,height=-1;
	public Vector textVector;
	public byte scroll=0;
	public int lastFlags=0;
	GameText(){this(null);}
	GameText(String text){this(text,DEFAULT_FONT());}
	GameText(String text,byte _font){this(text,_font,0);}
	GameText(String text,byte _font,int flag){this(text,_font,flag,DEFAULT_ANCHOR);}
	GameText(String text,byte _font,int flag,int anchor){this(text,_font,flag,anchor,0,0);}
	GameText(String text,byte _font,int flag,int _anchor,int _x,int _y)
	{
		mHashType=Hash.GAME_TEXT;
		mText=text;
		// Bit 0x40 is swapped for bit 2, which onPaint treats as vertical centring; the default
		// anchor 65 (0x41) becomes 0x03.
		if((_anchor&0x40)!=0)
    	{
    		_anchor|=0x40;
    		_anchor^=0x40;
    		_anchor|=2;
    	}
    	mAnchor=_anchor;
		refPosition.x=_x;refPosition.y=_y;
		font=_font;
		dirty=true;
	}
	
	GameText setAutoLoop(boolean state)
	{
		autoLoop=state;autoLoopDirection=true;
		return this;
	}
	GameText setHeight(int _height)
	{
		dirty=true;
		height=_height;
		return this;
	}
	GameText setWidth(int _width)
	{
		dirty=true;
		width=_width;
		return this;
	}
	void onUpdate(GameObject obj)
	{
		// Scrolls down one line per update while the last paint left lines below the box, then
		// back up to zero, then down again.
		if(autoLoop)
		{
			if(autoLoopDirection)
			{
				if((lastFlags&0x400000)!=0)
					scroll++;
				else autoLoopDirection=false;
			}
			else
			{
				scroll=(byte)Math.max(0,scroll-1);
				if(scroll==0)autoLoopDirection=true;
			}
		}
	}
	void onFocus(GameObject obj)
	{
		boolean goodtime= (System.currentTimeMillis()-gLastTimeClicked)>100;
		// A held key repeats only once more than 100 ms has passed since the last scroll, while a
		// click always acts.
		if((GameState.getInstance().keyPressed==4&&goodtime)||GameState.getInstance().keyClicked==4)
		{
			if((lastFlags&0x400000)!=0)
				scroll++;
		
			gLastTimeClicked=System.currentTimeMillis();
		}
		else if((GameState.getInstance().keyPressed==3&&goodtime)||GameState.getInstance().keyClicked==3)
		{
			scroll=(byte)Math.max(0,scroll-1);
			gLastTimeClicked=System.currentTimeMillis();
		}
		GameObject arrow_up=obj.mParent.getChildByHashName(Hash.ARROW_UP);
		GameObject arrow_down=obj.mParent.getChildByHashName(Hash.ARROW_DOWN);
		if(arrow_up!=null&&arrow_down!=null)
		{
			
			if(scroll>0)arrow_up.visible(true);else arrow_up.visible(false);
			if((lastFlags&0x400000)!=0)arrow_down.visible(true);else arrow_down.visible(false);
		}
		
	}
	void recalc()
	{
		// Lines are only stored when height is set; width alone just rebreaks the byte text in
		// place.
		mTextByte=GameState.gFonts[font].getFromString(mText);
		if(height>0)
		{
			if(width>0)GameState.gFonts[font].doLinebreaks(mTextByte,width);
			textVector=new Vector();
			// split the text at line feeds; the first 4 bytes of each line are a header
			int i=4,o=4;
			for(;i<mTextByte.length;i++)
			{
				if(mTextByte[i]==10 || mTextByte[i]==13)
				{
					if(i>o)
					{
						byte[] line=new byte[(i-o)+4];
						for(int j=0;j<i-o;j++)
						{
							line[j+4]=mTextByte[o+j];
						}
						textVector.addElement((Object)line);
					}
					else textVector.addElement(null);
					o=i+1;
				}
			}
			if(o!=i)
			{
				byte[] line=new byte[(i-o)+4];
				for(int j=0;j<i-o;j++)
				{
					line[j+4]=mTextByte[o+j];
				}
				textVector.addElement((Object)line);
			}
			// Example: 6 lines with font height 12 give 72, which is at least a height of 60, so
			// scrolling is needed.
			if(height>0&&(textVector.size()*GameState.gFonts[font].getHeight())>=height)needScroll=true;
			// With a width, painting uses only textVector, so the full byte text is released.
			if(width>0)mTextByte=null;
		}
		else
		{
			if(width>0)GameState.gFonts[font].doLinebreaks(mTextByte,width);
		}
		dirty=false;
	}
	void changeText(String mSequentialText)
	{
		mText=mSequentialText;
		dirty=true;
	}
	void onPaint(GameObject obj,Graphics g)
	{
		// Recalculating here means changes from changeText or the setters take effect on the next
		// paint.
		position.set(obj.getGlobalXY().x+refPosition.x+0,obj.getGlobalXY().y+refPosition.y+0);
		if(dirty)recalc();
		if(height>0&&width>0)
		{
			int _x=position.x,_y=position.y,_a=mAnchor,fontheight=GameState.gFonts[font].getHeight();
			// Vertical centring is drawn top-aligned (0x10), shifted up by half the box or by half
			// the text when it fits.
			if((mAnchor&2)!=0)
	    	{
	    		_a|=2;
	    		_a^=2;
	    		_a|=0x10;
	    		if(needScroll)
	    			_y-=height>>1;
	    		else _y-=(textVector.size()*GameState.gFonts[font].getHeight())>>1;
	    	}
			else if((mAnchor&0x10)!=0)_y-=height>>1;
			else if((mAnchor&0x20)!=0)
	    	{
	    		_a|=0x20;
	    		_a^=0x20;
	    		_a|=0x10;
	    		_y+=height>>1;
				_y-=textVector.size()*GameState.gFonts[font].getHeight();
	    	}
			
			if((mAnchor&4)!=0)_x-=width>>1;
			int arr_down_offset=fontheight>>1;
			// Example: height 60 and font height 12 give a bottom 54 below the top, so lines start
			// at 0, 12, 24, 36 and 48 and the loop stops after the fifth line.
			int _bottom=_y+height-arr_down_offset;
			
			// Reset before every paint, so the flag only reflects the current scroll position.
			lastFlags=0;
			for(int i=scroll;i<textVector.size();i++)
			{
        		byte[] line=(byte[])textVector.elementAt(i) ;
        		if(line!=null)GameState.gFonts[font].drawText(g,line,_x, _y,-1,-1,0,_a);
				_y+=fontheight;
				
				if(_y>=_bottom)
					{
						// more lines remain below the visible area
						if(i!=textVector.size()-1) lastFlags=0x400000;
						break;
					}
			}
		}
		else
		{
			if(width>0)GameState.gFonts[font].drawText(g,mTextByte,position.x, position.y,-1,-1,0,mAnchor);
			else GameState.gFonts[font].drawText(g,mTextByte,position.x, position.y,-1,-1,0,mAnchor);
		}
	}

	@Override
	void onInit(GameObject obj) {
		gLastTimeClicked=System.currentTimeMillis();
	}
	@Override
	void onDestroy(GameObject obj) {
		super.onDestroy(obj);
		mText=null;
	}
	@Override
	BaseObject createCopy(BaseObject copy) {
		// Scroll position and split lines are not copied; dirty makes the copy rebuild them on its
		// first paint.
		GameText cpy=(copy!=null?((GameText)copy):new GameText());
		cpy.mText=mText;
		cpy.mAnchor=mAnchor;
		cpy.position.set(position);
		cpy.refPosition.set(refPosition);
		cpy.font=font;
		cpy.width=width;
		cpy.height=height;
		cpy.autoLoop=autoLoop;
		cpy.autoLoopDirection=autoLoopDirection;
		cpy.dirty=true;
		return cpy;
	}
}
