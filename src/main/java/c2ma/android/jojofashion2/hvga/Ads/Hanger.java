/*
 * Forwards a key press to a listener while its owning object has focus; createCopy carries over
 * the listener and mClothType.
 */
package c2ma.android.jojofashion2.hvga.Ads;

public class Hanger extends GameProperty {

    int mClothType;
    UiListener mListener;

    Hanger() {
        mHashType = Hash.HANGER;
    }

    @Override
    BaseObject createCopy(BaseObject copyReference) {
        Hanger copy = (Hanger) copyReference;

        if (copy == null) {
            copy = new Hanger();
        }
        copy.mListener = mListener;
        copy.mClothType = mClothType;


        return copy;
    } // createCopy

    @Override
    void onFocus(GameObject caller) {
        // Only key code 5 is forwarded, and only when a listener is set; the key code itself is
        // passed as the message.
        int message = GameState.getInstance().keyClicked;
        if (message == 5 && mListener != null) {
            Tools.println("HANGERRR");
            mListener.onMessage(caller, message);
        }
    }

    @Override
    void onInit(GameObject caller) {
    }

    @Override
    void onUpdate(GameObject caller) {
    }

    void setListener(UiListener listener) {
        mListener = listener;
    }
}
