/*
 * Abstract GameProperty base whose constructor sets flag 32 on every instance.
 */
package c2ma.android.jojofashion2.qvga.Ads;

public abstract class GameDrawable extends  GameProperty {

	GameDrawable(){
		// Runs before any subclass constructor body, so subclasses already see it.
		setFlag( 32 );
	}

}
