/*
 * Base for behaviours attached to a GameObject. Each hook is a no-op by default, except onInit,
 * which subclasses must supply, and onDestroy, which detaches the property from its object.
 */
package c2ma.android.jojofashion2.wvga.Ads;

import javax.microedition.lcdui.Graphics;

//
//	GameProperty functionality in here.
//
public abstract class GameProperty extends BaseObject {
	
	void onDestroy(GameObject go) { go.removeProperty(this); }
	void onFocus(GameObject go) { }
	void onFocusEnd(GameObject go) { }
	void onFocusStart(GameObject go) { }
	abstract void onInit(GameObject go);
	void onPaint(GameObject go, Graphics g) { }
	void onUpdate(GameObject go) { }
	
	GameProperty() { }
	
	//
	//	fields here
	//
	byte mHashType;
	/**
	 * Reference to another property, letting properties form a chain.
	 */
	GameProperty mNext;
}
