/*
 * Buffers touch input and exposes it as static per-frame pointer state. The pointerPressed,
 * pointerDragged and pointerReleased callbacks queue state, x, y triples in a ring buffer, unless
 * Boxal.bInfNoTouch is set. onUpdate drains them into the static fields that the PointerPressed,
 * PointerReleased, PointerDragged and PointerInRect queries test. Draining stops at each press or
 * release, so each one is seen in its own frame, while a run of queued drags collapses into the
 * latest position.
 */
package c2ma.android.jojofashion2.qvga.Ads;

class TouchScreen
{
   static final int POINTER_NONE          = 0;
   static final int POINTER_PRESSED       = 1;
   static final int POINTER_RELEASED      = 2;
   static final int POINTER_DRAGGED      = 3;
   
   public static final int UP      = 1;
   public static final int DOWN    = 2;
   public static final int LEFT    = 3;
   public static final int RIGHT   = 4;
   
   
   /**
    * These are drag thresholds in pixels, measured from the anchor in _last_pointer_x and
    * _last_pointer_y: 9 for vertical moves and 30 for horizontal moves.
    */
   static final int TOUCHSCREEN_GAME_MOVE_RADIUS_UP_DOWN = 9;
   static final int TOUCHSCREEN_GAME_MOVE_RADIUS = 30;
   static final int TOUCHSCREEN_GAME_FIRST_MOVE_RADIUS = 25;
   
   
   /**
    * These fields are written only by getBuffer and resetState, and hold the event most recently
    * drained.
    */
   public static int _pointer_x;
   public static int _pointer_y;
   public static int _pointer_state = POINTER_NONE;
   public static int _pointer_last_state = POINTER_NONE;
    
   /**
    * The drag anchor is set on each drained press and moved by resetDragState after a directional
    * drag is detected.
    */
   public static int _last_pointer_x;
   public static int _last_pointer_y;
   public static boolean _mouse_first_move	= true;
   public static boolean mouseDown = false;
   /**
    * When set, the next drained release is turned into POINTER_NONE, but mouseDown is still
    * cleared.
    */
   public static boolean ignoreNextRelease = false;
   /**
    * This offset is added to the y of releases only, not presses or drags.
    */
   public static int iOffsetY = 0x0;
      
   //======================================================
   public static TouchScreen _self;

   //------------------------------------------------------

   public final int NUM_STATES = 10000;
   // each entry holds state, x, y
   public int[] pointerStateBuff = new int[3 * NUM_STATES];
   /**
    * Both positions advance three slots per event, and the 30000-slot length is a multiple of
    * three, so wrapping always lands on a triple boundary; more than NUM_STATES undrained events
    * overwrite older ones.
    */
   public int pointerStateBuffPosAdd = 0;
   public int pointerStateBuffPosGet = 0;   
   
   //------------------------------------------------------   

   
   TouchScreen()
   {
   }
   //------------------------------------------------------
   public static boolean PointerDragged( int direction )
   {
      if( _pointer_state == POINTER_DRAGGED )
      {
         switch( direction )
         {
            case UP: 
            
               // Example for UP: with the anchor at y=100, it fires once y exceeds 109; DOWN fires
               // once y drops below 91. A hit re-anchors at the current point, so the next move is
               // measured from there.
               if( _last_pointer_y - _pointer_y < -TOUCHSCREEN_GAME_MOVE_RADIUS_UP_DOWN )
               {
                  resetDragState();
                  return true;
               }
            break;
            case DOWN:   
            
               if( _last_pointer_y - _pointer_y > TOUCHSCREEN_GAME_MOVE_RADIUS_UP_DOWN )
               {
                  resetDragState();
                  return true;
               }
            break;
            case LEFT:
            
               if( _last_pointer_x - _pointer_x < -TOUCHSCREEN_GAME_MOVE_RADIUS )
               {
                  resetDragState();
                  return true;
               }
            break;
            case RIGHT:   
            
               if( _last_pointer_x - _pointer_x > TOUCHSCREEN_GAME_MOVE_RADIUS )
               {
                  resetDragState();
                  return true;
               }
            break;
         }   	
      }
      return false;
   }
	
   public static boolean PointerDragged( int x, int y, int w, int h )
   {
      if( _pointer_state == POINTER_DRAGGED && 
      		PointerInRect( _pointer_x, _pointer_y, x, y, w, h ) )
      	return true;
      return false;
   }

   public static boolean PointerInRect( int x, int y, int w, int h )
   {
      return PointerInRect( _pointer_x, _pointer_y, x, y, w, h );
   }

   public static boolean PointerInRect( int px, int py, int x, int y, int w, int h )
   {
      // The rectangle is half-open: with x=10 and w=5, columns 10..14 hit and 15 misses.
      if( px >= x && px < x+w )
         if( py >= y && py < y+h )
            return true;
      return false;
   }

   public static boolean PointerPressed( int x, int y, int w, int h )
   {
      // This is true only during the update in which the press was drained, because the next
      // getBuffer overwrites _pointer_state.
      if( _pointer_state == POINTER_PRESSED && 
      	 PointerInRect( _pointer_x, _pointer_y, x, y, w, h ) )
      	return true;
      return false;
   }
   
   public static boolean PointerReleased( int x, int y, int w, int h )
   {
      if( _pointer_state == POINTER_RELEASED && 
      		PointerInRect( _pointer_x, _pointer_y, x, y, w, h ) )
      	return true;
      return false;
   }
	
   //------------------------------------------------------
   
   public static TouchScreen getInstance()
   {
      // The instance is created on first use; onDestroy drops it, but the static pointer fields
      // keep their values.
      if( _self == null )
         _self = new TouchScreen();
      return _self;
   }
   //------------------------------------------------------

   public static void onDestroy()
   {
      _self = null;
   }
   //------------------------------------------------------
   public static void resetDragState()
   {
      _last_pointer_x = _pointer_x;
      _last_pointer_y = _pointer_y;       
   }      

   public void addBuffer( int state, int x, int y )
   {
    	// The wrap is checked before writing, so a full triple always fits.
    	if( pointerStateBuffPosAdd >= pointerStateBuff.length )
    		pointerStateBuffPosAdd = 0;
    	
    	pointerStateBuff[ pointerStateBuffPosAdd++ ] = state;
      pointerStateBuff[ pointerStateBuffPosAdd++ ] = x;
      pointerStateBuff[ pointerStateBuffPosAdd++ ] = y;
   }

   public void getBuffer()
   {
      boolean stop;
      do
      {
         stop = false;
         // Equal positions mean the queue is empty, which reports POINTER_NONE and ends the loop.
         if( pointerStateBuffPosAdd != pointerStateBuffPosGet )
         {
         	if( pointerStateBuffPosGet >= pointerStateBuff.length )
         		pointerStateBuffPosGet = 0;

         	_pointer_state = pointerStateBuff[ pointerStateBuffPosGet++ ];
        		_pointer_x = pointerStateBuff[ pointerStateBuffPosGet++ ];
        		_pointer_y = pointerStateBuff[ pointerStateBuffPosGet++ ];

            // A press re-anchors the drag and stops draining, so later events wait for the next
            // update.
            if( _pointer_state == POINTER_PRESSED )
            {
               mouseDown = true;
					_mouse_first_move = true;  				   
					_last_pointer_x = _pointer_x;
					_last_pointer_y = _pointer_y;
               stop = true;
            }
            if( _pointer_state == POINTER_RELEASED )
            {
            	mouseDown = false;
            	stop = true;
            }
            // Stop on a drag only if it is the last queued entry; otherwise keep reading, so only
            // the newest drag position is seen.
            if( _pointer_state == POINTER_DRAGGED && pointerStateBuffPosGet == pointerStateBuffPosAdd )
            	stop = true;
            
            // This runs after the release branch, so mouseDown is already false even when the
            // release is suppressed.
            if( ignoreNextRelease && _pointer_state == POINTER_RELEASED )
	         {
            	ignoreNextRelease = false;
	            	_pointer_state = POINTER_NONE;
	         }            
         }
         else
         {
            _pointer_state = POINTER_NONE;
            stop = true;
         }
      }
      while( stop == false );
   }   
   //------------------------------------------------------
   //------------------------------------------------------
   public void onUpdate()
   {
      getBuffer();
   }
   
   public void pointerDragged( int x, int y )
   {
   	if( !Boxal.bInfNoTouch )
         addBuffer( POINTER_DRAGGED, x, y );
   }   

   public void pointerPressed( int x, int y )
   {
   	if( !Boxal.bInfNoTouch )
      	addBuffer( POINTER_PRESSED, x, y );
   }   

   public void pointerReleased( int x, int y )      
   {
   	if( !Boxal.bInfNoTouch )
      	addBuffer( POINTER_RELEASED, x, y + iOffsetY );
   }
   
   /**
    * The read and write positions are left unchanged, so undrained slots read back as state 0 at
    * 0,0.
    */
   public void resetState()
   {
      _pointer_state = POINTER_NONE;
      for( int i=0; i<pointerStateBuff.length; i++ )
         pointerStateBuff[ i ] = 0;
   }
}
