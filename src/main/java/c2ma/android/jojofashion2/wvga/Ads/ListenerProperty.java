/*
 * Game property that forwards an object's focus start and end to a UiListener as message codes 100
 * and 101; init and update do nothing.
 */
package c2ma.android.jojofashion2.wvga.Ads;

public class ListenerProperty extends GameProperty {
	UiListener	mListener;
	ListenerProperty(UiListener mListener) {
		this.mListener = mListener;
	}
	
	@Override
	BaseObject createCopy(BaseObject copyFrom) {
		ListenerProperty prop;
		// Fills copyFrom when one is given, else a new instance, and the copy shares this same
		// listener reference.
		if (null == (prop = (ListenerProperty) copyFrom)) {
			prop = new ListenerProperty(null);
		}
		prop.mListener = mListener;
		return prop;
	}

	@Override
	void onFocusEnd(GameObject gameObject) {
		if (null != mListener) {
			mListener.onMessage(gameObject, 101);
		}
	}

	@Override
	void onFocusStart(GameObject gameObject) {
		if (null != mListener) {
			mListener.onMessage(gameObject, 100);
		}
	}

	@Override
	void onInit(GameObject gameObject) {

	}

	@Override
	void onUpdate(GameObject gameObject) {

	}

}
