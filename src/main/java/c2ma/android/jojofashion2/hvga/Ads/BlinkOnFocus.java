/*
 * Blinks its owner by hiding it for three frames of every ten, either only while it has focus or,
 * when built with blinkOnUpdate, on every update from init on. setFocusStart restarts the count
 * and records from flag 8 whether the owner was visible, so shown frames restore that state; focus
 * end, and destroy in update mode, make the owner visible.
 */
package c2ma.android.jojofashion2.hvga.Ads;

public class BlinkOnFocus extends GameProperty {
	int frame = -1;
	public boolean wasVisible;
	boolean blinkOnUpdate = false;

	BlinkOnFocus() {
		this( false);
	}

	BlinkOnFocus( boolean blinkOnUpdate) {
		this.blinkOnUpdate = blinkOnUpdate;
		mHashType = 38;
	}

	static BlinkOnFocus getBlinkOnFocus( GameObject go) {
		return ( BlinkOnFocus)go.getPropertyByHashType( ( byte) 38);
	}

	@Override
	BaseObject createCopy( BaseObject oldT) {
		BlinkOnFocus old = ( BlinkOnFocus) oldT;
		BlinkOnFocus newT = ( old == null ? new BlinkOnFocus() : old);
		newT.blinkOnUpdate = blinkOnUpdate;
		return newT;
	}

	@Override
	void onDestroy( GameObject owner) {
		super.onDestroy( owner);
		if ( blinkOnUpdate) {
			setFocusEnd( owner);
		}
	}

	@Override
	void onFocus( GameObject owner) {
		if ( !blinkOnUpdate) {
			// Frames 10, 11 and 12 give remainders 0 to 2 and hide the owner, while 13 to 19 show
			// it; the untouched start value -1 also gives a remainder below 3 and hides.
			if ( ( frame++ % 10) < 3) {
				owner.visible( false);
			} else {
				owner.visible( wasVisible);
			}
		}
	}

	@Override
	void onFocusEnd( GameObject owner) {
		setFocusEnd( owner);
	}

	@Override
	void onFocusStart( GameObject owner) {
		setFocusStart( owner);
	}

	@Override
	void onInit( GameObject owner) {
		if ( blinkOnUpdate) {
			setFocusStart( owner);
		}
	}

	@Override
	void onUpdate( GameObject owner) {
		if ( blinkOnUpdate) {
			if ( ( frame++ % 10) < 3) {
				owner.visible( false);
			} else {
				owner.visible( wasVisible);
			}
		}
	}

	void setFocusEnd( GameObject owner) {
		owner.visible( true);
	}

	void setFocusStart( GameObject owner) {
		frame = 0;
		wasVisible = false;
		// flag 8 marks the object as visible
		if (( owner.mFlags & 8) != 0) {
			wasVisible = true;
		}
	}
}
