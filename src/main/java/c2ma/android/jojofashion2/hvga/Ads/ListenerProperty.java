/*
 * Reports focus changes on its object to a UiListener, sending message 100 when focus starts and
 * 101 when it ends; a null listener silences both.
 */
package c2ma.android.jojofashion2.hvga.Ads;

public class ListenerProperty extends GameProperty
{
	UiListener mListener;

	ListenerProperty (UiListener listener)
	{
		mListener = listener;
	}
	
	@Override
	void onInit(GameObject obj) {
	}

	@Override
	void onFocusStart(GameObject obj) {
		if (mListener != null)
			mListener.onMessage(obj, 100);
	}

	@Override
	void onFocusEnd(GameObject obj) {
		if (mListener != null)
			mListener.onMessage(obj, 101);
	}

	@Override
	void onUpdate(GameObject obj) {
	}

	/**
	 * Puts this listener reference into source, or into a new instance when source is null, so
	 * both properties then refer to one listener object.
	 */
	@Override
	BaseObject createCopy(BaseObject source) {
		ListenerProperty src = (ListenerProperty)source;
		
		if (src == null)
			src = new ListenerProperty(null);
		src.mListener = mListener;
		
		return src;
	}
}
