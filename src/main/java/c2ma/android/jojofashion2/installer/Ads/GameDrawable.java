package c2ma.android.jojofashion2.installer.Ads;

/**
 * Abstract object that can be drawn onto the canvas.
 */
public abstract class GameDrawable extends GameProperty {

	
	GameDrawable() {
		// flag marking the object as drawable
		setFlag(32);
	}
	
}
