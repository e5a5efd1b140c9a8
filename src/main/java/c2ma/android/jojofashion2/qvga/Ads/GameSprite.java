/*
 * Draws an image for the GameObject it is attached to and, when a touch listener is set, reports
 * presses and releases inside its bounds. changeImage loads the image and calls reposition, which
 * sets size and refPosition and then shifts refPosition by the anchor. Paint can then always draw
 * top-left at the owner position plus refPosition. setBBox and setTouchListener return this for
 * chaining.
 */
package c2ma.android.jojofashion2.qvga.Ads;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameSprite extends GameDrawable
{
	public short mImageId=NULL_IMAGE;
	public Image mImage;
	public Vector2i position=new Vector2i();
	public Vector2i refPosition=new Vector2i();
	public Vector2i size=new Vector2i();
	public static final int DEFAULT_ANCHOR=3;
	public static final int ANCHOR_CENTERED=DEFAULT_ANCHOR;
	public static final int ANCHOR_TOP_LEFT=20;
	public static final int ANCHOR_TOP=16;
	public static final short NULL_IMAGE=-1;
	public int mAnchor;
	GameSprite(){this(NULL_IMAGE);}
	GameSprite(short imageId){this(imageId,0);}
	GameSprite(short imageId,int actionId){this(imageId,actionId,DEFAULT_ANCHOR);}
	GameSprite(short imageId,int actionId,int anchor){this(imageId,actionId,anchor,0,0);}
	/**
	 * changeImage runs first because reposition resets refPosition to zero; the _x,_y offset is
	 * then added on top of the anchor shift.
	 */
	GameSprite(short imageId,int actionId,int anchor,int _x,int _y)
	{
		mAnchor=anchor;
		changeImage(imageId);
		refPosition.x+=_x;refPosition.y+=_y;
		mHashType=Hash.GAME_SPRITE;
	}
	static GameSprite getSprite(GameObject obj)
	{
		return (GameSprite)obj.getPropertyByHashType(Hash.GAME_SPRITE);
	}
	/**
	 * destroyImage has an empty body, so for a negative id nothing is loaded and mImage, size and
	 * refPosition keep their previous values.
	 */
	void changeImage(short imageId)
	{
		destroyImage();
		mImageId=imageId;
		if(mImageId>=0)
		{
			Tools.print("load image");Tools.println(mImageId);
			mImage=GameResourceMgr.loadImage(mImageId);
			Tools.println("image loaded");
			reposition();
		}
	}
    void destroyImage(){} 
	Vector2i getSize(){return size;}
	UiListener mTouchListener;
	static int counter=0;
	void onPaint(GameObject obj,Graphics g)
	{
		position.set(obj.getGlobalXY().x+refPosition.x,obj.getGlobalXY().y+refPosition.y);
		mImage.getWidth();
		
		
		// On the runway level in state 2, model objects on handsets 0, 1 and 2 are drawn three
		// times at fixed per-handset offsets, e.g. at position, +163/-54 and +314/-94 on handset
		// 0.
		if((obj.mHashName==Hash.ON_MODEL
				|| obj.mHashName==Hash.MODEL) && GameState.gInstance!=null && GameState.gInstance.mLevelRunway!=null 
				&& LevelRunway.mState==2 
				&& (GameCanvas.isHandset(0)||GameCanvas.isHandset(2) ||GameCanvas.isHandset(1))) 
		{
			if(GameCanvas.isHandset(0))
			{
				g.drawImage(mImage, position.x, position.y, ANCHOR_TOP_LEFT);
				
				g.drawImage(mImage, position.x+163, position.y-54, ANCHOR_TOP_LEFT);
				g.drawImage(mImage, position.x+314, position.y-94, ANCHOR_TOP_LEFT);
			}
			else if(GameCanvas.isHandset(1))
			{
				g.drawImage(mImage, position.x, position.y, ANCHOR_TOP_LEFT);
				
				g.drawImage(mImage, position.x+287, position.y-121, ANCHOR_TOP_LEFT);
				g.drawImage(mImage, position.x+567, position.y-221, ANCHOR_TOP_LEFT);
			}
			else if(GameCanvas.isHandset(2))
			{
				g.drawImage(mImage, position.x+10, position.y+20, ANCHOR_TOP_LEFT);
				
				g.drawImage(mImage, position.x+120, position.y-25, ANCHOR_TOP_LEFT);
				g.drawImage(mImage, position.x+230, position.y-55, ANCHOR_TOP_LEFT);
			}
		}
		else
		{
			// refPosition already holds the anchor shift, so the image is drawn top-left; with
			// bDrawExtraOnPointer it is instead centred 20 px above the pointer.
			if(!bDrawExtraOnPointer)
			{
				g.drawImage(mImage, position.x, position.y, ANCHOR_TOP_LEFT);
			}
			else
			{
				g.drawImage(mImage, TouchScreen._pointer_x, TouchScreen._pointer_y-20, DEFAULT_ANCHOR);
			}	
		}
		
		// The hit area is bbox, taken relative to the owner's global position without refPosition,
		// or else the image bounds at position. A press is checked before a release, and only
		// enabled objects send 105 (logged as touched) or 106 (logged as released).
		if(mTouchListener!=null)
    	{
			int _x=bbox!=null?obj.getGlobalXY().x+bbox[0]:position.x;
    		int _y=bbox!=null?obj.getGlobalXY().y+bbox[1]:position.y;
    		int _w=bbox!=null?bbox[2]:mImage.getWidth();
    		int _h=bbox!=null?bbox[3]:mImage.getHeight();
    		
    		if(TouchScreen.PointerPressed(_x,_y,_w,_h))
	    	{	
	    		if(obj!=null && obj.isEnabled())
	    		{
	    			System.out.println("send UiListener.TOUCHED");
	        		mTouchListener.onMessage(obj,105);
	    		}
	    	}
    		else if(TouchScreen.PointerReleased(_x,_y,_w,_h))
	    	{	
	    		if(obj!=null && obj.isEnabled())
	    		{
	    			System.out.println("send UiListener.RELEASED");
	        		mTouchListener.onMessage(obj,106);
	    		}
	    	}
    	}
	}
	@Override
	void onInit(GameObject obj) {
	}
	@Override
	void onDestroy(GameObject obj) {
		super.onDestroy(obj);
		mImage=null;
		destroyImage();
	}
	@Override
	BaseObject createCopy(BaseObject copy) {
		// The copy shares the same Image instance rather than loading it again.
		GameSprite cpy=(copy!=null?((GameSprite)copy):new GameSprite());
		cpy.mImage=mImage;
		cpy.mAnchor=mAnchor;
		cpy.position.set(position);
		cpy.refPosition.set(refPosition);
		return cpy;
	}
	/**
	 * Unless flag 4096 is set, an optional stream supplies four shorts: reference x, reference y,
	 * width and height. Any read error is ignored, keeping whatever was already read. Anchor bits
	 * follow MIDP Graphics: 1 and 8 shift by half or all of the width, 2 and 0x20 by half or all
	 * of the height. For example, anchor 3 on a 40x20 image gives (-20,-10), while 20 shifts
	 * nothing.
	 */
	public void reposition()
	{
		refPosition.x=0;refPosition.y=0;
		
		size.x=mImage.getWidth();size.y=mImage.getHeight();
		//reading data from file
		if(!isFlag(4096))
		{
			DataInputStream ins=GameResourceMgr.loadImageDataStream(mImageId);
			if(ins!=null)
			{
				try{
					refPosition.x=ins.readShort();
					refPosition.y=ins.readShort();
					size.x=ins.readShort();
					size.y=ins.readShort();
					ins.close();
					Tools.println("img=");Tools.println(mImageId);Tools.println("refX= ");Tools.println(refPosition.x);Tools.println(" refY= ");Tools.println(refPosition.y);Tools.println("sizx= ");Tools.println(size.x);Tools.println(" sizy= ");Tools.println(size.y);		
				}catch (Exception e) {
				}
			}
		}
		
		if((mAnchor&1)!=0)refPosition.x-=size.x>>1;
		if((mAnchor&8)!=0)refPosition.x-=size.x;
    	if((mAnchor&2)!=0)refPosition.y-=size.y>>1;
    	if((mAnchor&0x20)!=0)refPosition.y-=size.y;
	}
    int[] bbox=null;
	GameSprite setBBox(int x,int y,int w,int h){bbox=new int[4];bbox[0]=x;bbox[1]=y;bbox[2]=w;bbox[3]=h;return this;}

	boolean bDrawExtraOnPointer=false;
	
	GameSprite setTouchListener(UiListener listener)
	{
		mTouchListener=listener;
		return this;
	}
}
