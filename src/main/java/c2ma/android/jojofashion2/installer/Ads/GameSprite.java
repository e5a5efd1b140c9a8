/*
 * Draws an image resource for a GameObject and can also turn it into a touch target. changeImage
 * loads the image by id, and reposition derives a reference offset and size, first from the image
 * dimensions and then from a per-image data stream unless flag 4096 is set. It finally shifts that
 * offset by the anchor bits. Each onPaint places the image at the owner's global position plus the
 * offset, with special placements for the model on the runway and for pointer-following. It then
 * hit-tests the pointer and sends message 105 on press or 106 on release to the listener. mImage
 * must be loaded before the first paint, because onPaint dereferences it directly.
 */
package c2ma.android.jojofashion2.installer.Ads;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameSprite extends GameDrawable 
{
	public static final short	NULL_IMAGE			= -1;
	public static final int		DEFAULT_ANCHOR		= 3;
	public static final int		ANCHOR_CENTERED		= 3;
	public static final int		ANCHOR_TOP			= 16;
	public static final int		ANCHOR_TOP_LEFT		= 20;

	public short mImageId				= NULL_IMAGE;
	public Image mImage;
	public int mAnchor;	
	public Vector2i position				= new Vector2i();
	public Vector2i refPosition				= new Vector2i();
	public Vector2i size					= new Vector2i();
	
	/**
	 * Set through setTouchListener; while it is null, onPaint skips all pointer checks.
	 */
	UiListener mTouchListener;
	/**
	 * Optional x, y, width, height hit box relative to the owner's global position; when null, the
	 * hit box is the drawn image bounds.
	 */
	int[] bbox = null;
	boolean bDrawExtraOnPointer = false;

	GameSprite()
	{
		this(NULL_IMAGE);
	}

	GameSprite(short imageId)
	{
		this(imageId, 0);
	}

	GameSprite(short imageId, int mContentType)
	{
		this(imageId, mContentType, DEFAULT_ANCHOR);
	}

	GameSprite(short imageId, int mContentType, int anchor)
	{
		this(imageId, mContentType, anchor, 0, 0);
	}

	/**
	 * changeImage runs before the offsets are added because reposition overwrites refPosition, so
	 * refX and refY land on top of the image's own offset and anchor shift.
	 */
	GameSprite(short imageId, int mContentType, int anchor, int refX, int refY)
	{
		mAnchor			= anchor;

		changeImage(imageId);
		refPosition.x	+= refX;
		refPosition.y	+= refY;
		mHashType = Hash.GAME_SPRITE;
	}

	static GameSprite getSprite(GameObject go)
	{
		return (GameSprite)go.getPropertyByHashType(Hash.GAME_SPRITE);
	}

	void changeImage(short imageId)
	{
		this.destroyImage();
		mImageId	= imageId;

		// A negative id such as NULL_IMAGE loads nothing and leaves size and refPosition
		// untouched.
		if (imageId >= 0)
		{
			Tools.print("load image"); Tools.println(mImageId);
			mImage		= GameResourceMgr.loadImage(mImageId);
			Tools.println("image loaded");
			reposition();
		}
	}

	BaseObject createCopy(BaseObject from)
	{
		// The copy shares the same Image object rather than loading it again.
		GameSprite s = (GameSprite)from;
		if (s == null) s = new GameSprite();
		s.mImage		= mImage;

		s.mAnchor			= mAnchor;
		s.position.set(position);
		s.refPosition.set(refPosition);

		return s;
	}

	void destroyImage()
	{
	}

	Vector2i getSize()
	{
		return size;
	}

	void onDestroy(GameObject owner) 
	{
		super.onDestroy(owner);
		this.mImage = null;
		destroyImage();
	}

	void onInit(GameObject owner) 
	{		
	}
	
	static int counter;
	void onPaint(GameObject owner, Graphics g) 
	{
		//update position relative to renderOffset var
		
		position.set(	owner.getGlobalXY().x + refPosition.x,
						owner.getGlobalXY().y + refPosition.y);

		mImage.getWidth();
		// Only when a model object is shown, the runway level is in state 2 and one of the three
		// handsets matches is the image drawn three times at fixed per-handset offsets; 20 is
		// TOP|LEFT anchoring in Graphics.
		if ((owner.mHashName == Hash.ON_MODEL || owner.mHashName == Hash.MODEL)
		&& GameState.gInstance != null
		&& GameState.gInstance.mLevelRunway != null
		&& LevelRunway.mState == 2
		&& (GameCanvas.isHandset(0)
		|| GameCanvas.isHandset(2)
		|| GameCanvas.isHandset(1))) {
			// the image is repeated at handset-specific offsets
		    if (GameCanvas.isHandset(0)) {
		    	g.drawImage(mImage, position.x, position.y, 20);
		    	g.drawImage(mImage, position.x + 163, position.y - 54, 20);
		    	g.drawImage(mImage, position.x + 314, position.y - 94, 20);
		    } else if (GameCanvas.isHandset(1)) {
		    	g.drawImage(mImage, position.x, position.y, 20);
		    	g.drawImage(mImage, position.x + 287, position.y - 121, 20);
		    	g.drawImage(mImage, position.x + 567, position.y - 221, 20);
		    } else if (GameCanvas.isHandset(2)) {
		    	g.drawImage(mImage, position.x + 10, position.y + 20, 20);
		    	g.drawImage(mImage, position.x + 120, position.y - 25, 20);
		    	g.drawImage(mImage, position.x + 230, position.y - 55, 20);
		    }
		} else if (bDrawExtraOnPointer) {
			// Anchor 3 is HCENTER|VCENTER, so the image centres on a point 20 pixels above the
			// pointer.
			g.drawImage(mImage, TouchScreen._pointer_x, TouchScreen._pointer_y - 20, 3);
		} else {
			g.drawImage(mImage, position.x, position.y, 20);
		}

		if (mTouchListener != null)
		{
			int x1, y1, w1, h1;
			if (bbox != null) {
				x1 = owner.getGlobalXY().x + bbox[0];
				y1 = owner.getGlobalXY().y + bbox[1];
				w1 = bbox[2];
				h1 = bbox[3];
			} else {
				x1 = position.x;
				y1 = position.y;
				w1 = mImage.getWidth();
				h1 = mImage.getHeight();
			}
			
			// Press is checked first, so a frame that reports both press and release in the box
			// sends only 105.
			if (TouchScreen.PointerPressed(x1, y1, w1, h1)) {
				if (owner != null && owner.isEnabled()) {
					System.out.println("send UiListener.TOUCHED");
					mTouchListener.onMessage(owner, 105);
				}
			}
			else if (TouchScreen.PointerReleased(x1, y1, w1, h1)) {
				if (owner != null && owner.isEnabled()) {
					System.out.println("send UiListener.RELEASED");
					mTouchListener.onMessage(owner, 106);
				}
			}
		}
	}
	
	public void reposition()
	{	
		refPosition.x = 0;
		refPosition.y = 0;
		size.x = this.mImage.getWidth();
		size.y = this.mImage.getHeight();

		// Setting flag 4096 skips the data stream, keeping the image's own width and height with a
		// zero offset.
		if (!isFlag(4096))
		{
			DataInputStream is = GameResourceMgr.loadImageDataStream(mImageId);
			if (is != null)
			{
				// The four shorts are read in the order x, y, width, height. An exception is
				// swallowed, so fields read before the failure keep their new values and the rest
				// keep the image defaults.
				try{
					refPosition.x = is.readShort();
					refPosition.y = is.readShort();
					size.x = is.readShort();
					size.y = is.readShort();
					is.close();
					
					Tools.println("img="); Tools.println(mImageId);
					Tools.println("refX= "); Tools.println(refPosition.x);
					Tools.println(" refY= "); Tools.println(refPosition.y);
					Tools.println("sizx= "); Tools.println(size.x);
					Tools.println(" sizy= "); Tools.println(size.y);
				}catch (Exception ex){}
			}
		}

		// Bits 1 and 8 pull the offset left by half or all of the width, and bits 2 and 0x20 pull
		// it up by half or all of the height. A 40 by 20 image with the default anchor 3 and no
		// data ends at offset -20, -10.
		if ((mAnchor & 1) != 0)
			refPosition.x   -= size.x >> 1;
		if ((mAnchor & 8) != 0)
			refPosition.x   -= size.x;
		
		if ((mAnchor & 2) != 0)
			refPosition.y   -= size.y >> 1;
		if ((mAnchor & 0x20) != 0)
			refPosition.y   -= size.y;
	}
	
	/**
	 * Replaces any earlier box and returns this for chaining.
	 */
	GameSprite setBBox(int x, int y, int w, int h) {
		bbox = new int[4];
		bbox[0] = x;
		bbox[1] = y;
		bbox[2] = w;
		bbox[3] = h;
		return this;
	}
	
	GameSprite setTouchListener(UiListener listener) {
		this.mTouchListener = listener;
		return this;
	}
}
