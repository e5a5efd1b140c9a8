/*
 * Base for behaviours attached to a GameObject: subclasses must implement onInit, the other hooks
 * do nothing by default, and onDestroy detaches the property from its object.
 */
package c2ma.android.jojofashion2.installer.Ads;

import javax.microedition.lcdui.Graphics;

public abstract class GameProperty extends BaseObject
{
	byte mHashType;
	GameProperty mNext = null;

	GameProperty()
	{
	}

	void onDestroy(GameObject aGameObject) {
		aGameObject.removeProperty(this);
	}

	void onFocus(GameObject gameObject) {

	}

	void onFocusEnd(GameObject gameObject) {

	}

	void onFocusStart(GameObject gameObject) {

	}

	abstract void onInit(GameObject gameObject);

	void onPaint(GameObject gameObject, Graphics graphics) {

	}

	void onUpdate(GameObject gameObject) {

	}
}
