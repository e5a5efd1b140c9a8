/*
 * A GameProperty that keeps one child of its target as the current selection and moves it on key
 * input. find establishes or repairs the current item, setAction moves it (linearly, or by rows
 * for TYPE_GRID), and sortItems lays out rail items and restores focus. onFocus runs these on each
 * focus pass and toggles the scroll arrows. setCurrent keeps next equal to current.mNext as
 * captured when current was set, and find resumes its scan from that cached link.
 */
package c2ma.android.jojofashion2.wvga.Ads;

public class MenuSelector extends GameProperty {
	static final int		ACTION_ENABLE	= 1;
	static final int		ACTION_DISABLE	= 2;
	static final int		ACTION_SHOW		= 3;
	static final int		ACTION_HIDE		= 4;
	static final int		ACTION_NEXT		= 5;
	static final int		ACTION_PREV		= 6;
	static final int		ACTION_CLIP		= 7;
	static final int		ACTION_UP		= 8;
	static final int		ACTION_DOWN		= 9;

	static final byte		TYPE_SIMPLE		= 0;
	static final byte		TYPE_RAIL		= 1;
	static final byte		TYPE_GRID		= 2;
	static final byte		TYPE_RAIL_2		= 3;

	byte					mType;
	GameObject				current, next;
	/**
	 * Recomputed by sortItems; when true and mShowArrowsAlways is false, onFocus hides both
	 * arrows.
	 */
	boolean					allVisible	= true;
	/**
	 * Compared against GameState.keyClicked; they start as the ACTION constant values, and reverse
	 * swaps left with up and right with down.
	 */
	int						actionLeft	= ACTION_ENABLE;
	int						actionRight	= ACTION_DISABLE;
	int						actionUp	= ACTION_SHOW;
	int						actionDown	= ACTION_HIDE;
	int						mSize;
	int						mWidth;
	int						mHeight;
	int						mMaxVisible;
	boolean					reversed	= false;
	GameObject				arrowUp;
	GameObject				arrowDown;
	boolean					loop		= false;
	boolean					mShowArrowsAlways = false;
	/**
	 * Child count last seen by onFocus; -1 makes the first focus pass relay out.
	 */
	int						numItems	= -1;
	boolean					mDontHighlight = false;
	boolean					bDontSlide	= false;
	boolean					bAlt		= false;

	/**
	 * Hash type 27 is the value getMenuSelector searches for.
	 */
	private MenuSelector() {
		mHashType = 27;
	}

	MenuSelector(byte type) {
		this();
		mType = type;
	}

	MenuSelector(byte type, int width) {
		this();
		mType = type;
		mWidth = width;
	}

	MenuSelector(byte type, int width, int height, int size) {
		this();
		mType = type;
		mSize = size;
		mWidth = width;
		mHeight = height;
	}

	MenuSelector(byte type, int maxVisible, int width, int height, int size) {
		this();
		mType = type;
		mSize = size;
		mMaxVisible = maxVisible;
		mWidth = width;
		mHeight = height;
	}

	static MenuSelector getMenuSelector(GameObject target) {
		return (MenuSelector) target.getPropertyByHashType((byte) 27);
	}

	@Override
	BaseObject createCopy(BaseObject copyFrom) {
		MenuSelector ms;
		if (null == (ms = (MenuSelector) copyFrom)) {
			ms = new MenuSelector(mType);
		}
		ms.mType = mType;
		return ms;
	}

	/**
	 * Begins at the target's first child when nothing is current, then scans forward, wrapping to
	 * the first child at the end. On a match it makes that child current and relays out if it
	 * changed, then returns true. A full lap without a match, or an empty target, clears current
	 * and returns false.
	 */
	boolean find(GameObject target) {
		GameObject child;
		if (null == current) {
			setCurrent(target.mChild);
			if (null == current) {
				return false;
			}
			focus(current, false);
		}
		child = current;
		while (true) {
			// a selectable item is visible and not already focused
			if (null != child && !child.isFlag(2) && child.isFlag(4)) {
				if (child != current) {
					focus(current, false);
					setCurrent(child);
					sortItems(target, 0);
				}
				return true;
			}

			// Leaving current follows the cached next, not current.mNext.
			if (child == current) {
				child = next;
			} else {
				child = child.mNext;
			}

			if (null == child) {
				Tools.println("child== null");
				child = target.mChild;
			}

			if (child == current || null == child) {
				setCurrent(null);
				return false;
			}
		}
	}

	/**
	 * mDontHighlight only suppresses focus changes made here; setAction ENABLE and DISABLE still
	 * focus children directly.
	 */
	void focus(GameObject target, boolean focus) {
		if (!mDontHighlight) {
			target.focus(focus);
		}

	}
	
	GameObject getCurrent() {
		return current;
	}

	int getCurrentPosition(GameObject target) {
		return target.getChildPosition(current);
	}

	/**
	 * Refreshes current through find, prints every child's global position, then returns the child
	 * count.
	 */
	public int itemsInMenu(GameObject target) {

		find(target);
		GameObject ga[] = target.getChildArray();
		System.out.println("Size "+ga.length);
		for (int i =0 ;i<ga.length;i++){
			System.out.println(i+" - x: "+ga[i].getGlobalX() + " y:"+ga[i].getGlobalY());
		}
		
		
		return target.getChildNum();

	}

	@Override
	void onFocus(GameObject target) {
		int numItems;
		GameObject arrowUp, arrowDown;

		if (find(target)) {
			setAction(target, ACTION_DISABLE);
			focus(current, true);
		}

		if (null != current) {

			numItems = target.getChildNum();

			// A changed child count triggers one relayout.
			if (this.numItems != numItems) {
				this.numItems = numItems;
				sortItems(target, 0);
			}

			arrowUp = this.arrowUp;
			arrowDown = this.arrowDown;
			// Falls back to the parent's children named 41 and 42; arrows change only if both are
			// found.
			if (null == arrowUp) {
				arrowUp = target.mParent.getChildByHashName((byte) 41);
			}
			if (null == arrowDown) {
				arrowDown = target.mParent.getChildByHashName((byte) 42);
			}
			if (null != arrowUp && null != arrowDown) {

				if (allVisible && !mShowArrowsAlways) {
					arrowUp.visible(false);
					arrowDown.visible(false);
				} else {
					// The up arrow hides only on the first child, the down arrow only on the last.
					if (current != target.mChild) {
						arrowUp.visible(true);
					} else {
						arrowUp.visible(false);
					}

					if (current != target.getLastChild()) {
						arrowDown.visible(true);
					} else {
						arrowDown.visible(false);
					}
				}
			}

			// Left and right step to the previous and next item unless bDontSlide is set; up and
			// down move only in TYPE_GRID.
			if (GameState.getInstance().keyClicked == actionLeft) {
				if (!bDontSlide) {
					setAction(target, ACTION_PREV);
				}

			} else if (GameState.getInstance().keyClicked == actionRight) {
				if (!bDontSlide) {
					setAction(target, ACTION_NEXT);
				}
			} else {
				if (GameState.getInstance().keyClicked == actionUp) {
					setAction(target, ACTION_UP);
				} else if (GameState.getInstance().keyClicked == actionDown) {
					setAction(target, ACTION_DOWN);
				}

			}
		}
	}

	@Override
	void onInit(GameObject target) {
		sortItems(target, 0);
	}

	/**
	 * Tests each child's global top-left corner against a w by h box, treating all children as the
	 * same size; the first match in child order wins, else null.
	 */
	public GameObject pickItemFromXY(GameObject target, int x, int y, int w,
			int h) {
		int i;

		find(target);
		GameObject ga[] = target.getChildArray();
		for (i = 0; i < ga.length; i++) {
			if (x >= ga[i].getGlobalX() && x <= (ga[i].getGlobalX() + w)) {
				if (y >= ga[i].getGlobalY()
						&& y <= (ga[i].getGlobalY() + h)) {

					System.out.println("num " + i);
					return ga[i];
				}
			}

		}
				return null;
	}

	void reset() {
		if (null != current) {
			focus(current, false);
		}
		setCurrent(null);
	}

	/**
	 * Applying it twice restores the original keys; reversed also makes sortItems place rail items
	 * along Y.
	 */
	MenuSelector reverse() {
		int tmp;
		reversed = !reversed;
		tmp = actionLeft;
		actionLeft = actionUp;
		actionUp = tmp;
		tmp = actionRight;
		actionRight = actionDown;
		actionDown = tmp;
		return this;
	}

	void setAction(GameObject target, int action) {
		GameObject list[];
		GameObject child;
		int i;
		switch (action) {

		case ACTION_NEXT:
		case ACTION_PREV:

			find(target);

			if (null == current) {
				return;
			}

			// Steps until an item with flag 4 is reached. With loop set, the ends wrap. Without
			// it, hitting an end flips direction, so NEXT from a qualifying last item stays on
			// that item.
			do {
				if (action == ACTION_NEXT) {
					if (null != current.mNext) {
						setCurrent(current.mNext);
					} else {
						if (loop) {
							setCurrent(target.mChild);
						} else {
							setCurrent(target.getLastChild());
							action = ACTION_PREV;
						}
					}
				} else {
					setCurrent(target.getPrevChild(current));
					if (null == current) {
						if (loop) {
							setCurrent(target.getLastChild());
						} else {

							setCurrent(target.mChild);
							current = target.mChild;
							action = ACTION_NEXT;
						}
					}
				}
			} while (!current.isFlag(4));

			sortItems(target, 0);

			break;

		case ACTION_CLIP:
			break;
		case ACTION_DOWN:
			if (mType == TYPE_GRID) {
				find(target);
				list = target.getChildArray();
				i = 0;
				while (i < list.length && list[i] != current) {
					i++;
				}

				// Moves by one row of mWidth columns; e.g. mWidth 3 and index 1 gives index 4,
				// while an out-of-range index keeps current.
				i += mWidth;
				if (i < list.length) {
					setCurrent(list[i]);
				}

				sortItems(target, 0);
			}
			break;

		case ACTION_UP:
			if (mType == TYPE_GRID) {
				find(target);
				list = target.getChildArray();
				i = 0;
				while (i < list.length && list[i] != current) {
					i++;
				}

				i -= mWidth;
				if (i >= 0) {
					setCurrent(list[i]);
				}

				sortItems(target, 0);
			}
			break;

		default:
			// ENABLE, DISABLE, SHOW and HIDE apply to every child; other values do nothing.
			child = target.mChild;
			while (null != child) {
				switch (action) {

				case ACTION_ENABLE:
					child.focus(true);
					break;

				case ACTION_DISABLE:
					child.focus(false);
					break;

				case ACTION_SHOW:
					child.visible(true);
					break;

				case ACTION_HIDE:
					child.visible(false);
					break;

				}
				child = child.mNext;
			}
		}
	}

	void setArrows(GameObject arrowUp, GameObject arrowDown) {
		this.arrowUp = arrowUp;
		this.arrowDown = arrowDown;

	}

	void setArrows(GameObject arrowUp, GameObject arrowDown,
			boolean showArrowsAlways) {
		this.arrowUp = arrowUp;
		this.arrowDown = arrowDown;
		mShowArrowsAlways = showArrowsAlways;
	}

	/**
	 * Caches current.mNext so that find can continue past current.
	 */
	void setCurrent(GameObject newCurrent) {
		current = newCurrent;
		next = null;
		if (null != current) {
			next = current.mNext;
		}
	}

	MenuSelector setLoop(boolean state) {
		loop = state;
		return this;
	}

	/**
	 * Shifts each X by offset, but sortItems then resets X for rail types.
	 */
	public void slideItems(GameObject target, int offset) {
		find(target);
		GameObject ga[] = target.getChildArray();
		for (int i = 0; i < ga.length; i++) {
			ga[i].setLocalX(ga[i].getLocalX() + offset);
		}
		sortItems(target, 0);
	}

	/**
	 * Lays out only when find yields a current item, and any exception is swallowed.
	 */
	public void sortItems(GameObject target, int offset) {
		int num, start;
		int i;

		try {
			find(target);
			if (null != current) {

				num = target.getChildNum();
				// E.g. 4 items of size 100 in width 500: 400 < 500, so all are visible.
				allVisible = !(num * mSize >= mWidth);

				switch (mType) {

				case TYPE_RAIL_2:
				case TYPE_RAIL:

					setAction(target, ACTION_DISABLE);
					GameObject ga[] = target.getChildArray();
					// find x pos of current item relative to parent'origin
					num = 0;
					while (num < ga.length && ga[num] != current) {
						num++;
					}

					// Places the current item at 0; bAlt instead keeps the first item's existing
					// X.
					start = -(num * mSize);

					if (bAlt) {
						start = ga[0].getLocalX();
					}

					int tmpHalf = mWidth / 2;

					// Starts the first item at the left edge, then shifts left one size at a time
					// until the last item fits or current stays in view. E.g. width 400, size 100,
					// 6 items, current 4: tmpHalf 150, start -150 becomes -350, so items sit at
					// -350 to 150 and indices 2 to 5 show.
					if (mType == TYPE_RAIL_2) {
						tmpHalf -=  mSize/2;
						start = -tmpHalf;

						while ((ga.length-1) * mSize + start > tmpHalf) {

							if ((num + 1) * mSize + start <= tmpHalf) {
								break;
							}

							start -= mSize;

						}
					}

					Tools.println("start x = ");
					Tools.println(start);

					Tools.println(" width= ");
					Tools.println(mWidth);
					Tools.println("size");
					Tools.println(mSize);

					// Items outside -tmpHalf..tmpHalf are hidden; bDontSlide and reversed ignore
					// offset, and reversed writes Y.
					for (i = 0; i < ga.length; i++, start += mSize) {

						if (bDontSlide) {
							ga[i].setLocalX(start);
						} else if (!reversed) {
							ga[i].setLocalX(offset + start);
						} else {
							ga[i].setLocalY(start);
						}

						if (start >= -tmpHalf
								&& start <= tmpHalf) {
							
							ga[i].visible(true);
						} else {
							
							ga[i].visible(false);
						}

					}

					focus(current, true);
					break;

				// Simple and grid types only refresh focus and leave positions untouched.
				case TYPE_SIMPLE:
				case TYPE_GRID:
					setAction(target, ACTION_DISABLE);
					focus(current, true);
					break;
				}
			}
		}

		catch (Exception ex) {

		}
	}
}
