/*
 * A property that shows one of three child objects of a clothing piece (hanger, model or air) by
 * mState, reapplied on init and every update through checkState. mType holds a type in its low
 * five bits with gender bits above; getType masks them off. Focus start and end call
 * changePosition, which on larger handsets marks positionChanged and on focus end puts the hanger
 * back at the runway's shared Y.
 */
package c2ma.android.jojofashion2.qvga.Ads;

public class ClothingItem extends GameProperty
{
	public static final int TYPE_TOP = 1;
	public static final int TYPE_BOTTOM = 2;
	public static final int TYPE_SHOES = 3;
	public static final int TYPE_MAX = 4;
	/**
	 * Gender bits 0x400 and 0x800 lie above this mask, so they can be ORed with a type. For
	 * example, TYPE_BOTTOM | GENDER_MALE = 0x802, and getType gives 2.
	 */
	public static final int TYPE_FLAGS = 0x0000001F;
	public static final int GENDER_FEMALE = 0x00000400;
	public static final int GENDER_MALE = 0x00000800;

	public int mType;
	public short mClothId;
	public int mState = STATE_HANGER;

	public static final int STATE_HANGER = 1;
	public static final int STATE_MODEL = 2;
	public static final int STATE_MODEL_BLINK = 3;

	GameObject hanger;
	GameObject model;
	GameObject air;

	UiListener mListener;

	ClothingItem(int type, short clothId)
	{
		mType = type;
		mClothId = clothId;
		mHashType = 12;
	}

	/**
	 * True between focus start and focus end on larger handsets; it tells changePosition whether
	 * the hanger must be reset.
	 */
	boolean positionChanged = false;

	void changePosition(GameObject object, boolean bMove)
	{
		// Small handsets take neither branch, so positionChanged stays false and the hanger is
		// never moved back.
		if(GameCanvas.isHandset(GameCanvas.QCIF_OR_SMALL)){
			
		}else if (!positionChanged && bMove)
		{
			if (mState == ClothingItem.STATE_HANGER)
			{
				GameSprite s = GameSprite.getSprite(hanger);
				if (s != null)
				{
					int y = 0;

					// anchor flag 0x10: sprite anchored at its bottom
					if ((s.mAnchor & 0x10) != 0)
					{
						y = hanger.getGlobalXY().y + s.getSize().y + 2;
					}
					else
					{
						y = hanger.getGlobalXY().y + s.getSize().y / 2 + 2;
					}

					if (y > GameCanvas.HEIGHT)
					{
					}

				}
			}
			positionChanged = true;
		}
		else if (positionChanged && !bMove)
		{
			// Focus end puts the hanger back at the Y shared through LevelRunway.
			hanger.setLocalY(LevelRunway.gHangerPositionY);
			positionChanged = false;
		}
	}

	void checkState(GameObject object)
	{
		// Children are looked up once, with a null hanger as the not-yet-cached mark. Once hanger
		// is found, model and air must also exist, or the switch below fails on null.
		if (hanger == null)
		{
			// look child objects
			model = object.getChildByHashName((byte) 29);
			hanger = object.getChildByHashName((byte) 28);
			air = object.getChildByHashName((byte) 51);
		}

		// Any mState other than the three states leaves every child as it was.
		if (hanger != null)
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

	@Override
	BaseObject createCopy(BaseObject object)
	{
		ClothingItem clone = (ClothingItem) object;

		if (clone == null)
		{
			// Type and id are assigned again below, so a clone passed in is overwritten too. Child
			// references are not copied; the clone finds its own in checkState.
			clone = new ClothingItem(mType, mClothId);
		}

		clone.mState = mState;
		clone.mType = mType;
		clone.mClothId = mClothId;

		return clone;
	}

	byte getType()
	{
		return (byte) (mType & ClothingItem.TYPE_FLAGS);
	}

	@Override
	void onFocus(GameObject object)
	{

	}

	@Override
	void onFocusEnd(GameObject object)
	{
		changePosition(object, false);
	}

	@Override
	void onFocusStart(GameObject object)
	{
		changePosition(object, true);
	}

	@Override
	void onInit(GameObject object)
	{
		checkState(object);
	}

	@Override
	void onUpdate(GameObject object)
	{
		checkState(object);
	}

	ClothingItem setListener(UiListener listener)
	{
		mListener = listener;
		return this;
	}

	void setState(GameObject object, int s)
	{
		// Applies the new state at once rather than waiting for the next update.
		mState = s;
		checkState(object);
	}

}
