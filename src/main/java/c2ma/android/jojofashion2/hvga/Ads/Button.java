/*
 * Three-state button property that shows one of three children, found by hash names 4, 2 and 3,
 * and reports presses to a listener one update late. The fire key while focused or a touch message
 * marks a press, and the following onUpdate sends message 5, or 7 when the press came from a touch
 * release, then clears the mark. Touch handling also makes the owner current in a MenuSelector
 * found on its grandparent.
 */
package c2ma.android.jojofashion2.hvga.Ads;

public class Button extends GameProperty implements UiListener {
	public static final int BUTTON_NORMAL = 1;
	public static final int BUTTON_SELECTED = 2;
	public static final int BUTTON_ROLLOVER = 3;

	// set by onFire2 so the next update reports a release to the listener
	public boolean checkOnReleased = false;

	int mState = BUTTON_NORMAL;
	GameObject mNormal;
	GameObject mSelected;
	GameObject mRollover;
	UiListener mListener;
	boolean fireNextFrame = false;

	Button() {
		mHashType = 25;
	}

	@Override
	BaseObject createCopy( BaseObject oldT) {
		Button old = ( Button) oldT;
		Button newT = ( old == null ? new Button() : old);
		newT.mState = mState;
		return newT;
	}

	/**
	 * Only marks the press; the listener hears of it in the next onUpdate.
	 */
	void onFire( GameObject owner) {
		fireNextFrame = true;
		setState( BUTTON_SELECTED);
	}

	void onFire2( GameObject owner) {
		fireNextFrame = true;
		checkOnReleased = true;
		setState( BUTTON_SELECTED);
	}

	@Override
	void onFocus( GameObject owner) {
		// A selected button that keeps focus drops back to rollover on the next focus tick.
		if ( mState == BUTTON_SELECTED) {
			setState( BUTTON_ROLLOVER);
		}
		// 5 is the fire action
		if ( GameState.getInstance().keyClicked == 5) {
			onFire( owner);
		}
	}

	@Override
	void onFocusEnd( GameObject go) {
		prepare( go);
		setState( BUTTON_NORMAL);
	}

	@Override
	void onFocusStart( GameObject go) {
		prepare( go);
		setState( BUTTON_ROLLOVER);
	}

	@Override
	public void onInit( GameObject go) {
		prepare( go);
	}

	/**
	 * Messages arrive from a child object, so go.mParent is the button owner that is fired and
	 * go.mParent.mParent the object that may carry the MenuSelector.
	 */
	@Override
	public void onMessage( GameObject go, int message) {
		// 106: touch released
		if (message == 106) {

			System.out.println("RELEASED");		

			if (go.mParent.mParent != null) {
				MenuSelector mSelectorRelease = MenuSelector.getMenuSelector( go.mParent.mParent);
			
				if ( mSelectorRelease != null) {
					mSelectorRelease.setCurrent( go.mParent);
				} 

			}
			onFire2( go.mParent);

		}
			
		// 105: touched
		if (message == 105) {

			System.out.println("TOUCHED");

			if (go.mParent.mParent != null) {
				MenuSelector mSelectorTouch = MenuSelector.getMenuSelector( go.mParent.mParent);
			
				if ( mSelectorTouch != null) {
					mSelectorTouch.setCurrent( go.mParent);
				}
			}
			onFire( go.mParent);

		}	
		
	}


	@Override
	public void onUpdate( GameObject go) {
		prepare( go);
		if ( fireNextFrame) {
			Tools.println( " button pressed ");
			if ( mListener != null) {
				// Message 7 reports a touch release and 5 any other press; checkOnReleased is
				// cleared so a later key press reports 5 again.
				if ( checkOnReleased) {
					mListener.onMessage( go, 7);
					checkOnReleased = false;
				} else {
					mListener.onMessage( go, 5);
				}
			}
		} else {
			// With no press pending, losing focus returns the visuals to normal.
			if ( !go.hasFocus()) {
				setState( BUTTON_NORMAL);
			}
		}
		// Cleared every update, so each press is reported exactly once.
		fireNextFrame = false;
	}


	void prepare( GameObject go) {
		// Children are looked up again on every call; an exception is ignored and leaves fields
		// not yet reassigned as they were.
		try {
			mNormal = go.getChildByHashName( ( byte) 4);
			mSelected = go.getChildByHashName( ( byte) 2);
			mRollover = go.getChildByHashName( ( byte) 3);
			// Reapplies the stored state so freshly found children match it.
			setState( mState);
		} catch ( Exception e) {
		}
	}

	void setListener( UiListener l) {
		mListener = l;
	}

	void setState( int state) {
		mState = state;
		// Nothing changes until the children are found; each state sets flag 12 on one child and
		// clears it on the other two.
		if ( mNormal != null) {
			// flag 12 shows and enables a child
			switch ( state) {
			case BUTTON_NORMAL:
				mNormal.setFlag( 12);
				mSelected.unsetFlag( 12);
				mRollover.unsetFlag( 12);
				break;
			case BUTTON_SELECTED:
				mNormal.unsetFlag( 12);
				mSelected.setFlag( 12);
				mRollover.unsetFlag( 12);
				break;
			case BUTTON_ROLLOVER:
				mNormal.unsetFlag( 12);
				mSelected.unsetFlag( 12);
				mRollover.setFlag( 12);
				break;
			}
		}
	}
}
