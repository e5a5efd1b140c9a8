/*
 * A property on a menu object that tracks one current child. A child can be selected only when it
 * has flag 4 and lacks flag 2. find checks and repairs the current item; setAction moves it or
 * changes every child; sortItems updates focus and, for rail types, lays the children out along
 * one axis, mSize apart, hiding those outside mWidth / 2 of the centre. On each focused update,
 * onFocus runs find, relays the menu out when its child count changes, shows or hides the arrows,
 * and turns GameState.keyClicked into actions.
 */
package c2ma.android.jojofashion2.hvga.Ads;

public class MenuSelector extends GameProperty {

	static final byte TYPE_SIMPLE = 0;
	static final byte TYPE_RAIL = 1;
	static final byte TYPE_GRID = 2;
	static final byte TYPE_RAIL_2 = 3;
	
	static final int ACTION_ENABLE = 1;
	static final int ACTION_DISABLE = 2;
	static final int ACTION_SHOW = 3;
	static final int ACTION_HIDE = 4;
	static final int ACTION_NEXT = 5;
	static final int ACTION_PREV = 6;
	static final int ACTION_CLIP = 7;
	static final int ACTION_UP = 8;
	static final int ACTION_DOWN = 9;
	
	/**
	 * Selects the layout in sortItems; ACTION_UP and ACTION_DOWN act only for TYPE_GRID.
	 */
	byte mType;
	/**
	 * Recomputed by sortItems as childCount * mSize < mWidth. When true, onFocus hides the arrows
	 * unless mShowArrowsAlways is set.
	 */
	boolean allVisible = true;
	GameObject current;
	/**
	 * current.mNext as captured by setCurrent; find steps from current through this value.
	 */
	GameObject next;
	/**
	 * Key codes compared with keyClicked in onFocus; reverse swaps left with up and right with
	 * down.
	 */
	int actionLeft = 1;
	int actionRight = 2;
	int actionUp = 3;
	int actionDown = 4;
	/**
	 * Rail viewport width in pixels. For TYPE_GRID it is also the row stride used by ACTION_UP and
	 * ACTION_DOWN.
	 */
	int mWidth;
	int mHeight;
	int mSize;
	int mMaxVisible;
	boolean reversed = false;
	boolean loop = false;
	GameObject arrowUp, arrowDown;
	boolean mShowArrowsAlways = false;
	/**
	 * The last child count seen by onFocus. Starting at -1 forces a layout on the first focused
	 * update.
	 */
	int numItems = -1;
	boolean mDontHighlight = false;
	/**
	 * Blocks left and right keys in onFocus, and makes sortItems set x without dx.
	 */
	boolean bDontSlide = false;
	/**
	 * Makes the rail start at the first child's current x instead of placing the current item at
	 * 0.
	 */
	boolean bAlt = false;

	/**
	 * With no current item, starts from the first child. It then walks siblings from current,
	 * wrapping to the first child, and picks the first one with flag 4 and without flag 2. It
	 * returns false and clears current if the walk comes back round without a match. Example: A
	 * has flag 2, B has flag 4, current is A; the walk moves to B and B becomes current.
	 */
	boolean find(GameObject obj) 
	{
		if(current == null)
			{
				setCurrent(obj.mChild);
				if(current == null)
					return false;
				focus(current, false);
			}
			
			GameObject mNext = current;
			do
			{
				// skip children flagged 2
				if(mNext.isFlag(2))
				{
					if(mNext == current)
						mNext = next;
					else
						mNext = mNext.mNext;
					if(mNext == null)
					{
						Tools.println("child== null");
						mNext = obj.mChild;
					}
					continue;
				}
				
				// skip children without flag 4
				if(!mNext.isFlag(4))
				{
					if(mNext == current)
						mNext = next;
					else
						mNext = mNext.mNext;
					if(mNext == null)
					{
						Tools.println("child== null");
						mNext = obj.mChild;
					}
					continue;
				}
				
				// Changing the item unfocuses the old one and relays the menu out. The find inside
				// sortItems then stops at the new current without changing it again.
				if(mNext != current)
				{
					focus(current, false);
					setCurrent(mNext);
					sortItems(obj,0);
				}
				
				return true;
			}while(mNext != current && (mNext != null));
			setCurrent(null);
			return false;
	}
	
	/**
	 * mDontHighlight suppresses focus changes made here, but setAction ENABLE and DISABLE still
	 * focus children directly.
	 */
	void focus(GameObject child, boolean mode)
	{
		if (!mDontHighlight)
			child.focus(mode);
	}
	
	GameObject getCurrent() 
	{
		return current;
	}
	
	int getCurrentPosition(GameObject obj) 
	{
		return obj.getChildPosition(current);
	}
	
	/**
	 * Returns the full child count, including children that cannot be selected, after printing
	 * each child's global position.
	 */
	public int itemsInMenu(GameObject menu){
		find(menu);
		GameObject[] arr = menu.getChildArray();
		System.out.println("Size "+ arr.length);
		for(int i =0;i<arr.length;i++){
			System.out.println(i +" - x: "+arr[i].getGlobalX()+" y:"+arr[i].getGlobalY());
		}
		return menu.getChildNum();
	}

	/**
	 * Copies only mType; every other field of a new copy keeps its constructor defaults.
	 */
	@Override
	BaseObject createCopy(BaseObject source) 
	{
		MenuSelector src = (MenuSelector)source;
		if(src == null)
			src = new MenuSelector(mType);
		
		src.mType = mType;
		return src;	
	}

	@Override
	void onFocus(GameObject obj) {
		
			if(find(obj))
			{
				//only one item can be focused at the time
				setAction(obj, ACTION_DISABLE);
				focus(current, true);
			}

				if(current != null)
				{
					// A change in child count, such as an item added or removed, triggers a new
					// layout.
					int numItems = obj.getChildNum();
					if(this.numItems != numItems)
					{
						this.numItems = numItems;
						sortItems(obj,0);
					}	
			// Uses the arrows given to setArrows, or else the siblings named 41 and 42 that
			// makeMessageBox creates.
			GameObject arrUp = arrowUp;
			GameObject arrDown = arrowDown;
			if(arrUp == null)
				arrUp =(GameObject) obj.mParent.getChildByHashName((byte)41);
			
			if(arrDown == null)
				arrDown = (GameObject)obj.mParent.getChildByHashName((byte)42);
			
			if(arrUp != null && arrDown != null)
			{
				if(allVisible && !mShowArrowsAlways)
				{
					arrUp.visible(false);
					arrDown.visible(false);
				}
				else
				{
					// The up arrow hides on the first child and the down arrow on the last, even
					// if those children cannot be selected.
					if(current != obj.mChild)
						arrUp.visible(true);
					else
						arrUp.visible(false);
					
					if(current != obj.getLastChild())
						arrDown.visible(true);
					else
						arrDown.visible(false);
				}
			}
			 if(((GameState.getInstance()).keyClicked == actionLeft))
				 {
					 if(!bDontSlide)
						 setAction(obj, ACTION_PREV);
				 }
			else if(((GameState.getInstance()).keyClicked == actionRight))
			{
				 if(!bDontSlide)
					 setAction(obj, ACTION_NEXT);
			}
			else if(((GameState.getInstance()).keyClicked == actionUp))
			 {
				setAction(obj, ACTION_UP);
			
			 }
			 else if(((GameState.getInstance()).keyClicked == actionDown))
			 {
				 setAction(obj, ACTION_DOWN);
			
			 }
				}
		}

	@Override
	void onInit(GameObject obj) {
		sortItems(obj,0);
	}

	/**
	 * Hit-tests each child's global x, y with the given w, h, edges included, and returns the
	 * first match in child order or null. Every child is tested whatever its flags.
	 */
	public GameObject pickItemFromXY(GameObject menu, int x, int y, int w, int h)
	{
		find(menu);
		GameObject[] arr = menu.getChildArray();
		for(int i = 0; i < arr.length; i++)
		{
			if(x >= arr[i].getGlobalX() && x <= arr[i].getGlobalX() + w
					&& y >= arr[i].getGlobalY() && y <= arr[i].getGlobalY() + h)
			{
				System.out.println("num " + i);
				return arr[i];
			}
		}
		return null;
	}

	/**
	 * Clearing current makes the next find start again from the first child.
	 */
	void reset() {
		if(current != null)
			focus(current, false);
		setCurrent(null);
	}

	/**
	 * Toggles the axis: sortItems then places items along y. Keys are swapped, so the up key moves
	 * to the previous item. A second call restores the original state.
	 */
	MenuSelector reverse() {
		reversed = !reversed;
		
		int tmp;
		tmp = actionLeft;
		actionLeft = actionUp;
		actionUp = tmp;
		tmp = actionRight;
		actionRight = actionDown;
		actionDown = tmp;
		return this;
	}

	void setAction(GameObject menu, int action) 
	{
		switch (action) 
		{
			 // Steps until it reaches an item with flag 4. Without loop, reaching an end reverses
			 // the direction. Example: A and B have flag 4, C does not, current B; NEXT reaches C,
			 // bounces to PREV and settles back on B.
			 case ACTION_NEXT:
			 case ACTION_PREV: 
					 {
						 find(menu);
						 if(current == null)
							 return;
						do
						{
							if (action == ACTION_NEXT) 
							{
								if (current.mNext != null) 
								{
									setCurrent(current.mNext);
								} 
								else if (loop)
								{
									setCurrent(menu.mChild);
								}
								else
								{
									setCurrent(menu.getLastChild());
									action = ACTION_PREV;
								}
							} 
							else 
							{
								setCurrent(menu.getPrevChild(current));
								if(current == null)
								{
									if(loop)
										setCurrent(menu.getLastChild());
									else
									{
										setCurrent(menu.mChild);
										action = ACTION_NEXT;
									}
								}
							}	
						}
						while(!current.isFlag(4));
						
						sortItems(menu,0);	
					 }
					 break;
			
			 case ACTION_UP:
				 if(mType == TYPE_GRID)
				 {
					 find(menu);
					 GameObject[] arr = menu.getChildArray();
					 // Finds current's index in the child array so the grid can move one row of
					 // mWidth items.
					 int i = 0;
					 while(i <arr.length && arr[i] != current)
					 {
						 i++;
					 }
					 
					 // Example: mWidth 3 and index 4 gives index 1; an index below 0 leaves
					 // current unchanged.
					 int newIdx = i-mWidth;
					 if(newIdx >= 0)
					 {
						 setCurrent(arr[newIdx]);
					 }
					 sortItems(menu,0);
				 }
				 break;
			 case ACTION_DOWN:
				 if(mType == TYPE_GRID)
				 {
					 find(menu);
					 GameObject[] arr = menu.getChildArray();
					 int i = 0;
					 while(i <arr.length && arr[i] != current)
					 {
						 i++;
					 }
					 
					 int newIdx = i+mWidth;
					 if(newIdx < arr.length)
					 {
						 setCurrent(arr[newIdx]);
					 }   
					 sortItems(menu,0);
				 }
				 break;
			 default:
				 // ENABLE, DISABLE, SHOW and HIDE apply to every child. Other codes, such as
				 // ACTION_CLIP, change nothing.
				 for (GameObject m = menu.mChild; m != null; m = m.mNext) 
				 {
					switch (action) {
					case ACTION_ENABLE:
						m.focus(true);
						break;
					case ACTION_DISABLE:
						m.focus(false);
						break;
					case ACTION_SHOW:
						m.visible(true);
						break;
					case ACTION_HIDE:
						m.visible(false);
						break;
					}
				}
				 
		}
	}

	void setArrows(GameObject arrUp, GameObject arrDown) {
		arrowUp = arrUp;
		arrowDown = arrDown;
	}
	
	void setArrows(GameObject arrUp, GameObject arrDown, boolean alwaysShow) {
		arrowUp = arrUp;
		arrowDown = arrDown;
		mShowArrowsAlways = alwaysShow;
	}

	/**
	 * Caches the successor so find can step forward from current.
	 */
	void setCurrent(GameObject obj) {
		current = obj;
		next = null;
		if(current != null)
			next = current.mNext;
	}

	MenuSelector setLoop(boolean l) {
		loop = l;
		return this;
	}

	/**
	 * Shifts every child by dx and then lays the menu out again. With bAlt set, the rail starts
	 * from the first child's shifted x, so the shift is kept.
	 */
	public void slideItems(GameObject parent, int dx) 
	{
		find(parent);
		GameObject[] arr = parent.getChildArray();
		
		for(int i =0;i<arr.length;i++)
		{
			arr[i].setLocalX(arr[i].getLocalX() + dx);
		}
		
		sortItems(parent,0);

	}
	
	
	public void sortItems(GameObject parent, int dx)
	{    	
		try
		{
        find(parent);	//make sure we find current item
		if(current == null)
		{
			return;
		}
		

		// Example: 3 items of size 100 in a width of 400 all fit, so allVisible is true.
		allVisible = (parent.getChildNum() * mSize < mWidth);
		int i = 0;
		switch(mType)
		{
		case TYPE_SIMPLE:
			//fall through
		case TYPE_GRID:
			setAction(parent, ACTION_DISABLE);
			focus(current, true);
			//enable current one
			break;
		case TYPE_RAIL:
			//fall through
		case TYPE_RAIL_2:
			setAction(parent, ACTION_DISABLE);
			
			//step 1 calc initial offset
			GameObject[] arr = parent.getChildArray();
			i = 0;
			while(i <arr.length && arr[i] != current)
			{
				i++;
			}
			// Places the current item at 0. Example: mSize 100 and current index 2 put the items
			// at -200, -100, 0, 100, and so on.
			int start_x = mSize * -i;
			
			if(bAlt)
			{
				start_x = arr[0].getLocalX();
			}
			
			int half_width = mWidth / 2;
			
			if(mType == TYPE_RAIL_2)
			{
				half_width -= (mSize/2);
				
				// For RAIL_2 the rail starts at the left edge and moves left one mSize at a time
				// while the last item still lies past the edge and the position after current does
				// too. Example: width 300, size 100, 5 items, current 3 gives half 100 and start
				// -300, so items 2 to 4 are visible.
				for(start_x = -half_width;(arr.length-1)*mSize + start_x > half_width;start_x-=mSize)
				{
					if((i+1)*mSize + start_x <= half_width)
						break;
				}
			}
			
			Tools.println("start x = ");
			Tools.println(start_x);
			Tools.println(" width= ");
			Tools.println(mWidth);
			Tools.println("size");
			Tools.println(mSize);
			
			for(i = 0; i < arr.length;i++)
			{
				if(!bDontSlide)
				{
					if(!reversed)
						arr[i].setLocalX(dx + start_x);
					else
						arr[i].setLocalY(start_x);
				}
				else
					arr[i].setLocalX(start_x);
				// Only items whose position lies within plus or minus half_width stay visible.
				if(start_x >= -half_width && start_x <= half_width)
					arr[i].visible(true);
				else
					arr[i].visible(false);
				start_x+= mSize;
			}
			//focus current instead of first
			focus(current, true);
			
		}
		}catch (Exception e ) { }
	}

	MenuSelector(byte type)
    {
        this();
        mType = type;
    }
    MenuSelector(byte type, int width)
    {
        this();
        mType = type;
        mWidth= width;
    }
    MenuSelector(byte type,int width,int height,int size)
    {
        this();
        mType = type;
        mSize = size;
        mWidth = width;
        mHeight = height;
    }
    MenuSelector(byte type, int maxVisible,int width, int height,int size)
    {
        this();
        mType = type;
        mSize = size;
        mMaxVisible = maxVisible;
        mWidth = width;
        mHeight = height;
    }
    /**
     * Every constructor passes through here, setting hash type 27, which getMenuSelector uses to
     * find this property.
     */
    private MenuSelector() { mHashType = 27; }

	static MenuSelector getMenuSelector(GameObject obj) {
		 return (MenuSelector)obj.getPropertyByHashType((byte)27);
	}

}
