/*
 * Clothing piece that shows one of three child objects, on the hanger, on the model or in the air,
 * according to mState, switching both enabled and visible for each. checkState finds the children
 * on first use and reapplies the state on init, on every update and after setState. Focus changes
 * call changePosition, which on handsets outside QCIF_OR_SMALL tracks whether the piece has focus
 * and on focus end moves the hanger back to LevelRunway.gHangerPositionY. mType packs the clothing
 * type in its low five bits and the gender in bits 10 and 11.
 */
package c2ma.android.jojofashion2.installer.Ads;

import javax.microedition.lcdui.Graphics;

public class ClothingItem extends GameProperty {
	GameObject air;
	GameObject model;
	GameObject hanger;
	UiListener mListener;
	public short mClothId;
	public int mType;
	public int mState = STATE_HANGER; 
	boolean positionChanged = false;
	
	
	public static final int GENDER_FEMALE = 1 << 10;
	public static final int GENDER_MALE =    1 << 11;
	
	/**
	 * Mask 31 for the low five bits; getType uses it so gender bits never reach the type value.
	 */
	public static final int TYPE_FLAGS = ((1 << 5) - 1);
	
	public static final int TYPE_TOP =    1;
	public static final int TYPE_BOTTOM = 2;
	public static final int TYPE_SHOES =  3;
	public static final int TYPE_MAX =    4;
	
	public static final int STATE_HANGER =      1; // in rack on hanger
	public static final int STATE_MODEL =       2; // on a model in the wardrobe
	public static final int STATE_MODEL_BLINK = 3; // on a model after purchase
	
	
	ClothingItem(int type, short id)
	{
		super();
		mType = type;
		mClothId = id;
		mHashType = Hash.CLOTHING_ITEM;
	}
	
	
	byte getType(){
		// For example, GENDER_FEMALE | TYPE_BOTTOM is 1024 + 2 = 1026, and 1026 & 31 gives 2.
		return (byte)(mType & TYPE_FLAGS);
	}
	
	void changePosition(GameObject mThis, boolean focused){
		if (!GameCanvas.isHandset(GameCanvas.QCIF_OR_SMALL)) // check whether it runs off the screen
		{
			// positionChanged ensures each focus start and focus end is acted on only once, even
			// if the callbacks repeat.
			if (!positionChanged && focused)
			{
				if (mState == STATE_HANGER)
				{
					GameSprite sprite = GameSprite.getSprite(hanger);
					
					if (sprite != null)
					{
						int height = 0;
						
						// Estimates the hanger's lower edge on screen: the full sprite height
						// below a top anchor, or half of it otherwise, plus 2 pixels.
						if ((sprite.mAnchor & (Graphics.TOP)) != 0)
							height = hanger.getGlobalXY().y + sprite.getSize().y + 2;
						else
							height = hanger.getGlobalXY().y + sprite.getSize().y / 2 + 2; // approximation
						
						if (height > GameCanvas.HEIGHT) // clothing runs off the screen at this height
						{
						}
					}
				}
				
				positionChanged = true;
			}
			else if (positionChanged && !focused)
			{
				hanger.setLocalY(LevelRunway.gHangerPositionY);
				positionChanged = false;
			}
		}
	}
	
	void onFocusStart(GameObject mThis)
	{
		changePosition(mThis, true);
	}
	
	void onFocusEnd(GameObject mThis)
	{
		changePosition(mThis, false);
	}
	
	void checkState(GameObject mThis)
	{
		// Only the hanger is tested, so the lookups repeat on each call while it is missing, and
		// nothing is shown or hidden until it is found.
		if (hanger == null)
		{
			model = mThis.getChildByHashName(Hash.ON_MODEL);
			hanger = mThis.getChildByHashName(Hash.ON_HANGER);
			air = mThis.getChildByHashName(Hash.ON_AIR);
		}
		if(hanger==null)return;
		// A state outside the three constants leaves every child as it was.
		switch (mState)
		{
			case STATE_HANGER:
				hanger.enable(true);
				hanger.visible(true);
				
				model.enable(false);
				model.visible(false);
				
				air.enable(false);
				air.visible(false);
				break;	
				
			case STATE_MODEL:
			
				hanger.enable(false);
				hanger.visible(false);

				model.enable(true);
				model.visible(true);
				
				air.enable(false);
				air.visible(false);
				break;
			
			// The purchase state shows the air child, not the model child.
			case STATE_MODEL_BLINK:
			
				hanger.enable(false);
				hanger.visible(false);
				
				model.enable(false);
				model.visible(false);
				
				air.enable(true);
				air.visible(true);
				break;

		}
	}
	
	void onInit(GameObject mThis)
	{
		checkState(mThis);
	}
	
	void onUpdate(GameObject mThis)
	{
		checkState(mThis);
	}
	
	void onFocus(GameObject mThis)
	{
	}
	
	BaseObject createCopy(BaseObject copyInto)
	{		
		ClothingItem newProp = (ClothingItem)copyInto;
		if (newProp == null)
			newProp = new ClothingItem(mType, mClothId);
		
		// The copy gets state, type and id but no child references, so it finds its own children
		// on its first checkState.
		newProp.mState = mState;
		newProp.mType = mType;
		newProp.mClothId = mClothId;
		return newProp;
	}
	
	void setState(GameObject mThis, int state)
	{
		mState = state;
		checkState(mThis);
	}
	ClothingItem setListener(UiListener listener) {
		mListener = listener;
		return this;
	}

}
