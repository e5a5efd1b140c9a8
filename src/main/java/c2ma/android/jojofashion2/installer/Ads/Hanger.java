package c2ma.android.jojofashion2.installer.Ads;

/**
 * This property adds functionality for a hanger-like object where we can send a message for an action
 * to the hanger
 */
public class Hanger extends GameProperty {
	UiListener mListener;
	int mClothType;
	
	Hanger() {
		this.mHashType = Hash.HANGER;
	}
	
	BaseObject createCopy(BaseObject other) {
		Hanger copy = (Hanger)other;
		if (copy == null)
			copy = new Hanger();
		copy.mListener = this.mListener;
		copy.mClothType = this.mClothType;
		return copy;
	}
	
	void onFocus(GameObject owner) {
		int key = GameState.getInstance().keyClicked;
		if (key == 5 && this.mListener != null) {
			Tools.println("HANGERRR");
			this.mListener.onMessage(owner, key);
		}
	}
	
	void onUpdate(GameObject owner) {
	}
	
	void onInit(GameObject owner) {
		
	}
	
	void setListener(UiListener listener) {
		this.mListener = listener;
	}
}
