/*
 * Abstract behaviour attached to a GameObject, which is passed to every hook; only onInit must be
 * implemented, and onDestroy removes this property from that object while the other hooks do
 * nothing.
 */
package c2ma.android.jojofashion2.hvga.Ads;

import javax.microedition.lcdui.Graphics;

public abstract class GameProperty extends BaseObject
{
	GameProperty	mNext;
	byte			mHashType;

	GameProperty()
	{
	}


	abstract void onInit( GameObject go );


	void onDestroy( GameObject go )
	{
		go.removeProperty( this );
	}


	void onUpdate( GameObject go )
	{
	}


	void onPaint( GameObject go, Graphics g )
	{
	}


	void onFocusStart( GameObject go )
	{
	}


	void onFocusEnd( GameObject go )
	{
	}


	void onFocus( GameObject go )
	{
	}
}
