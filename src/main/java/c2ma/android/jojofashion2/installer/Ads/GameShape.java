/*
 * Holds a rectangle-style shape attached to a GameObject and paints it each frame at the owner's
 * global position plus a fixed offset. setRect or setRoundRect must be called to pick a type and
 * size, because the constructors leave type at 0 and onPaint draws nothing for that value. onPaint
 * recomputes the position and applies the anchor bits. It then draws a plain outline, a filled
 * box, or a two-colour rounded frame built from the fillArc corner helper and cross-shaped
 * rectangles. createCopy clones the state into another instance.
 */
package c2ma.android.jojofashion2.installer.Ads;

import javax.microedition.lcdui.Graphics;

public class GameShape extends GameDrawable	{
	public static final int	DEFAULT_ANCHOR		= 3;
	public static final int	TYPE_RECT					= 1;
	public static final int	TYPE_FILLED_RECT	= 2;
	public static final int	TYPE_ROUND_RECT		= 3;
	public Vector2i position				= new Vector2i();
	public Vector2i refPosition				= new Vector2i();
	public Vector2i size					= new Vector2i();
	public int color;
	public int color2;
	/**
	 * Bit 1 centres the shape horizontally on its position and bit 2 centres it vertically; the
	 * default 3 centres both ways.
	 */
	public int mAnchor;
	public int type;

	GameShape()
	{
		this(0);
	}

	GameShape(int color)
	{
		this(color, DEFAULT_ANCHOR);
	}

	GameShape(int color, int anchor)
	{
		this(color, anchor, 0, 0);
	}

	GameShape(int color, int anchor, int refX, int refY)
	{
		mAnchor			= anchor;
		refPosition.x	= refX;
		refPosition.y	= refY;
		type			= 0;
	}

	/**
	 * Fills the given instance, or a new one when null, writing through set on the target's own
	 * vectors rather than assigning this shape's vector references.
	 */
	BaseObject createCopy(BaseObject from)
	{
		GameShape s = (GameShape)from;
		if (s == null) s = new GameShape();
		s.mAnchor	= mAnchor;
		s.position.set(position);
		s.refPosition.set(refPosition);
		s.size.set(size);
		s.color		= color;
		s.color2	= color2;
		s.type		= type;
		return s;
	}

	/**
	 * Paints a pill: two discs of the given diameter, inset by stroke, at the left and right ends,
	 * joined by a rectangle that starts half a diameter in.
	 */
	void drawLabel(Graphics g, int refX, int refY, int diameter, int stroke)
	{
//outer circles
		g.fillArc(refX + stroke, refY + stroke, diameter, diameter, 0, 360);
		g.fillArc(refX + size.x - diameter - stroke, refY + stroke, diameter, diameter, 0, 360);
		g.fillRect(refX + (diameter >> 1) + stroke, refY + stroke, size.x - diameter - (stroke << 1), size.y - (stroke << 1));
	}

	/**
	 * Paints one disc per corner of the w by h box, each pulled half a stroke inside that corner.
	 * With diameter 8, stroke 8 and a 40 by 20 box at 0,0, the discs span 0..8 and 32..40 across
	 * and 0..8 and 12..20 down, which exactly rounds the corners.
	 */
	void fillArc(Graphics g, int x, int y, int diameter, int stroke, int w, int h)
	{
		g.fillArc(x - (diameter >> 1) + (stroke >> 1), y - (diameter >> 1) + (stroke >> 1),
				  diameter, diameter, 0, 360);
		
		g.fillArc(x - (diameter >> 1) + (stroke >> 1), y + h - (diameter >> 1) - (stroke >> 1),
				  diameter, diameter, 0, 360);
		
		g.fillArc(x + w - (diameter >> 1) - (stroke >> 1), y - (diameter >> 1) + (stroke >> 1),
				  diameter, diameter, 0, 360);
		
		g.fillArc(x + w - (diameter >> 1) - (stroke >> 1), y + h - (diameter >> 1) - (stroke >> 1),
				  diameter, diameter, 0, 360);
	}
	
	void onDestroy(GameObject owner) 
	{
		super.onDestroy(owner);
	}
	void onInit(GameObject owner) 
	{
	}
	void onPaint(GameObject owner, Graphics g) 
	{
		//update position relative to renderOffset var
		
		position.set(0 + (owner.getGlobalXY().x + refPosition.x),
					 0 + (owner.getGlobalXY().y + refPosition.y));
		
		int newX = position.x;
		int newY = position.y;
		
		g.setColor(color);

		//change position relative to the place on screen
		if ((mAnchor & 1) != 0)
		{
			newX -= size.x >> 1;
		}
		if ((mAnchor & 2) != 0)
		{
			newY -= size.y >> 1;
		}

		//depending by type of object
		switch (type){
			case TYPE_ROUND_RECT:
				boolean bInfSimpleFrames = Boxal.bInfSimpleFrames;
				// stroke is a quarter of the height and inner is about three quarters of stroke;
				// for height 40 that gives stroke 10, inner 7 and innerHalfStroke 1, so the frame
				// grows by 1 pixel on every side.
				int stroke = (size.y) >> 2;
				int inner = (stroke >> 1) + (stroke >> 2);
				int innerHalfStroke = (stroke - inner) >> 1;
				int w = size.x, h = size.y;
				// The outer layer in color is made of corner discs plus two overlapping rectangles
				// forming a rounded box; the same pattern in color2, with smaller discs and inset
				// rectangles, then leaves a rim of color around it.
				if (!bInfSimpleFrames) {
					newX -= innerHalfStroke;
					newY -= innerHalfStroke;
					w += innerHalfStroke << 1;
					h += innerHalfStroke << 1;
					g.setColor(color);
					fillArc(g, newX, newY, stroke, stroke, w, h);
					//small rects
					g.fillRect(newX + (stroke >> 1), newY, w - stroke, h);	//middle
					g.fillRect(newX, newY + (stroke >> 1), w, h - stroke);	//middle
					g.setColor(color2);
					fillArc(g, newX, newY, inner, stroke, w, h);
					//small rects
					g.fillRect(newX + (stroke >> 1), newY + ((stroke - inner) >> 1), w - stroke, h	- ((stroke - inner >> 1) << 1));	//middle
					g.fillRect(newX + ((stroke - inner) >> 1), newY + (stroke >> 1), w - (((stroke - inner) >> 1) << 1), h - stroke);//middle
				} else {
					// Simple frames draw square corners: a border of stroke / 8 (1 for height 40)
					// around an unexpanded box filled with color2.
					stroke = stroke >> 3;
					g.setColor(color);
					g.fillRect(newX - stroke, newY - stroke, w + (stroke << 1), h + (stroke << 1));
					g.setColor(color2);
					g.fillRect(newX, newY, w, h);
				}
				break;
			case TYPE_RECT:
				// Both plain types use the color set before the switch.
				g.drawRect(newX, newY, size.x, size.y);
				break;
			case TYPE_FILLED_RECT:
				g.fillRect(newX, newY, size.x, size.y);
				break;
		}
	}

	/**
	 * Returns this so the call can be chained after construction.
	 */
	GameShape setRect(int width, int height, int color, boolean bFill)
	{
		if (bFill)
		{
			type	= TYPE_FILLED_RECT;
		}else{
			type	= TYPE_RECT;
		}
		size.x		= width;
		size.y		= height;
		this.color	= color;
		return this;
	}

	GameShape setRoundRect(int width, int height, int color1, int color2)
	{
		type 		= TYPE_ROUND_RECT;
		size.x		= width;
		size.y		= height;
		this.color	= color1;
		this.color2	= color2;
		return this;
	}
}
