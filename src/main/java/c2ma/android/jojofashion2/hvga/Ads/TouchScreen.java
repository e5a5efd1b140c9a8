/*
 * Queues pointer events from the input callbacks as (type, x, y) ints in a ring buffer; onUpdate
 * drains them into the static pointer fields, which the static query methods test against
 * rectangles or drag distances. Input is dropped while Boxal.bInfNoTouch is true. A press stores
 * the drag origin, and resetDragState moves that origin after each detected swipe so the next one
 * is measured afresh.
 */
package c2ma.android.jojofashion2.hvga.Ads;

class TouchScreen
{
	static final int POINTER_NONE 		= 0;
	static final int POINTER_PRESSED 	= 1;
	static final int POINTER_RELEASED 	= 2;
	static final int POINTER_DRAGGED 	= 3;

	static final int TOUCHSCREEN_GAME_FIRST_MOVE_RADIUS	    = 25;
	static final int TOUCHSCREEN_GAME_MOVE_RADIUS		    = 30;
	static final int TOUCHSCREEN_GAME_MOVE_RADIUS_UP_DOWN	= 9;

	public static final int UP		= 1;
	public static final int DOWN	= 2;
	public static final int LEFT	= 3;
	public static final int RIGHT	= 4;


	public static int _pointer_state 		= POINTER_NONE;
	public static int _pointer_last_state 	= POINTER_NONE;
	
	public static int _pointer_x;
	public static int _pointer_y;
	
	public static int _last_pointer_x;
	public static int _last_pointer_y;

	public static boolean _mouse_first_move = true;
	public static boolean mouseDown = false;
	public static boolean ignoreNextRelease = false;

	public static int iOffsetY = 0;

	public static   TouchScreen _self         = null;
	public final int NUM_STATES = 10000;
	// Ring buffer of (type, x, y) triples
	public int pointerStateBuff[] = new   int[3*NUM_STATES];
	/**
	 * Write and read indices advance in steps of three; equal values mean nothing is queued.
	 */
	public int pointerStateBuffPosAdd = 0;
	public int pointerStateBuffPosGet = 0;



	/**
	 * Compares the current point with the drag origin: UP matches when y has grown by more than 9
	 * (origin 100, now 110), DOWN when it has shrunk by more than 9, LEFT when x has grown by more
	 * than 30 and RIGHT when it has shrunk by more than 30.
	 */
	public static boolean PointerDragged(int dir)
	{
		if( _pointer_state == POINTER_DRAGGED )
		{
			switch(dir)
			{
				case UP: 	if( _last_pointer_y - _pointer_y < -TOUCHSCREEN_GAME_MOVE_RADIUS_UP_DOWN){resetDragState(); return true;}
					break;
						
				case DOWN: 	if( _last_pointer_y - _pointer_y > TOUCHSCREEN_GAME_MOVE_RADIUS_UP_DOWN){resetDragState(); return true;}
					break;
					
				case LEFT: 	if( _last_pointer_x - _pointer_x < -TOUCHSCREEN_GAME_MOVE_RADIUS){resetDragState(); return true;}
					break;
					
				case RIGHT: if( _last_pointer_x - _pointer_x > TOUCHSCREEN_GAME_MOVE_RADIUS){resetDragState(); return true;}
					break;
			}
		}
		
		return false;
	}


	public static boolean PointerDragged(int x, int y, int w, int h)
	{	

		return (_pointer_state == POINTER_DRAGGED) && PointerInRect(_pointer_x, _pointer_y, x, y, w, h);
	}
	
	public static boolean PointerInRect(int x, int y, int w, int h)
	{	
		return (_pointer_x >= x && _pointer_x < (x + w))
			&& (_pointer_y >= y && _pointer_y < (y + h));
	}

	/**
	 * Bounds are half-open: x=10, w=20 accepts 10 through 29.
	 */
	public static boolean PointerInRect(int test_x, int test_y, int x, int y, int w, int h)
	{
		return (test_x >= x && test_x < (x + w))
			&& (test_y >= y && test_y < (y + h));
	}

	public static boolean PointerPressed(int x, int y, int w, int h)
	{
		return ( _pointer_state == POINTER_PRESSED) && PointerInRect(_pointer_x, _pointer_y, x, y, w, h);
	}
	
	public static boolean PointerReleased(int x, int y, int w, int h)
	{
		return ( _pointer_state == POINTER_RELEASED) && PointerInRect(_pointer_x, _pointer_y, x, y, w, h);
	}
	
	/**
	 * Creates the shared instance on first call; after onDestroy a new one with an empty buffer is
	 * made.
	 */
	public static TouchScreen getInstance()
	{
		if(_self == null)
			_self = new TouchScreen();

		return _self;
	}
	
	public static void onDestroy()
	{
		_self = null;
	}
	
	public static void resetDragState()
	{
		_last_pointer_x = _pointer_x;
		_last_pointer_y = _pointer_y;
	}


	
	
	public void addBuffer(int type, int x, int y)
	{
		// The array length, 30000, is a multiple of three, so wrapping never splits a triple.
		if (pointerStateBuffPosAdd >= pointerStateBuff.length)
			pointerStateBuffPosAdd = 0;
		
		pointerStateBuff[pointerStateBuffPosAdd++] = type;
		pointerStateBuff[pointerStateBuffPosAdd++] = x;
		pointerStateBuff[pointerStateBuffPosAdd++] = y;
	}
	
	// Consumes buffered events until a press, a release, the last drag or an empty buffer
	public void getBuffer()
	{
		boolean ok = false;
		
		// A press or release ends the drain, so each is seen for one update; consecutive drags are
		// skipped until the last queued one.
		while (!ok)
		{
			if (pointerStateBuffPosAdd != pointerStateBuffPosGet)
			{
				if (pointerStateBuffPosGet >= pointerStateBuff.length)
					pointerStateBuffPosGet = 0;
				
				_pointer_state = pointerStateBuff[pointerStateBuffPosGet++];
				_pointer_x     = pointerStateBuff[pointerStateBuffPosGet++];
				_pointer_y     = pointerStateBuff[pointerStateBuffPosGet++];    
				
				if (_pointer_state==POINTER_PRESSED)
				{
			        mouseDown = true;
					_mouse_first_move = true;	
					_last_pointer_x = _pointer_x;
					_last_pointer_y = _pointer_y;
					ok = true;
				}
				
				if (_pointer_state==POINTER_RELEASED)
				{
			        mouseDown = false;
					ok = true;
				}	
				
				if (_pointer_state==POINTER_DRAGGED)
				{
				    if (pointerStateBuffPosGet==pointerStateBuffPosAdd)
				        ok = true;
				}
				
				
				 
				// A flagged release is reported as no event and clears the flag, though mouseDown
				// has already been set false.
				if (ignoreNextRelease)
				{
					if (_pointer_state==POINTER_RELEASED)
					{ 
						ignoreNextRelease = false;
						_pointer_state=POINTER_NONE;
					}
				}
			}
			else 
			{
				// Empty buffer: nothing happened this update.
				_pointer_state=POINTER_NONE;
				ok = true;
			}
				
			
		}
	}
	
	public void onUpdate()
	{
		getBuffer();
	}

	public void pointerDragged (int x, int y)
	{
		if ( Boxal.bInfNoTouch == false )
			addBuffer(POINTER_DRAGGED,x,y);
	}

	public void pointerPressed (int x, int y)
	{
		if ( Boxal.bInfNoTouch == false )
			addBuffer(POINTER_PRESSED,x,y);
	}

	public void pointerReleased (int x, int y)
	{
		// Only releases get iOffsetY added to y.
		if ( Boxal.bInfNoTouch == false )
			addBuffer(POINTER_RELEASED,x,iOffsetY+y);
	}
	
	/**
	 * Zeroes every slot but leaves both indices where they are.
	 */
	public void resetState()
	{
		_pointer_state = POINTER_NONE;
		for(int i=0; i<pointerStateBuff.length; i++)
			pointerStateBuff[i] = 0;
	}
}
