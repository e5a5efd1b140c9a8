/*
 * Draws a loaded image for a GameObject and can hit-test the pointer against it. Loading an image
 * also reads an optional reference point and size stored with the image data, then shifts the
 * reference point by the anchor. Each paint places the image at the object's global position plus
 * that reference point. After drawing, the same frame checks pointer press or release against a
 * box and reports it to a touch listener. Some handsets draw the model image three times during
 * the runway state.
 */
package c2ma.android.jojofashion2.wvga.Ads;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameSprite extends GameDrawable
{
	//----------------------------------------------

	public static final int DEFAULT_ANCHOR			= 0x03;
	public static final short NULL_IMAGE			= -1;
	/**
	 * Same bit as Graphics.TOP.
	 */
	public static final int ANCHOR_TOP				= 0x10;
	public static final int ANCHOR_CENTERED			= Graphics.HCENTER | Graphics.VCENTER;
	public static final int ANCHOR_TOP_LEFT			= ANCHOR_TOP | Graphics.LEFT;



	static int counter;

	//----------------------------------------------

	public Image mImage;
 	public short mImageId = NULL_IMAGE;
	public Vector2i position = new Vector2i();
	/**
	 * Offset from the object's global position to the image's top-left corner.
	 */
	public Vector2i refPosition = new Vector2i();		// the point where the image should be drawn
	public Vector2i size = new Vector2i();	// sprite size
	/**
	 * Only the HCENTER, RIGHT, VCENTER and BOTTOM bits move refPosition in reposition.
	 */
	public int mAnchor;							// refpoint anchor (e.g. topleft, centered, bottom right)
	UiListener mTouchListener;
	/**
	 * Hit box as {x, y, width, height}, relative to the object's global position; when null the
	 * image bounds are used.
	 */
	int[] bbox = null;
	boolean bDrawExtraOnPointer = false;

	//----------------------------------------------

	GameSprite()								{this((short)NULL_IMAGE);}
	GameSprite(short id)						{this(id, 0);}
	GameSprite(short id, int xcount)			{this(id, xcount, DEFAULT_ANCHOR);}
	GameSprite(short id, int xcount, int anchor){this(id, xcount, anchor, 0,0);}
	/**
	 * The ax and ay offsets are added after changeImage, because reposition resets refPosition to
	 * zero and would otherwise discard them.
	 */
	GameSprite(short id, int xcount, int anchor, int ax, int ay)
	{
		mAnchor = anchor;
		changeImage(id);
		refPosition.x += ax;
		refPosition.y+= ay;
		// Tags this property so that getSprite can find it on a GameObject through
		// getPropertyByHashType.
		mHashType    = Hash.GAME_SPRITE;
	}
	static GameSprite getSprite(GameObject gameObj)		{return (GameSprite)gameObj.getPropertyByHashType(Hash.GAME_SPRITE);}	// convenience method



	//----------------------------------------------

	void changeImage(short id)
	{
		destroyImage();
		mImageId = id;
		// A negative id such as NULL_IMAGE skips both loading and repositioning.
		if(mImageId >= 0)	{
			Tools.print("load image");Tools.println(mImageId);
			mImage = GameResourceMgr.loadImage(mImageId); 
			Tools.println("image loaded");
			reposition();
		}
	}
	//-----------------------------------
	// copy into dst, or into a new instance if dst is null
	BaseObject createCopy(BaseObject dst)
	{
		GameSprite gSprite = (GameSprite)dst;
		if(gSprite==null) gSprite=new GameSprite();
		// Only the image reference, anchor, position and refPosition are copied; the other fields
		// keep the destination's values.
		gSprite.mImage = 			this.mImage;//use direct reference, copy image always might use too much memory
		gSprite.mAnchor = 			this.mAnchor;
		gSprite.position.set(		this.position);
		gSprite.refPosition.set(	this.refPosition);
		return gSprite;
	}
	Vector2i getSize()			{
		return size;	
	}
	void destroyImage()
	{
	}
	void onDestroy(GameObject object)
	{
		super.onDestroy(object);
		mImage = null;	 /*anti memory leak*/
		destroyImage();
	}
	void onInit(GameObject object) {}
	void onPaint(GameObject object, Graphics g)
	{	
		position.set(object.getGlobalXY().x+refPosition.x, object.getGlobalXY().y+refPosition.y);
		// Needs a loaded image: mImage must be non-null here.
		int mImgWidth=mImage.getWidth();

		// on these handsets the image is drawn three times during runway state
		if ((object.mHashName == Hash.ON_MODEL || object.mHashName == Hash.MODEL) && GameState.gInstance!=null && GameState.gInstance.mLevelRunway!=null && LevelRunway.mState==2&& ( GameCanvas.isHandset(0) || GameCanvas.isHandset(2) || GameCanvas.isHandset(1)))
		{
			// Three copies are drawn at fixed pixel offsets that differ per handset, each one up
			// and to the right of the previous one.
			if(GameCanvas.isHandset(0))	{
				g.drawImage(mImage,position.x,position.y,Graphics.TOP | Graphics.LEFT);
				g.drawImage(mImage,position.x+163,position.y-54,Graphics.TOP | Graphics.LEFT);
				g.drawImage(mImage,position.x+314,position.y-94,Graphics.TOP | Graphics.LEFT);
			}
			else if (GameCanvas.isHandset(1))
			{
				g.drawImage(mImage,position.x,position.y,Graphics.TOP | Graphics.LEFT);
				g.drawImage(mImage,position.x+287,position.y-121,Graphics.TOP | Graphics.LEFT);
				g.drawImage(mImage,position.x+567,position.y-221,Graphics.TOP | Graphics.LEFT);
			} else if (GameCanvas.isHandset(2))
			{
				g.drawImage(mImage,position.x+10,position.y+20,Graphics.TOP | Graphics.LEFT);
				g.drawImage(mImage,position.x+120,position.y-25,Graphics.TOP | Graphics.LEFT);
				g.drawImage(mImage,position.x+230,position.y-55,Graphics.TOP | Graphics.LEFT);
			}
		} else if (bDrawExtraOnPointer) {
			// Draws the image centered 20 px above the pointer rather than at the object.
			g.drawImage(mImage,TouchScreen._pointer_x,TouchScreen._pointer_y-20,Graphics.HCENTER|Graphics.VCENTER);
		} else
		{
			g.drawImage(mImage,position.x,position.y,Graphics.TOP | Graphics.LEFT);
		}
		// Hit-testing happens inside paint, so touches are only reported for sprites painted in
		// that frame.
		if(mTouchListener!=null)
		{
			int px,py,pw,ph;
			if(bbox!=null)
			{
				px = object.getGlobalXY().x + bbox[0];
				py = object.getGlobalXY().y + bbox[1];
				pw = bbox[2];
				ph = bbox[3];
			}else{
				px = position.x;
				py = position.y;
				pw =mImage.getWidth();
				ph =mImage.getHeight();
			}
			// A press sends message 105; a release is checked only when there is no press, and
			// sends 106. Disabled objects send nothing.
			if(TouchScreen.PointerPressed(px,py, pw,ph))
			{
				if(object!=null && object.isEnabled())
				{
					System.out.println("send UiListener.TOUCHED");
					mTouchListener.onMessage(object, 105);
				}
			}else{
				if(TouchScreen.PointerReleased(px,py, pw,ph))
				{
					if(object!=null && object.isEnabled())
					{
						System.out.println("send UiListener.RELEASED");
						mTouchListener.onMessage(object, 106);
					}
				}
			}
		}
	
		
	}

	//-----------------------------------

	// reads the reference point and size from the image data, then applies the anchor
	public void reposition() 
	{
		this.refPosition.x = 0;
		this.refPosition.y = 0;
		size.x = mImage.getWidth();
		size.y = mImage.getHeight();
		// Unless flag 4096 is set, four shorts are read in order: reference x, reference y, width,
		// height. If reading fails partway, the values read so far are kept and the rest stay at
		// image size or zero.
		if(!this.isFlag(4096))
		{
			DataInputStream stream= GameResourceMgr.loadImageDataStream(mImageId);
			if(stream!=null)
			{
				try {
					refPosition.x = stream.readShort();
					refPosition.y = stream.readShort();
					size.x 	      = stream.readShort();
					size.y 	      = stream.readShort();
					
					stream.close();
					Tools.println("img=");Tools.println(this.mImageId);Tools.println("refX= ");Tools.println(refPosition.x);Tools.println(" refY= ");Tools.println(refPosition.y);Tools.println("sizx= ");Tools.println(size.x);Tools.println(" sizy= ");Tools.println(size.y);
				} catch (Exception e) {
				}
			}
		}
		// apply the anchor to the reference position
		if((mAnchor & Graphics.HCENTER) != 0) {refPosition.x -= (size.x>>1);}
		// Example: a 64x32 image anchored centered moves refPosition by (-32, -16); RIGHT or
		// BOTTOM subtract the full width or height.
		if((mAnchor & Graphics.RIGHT)   != 0) {refPosition.x -= (size.x);}
		if((mAnchor & Graphics.VCENTER) != 0) {refPosition.y -= (size.y>>1);}
		if((mAnchor & Graphics.BOTTOM)  != 0) {refPosition.y -= (size.y);}

	}
	//-----------------------------------
	// using a sub bbox for different sub images from GUI tex
	GameSprite setBBox(int x,int y,int w,int h)
	{
		// The box is used only for the touch hit test, not for drawing.
		bbox = new int[4];
		this.bbox[0] = x;
		this.bbox[1] = y;
		this.bbox[2] = w;
		this.bbox[3] = h;
		return this;
	}
	//-----------------------------------
	GameSprite setTouchListener(UiListener mTouchListener)
	{
		this.mTouchListener = mTouchListener;
		return this;
	}
	//-----------------------------------
}
