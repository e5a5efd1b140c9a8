/*
 * Keeps one child of a menu GameObject marked as current, moves it when key clicks match the
 * configured actions, and lays the children out. The current and next fields are shared state:
 * setCurrent keeps next as the sibling after current, and find makes current point to a child that
 * passes the flag checks. Most operations call find first. After current moves, sortItems disables
 * every child and refocuses current. For rail types, sortItems also repositions the children
 * around the origin and hides those outside half of mWidth.
 */
package c2ma.android.jojofashion2.qvga.Ads;

public class MenuSelector extends GameProperty
{
	static final int	ACTION_ENABLE	= 1;													// set all
	// buttons
	// as
	// enabled
	static final int	ACTION_DISABLE	= 2;
	static final int	ACTION_SHOW		= 3;
	static final int	ACTION_HIDE		= 4;
	static final int	ACTION_NEXT		= 5;
	static final int	ACTION_PREV		= 6;
	static final int	ACTION_CLIP		= 7;
	static final int	ACTION_UP		= 8;
	static final int	ACTION_DOWN		= 9;

	static final byte	TYPE_SIMPLE		= 0;
	static final byte	TYPE_RAIL		= 1;
	static final byte	TYPE_GRID		= 2;
	static final byte	TYPE_RAIL_2		= 3;

	byte				mType			= TYPE_SIMPLE;	// Current type of menu
	/**
	 * Pixel step between neighbouring items on a rail. For a grid, mWidth is used as the number of
	 * items per row.
	 */
	int					mSize;
	int					mHeight;
	int					mWidth;
	/**
	 * Recomputed by sortItems; it decides whether onFocus shows the scroll arrows.
	 */
	boolean				allVisible		= true;
	/**
	 * Compared with GameState keyClicked in onFocus; reverse() swaps the horizontal and vertical
	 * pairs.
	 */
	int					actionLeft		= 1;
	int					actionRight		= 2;
	int					actionUp		= 3;
	int					actionDown		= 4;

	boolean				reversed		= false;
	GameObject			arrowUp;
	GameObject			arrowDown;
	boolean				mShowArrowsAlways	= false;
	int					mMaxVisible;
	/**
	 * Starts at -1, which no child count equals, so the first onFocus with a current item always
	 * re-sorts.
	 */
	int					numItems		= -1;
	boolean				mDontHighlight	= false;
	boolean	 bDontSlide = false;
	boolean bAlt = false;
	GameObject			current;
	GameObject			next;
	boolean loop = false;

	/**
	 * The hash type set here is the one getMenuSelector looks up on a GameObject.
	 */
	private MenuSelector()
	{
		mHashType = 27;
	}

	static MenuSelector getMenuSelector(GameObject the_go)
	{
		return (MenuSelector) the_go.getPropertyByHashType((byte) 27);
	}

	MenuSelector(byte the_type)
	{
		this();
		mType = the_type;
	}

	MenuSelector(byte the_type, int the_width)
	{
		this();
		mType = the_type;

		mWidth = the_width;
	}

	MenuSelector(byte the_type, int the_items_visible, int the_width, int the_height, int the_item_size)
	{
		this();
		mType = the_type;

		mSize = the_item_size;

		mMaxVisible = the_items_visible;
		mWidth = the_width;
		mHeight = the_height;
	}

	MenuSelector(byte the_type, int the_width, int the_height, int the_item_size)
	{
		this();
		mType = the_type;

		mSize = the_item_size;

		mWidth = the_width;
		mHeight = the_height;
	}

	@Override
	BaseObject createCopy(BaseObject the_original)
	{
		MenuSelector nw = (MenuSelector) the_original;
		if (nw != null)
			nw = new MenuSelector(mType);
		nw.mType = mType;
		return nw;
	}

	/**
	 * Scans forward from current, wrapping to the first child, and stops at the first eligible
	 * child. If current is null, the scan starts at the first child. The method returns false and
	 * clears current when the scan comes back to where it began. Example: current A is hidden and
	 * its next sibling B is visible, so current becomes B and sortItems runs. sortItems calls find
	 * again, which returns at once because B is already eligible.
	 */
	boolean find(GameObject the_go)
	{
		if (current == null)
		{
			setCurrent(the_go.mChild);
			if (current == null)
				return false;
			else
				focus(current, false); // unselect current
		}
		GameObject go = current;

		while (true)
		{
			// first item that is not switched off (flag 2) and is visible (flag 4)
			if (go != null && !go.isFlag(2) && go.isFlag(4))
			{
				if (go != current)
				{
					focus(current, false);
					setCurrent(go);
					sortItems(the_go, 0);
				}
				return true;
			}
			// Uses the cached next for current, so the scan still continues from its old sibling
			// even if current's own link has changed.
			go = (go == current ? next : go.mNext);
			if (go == null)
			{
				Tools.println("child== null");
				go = the_go.mChild;
			}

			if (go == current || go == null)
			{
				setCurrent(null);
				return false;
			}
		}
	}

	void focus(GameObject the_go, boolean the_status)
	{
		if (!mDontHighlight)
		{
			the_go.focus(the_status);
		}
	}

	GameObject getCurrent()
	{
		return current;
	}

	int getCurrentPosition(GameObject the_go)
	{
		return the_go.getChildPosition(current);
	}
	/**
	 * Normalises current with find, prints each child's global position, and returns the child
	 * count.
	 */
	public int itemsInMenu(GameObject the_go)
	{
		find(the_go);

		GameObject[] tmp = the_go.getChildArray();
		
		System.out.println("Size "+tmp.length);
		for (int i = 0; i < tmp.length; i++)
		{
			System.out.println(i+" - x: "+tmp[i].getGlobalX()+" y:"+tmp[i].getGlobalY());
		}
		
		return the_go.getChildNum();
	}
	
	@Override
	void onFocus(GameObject the_go)
	{
		if (find(the_go))
		{
			setAction(the_go, ACTION_DISABLE);

			focus(current, true);

		}
		if (current != null)
		{
			// Re-lays out the children whenever the child count differs from the last one seen.
			int new_num = the_go.getChildNum();
			if (numItems != new_num)
			{
				numItems = new_num;
				sortItems(the_go, 0);
			}
			GameObject tmp_up = arrowUp;
			GameObject tmp_down = arrowDown;
			// Without explicit arrows, the method falls back to siblings found by hash name in the
			// parent. Arrows are handled only when both are found.
			if (arrowUp == null)
			{
				tmp_up = the_go.mParent.getChildByHashName((byte) 41);
			}
			if (arrowDown == null)
			{
				tmp_down = the_go.mParent.getChildByHashName((byte) 42);
			}

			if (tmp_up != null && tmp_down != null)
			{
				// The up arrow is hidden on the first child and the down arrow on the last. Both
				// are hidden when everything fits, unless mShowArrowsAlways is set.
				if (!allVisible || mShowArrowsAlways)
				{
					if (current != the_go.mChild)
						tmp_up.visible(true);
					else
						tmp_up.visible(false);
					if (current != the_go.getLastChild())
						tmp_down.visible(true);
					else
						tmp_down.visible(false);
				}
				else
				{
					tmp_up.visible(false);
					tmp_down.visible(false);
				}

			}
			// Left and right are ignored when bDontSlide is set. Up and down always reach
			// setAction, which moves only grid menus.
			if (GameState.getInstance().keyClicked == actionLeft)
			{
				if(!bDontSlide)
				setAction(the_go, ACTION_PREV);
			}
			else if (GameState.getInstance().keyClicked == actionRight)
			{
				if(!bDontSlide)
				setAction(the_go, ACTION_NEXT);
			}
			else if (GameState.getInstance().keyClicked == actionUp)
			{
				setAction(the_go, ACTION_UP);
			}
			else if (GameState.getInstance().keyClicked == actionDown)
			{
				setAction(the_go, ACTION_DOWN);
			}
		}
	}

	@Override
	void onInit(GameObject the_go)
	{
		sortItems(the_go, 0);

	}

	/* return the first item whose area contains the given point */
	public GameObject pickItemFromXY(GameObject the_go, int the_x, int the_y, int the_width, int the_height)
	{
		// The given width and height are applied to every item and both bounds are inclusive. The
		// first hit in child order wins, and null is returned when nothing matches.
		GameObject ret = null;
		find(the_go);

		GameObject[] list = the_go.getChildArray();
		for (int i = 0; i < list.length; i++)
		{
			if((the_x>=list[i].getGlobalX() && the_x<= list[i].getGlobalX()+the_width) && (the_y>=list[i].getGlobalY() && the_y<= list[i].getGlobalY()+the_height))
			{
				System.out.println("num "+i);
				return list[i];
			}
		}

		return ret;
	}

	void reset()
	{
		if (current != null)
		{
			focus(current, false); // unselect current

		}
		setCurrent(null);
	}

	/**
	 * Swaps left with up and right with down, so a rail is driven by the vertical keys. sortItems
	 * then writes Y positions instead of X.
	 */
	MenuSelector reverse()
	{
		reversed = !reversed;
		// switch right and up
		int tmp = actionLeft;
		actionLeft = actionUp;
		actionUp = tmp;

		tmp = actionRight;
		actionRight = actionDown;
		actionDown = tmp;

		return this;
	}

	// set all buttons in group as enabled
	// jump to next/prev button
	void setAction(GameObject the_go, int the_action)
	{
		// Next and previous step item by item until a child with flag 4 is found. Without loop,
		// reaching an end clamps to that end child and reverses direction, so hidden children at
		// an edge are skipped backwards.
		GameObject go = null;
		switch (the_action)
		{
		case ACTION_NEXT:
		case ACTION_PREV:
			find(the_go);
			if (current == null)
				return;

			do
			{
				if (the_action == ACTION_NEXT)
				{
					if (current.mNext != null)
					{
						setCurrent(current.mNext);
					}
					else if(loop)
					{
						setCurrent(the_go.mChild);
					}
					else
					{
						setCurrent(the_go.getLastChild());
						the_action = ACTION_PREV;
					}
				}
				else
				{
					setCurrent(the_go.getPrevChild(current));
					if (current == null)
					{
						if(loop)
						{
							setCurrent(the_go.getLastChild());
						}
						else
						{
							setCurrent(the_go.mChild);
							the_action = ACTION_NEXT;
						}
					}
				}

			}
			while (current.isFlag(4) == false);
			sortItems(the_go, 0);
			break;
		// Grid up moves one row back, for example index 4 with mWidth 3 goes to index 1. A
		// negative result leaves current unchanged.
		case ACTION_UP:
			if (mType == TYPE_GRID)
			{
				find(the_go);
				GameObject[] list = the_go.getChildArray();
				int position = list.length;
				for (int i = 0; i < list.length; i++)
				{
					if (list[i] == current)
					{
						position = i;
						break;
					}
				}
				position -= mWidth;

				if (position >= 0)
				{
					setCurrent(list[position]);
				}
				sortItems(the_go, 0);
			}
			break;
		case ACTION_DOWN:
			if (mType == TYPE_GRID)
			{
				find(the_go);
				GameObject[] list = the_go.getChildArray();
				int position = list.length;
				for (int i = 0; i < list.length; i++)
				{
					if (list[i] == current)
					{
						position = i;
						break;
					}
				}
				// Grid down moves one row forward, for example index 1 with mWidth 3 goes to 4,
				// but only when that index exists.
				position += mWidth;

				if (position < list.length)
					setCurrent(list[position]);
				sortItems(the_go, 0);
			}
			break;
		default:
		{
			// Enable, disable, show and hide are applied to every child along the sibling chain.
			// Other values leave the children untouched.
			go = the_go.mChild;
			while (go != null)
			{
				switch (the_action)
				{
				case (ACTION_ENABLE):
					go.focus(true);
					break;
				case (ACTION_DISABLE):
					go.focus(false);
					break;
				case (ACTION_SHOW):
					go.visible(true);
					break;
				case (ACTION_HIDE):
					go.visible(false);
					break;
				default:
				}
				go = go.mNext;
			}
			break;
		}
		}
	}

	void setArrows(GameObject up, GameObject down)
	{
		arrowUp = up;
		arrowDown = down;
	}

	void setArrows(GameObject up, GameObject down, boolean always_on)
	{
		arrowUp = up;
		arrowDown = down;
		mShowArrowsAlways = always_on;
	}

	/**
	 * Caches the new current's sibling so find can continue its scan from it.
	 */
	void setCurrent(GameObject the_go)
	{
		next = null;
		current = the_go;
		if (current != null)
			next = current.mNext;
	}

	/**
	 * Returns this so it can be chained after construction.
	 */
	MenuSelector setLoop(boolean b)
	{
		loop = b;
		return this;
	}

	/* Shift every item horizontally by the_shift, then re-sort */
	public void slideItems(GameObject the_go, int the_shift)
	{
		// Adds the_shift to each child's local X, then lets sortItems recompute positions and
		// visibility.
		find(the_go);

		GameObject[] list = the_go.getChildArray();
		for (int i = 0; i < list.length; i++)
		{
			list[i].setLocalX(list[i].getLocalX()+the_shift);
		}
		sortItems(the_go, 0);
	}
	
	public void sortItems(GameObject the_go, int the_move)
	{
		try
		{
			find(the_go);
			if (current == null)
				return;

			// Example: 4 children of size 40 give 160, which is less than an mWidth of 200, so
			// everything fits.
			allVisible = the_go.getChildNum() * mSize < mWidth;

			int start_pos = 0;
			// The visible window runs from -width to +width around the parent origin.
			int width = mWidth / 2;
			switch (mType)
			{
			case TYPE_SIMPLE:
			case TYPE_GRID:
				setAction(the_go, ACTION_DISABLE);
				focus(current, true);
				break;
			case TYPE_RAIL:
			case TYPE_RAIL_2:
			{
				setAction(the_go, ACTION_DISABLE);

				GameObject[] list = the_go.getChildArray();
				int itemIdx = list.length;
				for (int i = 0; i < list.length; i++)
				{
					if (list[i] == current)
					{
						itemIdx = i;
						break;
					}
				}

				// Puts current at X 0. For example, itemIdx 2 with mSize 40 starts at -80. With
				// bAlt set, the first child's existing X is kept instead.
				start_pos = bAlt ? list[0].getLocalX() :  -mSize * itemIdx;
				// Starts at the left edge of a window narrowed by half an item, then shifts whole
				// items left while both the last item and the one after current would pass the
				// right edge. Example: mWidth 200 and mSize 40 give width 80 and a start of -80;
				// with 6 items and itemIdx 4, the start moves to -120 and then stops.
				if (mType == TYPE_RAIL_2)
				{
					width -= mSize / 2;
					start_pos = -width;
					while ((list.length - 1) * mSize + start_pos > width
							&& (itemIdx + 1) * mSize + start_pos > width)
					{
						start_pos -= mSize;
					}

				}
				// slide items
				Tools.println("start x = ");
				Tools.println(start_pos);
				Tools.println(" width= ");
				Tools.println(mWidth);
				Tools.println("size");
				Tools.println(mSize);
				// Items are placed mSize apart. bDontSlide ignores the_move and reversed, and
				// reversed writes Y and also ignores the_move.
				for (int i = 0; i < list.length; i++)
				{
					if(bDontSlide)
					{
						list[i].setLocalX(start_pos);
					}
					else
					{
						if (reversed) list[i].setLocalY(start_pos);
						else
							list[i].setLocalX(the_move + start_pos);
					}
					// Items whose position falls outside the window are hidden, and the rest are
					// shown.
					if (start_pos < -width || start_pos > width)
					{
						list[i].visible(false);
					}
					else
						list[i].visible(true);
					
					
					
					start_pos += mSize;
				}
				focus(current, true);
			}
			break;
			}
		}
		catch (Exception e)
		{
		}
	}
}
