/*
 * A property that makes its object blink by switching visibility over a ten-frame cycle: while the
 * counter mod 10 is below 3 the object is hidden, otherwise it gets back the visibility recorded
 * at start. With onUpdate false it blinks from onFocus while focused; with true it blinks every
 * onUpdate from onInit on. setFocusStart resets the counter and records visibility, and focus end
 * or destruction makes the object visible.
 */
package c2ma.android.jojofashion2.qvga.Ads;

public class BlinkOnFocus extends GameProperty{
	/*

	3 frame blink
	[0..10]
	 0 , 1, 2 = not visible
	 3,4,5..9 = visible
	 
	 */
	int frame = -1;
	public boolean wasVisible;
	
	/*
	 *  flag, that sets onupdate blinking.
	 */
	boolean blinkOnUpdate = false;
	
	
	BlinkOnFocus(){
		this(false);
	}
	
	
	BlinkOnFocus(boolean onUpdate){
		blinkOnUpdate = onUpdate;
		// Hash type 38 is the key getBlinkOnFocus looks up.
		mHashType = 38;
	}
	
	static BlinkOnFocus getBlinkOnFocus(GameObject object){
		return (BlinkOnFocus) object.getPropertyByHashType((byte) 38);
	}
	
	@Override
	BaseObject createCopy(BaseObject object) {
		BlinkOnFocus clone = (BlinkOnFocus) object;
		if(clone == null){
			 clone = new BlinkOnFocus();		
		}
		// Only the mode is copied; the counter and recorded visibility are reset by the next
		// start.
		clone.blinkOnUpdate = blinkOnUpdate;
		return clone;
	}

	@Override
	void onDestroy(GameObject object) {
		super.onDestroy(object);
		if(blinkOnUpdate){
			setFocusEnd(object);
		}
	}

	@Override
	void onFocus(GameObject object) {
		if(!blinkOnUpdate){
			// Post-increment tests the old value: frames 0, 1 and 2 hide, 3 to 9 show, and 10
			// restarts the cycle. For example, frame 13 gives 3, so the object is shown.
			if(frame++ % 10 < 3){
				object.visible( false);			
			}else{
				object.visible( wasVisible);
			}			
		}
	}

	@Override
	void onFocusEnd(GameObject object) {
		setFocusEnd(object);

	}
	
	void setFocusEnd(GameObject object) {
		object.visible( true);
	}

	@Override
	void onFocusStart(GameObject object) {
		setFocusStart(object);
	}

	
	void setFocusStart(GameObject object) {
		frame = 0;
		wasVisible = false;
		
		// flag 8: object is currently visible
		if( (object.mFlags & 8) !=0 ){
			wasVisible = true;
		}
	}
	
	@Override
	void onInit(GameObject object) {
		if(blinkOnUpdate){
			setFocusStart(object);
		}
	}

	@Override
	void onUpdate(GameObject object) {
		if(blinkOnUpdate){
			if(frame++ % 10 < 3){
				object.visible( false);			
			}else{
				object.visible( wasVisible);
			}			
		}
	}

}
