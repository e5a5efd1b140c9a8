/*
 * Describes and paints a plain, filled or rounded rectangle for a GameObject in a stroke color and
 * a second fill color. The setters choose the shape type, size and colors. Each paint moves the
 * shape to the object's global position plus refPosition, then applies the anchor. createCopy
 * copies every field into another instance.
 */
package c2ma.android.jojofashion2.wvga.Ads;

import javax.microedition.lcdui.Graphics;

//-------------------------------------------------------------------------------------------------

public class GameShape extends GameDrawable
{
	public static final int TYPE_RECT		= 1;
	public static final int TYPE_FILLED_RECT= 2;
	public static final int TYPE_ROUND_RECT	= 3;
	/**
	 * Centers the shape on its position in both axes.
	 */
	public static final int DEFAULT_ANCHOR	= (Graphics.	VCENTER | Graphics.HCENTER);

	/**
	 * Only HCENTER and VCENTER are tested when painting; other anchor bits have no effect.
	 */
	public int mAnchor;		// anchor position of rect
	public Vector2i position = new Vector2i();
	public Vector2i refPosition = new Vector2i();
	public Vector2i size = new Vector2i();
	public int color, color2;
	public int type;

	//-----------------------------------

	GameShape()                     							{this(0);}
	GameShape(int type)							  				{this(type, DEFAULT_ANCHOR);}
	GameShape(int type, int anchor)								{this(type, anchor, 0, 0);}
	GameShape(int type, int anchor, int ax, int ay)
	{
		// The type field starts at 0, which no case in onPaint draws, until setRect or
		// setRoundRect picks a shape.
		mAnchor = anchor;
		refPosition.x += ax;
		refPosition.y += ay;
		this.type = 0;
	}

	//-----------------------------------
	// copy into dst, or into a new instance if dst is null
	BaseObject createCopy(BaseObject dst)
	{
		GameShape gShape = (GameShape)dst;
		if(gShape==null) gShape=new GameShape();
		gShape.mAnchor = 			this.mAnchor;
		gShape.position.set(		this.position);
		gShape.refPosition.set(		this.refPosition);
		gShape.size.set(			this.size);
		gShape.color = 				this.color;
		gShape.color2=				this.color2;
		gShape.type = 				this.type;
		return gShape;
	}
	void onDestroy(GameObject object)	{
		super.onDestroy(object); 
	}
	void onInit(GameObject object)		{}
	void onPaint(GameObject object, Graphics g)
	{
		// Recomputed on every paint, so the shape follows its object without its own position
		// being set.
		position.set(0+(object.getGlobalXY().x+refPosition.x), 0+(object.getGlobalXY().y+refPosition.y));
		int x = position.x;
		int y = position.y;

		g.setColor(color);

		// Example: a 100x40 shape anchored centered is drawn from 50 px left of and 20 px above
		// its position.
		if((mAnchor & Graphics.HCENTER) != 0) x -= (size.x>>1);
		if((mAnchor & Graphics.VCENTER) != 0) y -= (size.y>>1);
		switch(type)
		{
		case TYPE_FILLED_RECT:		g.fillRect(x,y, size.x,size.y);		break;
		case TYPE_RECT:				g.drawRect(x,y, size.x,size.y);		break;
		case TYPE_ROUND_RECT:
			{
				boolean bInfSimpleFrames = Boxal.bInfSimpleFrames;

				// Example: h=40 gives arc=10, iarc=5+2=7 and diff=(10-7)>>1=1, so the border grows
				// the shape by 1 px on each side.
				int  arc = size.y>>2;// outer corner size, inner corner size and border width
				int iarc = (arc>>1)+(arc>>2);
				int diff = (arc-iarc)>>1;
				int w = size.x;
				int h = size.y;
				// With simple frames the corners are square: a stroke-colored rectangle larger by
				// arc>>3 on each side, covered by the fill-colored rectangle.
				if(bInfSimpleFrames)
				{
					diff = arc>>3;
					g.setColor(color);
					g.fillRect(x-diff,y-diff, w+(diff<<1), h+(diff<<1));
					g.setColor(color2);
					g.fillRect(x,y, w,h);
				}
				else
				{
					// Expanded first, so the stroke-colored outline sits outside the requested
					// size.
					x-=diff; y-=diff; w+=diff<<1; h+=diff<<1;
					g.setColor(color);
					// Four corner circles plus a horizontal and a vertical rectangle form the
					// outer rounded shape.
					fillArc(g,x,y,arc ,arc ,w,h);
					g.fillRect(x+(arc>>1),y,0+w-arc,0+h);	// horizontal rect
					g.fillRect(x,y+(arc>>1),0+w,0+h-arc);	// vertical   rect
					g.setColor(color2);
					// Smaller circles of diameter iarc, centered in corner cells of size arc, then
					// two rectangles inset by diff, paint the fill color inside the stroke.
					fillArc(g,x,y,iarc,arc, w,h);
					g.fillRect(x+(arc>>1),y+diff, w-arc, h-(diff<<1));
					g.fillRect(x+diff,y+(arc>>1), w-(diff<<1), h-arc);
				}
			}
			break;

		}
	}
	// draws the four corner circles, centered inside the corner cells of size iarc
	void fillArc(Graphics g, int x,int y, int arc, int iarc,int w,int h) {
		g.fillArc(x-(arc>>1)+(iarc>>1), y-(arc>>1)+(iarc>>1), arc, arc, 0, 360);
		g.fillArc(x-(arc>>1)+(iarc>>1), y+h-(arc>>1)-(iarc>>1),arc,arc,0,360);
		g.fillArc(x+w-(arc>>1)-(iarc>>1), y-(arc>>1)+(iarc>>1), arc, arc, 0, 360);
		g.fillArc(x+w-(arc>>1)-(iarc>>1),y+h-(arc>>1)-(iarc>>1),arc,arc,0,360);
	}
	/**
	 * Paints a pill across the top: circles of diameter iarc at the left and right ends, inset by
	 * diff, joined by a rectangle.
	 */
	void drawLabel(Graphics g, int x, int y, int iarc, int diff) {
		g.fillArc(x+diff,		y+diff, iarc, iarc, 0, 360);
		g.fillArc(x+size.x-iarc-diff,	y+diff, iarc, iarc, 0, 360);
		g.fillRect(x+(iarc>>1)+diff,y+diff, size.x-iarc-(diff<<1), size.y-(diff<<1));
	}

	//-----------------------------------

	GameShape setRect(int w, int h, int color, boolean bFill) {
		if(bFill) type = TYPE_FILLED_RECT;
		else	  type = TYPE_RECT;
		this.size.x = w;
		this.size.y = h;
		this.color  = color;
		return this;
	}
	GameShape setRoundRect(int w, int h, int stroke,int fill) {
		type = TYPE_ROUND_RECT;
		this.size.x = w;
		this.size.y = h;
		this.color  = stroke;
		this.color2 = fill;
		return this;
	}
}
//-------------------------------------------------------------------------------------------------
