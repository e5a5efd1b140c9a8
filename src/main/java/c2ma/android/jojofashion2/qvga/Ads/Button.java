package c2ma.android.jojofashion2.qvga.Ads;

/*
 * interprets tapping by select key or by touchscreen as a button hit
 * 
 * 
 * graphics object states are provieded as separate layers under this object
 * 
 * 
 * 
 */
public class Button extends GameProperty implements UiListener {
	// states
	public static final int BUTTON_NORMAL = 1;
	public static final int BUTTON_SELECTED = 2;
	public static final int BUTTON_ROLLOVER = 3;

	int mState = Button.BUTTON_NORMAL;

	// child objects
	GameObject mNormal;
	GameObject mSelected;
	GameObject mRollover;
	

	/*
	 * fire for one frame only
	 */
	boolean fireNextFrame = false;

	UiListener mListener;

		Button() {
		mHashType = 25;
	}

	@Override
	BaseObject createCopy(BaseObject object) {
	    // Only the state is copied. The listener is not, and the layers are looked up again by
	    // prepare.
	    Button clone = (Button) object;
		
		if (clone == null) {
		      clone = new Button();
		}
		
		clone.mState = this.mState;
		
		return clone;
	}

    /**
     * The listener is told on the next onUpdate, not here, so one hit is reported once per frame.
     */
    void onFire(GameObject object) {
		fireNextFrame = true;
		

		setState(BUTTON_SELECTED);

	}

	public boolean checkOnReleased = false;

	/**
	 * A release reports message 7 instead of 5. If touch and release land in the same frame, only
	 * 7 is sent; across two frames the listener gets 5 and then 7.
	 */
	void onFire2(GameObject object) {
		fireNextFrame = true;
		checkOnReleased = true;

		setState(BUTTON_SELECTED);

	}

	@Override
	void onFocus(GameObject object) {
		// keep button rolled over as long as it has focus
		if (mState == BUTTON_SELECTED) {
			setState(BUTTON_ROLLOVER);
		}
		
		// a clicked fire key fires the focused button
		if( GameState.getInstance().keyClicked == 5 ){
			onFire(object);
		}
		
	}

	@Override
	void onFocusEnd(GameObject object) {
		prepare(object);
		setState(BUTTON_NORMAL);
	}

	@Override
	void onFocusStart(GameObject object) {
		prepare(object);
		setState(BUTTON_ROLLOVER);        
	}

	@Override
	public void onInit(GameObject object) {
		prepare(object);
	}

	@Override
	public void onMessage(GameObject object, int Message) {
		// 106: touch released
		if (Message == 106) {
			System.out.println("RELEASED");

           	// The message comes from a child layer, so mParent is the button object. If its parent
           	// has a MenuSelector, the touched button becomes the current item before it fires.
           	if (object.mParent.mParent != null) {
				MenuSelector selector = MenuSelector
						.getMenuSelector(object.mParent.mParent);
				if (selector != null) {
					selector.setCurrent(object.mParent);
				}
			}
            
			onFire2(object.mParent);
		}
		// 105: touched
		if (Message == 105) {
			System.out.println("TOUCHED");
            if (object.mParent.mParent != null) {
				MenuSelector selector = MenuSelector
						.getMenuSelector(object.mParent.mParent);
				if (selector != null) {
					selector.setCurrent(object.mParent);
				}
			}

			onFire(object.mParent);
		}
		
	}

	/*
	 * framecount - firenextframe which is set onUiMessage
	 */
	public void onUpdate(GameObject object) {
		prepare(object);

		if (fireNextFrame) {
			Tools.println(" button pressed ");
			if (mListener != null) {
				if (checkOnReleased) {
					mListener.onMessage(object, 7);
					checkOnReleased = false;
				} else {
					mListener.onMessage(object, 5);
				}

			}
		} else {
			// no focus > rollout
			if (!object.hasFocus()) {
				setState(BUTTON_NORMAL);
			}
		}
		// Cleared every update so a hit fires for exactly one frame.
		fireNextFrame = false;
	}

	/* get used objects. must run AFTER display as been set up */
	void prepare(GameObject object) {
		// Exceptions are swallowed, so missing layers leave the references null and setState then
		// changes no flags.
		try {
			mNormal = object.getChildByHashName((byte) 4);
			mSelected = object.getChildByHashName((byte) 2);
			mRollover = object.getChildByHashName((byte) 3);

			setState(mState);

		} catch (Exception e) {}
	}

	void setListener(UiListener listener) {
		mListener = listener;
	}

	void setState(int s) {
		mState = s;
		// When the normal layer exists, the selected and rollover layers must exist too. Flag 12
		// is set on exactly one of the three layers.
		if (mNormal != null) {
			switch (s) {
			case BUTTON_NORMAL:
				mNormal.setFlag(12);
				mSelected.unsetFlag(12);
				mRollover.unsetFlag(12);
				break;

			case BUTTON_SELECTED:
				mNormal.unsetFlag(12);
				mSelected.setFlag(12);
				mRollover.unsetFlag(12);
				break;

			case BUTTON_ROLLOVER:
				mNormal.unsetFlag(12);
				mSelected.unsetFlag(12);
				mRollover.setFlag(12);
				break;
			}
		}
	}

}
