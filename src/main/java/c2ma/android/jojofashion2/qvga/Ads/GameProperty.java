package c2ma.android.jojofashion2.qvga.Ads;

import javax.microedition.lcdui.Graphics;

public abstract class GameProperty extends BaseObject {
	abstract void onInit( GameObject obj );

	void onUpdate( GameObject obj ) { }
	void onFocus( GameObject obj ) { } // focused & update

	void onFocusEnd( GameObject obj ) { } // called when focus is removed
	void onFocusStart( GameObject obj ) { } // called when focus is set

	void onPaint( final GameObject o, Graphics g ) { }

	void onDestroy( GameObject obj ) { obj.removeProperty( this ); }

	byte mHashType; // unify name ( what property )
	GameProperty mNext; // next in linked list

	GameProperty() { }
}
