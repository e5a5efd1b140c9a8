/*
 * Game property that forwards one key press to a listener: while its object has focus, a
 * keyClicked value of 5 is passed to the listener with the object.
 */
package c2ma.android.jojofashion2.wvga.Ads;

public class Hanger extends GameProperty {
		
		UiListener mListener;
		int mClothType;
		
		Hanger() {
			mHashType = Hash.HANGER;
		}
		
		BaseObject createCopy(BaseObject dst)
		{
			// The copy shares the listener reference.
			Hanger gButt = (Hanger)dst;
			if(gButt==null) gButt = new Hanger();
			gButt.mListener = this.mListener;
			gButt.mClothType = this.mClothType;
			return gButt;
		}
		
		void onInit(GameObject gameObject) {		}

		void onUpdate(GameObject gameObject) {		
		}

		void onFocus(GameObject gameObject) {
			GameState gInst = GameState.getInstance();
			final int s =gInst.keyClicked;
			// Nothing is sent when no listener has been set.
			if(s==5)
			{
				if( mListener != null )
				{
					Tools.println("HANGERRR");
					mListener.onMessage(gameObject, s);						

				}
			}
		}
		void setListener(UiListener list) {
			this.mListener = list;
		}

		

}
