/*
 * Callback through which a GameObject sends one of the integer message codes 100 to 106 declared
 * here to a listener.
 */
package c2ma.android.jojofashion2.installer.Ads;

public interface UiListener {
	
	public static final int ON_FOCUS_START = 100;
	public static final int ON_FOCUS_END = 101;
	public static final int SCROLL_UP = 102;
	public static final int SCROLL_DOWN = 103;
	
	public static final int MOVER_END = 104;
	public static final int TOUCHED = 105;
	public static final int RELEASED = 106;
	
	public void onMessage(GameObject sender, int message);
}
