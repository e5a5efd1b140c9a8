/*
 * Queues raw pointer events into a flat int ring buffer through the instance callbacks, and
 * onUpdate drains that buffer into the static fields read by the static query methods. One drain
 * stops after a press or release, so each update exposes at most one of them, while back-to-back
 * drags collapse to the latest position. Swipe direction tests measure the current position
 * against an anchor that is set on press and moved after each detected swipe. The instance is
 * created lazily through getInstance and dropped by onDestroy.
 */
package c2ma.android.jojofashion2.installer.Ads;

class TouchScreen {
	
	public static final int UP = 1;
	public static final int DOWN = 2;
	public static final int LEFT = 3;
	public static final int RIGHT = 4;
	
	static final int POINTER_NONE = 0;
	static final int POINTER_PRESSED = 1;
	static final int POINTER_RELEASED = 2;
	static final int POINTER_DRAGGED = 3;
	public static int _pointer_state = POINTER_NONE;
	public static int _pointer_last_state = POINTER_NONE;
	public static int _pointer_x;
	public static int _pointer_y;
	public static int _last_pointer_x;
	public static int _last_pointer_y;
	public static boolean _mouse_first_move = true;
	public static boolean mouseDown = false;
	public static boolean ignoreNextRelease = false;
	static final int TOUCHSCREEN_GAME_MOVE_RADIUS = 25 + 5;
	static final int TOUCHSCREEN_GAME_FIRST_MOVE_RADIUS = 25;
	static final int TOUCHSCREEN_GAME_MOVE_RADIUS_UP_DOWN = 9;

	public final int NUM_STATES = 10000;
	/**
	 * Both indices advance three slots per event, and both wrap to 0 only just before the next
	 * access. An index can therefore equal the array length, and equal indices still mean nothing
	 * is left to read.
	 */
	public int pointerStateBuffPosAdd = 0;
	public int pointerStateBuffPosGet = 0;

	// each entry holds state, x and y
	public int[] pointerStateBuff = new int[NUM_STATES * 3];

	public static int iOffsetY = 0;


	public static TouchScreen _self = null;

	TouchScreen()
	{
	}

	public static boolean PointerDragged(int direction)
	{
		if(_pointer_state == POINTER_DRAGGED)
		{
			// With anchor y 100, UP fires at y 110 or more and DOWN at y 90 or less. LEFT needs x
			// more than 30 past the anchor x, and RIGHT needs x more than 30 below it.
			switch(direction)
			{
				case UP:
					if(_last_pointer_y - _pointer_y < -TOUCHSCREEN_GAME_MOVE_RADIUS_UP_DOWN)
					{
						resetDragState();
						return true;
					}
					else
					{
						return false;
					}

				case DOWN:
					if(_last_pointer_y - _pointer_y > TOUCHSCREEN_GAME_MOVE_RADIUS_UP_DOWN)
					{
						resetDragState();
						return true;
					}
					else
					{
						return false;
					}

				case LEFT:
					if(_last_pointer_x - _pointer_x < -TOUCHSCREEN_GAME_MOVE_RADIUS)
					{
						resetDragState();
						return true;
					}
					else
					{
						return false;
					}

				case RIGHT:
					if(_last_pointer_x - _pointer_x > TOUCHSCREEN_GAME_MOVE_RADIUS)
					{
						resetDragState();
						return true;
					}
					else
					{
						return false;
					}
			}
		}

		return false;
	}
	
	/**
	 * Only the current position is tested, not where the drag started.
	 */
	public static boolean PointerDragged(int x, int y, int width, int height)
	{
		if(_pointer_state == POINTER_DRAGGED)
		{
			return PointerInRect(_pointer_x, _pointer_y, x, y, width, height);
		}

		return false;
	}

	public static boolean PointerInRect(int x, int y, int width, int height)
	{
		return PointerInRect(_pointer_x, _pointer_y, x, y, width, height);
	}

	/**
	 * The rectangle is half-open, so with x 10 and w 20 it accepts pointer x from 10 through 29.
	 */
	public static boolean PointerInRect(int pointerX, int pointerY, int x, int y, int w, int h)
	{
		if(pointerX >= x &&
		   pointerX <  x + w &&
		   pointerY >= y &&
		   pointerY <  y + h)
		{
			return true;
		}
		return false;
	}

	public static boolean PointerPressed(int x, int y, int width, int height)
	{
		if(_pointer_state == POINTER_PRESSED)
		{
			return PointerInRect(_pointer_x, _pointer_y, x, y, width, height);
		}

		return false;
	}

	public static boolean  PointerReleased(int x, int y, int width, int height)
	{
		if(_pointer_state == POINTER_RELEASED)
		{
			return PointerInRect(_pointer_x, _pointer_y, x, y, width, height);
		}

		return false;
	}

	public static TouchScreen getInstance() {
		if (_self == null) {
			_self = new TouchScreen();
		}

		return _self;
	}

	public static void onDestroy()
	{
		_self = null;
	}

	/**
	 * Moving the anchor to the current position means a further swipe must cover a full radius
	 * again, so one long drag reports repeatedly rather than once.
	 */
	public static void resetDragState()
	{
		_last_pointer_x = _pointer_x;
		_last_pointer_y = _pointer_y;
	}
	
	/**
	 * The read and write positions are left as they are, so any unread entries now read back as
	 * state 0 (POINTER_NONE) at 0,0.
	 */
	public void resetState()
	{
		_pointer_state = POINTER_NONE;
		for(int iIdx=0;iIdx<pointerStateBuff.length;iIdx++) pointerStateBuff[iIdx] = 0;
	}


	public void addBuffer(int state, int x, int y) {
		// The array length is a multiple of three and writes step by three, so this check keeps
		// each triple contiguous.
		if (pointerStateBuffPosAdd >= pointerStateBuff.length) {
			pointerStateBuffPosAdd = 0;
		}

		pointerStateBuff[pointerStateBuffPosAdd++] = state;
		pointerStateBuff[pointerStateBuffPosAdd++] = x;
		pointerStateBuff[pointerStateBuffPosAdd++] = y;
	}

	public void getBuffer() {
		boolean run = true;

		do {
			// When nothing is queued, the state drops to POINTER_NONE, so a press or release is
			// visible for a single update only.
			if (pointerStateBuffPosAdd != pointerStateBuffPosGet) {
				if (pointerStateBuffPosGet >= pointerStateBuff.length) {
					pointerStateBuffPosGet = 0;
				}


				_pointer_state = pointerStateBuff[pointerStateBuffPosGet++];
				_pointer_x = pointerStateBuff[pointerStateBuffPosGet++];
				_pointer_y = pointerStateBuff[pointerStateBuffPosGet++];


				// A press records the anchor that the direction tests in PointerDragged(int)
				// compare against.
				if (_pointer_state == POINTER_PRESSED) {
					mouseDown = true;
					_mouse_first_move = true;
					_last_pointer_x = _pointer_x;
					_last_pointer_y = _pointer_y;
					run = false;
				}
				if (_pointer_state == POINTER_RELEASED) {
					mouseDown = false;
					run = false;

				}
				if (_pointer_state == POINTER_DRAGGED) {
					// The drain keeps running through consecutive drags and stops on the last
					// queued one, leaving its coordinates current.
					if (pointerStateBuffPosGet == pointerStateBuffPosAdd) {
						run = false;
					}
				}
				// The flagged release still ends the drain and clears mouseDown, but queries see
				// POINTER_NONE; the flag covers one release only.
				if (ignoreNextRelease && _pointer_state == POINTER_RELEASED) {
					ignoreNextRelease = false;
					_pointer_state = POINTER_NONE;
				}

			} else {
				run = false;
				_pointer_state = POINTER_NONE;
			}
		} while (run);
	}


	public void onUpdate() {
		getBuffer();
	}

	public void pointerDragged(int x, int y)
	{
		// While Boxal.bInfNoTouch is set, events are discarded rather than queued.
		if (Boxal.bInfNoTouch) {
			return;
		}
		addBuffer(POINTER_DRAGGED, x, y);
	}

	public void pointerPressed(int x, int y)
	{
		if (Boxal.bInfNoTouch) {
			return;
		}
		addBuffer(POINTER_PRESSED, x, y);
	}

	public void pointerReleased(int x, int y)
	{
		if (Boxal.bInfNoTouch) {
			return;
		}

		// Only releases have iOffsetY added to y; presses and drags keep the raw y.
		addBuffer(POINTER_RELEASED, x, iOffsetY + y);

	}
}
