package javax.microedition.lcdui;

import c2ma.android.J2MEProxy;

public abstract class Displayable {
	/**
	 * Size comes from J2MEProxy.instance, which must exist before this call.
	 */
	public int getWidth() {
		return J2MEProxy.instance.appWidth();
	}

	public int getHeight() {
		return J2MEProxy.instance.appHeight();
	}
}
