/*
 * Gives MIDP games their Canvas base: the port calls the public "_" methods, which forward
 * straight to the protected callbacks a game overrides, while repaint and serviceRepaints hand off
 * to J2MEProxy's static repaint state.
 */
package javax.microedition.lcdui;

import c2ma.android.J2MEProxy;

/**
 * MIDP's Canvas. J2MEProxy and CanvasView drive it through the port's "_" methods,
 * with keys already mapped to MIDP codes and pointers already in app units.
 */
public abstract class Canvas extends Displayable {
	public static final int UP = 1;
	public static final int DOWN = 6;
	public static final int LEFT = 2;
	public static final int RIGHT = 5;
	public static final int FIRE = 8;

	public static final int KEY_NUM0 = 48;
	public static final int KEY_NUM1 = 49;
	public static final int KEY_NUM2 = 50;
	public static final int KEY_NUM3 = 51;
	public static final int KEY_NUM4 = 52;
	public static final int KEY_NUM5 = 53;
	public static final int KEY_NUM6 = 54;
	public static final int KEY_NUM7 = 55;
	public static final int KEY_NUM8 = 56;
	public static final int KEY_NUM9 = 57;
	public static final int KEY_STAR = 42;
	public static final int KEY_POUND = 35;

	protected Canvas() {
	}

	public void setFullScreenMode(boolean mode) {
	}

	/** The port hands the game the game actions themselves as key codes. */
	public int getGameAction(int keyCode) {
		// Only the five game-action codes map to themselves; a digit key such as KEY_NUM2 (50)
		// yields 0 rather than UP.
		switch (keyCode) {
		case UP:
		case DOWN:
		case LEFT:
		case RIGHT:
		case FIRE:
			return keyCode;
		default:
			return 0;
		}
	}

	/**
	 * Inverse of getGameAction for the five actions, so getKeyCode(FIRE) is 8, the same value
	 * getGameAction maps back to FIRE.
	 */
	public int getKeyCode(int gameAction) {
		return gameAction;
	}

	public final void repaint() {
		J2MEProxy.repaint();
	}

	/**
	 * Yields the thread in a loop until J2MEProxy reports a finished repaint; it requests no
	 * repaint itself, so it returns only after some paint has completed.
	 */
	public final void serviceRepaints() {
		while (!J2MEProxy.hasRepainted()) {
			Thread.yield();
		}
	}

	protected abstract void paint(Graphics g);

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void keyRepeated(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void showNotify() {
	}

	protected void hideNotify() {
	}

	public void _paint(Graphics g) {
		paint(g);
	}

	/**
	 * The second argument is dropped; only the key code reaches keyPressed.
	 */
	public void _keyPressed(int key, int x) {
		keyPressed(key);
	}

	public void _keyReleased(int key, int x) {
		keyReleased(key);
	}

	public void _keyRepeated(int key) {
		keyRepeated(key);
	}

	public void _pointerPressed(int x, int y) {
		pointerPressed(x, y);
	}

	public void _pointerDragged(int x, int y) {
		pointerDragged(x, y);
	}

	public void _pointerReleased(int x, int y) {
		pointerReleased(x, y);
	}

	public void _showNotify() {
		showNotify();
	}

	public void _hideNotify() {
		hideNotify();
	}

	/**
	 * Stopping the canvas reports it hidden through the game's hideNotify.
	 */
	public void stop() {
		hideNotify();
	}
}
