/*
 * Makes an object blink by switching its visibility on a ten-frame cycle. When built with doUpdate
 * set, the blink runs every update from init until destroy; otherwise it runs only while the
 * object has focus, driven by onFocus between onFocusStart and onFocusEnd. setFocusStart resets
 * the cycle and records the visibility that visible phases restore, and setFocusEnd always leaves
 * the object visible.
 */
package c2ma.android.jojofashion2.installer.Ads;

public class BlinkOnFocus extends GameProperty
{    
	boolean blinkOnUpdate = false;
	int frame = -1;
	public boolean wasVisible;
	
	BlinkOnFocus(){
		this(false);
	}
	BlinkOnFocus(boolean doUpdate){
		super();
		blinkOnUpdate = doUpdate;
		mHashType = Hash.BLINK;
	}
	
	static BlinkOnFocus getBlinkOnFocus(GameObject o){
		return (BlinkOnFocus)o.getPropertyByHashType(Hash.BLINK);
	}
	
	BaseObject createCopy(BaseObject copyInto)
	{		
		BlinkOnFocus newProp = (BlinkOnFocus)copyInto;
		
		if (newProp == null)
			newProp = new BlinkOnFocus();
		// Only the mode is copied, so a copy keeps frame at -1 and wasVisible false until
		// setFocusStart runs.
		newProp.blinkOnUpdate = blinkOnUpdate;
		
		return newProp;
	}

	void onInit(GameObject mThis) {
		if (blinkOnUpdate)
			setFocusStart(mThis); 
	}
	
	void onDestroy(GameObject mThis)
	{
		super.onDestroy(mThis);
		if (blinkOnUpdate)
			setFocusEnd(mThis);
	}
	
	void onFocusStart(GameObject mThis) {
		setFocusStart(mThis);
	}
	
	void onFocus(GameObject mThis) {
	if (!blinkOnUpdate)
		{
		int scale = 10;
		// With scale 10, frames 0–2 of each ten hide the object and frames 3–9 restore wasVisible;
		// before any setFocusStart, frame -1 gives -1 % 10 = -1, which hides it.
		if (frame++ % scale < scale/3) 
		{
			mThis.visible(false);
		}
		else 
		{
			mThis.visible(wasVisible);
		}
	}
	}
	
	void onFocusEnd(GameObject mThis) {
		setFocusEnd(mThis);
	}
	
	void onUpdate(GameObject mThis)
	{
		if (blinkOnUpdate)
		{
			int scale = 10;
			if (frame++ % scale < scale/3) 
			{
				mThis.visible(false);
			}
			else 
			{
				mThis.visible(wasVisible);
			}		
		}
		
	}
	void setFocusStart(GameObject mThis) {
		frame = 0;
		wasVisible = false;
		// An object whose flags lack bit 8 at focus start gets wasVisible false, so it stays
		// hidden through every phase of the blink.
		if ((mThis.mFlags & 8) != 0)
			wasVisible = true;
	}

	void setFocusEnd(GameObject mThis) {
		mThis.visible(true);
	}
}
