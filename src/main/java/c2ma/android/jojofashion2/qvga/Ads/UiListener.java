/*
 * Callback contract for UI events from game objects: onMessage receives the object and one of the
 * message codes 100 to 106 declared here.
 */
package c2ma.android.jojofashion2.qvga.Ads;

public interface UiListener
{
   static final int ON_FOCUS_START  = 100;
   static final int ON_FOCUS_END    = 101;
   static final int SCROLL_UP       = 102;
   static final int SCROLL_DOWN     = 103;
   static final int MOVER_END   	  = 104;
   static final int TOUCHED         = 105;
   static final int RELEASED        = 106;
   /** receives a UI message for the given object */
   void onMessage( GameObject object, int msg );
}
