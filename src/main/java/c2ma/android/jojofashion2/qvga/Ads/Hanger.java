/*
 * Forwards focus to a listener: onFocus reads keyClicked from the GameState singleton and calls
 * the listener with it only when it equals 5 and a listener is set.
 */
package c2ma.android.jojofashion2.qvga.Ads;

public class Hanger extends GameProperty{
	UiListener mListener;
	int mClothType;
	Hanger(){mHashType=Hash.HANGER;}
	void setListener(UiListener listener){mListener=listener;}
	void onFocus(GameObject obj)
	{
		GameState gInstance=GameState.getInstance();
		int action=gInstance.keyClicked;
		if(action==5 && mListener!=null)
		{
			Tools.println("HANGERRR");
			mListener.onMessage(obj, action);
		}
	}
	void onInit(GameObject obj){}
	void onUpdate(GameObject obj){}

	@Override
	BaseObject createCopy(BaseObject copy) {
		// The copy shares the same listener object.
		Hanger cpy=copy!=null?(Hanger)copy:new Hanger();
		//copy hanger properties
		cpy.mListener=mListener;
		cpy.mClothType=mClothType;
		return cpy;
	}
}
