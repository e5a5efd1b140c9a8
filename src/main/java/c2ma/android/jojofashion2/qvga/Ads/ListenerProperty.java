/*
 * A game property that turns focus changes on its parent object into messages for a UiListener:
 * 100 when focus starts and 101 when it ends; it does nothing on init or update.
 */
package c2ma.android.jojofashion2.qvga.Ads;

public class ListenerProperty extends GameProperty {

	UiListener mListener = null;
	
	@Override
	BaseObject createCopy(BaseObject the_original) {
		ListenerProperty nw = (ListenerProperty) the_original;
		if(nw== null)
		{
			nw = new ListenerProperty(null);
		}
		nw.mListener = mListener;
		return nw;
	}
	ListenerProperty(UiListener the_listener)
	{
		mListener = the_listener;
	}

	@Override
	void onFocusEnd(GameObject the_parent) {
		// 101: focus lost
		if(mListener!= null)
			mListener.onMessage(the_parent, 101);

	}

	@Override
	void onFocusStart(GameObject the_parent) {
		// 100: focus gained
		if(mListener!= null)
			mListener.onMessage(the_parent, 100);
	}

	@Override
	void onInit(GameObject the_parent) {

	}

	@Override
	void onUpdate(GameObject the_parent) {

	}

}
