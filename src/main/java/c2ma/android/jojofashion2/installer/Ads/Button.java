/*
 * Three-state button that shows one of its NORMAL, SELECTED or ROLLOVER child objects by setting
 * flag 12 on that child and clearing it on the other two. Focus callbacks move it between normal
 * and rollover, and the fire key or touch messages forwarded from a child fire it. Firing only
 * sets fireNextFrame; the next onUpdate reports to the listener once, with message 7 if a release
 * caused it and 5 otherwise, then clears the request. prepare looks up the children again on init,
 * update and focus changes, so the visuals follow mState.
 */
package c2ma.android.jojofashion2.installer.Ads;

public class Button extends GameProperty implements UiListener {
	UiListener mListener;
	boolean fireNextFrame = false;
	GameObject mNormal;
	GameObject mSelected;
	GameObject mRollover;
	public boolean checkOnReleased = false; // check click on release
	public static final int BUTTON_NORMAL = 1;
	public static final int BUTTON_SELECTED = 2;
	public static final int BUTTON_ROLLOVER = 3; // over the icon

	int mState = BUTTON_NORMAL;

	Button() {
		mHashType = Hash.BUTTON;
	}

	BaseObject createCopy(BaseObject copyInto) {
		Button newData = (Button) copyInto;

		if (newData == null)
			newData = new Button();

		// Only the state is copied; the listener and child references are filled in later by
		// prepare and setListener on the copy.
		newData.mState = mState;

		return newData;
	}

	void onFire(GameObject mThis) {
		fireNextFrame=true;
		setState(BUTTON_SELECTED);
	}
	
	void onFire2(GameObject mThis) {
		fireNextFrame=true;
		checkOnReleased = true;
		setState(BUTTON_SELECTED);
	}

	void onFocus(GameObject mThis) {
		// After a fire the SELECTED look lasts until the next onFocus call, which turns it back to
		// rollover.
		if (mState == BUTTON_SELECTED)
			setState(BUTTON_ROLLOVER);

		if (GameState.getInstance().keyClicked == 5) // fire key
		{
			onFire(mThis);
		}
	}

	void onFocusEnd(GameObject mThis) {
		prepare(mThis);
		setState(BUTTON_NORMAL);
	}

	void onFocusStart(GameObject mThis) {
		prepare(mThis);
		setState(BUTTON_ROLLOVER);
	}

	public void onInit(GameObject mThis) {
		prepare(mThis);
	}

	// receives touch message
	public void onMessage(GameObject mThis, int msg)
	{
		if (msg == 105) // touched
		{
			System.out.println("TOUCHED");
			// The touch arrives on a child of the button, so the button is mParent and any
			// MenuSelector is found on the grandparent, which is moved to this button before
			// firing.
			if (mThis.mParent.mParent != null)
			{
				MenuSelector menu = MenuSelector.getMenuSelector(mThis.mParent.mParent);
				if (menu != null)
				{
					menu.setCurrent(mThis.mParent);
				}
			}
			onFire(mThis.mParent);
		}
		
		if (msg == 106) // released
		{
			System.out.println("RELEASED");
			if (mThis.mParent.mParent != null)
			{
				MenuSelector menu = MenuSelector.getMenuSelector(mThis.mParent.mParent);
				if (menu != null)
				{
					menu.setCurrent(mThis.mParent);
				}
			}
			// onFire2 also sets checkOnReleased, which makes onUpdate send message 7 instead of 5.
			onFire2(mThis.mParent);
		}
		
	}

	public void onUpdate(GameObject mThis) {
		prepare(mThis);
		if (fireNextFrame)
		{
			Tools.println(" button pressed ");
			if (mListener != null) 
			{
				if (checkOnReleased)
				{
					mListener.onMessage(mThis, 7);
					checkOnReleased = false;
				}
				else
					mListener.onMessage(mThis, 5);
			}
		}
		else
		if (!mThis.hasFocus()) 
			setState(BUTTON_NORMAL);
		
		// Cleared on every update, so each fire is reported at most once.
		fireNextFrame = false;
	}

	void prepare(GameObject mThis) {
		try
		{
			mNormal = mThis.getChildByHashName(Hash.NORMAL);
			mSelected = mThis.getChildByHashName(Hash.SELECTED);
			mRollover = mThis.getChildByHashName(Hash.ROLLOVER);
			// Reapplies the stored state now that children are known; any exception from the
			// lookups is discarded.
			setState(mState);
		}
		catch (Exception e)
		{
		}
	}

	void setListener(UiListener listener) {
		mListener = listener;
	}

	void setState(int state) {
		mState = state;
		// The state is stored even when children are not found yet, so a later prepare can still
		// apply it.
		if (mNormal == null)
			return;
		switch (state) {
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
