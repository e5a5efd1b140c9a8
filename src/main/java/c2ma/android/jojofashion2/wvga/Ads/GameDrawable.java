package c2ma.android.jojofashion2.wvga.Ads;

/*
 * Abstract class that is the basis for all drawable sprites
 */
public abstract class GameDrawable extends GameProperty {

	GameDrawable() {
		/* By default make it visible */
		setFlag(32);
	}
}
