/*
 * Draws a plain, filled or rounded rectangle for the GameObject it is attached to. A constructor
 * sets the anchor and offset, then setRect or setRoundRect picks the type and returns this for
 * chaining. Each onPaint adds refPosition to the owner's global position, applies the anchor and
 * draws by type; type 0, the constructor's value, draws nothing.
 */
package c2ma.android.jojofashion2.qvga.Ads;

import javax.microedition.lcdui.Graphics;

public class GameShape extends GameDrawable
{
	public Vector2i position=new Vector2i();
	public Vector2i refPosition=new Vector2i();
	public Vector2i size=new Vector2i();
	/**
	 * In onPaint, bit 1 centres the shape horizontally and bit 2 vertically, so 3 centres it on
	 * its position.
	 */
	public static final int DEFAULT_ANCHOR=3;
	public static final int TYPE_RECT=1;
	public static final int TYPE_FILLED_RECT=2;
	public static final int TYPE_ROUND_RECT=3;
	public int type;
	public int color,color2;
	public int mAnchor;
	GameShape(){this(0);}
	GameShape(int actionId){this(actionId,DEFAULT_ANCHOR);}
	GameShape(int actionId,int anchor){this(actionId,anchor,0,0);}
	GameShape(int actionId,int anchor,int _x,int _y)
	{
		mAnchor=anchor;
		refPosition.x=_x;
		refPosition.y=_y;
		type=0;
	}
	GameShape setRect(int w,int h,int _color,boolean filled)
	{
		if(filled)type=TYPE_FILLED_RECT;else type=TYPE_RECT;
		size.x=w;size.y=h;
		color=_color;
		return this;
	}
	GameShape setRoundRect(int w,int h,int _color,int _color2)
	{
		type=TYPE_ROUND_RECT;
		size.x=w;size.y=h;
		color=_color;color2=_color2;
		return this;
	}
	/**
	 * Draws four full circles of diameter d, one at each corner of the box x,y,w,h. Each centre
	 * sits t/2 inside both edges whatever d is, so calls that share t give concentric corners.
	 */
	void fillArc(Graphics g,int x,int y,int d,int t,int w,int h)
	{
		g.fillArc(x-(d>>1)+(t>>1),y-(d>>1)+(t>>1),d,d,0,360);
		g.fillArc(x-(d>>1)+(t>>1),y+h-(d>>1)-(t>>1),d,d,0,360);
		g.fillArc(x+w-(d>>1)-(t>>1),y-(d>>1)+(t>>1),d,d,0,360);
		g.fillArc(x+w-(d>>1)-(t>>1),y+h-(d>>1)-(t>>1),d,d,0,360);
	}
	void drawLabel(Graphics g,int _x,int _y,int _d,int _o)
	{
		g.fillArc(_x+_o,_y+_o,_d,_d,0,360);
		g.fillArc(_x+size.x-_d-_o,_y+_o,_d,_d,0,360);
		g.fillRect(_x+(_d>>1)+_o,_y+_o,size.x-_d-(_o<<1),size.y-(_o<<1));
	}
	void onPaint(GameObject obj,Graphics g)
	{
		position.set(obj.getGlobalXY().x+refPosition.x,obj.getGlobalXY().y+refPosition.y);
		int _x=position.x,_y=position.y;
		g.setColor(color);
		if((mAnchor&1)!=0)_x-=size.x>>1;
    	if((mAnchor&2)!=0)_y-=size.y>>1;
		switch(type)
    	{
    		case TYPE_RECT:	g.drawRect(_x,_y,size.x,size.y);
    		break;
    		case TYPE_FILLED_RECT:	
    			g.fillRect(_x,_y,size.x,size.y);
    		break;
    		case TYPE_ROUND_RECT:
    			if(Boxal.bInfSimpleFrames)
    			{
    				// plain frame: outer rectangle in color, inner rectangle in color2
    				int _tr=size.y>>2,_extr=_tr>>3;
    				// For height 40, _extr is 1, so color shows as a 1 px border around the color2
    				// rectangle; under height 32, _extr is 0 and only color2 stays visible.
    				g.setColor(color);
    				g.fillRect(_x-_extr,_y-_extr,size.x+(_extr<<1),size.y+(_extr<<1));
    				g.setColor(color2);
    				g.fillRect(_x,_y,size.x,size.y);	
    			}
    			else
    			{
    				// The corner diameter is a quarter of the height and the inner diameter three
    				// quarters of that. For example, height 40 gives _d 10, _tr 7 and _otr 1, so
    				// the box grows 1 px on each side and the color2 fill leaves a 1 px rim of
    				// color.
    				int _d=size.y>>2;
        			int _tr=(_d>>1)+(_d>>2);
        			int _otr=(_d-_tr)>>1;
        			int _w=size.x;
        			int _h=size.y;
        				int lx=_x-_otr,ly=_y-_otr,lw=_w+(_otr<<1),lh=_h+(_otr<<1);
     					g.setColor(color);
     					fillArc(g,lx,ly,_d,_d,lw,lh);
        				g.fillRect(lx+(_d>>1),ly,lw-_d,lh);
        				g.fillRect(lx,ly+(_d>>1),lw,lh-_d);
        				g.setColor(color2);
        				fillArc(g,lx,ly,_tr,_d,lw,lh);
        				g.fillRect(lx+(_d>>1),ly+((_d-_tr)>>1),lw-_d,lh-(((_d-_tr)>>1)<<1));
        				g.fillRect(lx+((_d-_tr)>>1),ly+(_d>>1),lw-(((_d-_tr)>>1)<<1),lh-_d);
    			}
    		break;
    	}
	}
	
	@Override
	void onInit(GameObject obj) {
	}
	@Override
	void onDestroy(GameObject obj) {
		super.onDestroy(obj);
	}
	@Override
	BaseObject createCopy(BaseObject copy) {
		GameShape cpy=(copy!=null?((GameShape)copy):new GameShape());
		cpy.mAnchor=mAnchor;
		cpy.position.set(position);
		cpy.refPosition.set(refPosition);
		cpy.size.set(size);
		cpy.color=color;cpy.color2=color2;
		cpy.type=type;
		return cpy;
	}
}
