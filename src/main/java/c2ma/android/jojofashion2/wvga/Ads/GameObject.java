/*
 * Implements a tree of scene nodes: each object holds a local position, a singly linked list of
 * child objects (mChild, then each child's mNext) and a linked list of properties that carry its
 * behaviour. Per-frame work flows down the tree: onUpdateNext walks a sibling chain and calls
 * onUpdate on enabled nodes, which initialize and update their properties and then recurse into
 * their children; onPaintNext does the same for painting. Global position and focus are cached and
 * recomputed lazily from the parent chain, guarded by dirty bits that makeDirty and makeDirtyFocus
 * push down the subtree. Destruction is usually deferred by flag and carried out during the update
 * walk.
 */
package c2ma.android.jojofashion2.wvga.Ads;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameObject extends BaseObject
{	public GameObject addChild(GameObject go)
	{
		return addChild(go,false,null);
	}
	
	/**
	 * Inserts go among this object's children: at the head when infront is set and reference is
	 * null, just before reference when both are given, at the tail when infront is false and
	 * reference is null, and just after reference otherwise. Returns go for chaining.
	 */
	public final GameObject addChild(GameObject go,boolean infront, GameObject reference)
	{
		// A node can sit in only one sibling chain, so it is unlinked from its old parent before
		// its mNext is reused here.
		if (go.mParent != null)
		{
			Tools.println("addChild go.mParent != null remember to remove it from the parent first!!!");
			go.mParent.removeChild(go);
		}
		
		// The whole moved subtree must recompute its global positions against the new parent.
		go.makeDirty();
		go.makeDirtyFocus(); // make sure we recalculate focus for newly added objects
		
		go.mParent = this;

		if (mChild == null)
		{
			mChild = go;
		}
		else
		if (infront == true)
		{
			if (reference == null)
			{
				go.mNext = mChild;
				mChild = go;
			}
			else
			{
				// With no predecessor, reference is the head, so go becomes the new head.
				GameObject prevreference = getPrevChild(reference);
				if (prevreference == null) {
					mChild = go;
				}
				else {
					prevreference.mNext = go;
				}
				go.mNext = reference;
			}
		}
		else {
			if (reference == null)
			{
				GameObject child = mChild;
				while (child != null)
				{
					if (child.mNext == null)
					{
						// Cleared so a link left from an earlier chain does not pull extra nodes
						// in behind the tail.
						go.mNext = null;
						child.mNext = go;
						break;
					}
					child = child.mNext;
				}
			}
			else
			{
				go.mNext = reference.mNext;
				reference.mNext = go;
			}
		}
		
		return go;
	}

	//
	//	append this to the object property list
	//
	GameObject addProperty(GameProperty newprop)
	{
		// Appends to the tail, so properties run in insertion order in the update, paint and focus
		// callbacks; a null argument is ignored.
		if (newprop != null)
		{
			newprop.mNext = null;
	
			if (mProperty != null)
			{
				GameProperty prop = mProperty;
				while (prop != null)
				{
					GameProperty next = prop.mNext;
					if (next == null)
					{
						prop.mNext = newprop;
						break;
					}
					prop = next;
				}
			}
			else
			{
				mProperty = (GameProperty)newprop;
			}
		}
	
		return this;
	}

	/**
	 * Deep-copies into tl, or into a new object when tl is null. Name, positions and flags are
	 * copied, then each property and each child is copied recursively and appended in the same
	 * order; addChild marks the copied children dirty so they recompute positions under the copy.
	 */
	final BaseObject createCopy(BaseObject tl)
	{
		GameObject ret = (GameObject)tl;
		if (tl == null) ret = new GameObject();
	
		ret.mHashName = this.mHashName;
		
		ret.localPos.x = this.localPos.x;
		ret.localPos.y = this.localPos.y;
	
		ret.globalPos.x = this.globalPos.x;
		ret.globalPos.y = this.globalPos.y;
		
		ret.mFlags = this.mFlags;
	
		GameProperty prop = this.mProperty;
		while (prop != null)
		{
			GameProperty newprop = (GameProperty)prop.createCopy(null);
			ret.addProperty(newprop);
			prop = prop.mNext;
		}
	
		GameObject child = this.mChild;
		while (child != null)
		{
			GameObject newchild = (GameObject)child.createCopy(null);
			ret.addChild(newchild);
			child = child.mNext;
		}
	
		return ret;
	}

	/**
	 * next is read before each onDestroy because onDestroy unlinks the child from this list and
	 * clears its mNext.
	 */
	public void destroyAllChildrenNow()
	{
		GameObject before = mChild;
		while (before != null)
		{
			GameObject next = before.mNext;

			before.onDestroy();
			before = next;
		}
		
		GameState.gc();
	}

	/**
	 * Destroys immediately instead of waiting for onUpdateNext to find the pending-destruction bit
	 * 2.
	 */
	public void destroyNow()
	{
		setFlag(2);
		onDestroy();
	}

	void enableAllChildren(boolean flag)
	{
		GameObject child = mChild;
		while (child != null)
		{
			child.enable(flag);
			child = child.mNext;
		}
	}

	/**
	 * Bit 256 only records that this object wants focus; the effective focus in bit 128 is settled
	 * by hasFocus once onUpdate sees bit 256 differ from its copy in bit 1024.
	 */
	GameObject focus(boolean flag)
	{
		if (flag == true)
		{
			setFlag(256);
		}
		else
		{
			unsetFlag(256);
		}
	
		return this;
	}

	/**
	 * Returns null rather than an empty array when there are no children.
	 */
	public GameObject[] getChildArray()
	{
		GameObject a[] = null;

		if(mChild != null)
		{
			int num = getChildNum();
			a = new GameObject[num];
			int i=0;
			GameObject loop = mChild;
			while(loop != null)
			{
				a[i++] = loop;
				loop = loop.mNext;
			}
		}

		return a;	
	}

	GameObject getChildByHashName(byte pattern)
	{
		GameObject child = mChild;
		while (child != null)
		{
			if (child.mHashName == pattern)
			{
				return child;
			}
			child = child.mNext;
		}
	
		return null;
	}
	
	/**
	 * Appends every matching direct child to buffer_vector in list order and always returns null,
	 * so the result is only in the vector.
	 */
	GameObject getChildByHashName(byte pattern,Vector buffer_vector)
	{
		GameObject child = mChild;
		while (child != null)
		{
			if (child.mHashName == pattern)
			{
				buffer_vector.addElement(child);
			}
			child = child.mNext;
		}
	
		return null;
	}


	final int getChildNum()
	{
		int i = 0;
	
		GameObject a = mChild;
		while(a != null)
		{
			i++;
			a = a.mNext;
		}
	
		return i;
	}
	
	/**
	 * Zero-based index of go among the direct children, or -1 when go is null or not a child.
	 */
	int getChildPosition(GameObject go)
	{
		if(go != null)
		{
			int i = 0;
			GameObject loop = mChild;
			while(loop != null)
			{
				if(loop == go) return i;
				loop = loop.mNext;
				i++;
			}
		}
	
		return -1;
	}

	/**
	 * Checks all direct children first, then descends into each child's subtree in order and
	 * returns the first hit.
	 */
	GameObject getChildTreeByHashName(byte pattern)
	{
		GameObject ret = getChildByHashName(pattern);
		if (ret == null)
		{
			GameObject child = mChild;
			while (child != null)
			{
				ret = child.getChildTreeByHashName(pattern);
				if (ret != null )
				{
					return ret;
				}
				child = child.mNext;
			}
		}
	
		return ret;
	}	

	/**
	 * Collects matches from the whole subtree; each level's direct children are added before their
	 * descendants.
	 */
	GameObject getChildTreeByHashName(byte pattern,Vector buffer_vector)
	{
		getChildByHashName(pattern,buffer_vector);
	
		GameObject child = mChild;
		while (child != null)
		{
			child.getChildTreeByHashName(pattern,buffer_vector);
			child = child.mNext;
		}
	
		return null;
	}	

	int getGlobalX()
	{
		return getGlobalXY().x;
	}

	Vector2i getGlobalXY()
	{
		// recompute the global position only when marked dirty
		if ((mFlags & 16) != 0)
		{
			// The parent call resolves dirtiness up to the root; with a parent global of (10,20)
			// and local (3,4) this becomes (13,24) and stays cached until makeDirty sets bit 16
			// again.
			unsetFlag(16);
	
			if (mParent != null)
			{
				Vector2i parentpos = mParent.getGlobalXY();
				globalPos.x = parentpos.x + localPos.x;
				globalPos.y = parentpos.y + localPos.y;
			}
			else
			{
				globalPos.x = localPos.x;
				globalPos.y = localPos.y;
			}
		}
	
		return globalPos;
	}

	int getGlobalY()
	{
		return getGlobalXY().y;
	}

	GameObject getLastChild()
	{
		GameObject obj = mChild;
		while (obj != null && obj.mNext != null)
		{
			obj = obj.mNext;
		}
	
		return obj;
	}


	int getLocalX()
	{
		return localPos.x;
	}

	/**
	 * Returns the live position object; writing to it directly skips makeDirty, so cached global
	 * positions would not follow.
	 */
	final Vector2i getLocalXY()
	{
		return localPos;
	}

	int getLocalY()
	{
		return localPos.y;
	}

	/**
	 * Returns 1 when obj2 appears after obj1 in obj1's sibling chain, otherwise -1, including when
	 * both are the same object.
	 */
	int getOrder(GameObject obj1,GameObject obj2)
	{
		GameObject next;
	
		next = obj1.mNext;
		while (next != null)
		{
			if (next == obj2)
			{
				return 1;
			}
			next = next.mNext;
		}
	
		return -1;
	}	

	/**
	 * Returns null both when go is the head and when go is not a child.
	 */
	GameObject getPrevChild(GameObject go)
	{
		GameObject child = mChild;
	
		while (child != null)
		{
			if (go == child.mNext)
			{
				return child;
			}
			child = child.mNext;
		}
	
		return null;
	}

	public GameProperty getPropertyByHashType(byte hash)
	{
		GameProperty prop = mProperty;
		while (prop != null)
		{
			if (prop.mHashType == hash)
			{
				return prop;
			}
			prop  = prop.mNext;
		}
	
		return null;
	}

	/**
	 * Focus holds only when bit 256 is set here and on every ancestor, since the parent's hasFocus
	 * is consulted first. While bit 8192 is set, the result is recomputed and cached in bit 128
	 * and bit 1024 is synced to 256; a change to focused calls onFocusStart on the properties, the
	 * reverse calls onFocusEnd.
	 */
	boolean hasFocus()
	{
		if ((mFlags & 8192) != 0)
		{
			boolean old_focused = isFlag(128);
			unsetFlag(8192);

			boolean focused = (mParent != null)?mParent.hasFocus():true;
			if (focused == true && isFlag(256))
			{
				setFlag(128);
			}
			else
			{
				focused = false;
				unsetFlag(128);
			}
			
			if (old_focused == false && focused == true)
			{
				onFocusStart();
			}	
			else
			if (old_focused == true && focused == false)
			{
				onFocusEnd();
			}

			if (isFlag(256))
			{
				setFlag(1024);
			}
			else
			{
				unsetFlag(1024);
			}
		}
	
		return isFlag(128);
	}

	boolean isEnabled()
	{
		// Enabled requires bit 4 on this object and on every ancestor.
		return ((mParent == null || mParent.isEnabled() == true) && ((mFlags & 4) != 0));
	}

	/**
	 * True only for a strict ancestor; the object itself is not counted.
	 */
	boolean isOnParentsTree(GameObject go)
	{
		GameObject tree = mParent;
		while(tree != null)
		{
			if(tree == go) return true;
			tree = tree.mParent;
		}
		
		return false;
	}

	/**
	 * Every descendant's global position depends on this one, so the whole subtree is marked.
	 */
	void makeDirty()
	{
		mFlags |= 16;

		GameObject child = mChild;
		while (child != null)
		{
			child.makeDirty();
			child = child.mNext;
		}
	}

	void makeDirtyFocus()
	{
		mFlags |= 8192;

		GameObject child = mChild;
		while (child != null)
		{
			child.makeDirtyFocus();
			child = child.mNext;
		}
	}
	
	/**
	 * Bit 2048 marks a finished destroy, so a repeat call only logs. Properties, then children,
	 * are torn down with the next link saved first, since each child's onDestroy unlinks it; the
	 * object finally detaches from its parent.
	 */
	void onDestroy()
	{
		if (isFlag(2048))
		{
			Tools.println("deleted already");
			return;
		}
	
		setFlag(2);
		
		GameProperty prop = mProperty;
		while (prop != null)
		{
			GameProperty next = prop.mNext;
			prop.onDestroy(this);
			prop = next;
		}
	
		GameObject child = mChild;
		while (child != null)
		{
			GameObject next = child.mNext;
			child.onDestroy();
			child = next;
		}

		mChild = null;
		mProperty = null;
		
		if(mParent != null){
			mParent.removeChild(this);
		}
		
		setFlag(2048);
	}
	
	void onFocusEnd()
	{
		GameProperty prop = mProperty;
		while (prop != null)
		{
			prop.onFocusEnd(this);
			prop = prop.mNext;
		}
	}

	void onFocusStart()
	{
		GameProperty prop = mProperty;
		while (prop != null)
		{
			prop.onFocusStart(this);
			prop = prop.mNext;
		}
	}

	final void onInit()
	{
		localPos.x = 0;
		localPos.y = 0;
	
		globalPos.x = 0;
		globalPos.y = 0;
	}
	
	/**
	 * Bit 256 differing from bit 1024 means focus was requested or dropped since the last
	 * recompute, so the subtree's focus is marked dirty.
	 */
	public void onUpdate(GameState state)
	{
		if (isFlag(256) != isFlag(1024))
		{
			makeDirtyFocus();
		}

		GameProperty prop = mProperty;
		while (prop != null)
		{
			GameProperty next = prop.mNext;
	
			// Bit 64 makes each property's onInit run once, on the first update after it was
			// added.
			if ((prop.mFlags & 64) == 0)
			{
				prop.onInit(this);
				prop.setFlag(64);
			}
	
			if ((prop.mFlags & 4) != 0)
			{
				prop.onUpdate(this);
				if(hasFocus()) prop.onFocus(this);
			}
	
			if ((prop.mFlags & 2) != 0)
			{
				prop.onDestroy(this);
				removeProperty(prop);
			}
	
			// When the saved next was null it is re-read, so a property appended during this
			// property's callbacks still runs this frame.
			if(next == null)  next = prop.mNext;
			prop = next;
		}

		if(mChild != null)
		{
			onUpdateNext(mChild, state);
		}
	}

	/**
	 * Skips nodes without bit 8; the next link is re-read when painting changed it, so nodes
	 * inserted after go during its paint are visited.
	 */
	public static void onPaintNext(GameObject go, Graphics g)
	{
		while (go != null)
		{
			GameObject copy_next = go.mNext;
	
			if ((go.mFlags & 8) != 0)
			{
				go.onPaint(g);
			}
			
			if(copy_next == null || (copy_next != null && go.mNext != copy_next)){
				copy_next = go.mNext;
			}
	
			go = copy_next;
		}
	}
	
	/**
	 * Bit 512 decides whether children paint before the properties, underneath them, or after, on
	 * top.
	 */
	private void onPaint(Graphics g)
	{
		//do children
		if (mChild != null && isFlag(512))
		{
			onPaintNext(mChild, g);
		}
		
		//do properties
		GameProperty prop = mProperty;
		while (prop != null)
		{
			GameProperty next = prop.mNext;
	
			if ((prop.mFlags & 32) != 0 && (prop.mFlags & 8) != 0)
			{
				prop.onPaint(this, g);
			}
			
			if(next == null)  next = prop.mNext;	
			prop = next;
		}
	
		//do children
		if (mChild != null && isFlag(512) == false)
		{
			onPaintNext(mChild, g);
		}
	}

	/**
	 * parent and next are captured first because the update may restructure the list. If go's link
	 * changed but its parent did not, the new link is followed; if go moved to another parent, the
	 * saved next keeps the walk on this chain. Nodes with bit 2 are destroyed after their update.
	 */
	static void onUpdateNext(GameObject go,GameState state)
	{
		while (go != null)
		{
			GameObject parent = go.mParent;
			GameObject next = go.mNext;

			if ((go.mFlags & 4) != 0)
			{
				go.onUpdate(state);
			}

			if (next != go.mNext)
			{
				if (go.mParent == parent)
				{
					next = go.mNext;
				}
			}

			if ((go.mFlags & 2) != 0)
			{
				go.onDestroy();
			}

			go = next;
		}
	}

	/**
	 * Clears go's mNext and mParent when found; does nothing when go is not a direct child.
	 */
	public void removeChild(GameObject go)
	{
		GameObject before = null;
		GameObject loop = mChild;
		while(loop != null)
		{
			if(loop != go)
			{
				before = loop;
				loop = loop.mNext;
				continue;
			}
	
			if(before == null)
			{
				mChild = loop.mNext;
			}
			else
			{
				before.mNext = loop.mNext;
			}
			go.mNext = null;
			go.mParent = null;
			
			break;
		}
	}	

	/**
	 * Unlinks the first occurrence; the removed property's own mNext is left as it was.
	 */
	void removeProperty(GameProperty propertyToRemove)
	{
		if (mProperty != null)
		{
			if (mProperty != propertyToRemove)
			{
				GameProperty next = mProperty.mNext;
				GameProperty prev = mProperty;
	
				while (next != null)
				{
					if (next == propertyToRemove)
					{
						if (prev != null)
						{
							prev.mNext = next.mNext;
						}
						return;
					}
	
					prev = next;
					next = next.mNext;
				}
			}
			else
			{
				mProperty = propertyToRemove.mNext;
			}
		}
	}

	/**
	 * Marks the subtree dirty only when x changes, whereas setLocalXY always marks it.
	 */
	final GameObject setLocalX(int x)
	{
		if (x != localPos.x)
		{
			makeDirty();
		}

		localPos.x = x;
	
		return this;
	}

	final GameObject setLocalXY(int x,int y)
	{
		localPos.x = x;
		localPos.y = y;
		makeDirty();
	
		return this;
	}

	final void setLocalXY(Vector2i pos)
	{
		localPos.set(pos);
		makeDirty();
	}

	GameObject setLocalY(int y)
	{
		if (y != localPos.y)
		{
			makeDirty();
		}
		localPos.y = y;
	
		return this;
	}
	
	/**
	 * Adjacent pairs need their own cases because their links point at each other: for A,B,C,
	 * swapping A and B gives before2 equal to A, so the head becomes B, B links to A and A links
	 * to C.
	 */
	void swap(GameObject obj1, GameObject obj2)
	{
		GameObject before1 = getPrevChild(obj1);
		GameObject before2 = getPrevChild(obj2);

		GameObject next1 = obj1.mNext;
		GameObject next2 = obj2.mNext;

		if(before1 == obj2)
		{
			if(before2 != null) before2.mNext = obj1; else mChild = obj1;
			obj1.mNext = obj2;
			obj2.mNext = next1;
		}
		else
		if(before2 == obj1)
		{
			if(before1 != null) before1.mNext = obj2; else mChild = obj2;
			obj2.mNext = obj1;
			obj1.mNext = next2;
		}
		else
		{
			if(before1 != null) before1.mNext = obj2; else mChild = obj2;
			if(before2 != null) before2.mNext = obj1; else mChild = obj1;
		
			obj1.mNext = next2;
			obj2.mNext = next1;
		}
	}

	GameObject()
	{
		this((byte)0);
	}

	/**
	 * Starts detached, at local and global position zero via onInit.
	 */
	GameObject(byte hash)
	{
		mHashName = hash;
		mParent = null;
		onInit();
	}

	public int powerUpType=0; 
	
	/**
	 * Offset from the parent; globalPos caches the absolute position derived from it.
	 */
	Vector2i localPos = new Vector2i();
	Vector2i globalPos = new Vector2i();
	public GameObject mParent = null;
	public GameObject mNext = null;
	public GameObject mChild = null;
	public GameProperty mProperty = null;
	byte mHashName;
}
