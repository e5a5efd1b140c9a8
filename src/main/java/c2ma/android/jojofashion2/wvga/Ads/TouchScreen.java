/*
 * Queues touch events from the input callbacks and replays them once per frame into shared static
 * pointer fields that the hit-test and drag-direction queries read. pointerPressed, pointerDragged
 * and pointerReleased append (state, x, y) triples to a ring buffer owned by the getInstance
 * singleton. onUpdate then drains it up to a press, a release or the newest drag, so queries must
 * come after onUpdate in a frame. A press stores the drag origin that the directional checks
 * measure against, and resetDragState moves that origin to the current point.
 */
package c2ma.android.jojofashion2.wvga.Ads;

/************************ TouchScreen *****************************/

class TouchScreen {

	// --- Support Functions
	public static boolean PointerDragged(int aRect_X, int aRect_Y, int aRect_Width,
			int aRect_Height) {
		return ((_pointer_state == POINTER_DRAGGED) && (PointerInRect(_pointer_x,
				_pointer_y, aRect_X, aRect_Y, aRect_Width, aRect_Height)));
	}

	public static boolean PointerDragged(int aDirection) {
		if (_pointer_state == POINTER_DRAGGED) {
			switch (aDirection) {
			case UP:
				// Fires once y exceeds the origin by more than 9, e.g. origin 100 and current 110.
				// Resetting the origin means the next true needs another full radius of movement.
				if (_last_pointer_y - _pointer_y < -TOUCHSCREEN_GAME_MOVE_RADIUS_UP_DOWN) {
					resetDragState();
					return true;
				}
				break;

			case DOWN:
				if (_last_pointer_y - _pointer_y > TOUCHSCREEN_GAME_MOVE_RADIUS_UP_DOWN) {
					resetDragState();
					return true;
				}
				break;

			case LEFT:
				if (_last_pointer_x - _pointer_x < -TOUCHSCREEN_GAME_MOVE_RADIUS) {
					resetDragState();
					return true;
				}
				break;

			case RIGHT:
				if (_last_pointer_x - _pointer_x > TOUCHSCREEN_GAME_MOVE_RADIUS) {
					resetDragState();
					return true;
				}
				break;

			default:
				break;
			}
		}

		return false;
	}

	public static boolean PointerInRect(int aRect_X, int aRect_Y, int aRect_Width,
			int aRect_Height) {
		return PointerInRect(_pointer_x, _pointer_y, aRect_X, aRect_Y,
				aRect_Width, aRect_Height);
	}

	public static boolean PointerInRect(int aPointer_X, int aPointer_Y, int aRect_X,
			int aRect_Y, int aRect_Width, int aRect_Height) {
		// The bounds are half-open: with X 10 and width 20, x from 10 to 29 hits and 30 misses.
		return ((aPointer_X >= aRect_X) && (aPointer_X < (aRect_X + aRect_Width))
				&& (aPointer_Y >= aRect_Y) && (aPointer_Y < (aRect_Y + aRect_Height)));
	}

	public static boolean PointerPressed(int aRect_X, int aRect_Y, int aRect_Width,
			int aRect_Height) {
		return ((_pointer_state == POINTER_PRESSED) && (PointerInRect(
				_pointer_x, _pointer_y, aRect_X, aRect_Y, aRect_Width,
				aRect_Height)));
	}

	public static boolean PointerReleased(int aRect_X, int aRect_Y, int aRect_Width,
			int aRect_Height) {
		return ((_pointer_state == POINTER_RELEASED) && (PointerInRect(
				_pointer_x, _pointer_y, aRect_X, aRect_Y, aRect_Width,
				aRect_Height)));
	}

	// ---
	public static TouchScreen getInstance() {
		if (_self == null) {
			_self = new TouchScreen();
		}
		return _self;
	}

	/**
	 * Drops the singleton so the next getInstance builds a fresh, empty buffer; the static pointer
	 * fields keep their values.
	 */
	public static void onDestroy() {
		_self = null;
	}

	// --- Instance
	static final int POINTER_NONE = 0;
	static final int POINTER_PRESSED = 1;
	static final int POINTER_RELEASED = 2;
	static final int POINTER_DRAGGED = 3;

	static final int TOUCHSCREEN_GAME_FIRST_MOVE_RADIUS = 25;

	static final int TOUCHSCREEN_GAME_MOVE_RADIUS = 30;

	static final int TOUCHSCREEN_GAME_MOVE_RADIUS_UP_DOWN = 3 * 3;

	public static boolean _mouse_first_move = true;

	public static int _pointer_state = POINTER_NONE;
	public static int _pointer_x;
	public static int _pointer_y;
	public static int _last_pointer_x;
	public static int _last_pointer_y;
	public static int _pointer_last_state = POINTER_NONE;

	public static final int UP = 1;

	public static final int DOWN = 2;

	public static final int LEFT = 3;

	public static final int RIGHT = 4;
	// ---
	public static TouchScreen _self = null;

	TouchScreen() {
		pointerStateBuff = new int[NUM_STATES * 3];
	}

	public void addBuffer(int aPointerState, int aPointerX, int aPointerY) {
		// Wraps before writing; the length is a multiple of three, so a triple never straddles the
		// end.
		if (pointerStateBuffPosAdd >= pointerStateBuff.length)
			pointerStateBuffPosAdd = 0;

		pointerStateBuff[pointerStateBuffPosAdd++] = aPointerState;
		pointerStateBuff[pointerStateBuffPosAdd++] = aPointerX;
		pointerStateBuff[pointerStateBuffPosAdd++] = aPointerY;
	}

	static public void resetDragState() {
		_last_pointer_x = _pointer_x;
		_last_pointer_y = _pointer_y;
	}

	public final int NUM_STATES = 1000 * 10;

	public int pointerStateBuffPosAdd = 0;
	public int pointerStateBuffPosGet = 0;
	public int[] pointerStateBuff;

	public static boolean mouseDown = false;
	public static boolean ignoreNextRelease = false;
	public static int iOffsetY = 0;

	public void getBuffer() {
		boolean done = false;
		do {

			// nothing new
			if (pointerStateBuffPosAdd == pointerStateBuffPosGet) {
				_pointer_state = POINTER_NONE;
				break;
			}

			if (pointerStateBuffPosGet >= pointerStateBuff.length)
				pointerStateBuffPosGet = 0;
			_pointer_state = pointerStateBuff[pointerStateBuffPosGet++];
			_pointer_x = pointerStateBuff[pointerStateBuffPosGet++];
			_pointer_y = pointerStateBuff[pointerStateBuffPosGet++];

			if (_pointer_state == POINTER_PRESSED) {
				mouseDown = true;
				_mouse_first_move = true;
				_last_pointer_x = _pointer_x;
				_last_pointer_y = _pointer_y;
				done = true;
			}

			if (_pointer_state == POINTER_RELEASED) {
				mouseDown = false;
				done = true;
			}

			// A drag ends the loop only when it is the last queued event, so earlier drags in the
			// same frame are skipped and only the newest position is seen.
			if (_pointer_state == POINTER_DRAGGED
					&& pointerStateBuffPosGet == pointerStateBuffPosAdd) {
				done = true;
			}

			// A release consumed here becomes no event for this frame and clears the flag, so
			// exactly one release is swallowed.
			if (ignoreNextRelease && _pointer_state == POINTER_RELEASED) {
				ignoreNextRelease = false;
				_pointer_state = POINTER_NONE;
			}
		} while (!done);
	}

	public void onUpdate() {
		getBuffer();
	}

	public void pointerDragged(int aX, int aY) {
		// Input is dropped entirely while Boxal.bInfNoTouch is set.
		if (!Boxal.bInfNoTouch)
			addBuffer(POINTER_DRAGGED, aX, aY);
	}

	public void pointerPressed(int aX, int aY) {
		if (!Boxal.bInfNoTouch)
			addBuffer(POINTER_PRESSED, aX, aY);
	}

	public void pointerReleased(int aX, int aY) {
		if (!Boxal.bInfNoTouch)
			addBuffer(POINTER_RELEASED, aX, aY + iOffsetY);
	}

	public void resetState() {
		_pointer_state = POINTER_NONE;
		for (int j = 0; j < pointerStateBuff.length; j++)
			pointerStateBuff[j] = 0;

	}
}
