/*
 * Sets flag 32 on each instance through its only constructor.
 */
package c2ma.android.jojofashion2.hvga.Ads;

public abstract class GameDrawable extends GameProperty
{
    GameDrawable()
    {

        setFlag(32);
    }
}
