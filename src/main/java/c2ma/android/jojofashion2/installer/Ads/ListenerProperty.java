/*
 * A game-object property that reports focus changes to an optional UiListener, sending message 100
 * when focus starts and 101 when it ends.
 */
package c2ma.android.jojofashion2.installer.Ads;

public class ListenerProperty extends GameProperty
{
	UiListener mListener;

	ListenerProperty(UiListener listener) { mListener = listener; }
	void onInit(GameObject o) {}
	void onFocusStart(GameObject o) { if(mListener != null) mListener.onMessage(o, 100); }
	void onFocusEnd(GameObject o) { if(mListener != null) mListener.onMessage(o, 101); }
	void onUpdate(GameObject o) {}
	/**
	 * Fills the passed property, or a new one if null, with this listener.
	 */
	BaseObject createCopy(BaseObject prop) { ListenerProperty lp = (ListenerProperty)prop; if(lp == null)  lp = new ListenerProperty(null); lp.mListener = mListener; return lp; }
}
