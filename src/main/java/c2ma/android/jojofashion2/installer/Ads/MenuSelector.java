package c2ma.android.jojofashion2.installer.Ads;

/**
 * Scroller made with {@link GameObject}<br>
 * Keeps track of the focused child of its owner object and lays the
 * children out according to the selector type.
 *
 * */
public class MenuSelector extends GameProperty
{
	/**
	 * Every constructor chains here so getMenuSelector can find the property by hash type.
	 */
	private MenuSelector() { mHashType = Hash.MENU_SELECTOR; }
	MenuSelector(byte type) { this(); mType = type; }
	MenuSelector(byte type, int mWidth) { this(); mType = type; this.mWidth = mWidth;}
	MenuSelector(byte type, int width, int height, int size) { this(); mType = type; this.mSize = size; this.mWidth = width; mHeight = height; }
	MenuSelector(byte type, int maxVisible, int width, int height, int size) { this(); mType = type; this.mSize = size; this.mMaxVisible = maxVisible; this.mWidth = width; mHeight = height; }
	/**
	 * Selection, arrows, loop, reversed and key mapping are not copied.
	 */
	BaseObject createCopy(BaseObject prop)
	{
		MenuSelector si = (MenuSelector)prop;
		if(si == null)
			si = new MenuSelector(mType);
		si.mType = mType;
		si.mSize = mSize; si.mWidth = mWidth; si.mHeight = mHeight; si.mMaxVisible = mMaxVisible;
		return si;
	}

	static final byte TYPE_SIMPLE = 0, TYPE_RAIL = 1, TYPE_GRID = 2,TYPE_RAIL_2 = 3;

	int actionLeft = 1;
	int actionRight = 2;
	int actionUp = 3;
	int actionDown = 4;
	byte mType;
	boolean allVisible = true;
	boolean reversed = false;
	boolean loop = false;
	boolean mShowArrowsAlways = false;
	GameObject current, arrowUp, arrowDown, next;
	int numItems = -1;
	int mSize, mWidth, mHeight, mMaxVisible;

	static final int	ACTION_ENABLE	= 0x0001;
	static final int	ACTION_DISABLE	= 0x0002;
	static final int	ACTION_SHOW		= 0x0003;
	static final int	ACTION_HIDE		= 0x0004;
	static final int	ACTION_NEXT		= 0x0005;
	static final int	ACTION_PREV		= 0x0006;
	static final int	ACTION_CLIP		= 0x0007;
	static final int	ACTION_UP		= 0x0008;
	static final int	ACTION_DOWN		= 0x0009;

	boolean mDontHighlight = false;
	
	boolean bDontSlide= false;
	
	boolean bAlt= false;

	void setArrows(GameObject arrUp, GameObject arrDown)
	{
		arrowUp = arrUp;
		arrowDown = arrDown;
	}
	
	void setArrows(GameObject arrUp, GameObject arrDown, boolean showArrowsAlways)
	{
		arrowUp = arrUp;
		arrowDown = arrDown;
		mShowArrowsAlways = showArrowsAlways;
	}

	/**
	 * This swaps the left/right keys with up/down, and rails then lay out along Y; calling it
	 * twice restores the original.
	 */
	MenuSelector reverse()
	{
		reversed = !reversed;
		int left	= actionLeft;
		actionLeft	= actionUp;
		actionUp 	= left;
		int right 	= actionRight;
		actionRight = actionDown;
		actionDown 	= right;
		return this;
	}

	MenuSelector setLoop(boolean loop)
	{ this.loop = loop; return this; }

	/**
	 * On return, current is a child with flag 4 and without flag 2; if no child qualifies, current
	 * becomes null and the result is false.
	 */
	boolean find(GameObject parent)
	{
		if(current == null)
		{
			setCurrent(parent.mChild);
			if(current == null)
				return false;
			focus(current, false);
		}
		// walk the children, wrapping around once, until one with flag 4 and without flag 2 is found
		GameObject child = current;
		while(child == null || child.isFlag(2) || !child.isFlag(4))
		{
			// Stepping from current uses the successor cached in setCurrent; the end of the list
			// wraps to the first child.
			child = child == current ? next : child.mNext;
			if(child == null)
			{
				Tools.println("child== null");
				child = parent.mChild;
			}
			if(child == current || child == null)
			{
				setCurrent(null);
				return false;
			}
		}
		if(child != current)
		{
			focus(current, false);
			setCurrent(child);
			// The nested find returns at once, because current now qualifies.
			sortItems(parent, 0);
		}

		return true;
	}

	void setCurrent(GameObject current)
	{
		this.current = current;
		next = null;
		if(this.current != null)
			next = this.current.mNext;
	}

	void focus(GameObject o, boolean focusState)
	{
		if(!mDontHighlight)o.focus(focusState);
	}
	public void sortItems(GameObject parent, int offset)
	{

		// Any exception is swallowed, which can leave items partly repositioned.
		try{
			if(find(parent))
			{
				// For example, 4 items × 50 < 240 means all fit, which lets onFocus hide the
				// arrows.
				allVisible = parent.getChildNum() * mSize < mWidth;
				GameObject[] childArray;
				int j;
				switch(mType)
				{

				case TYPE_SIMPLE:
				case TYPE_GRID:

					setAction(parent,ACTION_DISABLE);
					focus(current, true);
					break;
				case TYPE_RAIL:
				case TYPE_RAIL_2:

					setAction(parent,	ACTION_DISABLE);
					childArray = parent.getChildArray();
					for(j = 0; j < childArray.length && childArray[j] != current; j++);
					// j is the current item's index. Without bAlt the rail is shifted so the
					// current item lands at 0.
					int offsetX =  bAlt?childArray[0].getLocalX():-(mSize * j);

					int widthX = mWidth/2;

					if(mType == TYPE_RAIL_2)
					{
						// start from the left edge and shift left only as far as needed to show the current item
						widthX -= mSize/2;
						// For example, width 240, size 60, five items and current 3: widthX = 90
						// and offsetX settles at -150, putting the current item at 30.
						for(offsetX = -widthX; (childArray.length - 1) * mSize + offsetX > widthX; offsetX -= mSize)
							if((j + 1) * mSize + offsetX <= widthX)
								break;
					}

					Tools.println("start x = ");
					Tools.println(offsetX);
					Tools.println(" width= ");
					Tools.println(mWidth);
					Tools.println("size");
					Tools.println(mSize);

					for(j = 0; j < childArray.length; j++)
					{
						if(!bDontSlide)
							if(reversed)childArray[j].setLocalY(offsetX);
							else childArray[j].setLocalX(offsetX +offset);
						else childArray[j].setLocalX(offsetX);

						// Items whose offset falls outside ±widthX are hidden.
						if((offsetX>=-widthX)&&(offsetX<=widthX))childArray[j].visible(true);
						else childArray[j].visible(false);

						offsetX += mSize;
					}
					focus(current, true);
				}
			}
		}catch (Exception ex) {
		}

	}
	public void slideItems(GameObject parent, int offset)
	{
		// Rails re-lay from scratch afterwards, so the shift only persists with bAlt or for simple
		// and grid types.
		find(parent);
		GameObject[] childArray = parent.getChildArray();
		int j;
		for(j = 0; j < childArray.length ; j++)
			childArray[j].setLocalX(childArray[j].getLocalX() + offset);
		sortItems(parent, 0);
	}
	public GameObject pickItemFromXY(GameObject parent,int x, int y,int w,int h)
	{
		find(parent);
		
		int j;
		GameObject[] childArray = parent.getChildArray();
		
		// The edges are inclusive and the first child whose top-left box contains the point wins.
		for(j = 0; j < childArray.length ; j++)
			if(x >= childArray[j].getGlobalX() && x <=(childArray[j].getGlobalX()+w)&&y >= childArray[j].getGlobalY() && y <=(childArray[j].getGlobalY()+h))
			{
				System.out.println("num "+j);
				return childArray[j];
			}
		return null;
	}
	public int itemsInMenu(GameObject parent)
	{

		find(parent);
		
		int j;
		GameObject[] childArray = parent.getChildArray();
		System.out.println("Size "+childArray.length);
		for(j = 0; j < childArray.length ; j++)
			System.out.println(j+" - x: "+childArray[j].getGlobalX()+" y:"+childArray[j].getGlobalY());
		
		// This counts all children, including unfocusable ones.
		return parent.getChildNum();
	}
	int getCurrentPosition(GameObject parent)
	{
		return parent.getChildPosition(current);
	}
	
	GameObject getCurrent()
	{
		return current;
	}

	void setAction(GameObject parent, int action)
	{
		GameObject[] childArray;
		int j;
		switch(action)
		{
			case ACTION_NEXT:
			case ACTION_PREV:
				if(find(parent))
				{
					// This always ends, because find left current on a child with flag 4. Without
					// loop, reaching an end reverses direction instead of wrapping.
					do
					{
						if(action == ACTION_NEXT)
						{
							if(current.mNext != null)
								setCurrent(current.mNext);
							else
							{
								if(loop)
									setCurrent(parent.mChild);
								else
								{
									setCurrent(parent.getLastChild());
									action = ACTION_PREV;
								}
							}
						}
						else
						{
							setCurrent(parent.getPrevChild(current));
							if(current == null)
							{
								if(loop)
									setCurrent(parent.getLastChild());
								else
								{
									setCurrent(current = parent.mChild);
									action = ACTION_NEXT;
								}
							}

						}
					}
					while(!current.isFlag(4));
					sortItems(parent, 0);
				}
				break;
			case ACTION_UP:
				if(mType == TYPE_GRID)
				{
					find(parent);
					childArray = parent.getChildArray();
					for(j = 0; j < childArray.length && childArray[j] != current; j++);
					// In grid mode mWidth is the column count, e.g. with 3 columns, index 4 moves
					// to 1; a target outside the grid keeps current.
					int newChild = j - mWidth;
					if(newChild >= 0)
						setCurrent(childArray[newChild]);
					sortItems(parent, 0);
				}
				break;
			case ACTION_DOWN:
				if(mType == TYPE_GRID)
				{
					find(parent);
					childArray = parent.getChildArray();
					for(j = 0; j < childArray.length && childArray[j] != current; j++);
					int newChild = j + mWidth;
					if(newChild < childArray.length)
						setCurrent(childArray[newChild]);
					sortItems(parent, 0);
				}
				break;
			default:
				// ACTION_CLIP, and any other value, changes nothing here.
				for(GameObject child = parent.mChild; child != null; child = child.mNext)
					switch(action)
					{
						case ACTION_SHOW:		child.visible(true);	break;
						case ACTION_HIDE:		child.visible(false);	break;
						case ACTION_ENABLE:		child.focus(true);		break;
						case ACTION_DISABLE:	child.focus(false);		break;
					}
				break;
		}
	}
	void reset()
	{
		if(current != null)
			focus(current, false);
		setCurrent(null);
	}
	@Override
	void onInit(GameObject o)
	{
		sortItems(o, 0);
	}

	@Override
	void onFocus(GameObject o) {


		if(find(o))
		{
			setAction(o, ACTION_DISABLE);
			focus(current, true);
		}
		if(current != null)
		{
			int num = o.getChildNum();
			// Items are re-laid whenever the child count changes.
			if(numItems != num)
			{
				numItems = num;
				sortItems(o, 0);
			}
			
			GameObject up = null, down = null;
			up = arrowUp;
			down = arrowDown;

			// Arrows not set explicitly are looked up by name in the owner's parent.
			if(up == null)
				up = o.mParent.getChildByHashName(Hash.ARROW_UP);
			if(down == null)
				down = o.mParent.getChildByHashName(Hash.ARROW_DOWN);
			if(up != null && down != null)
			{
				if(allVisible && !mShowArrowsAlways)
				{
					up.visible(false);
					down.visible(false);
				}
				else
				{
					// The up arrow is hidden on the first child and the down arrow on the last.
					if(current != o.mChild)
						up.visible(true);
					else
						up.visible(false);

					if(current != o.getLastChild())
						down.visible(true);
					else
						down.visible(false);
				}
			}

			// bDontSlide disables left and right; up and down only act in grid mode.
			if(GameState.getInstance().keyClicked == actionLeft)
			{
				if (bDontSlide){
				}
				else
					setAction(o, ACTION_PREV);
			}
			else if(GameState.getInstance().keyClicked == actionRight)
			{
				if (bDontSlide){
				}
				else
					setAction(o, ACTION_NEXT);
			}
			else if(GameState.getInstance().keyClicked == actionUp)
				setAction(o, ACTION_UP);
			else if(GameState.getInstance().keyClicked == actionDown)
				setAction(o,ACTION_DOWN );
		}
	}

	// GETTERS/SETTERS
	static MenuSelector getMenuSelector(GameObject o)
	{ return (MenuSelector)o.getPropertyByHashType(Hash.MENU_SELECTOR); }
}
