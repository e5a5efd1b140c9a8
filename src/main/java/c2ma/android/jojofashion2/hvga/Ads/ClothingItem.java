/*
 * Clothing property that shows its owner as one of three children, hanger (hash 28), model (29) or
 * air (51), chosen by mState and reapplied on init and every update. On focus gain, outside small
 * handsets, it measures the hanger sprite's bottom edge; on focus loss it returns the hanger to
 * LevelRunway.gHangerPositionY, with positionChanged keeping the two steps paired.
 */
package c2ma.android.jojofashion2.hvga.Ads;

public class ClothingItem extends GameProperty {
	// types
	public static final int TYPE_TOP = 1;
	public static final int TYPE_BOTTOM = 2;
	public static final int TYPE_SHOES = 3;
	public static final int TYPE_MAX = 4;
	/**
	 * Masks the low five bits that hold the type; the gender bits sit above them.
	 */
	public static final int TYPE_FLAGS = 0x1F;
	
	public static final int GENDER_FEMALE = 0x400;
	public static final int GENDER_MALE = 0x800;

	// states
	public static final int STATE_HANGER = 1;
	public static final int STATE_MODEL = 2;
	public static final int STATE_MODEL_BLINK = 3;

	public int mState = STATE_HANGER;
	public int mType;
	public short mClothId;
	
	GameObject hanger;
	GameObject model;
	GameObject air;
	UiListener mListener;

	boolean positionChanged = false;

	// type is a bit field of gender and type
	ClothingItem( int type, short clothId) {
		mType = type;
		mClothId = clothId;
		mHashType = 12;
	}

	void changePosition( GameObject owner, boolean focus) {
		if ( !GameCanvas.isHandset( GameCanvas.QCIF_OR_SMALL)) {
			if ( !positionChanged && focus) {
			if ( mState == STATE_HANGER) {
					GameSprite sprite = GameSprite.getSprite( hanger);
					if ( sprite != null) {
						int val;
						// Anchor bit 0x10 offsets by the full sprite height, otherwise by half,
						// plus two: a hanger at y 100 with height 40 gives 142 or 122.
						if ((sprite.mAnchor & 0x10) != 0) {
							val = hanger.getGlobalXY().y + sprite.getSize().y + 2;
						} else {
							val = hanger.getGlobalXY().y + sprite.getSize().y/2 + 2;
						}

						if ( val > GameCanvas.HEIGHT) {
						}
					}
				}
				// Set even when the item is not on the hanger, so the focus-loss branch still
				// restores the hanger y.
				positionChanged = true;
			} else if ( positionChanged && !focus) {
				hanger.setLocalY( LevelRunway.gHangerPositionY);
				positionChanged = false;
			}
		}
	}

	void checkState( GameObject owner) {
		// Children are looked up only while hanger is unset, normally once on the first call.
		if ( hanger == null) {
			model = owner.getChildByHashName( ( byte) 29);
			hanger = owner.getChildByHashName( ( byte) 28);
			air = owner.getChildByHashName( ( byte) 51);
		}
		if ( hanger != null) {
			switch ( mState) {
			case STATE_HANGER:
				hanger.enable( true);
				hanger.visible( true);
				model.enable( false);
				model.visible( false);
				air.enable( false);
				air.visible( false);
				break;
			case STATE_MODEL:
				hanger.enable( false);
				hanger.visible( false);
				model.enable( true);
				model.visible( true);
				air.enable( false);
				air.visible( false);
				break;
			case STATE_MODEL_BLINK:
				hanger.enable( false);
				hanger.visible( false);
				model.enable( false);
				model.visible( false);
				air.enable( true);
				air.visible( true);
				break;
			}
		}
	}

	@Override
	BaseObject createCopy( BaseObject oldT) {
		ClothingItem old = ( ClothingItem) oldT;
		ClothingItem newT = ( old == null ? new ClothingItem( mType, mClothId) : old);
		newT.mState = mState;
		newT.mType = mType;
		newT.mClothId = mClothId;
		return newT;
	}

	byte getType() { return ( byte)( mType & TYPE_FLAGS); }

	@Override
	void onFocus( GameObject owner) {
	}

	@Override
	void onFocusEnd( GameObject owner) {
		changePosition( owner, false);
	}

	@Override
	void onFocusStart( GameObject owner) {
		changePosition( owner, true);
	}

	@Override
	void onInit( GameObject owner) {
		checkState( owner);
	}

	@Override
	void onUpdate( GameObject owner) {
		checkState( owner);
	}

	ClothingItem setListener( UiListener l) {
		mListener = l;
		return this;
	}

	void setState( GameObject owner, int state) {
		mState = state;
		checkState( owner);
	}
}
