/*
 * Maintains a tree of game objects, each with a parent link, a singly linked list of children
 * (mChild then mNext) and a singly linked list of properties (mProperty). Global positions and
 * focus are computed lazily: makeDirty and makeDirtyFocus set flags down the whole subtree, and
 * getGlobalXY and hasFocus recompute from the parent chain only when their flag is set. Each
 * update frame runs this object's properties first (one-time init, update, focus, then deferred
 * destroy) and then its siblings' chain of children. Painting walks properties and children in an
 * order chosen by flag 0x200. Destruction recurses through properties and children and then
 * unlinks the object from its parent.
 */
package c2ma.android.jojofashion2.installer.Ads;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameObject extends BaseObject
{
	/**
	 * Only the setters write localPos; globalPos is a cache that is valid only while flag 0x10 is
	 * clear.
	 */
	Vector2i localPos = new Vector2i();	// relative to parent
	Vector2i globalPos = new Vector2i();	// relative to the world;
	/**
	 * Lookups compare this byte key; duplicates are allowed, and single-result lookups return the
	 * first match in sibling order.
	 */
	byte mHashName;

	public GameObject mParent = null;
	public GameObject mNext = null;
	/**
	 * The order of this sibling chain is the order of update and painting.
	 */
	public GameObject mChild = null;
	public GameProperty mProperty = null;
	public int powerUpType = 0;
	
	GameObject()
	{
		// Defaults the hash name to 0.
		this((byte) 0);
	}
	
	GameObject(byte aHashName)
	{
		mHashName = aHashName;
		mParent = null;
		onInit();
	}

	public GameObject addChild(GameObject aGameObject)
	{
	    return addChild(aGameObject, false, null);
	}

	/**
	 * With before=true, inserts before mRefChild, or at the head when mRefChild is null. With
	 * before=false, inserts after mRefChild, or at the tail when it is null. mRefChild is expected
	 * to be a current child of this object.
	 */
	public GameObject addChild(GameObject aGameObject, boolean before, GameObject mRefChild)
	{
        // make sure the child is unattached
        if (aGameObject.mParent != null) {
            // it must be removed from mParent before attaching somewhere else.
            Tools.println("addChild go.mParent != null remember to remove it from the parent first!!!");
            // Detaches first because mNext is overwritten below, and the object must not stay
            // linked into the old sibling chain.
            aGameObject.mParent.removeChild(aGameObject);
        }

		// The subtree's cached global positions and focus state depend on the new parent, so both
		// are invalidated.
		aGameObject.makeDirty();
		aGameObject.makeDirtyFocus();
		aGameObject.mParent = this;

        if(mChild == null) {
            mChild = aGameObject;
        }
        else {
            if (before) {
                if (mRefChild != null) {
                    // getPrevChild returns null when mRefChild is the head, so the new object
                    // becomes the new head.
                    GameObject previous = getPrevChild(mRefChild);
                    if (previous == null) {
                        mChild = aGameObject;
                    }
                    else {
                        previous.mNext = aGameObject;
                    }
                    aGameObject.mNext = mRefChild;
                }
                else {
                    aGameObject.mNext = mChild;
                    mChild = aGameObject;
                }
            }
            else {
                if (mRefChild == null) {
                    // Walks to the last sibling, so appending costs time linear in the child
                    // count.
                    for (GameObject x = mChild ; x != null ; x = x.mNext) {
                        if (x.mNext == null) {
                            aGameObject.mNext = null;
                            x.mNext = aGameObject;
                            break;
                        }
                    }
                }
                else {
                    // add aGameObject after mRefChild.
                    aGameObject.mNext = mRefChild.mNext;
                    mRefChild.mNext = aGameObject;
                }
            }
		}

		return aGameObject;
	}

/*package*/ GameObject addProperty(GameProperty aProperty)
	{
        // A null property is ignored, and this is still returned for chaining.
        if (aProperty == null) {
            return this;
        }
		// Clears any old link so that a chain the property came from is not appended along with
		// it.
		aProperty.mNext = null;
		if(mProperty == null) {
		    mProperty = aProperty;
        }
		else {
			GameProperty i = mProperty;
			for(; i != null; i = i.mNext) {
			    if(i.mNext == null) {
                    i.mNext = aProperty;
			        break;
                }
            }
		}

		return this;
	}

/*package*/ void enableAllChildren(boolean enable)
	{
		for(GameObject child = mChild; child != null; child = child.mNext) {
		    child.enable(enable);
        }
	}

/*package*/
	GameObject focus(boolean focus)
	{
		// Flag 256 only requests focus. The effective focus (flag 128) also needs parent focus and
		// is resolved later in hasFocus. onUpdate notices the change through the 256/1024
		// mismatch.
		if(focus)
			setFlag(256);
		else
			unsetFlag(256);
		return this;
	}

	public GameObject[] getChildArray()
	{
		// Returns null rather than an empty array when there are no children.
		if(mChild == null) {
		    return null;
        }

		// The array is sized by a separate counting pass, so the child list must not change
		// between the two passes.
		GameObject[] children = new GameObject[getChildNum()];
		int n = 0;
		for(GameObject i = mChild; i != null; i = i.mNext) {
		    children[n++] = i;
        }

		return children;
	}

/*package*/ GameObject getChildByHashName(byte aHashName)
	{
		for(GameObject i = mChild; i != null; i = i.mNext) {
		    if(i.mHashName == aHashName) {
                return i;
            }
        }

		return null;
	}

/*package*/ GameObject getChildByHashName(byte aHashName, Vector mRet)
	{
		// Matches are appended to mRet in sibling order; the return value is always null, so
		// results exist only in the vector.
		for(GameObject i = mChild; i != null; i = i.mNext) {
		    if(i.mHashName == aHashName) {
                mRet.addElement(i);
            }
        }

		return null;
	}

	/*package*/int getChildNum()
	{
		int childNum = 0;

		for(GameObject i = mChild; i != null; i = i.mNext) {
		    childNum++;
        }

		return childNum;
	}
	
	/**
	 * Returns the zero-based index among direct children, or -1 for null or a non-child.
	 */
	int getChildPosition( GameObject a ) {
	    if( a == null )
	        return -1;
	    
	    int i = 0;
	    GameObject g = mChild;
	    while(g != null) {
	        if( g == a )
	            return i;
            g = g.mNext;
            i++;
        }
        
        return -1;
	}

/*package*/ GameObject getChildTreeByHashName(byte aHashName)
	{
		// All direct children are checked before descending, then subtrees are searched
		// depth-first in sibling order. If child B and a grandchild under an earlier child A both
		// match, B is returned.
		GameObject gameObject = getChildByHashName(aHashName);

		if(gameObject == null) {
			for(GameObject i = mChild; i != null; i = i.mNext) {
				gameObject = i.getChildTreeByHashName(aHashName);

				if(gameObject != null) {
                    return gameObject;
                }
            }
		}

		return gameObject;
	}

/*package*/ GameObject getChildTreeByHashName(byte aHashName, Vector mRet)
	{
		// Adds this level's matches first, then each child's whole subtree in sibling order.
		getChildByHashName(aHashName, mRet);

		for(GameObject i = mChild; i != null; i = i.mNext) {
		    i.getChildTreeByHashName(aHashName, mRet);
        }

		return null;
	}

/*package*/ int getGlobalX()
	{
		return getGlobalXY().x;
	}

/*package*/
	Vector2i getGlobalXY()
	{
		// 0x10: global position is dirty
		if((mFlags & 0x10) != 0) {
			// The flag is cleared before computing. The parent's position is resolved recursively
			// up to the root. For example, a parent at global (10,20) and local (3,4) give
			// (13,24). The returned object is the cached field itself.
			unsetFlag(0x10);

			if(mParent != null) {
				Vector2i parentGlobal = mParent.getGlobalXY();
				globalPos.x = parentGlobal.x + localPos.x;
                globalPos.y = parentGlobal.y + localPos.y;
			}
			else {
				globalPos.x = localPos.x;
                globalPos.y = localPos.y;
            }
		}
		
		return globalPos;
	}

/*package*/
	int getGlobalY()
	{
		return getGlobalXY().y;
	}

/*package*/ GameObject getLastChild()
	{
		GameObject ret1;

		// The empty loop stops on the node whose mNext is null, giving null when there are no
		// children.
		for(ret1 = mChild; (ret1 != null) && (ret1.mNext != null); ret1 = ret1.mNext);
        return ret1;
	}

/*package*/ int getLocalX()
	{
		return localPos.x;
	}

/*package*/
	final Vector2i getLocalXY()
	{
		return localPos;
	}

/*package*/
	int getLocalY()
	{
		return localPos.y;
	}

/*package*/ int getOrder(GameObject aGameObject1, GameObject aGameObject2)
	{
		// Returns 1 only if aGameObject2 appears after aGameObject1 in the same sibling chain. It
		// returns -1 otherwise, including when both are the same object.
		for(GameObject i = aGameObject1.mNext; i != null; i = i.mNext) {
			if(i == aGameObject2) {
                return 1;
            }
		}

		return -1;
	}

/*package*/ GameObject getPrevChild(GameObject mRefChild)
	{
		GameObject i;
		// Finds the child whose mNext is mRefChild; the result is null when mRefChild is the head
		// or is not found.
		for(i = mChild; (i != null) && (mRefChild != i.mNext); i = i.mNext);
		
	    return i;
	}

	public GameProperty getPropertyByHashType(byte aHashType)
	{
		for(GameProperty i = mProperty; i != null; i = i.mNext) {
            if(i.mHashType == aHashType) {
                return i;
            }
        }

		return null;
	}

/*package*/
	boolean hasFocus()
	{
		// 0x2000: focus state must be recomputed
		if((mFlags & 0x2000) != 0) {
            // The previous effective focus is kept so that only transitions fire the callbacks
            // below.
            boolean oldFocusFlag = isFlag(128);

            unsetFlag(0x2000);
			// The parent's hasFocus may itself recompute first, so focus resolves from the root
			// downward.
			boolean hasFocus = (mParent == null) || mParent.hasFocus();

            if(hasFocus && isFlag(256)) {
                setFlag(128);
            }
			else {
			    unsetFlag(128);
				hasFocus = false;
			}

			if(!oldFocusFlag && hasFocus)
				onFocusStart();
			else if(oldFocusFlag && !hasFocus)
				onFocusEnd();

			// Flag 1024 records the value of flag 256 at this recompute; onUpdate compares the two
			// to detect a later focus() call.
			if(isFlag(256))
				setFlag(1024);
			else
                unsetFlag(1024);
        }

        return isFlag(128);
	}

/*package*/
	boolean isEnabled()
	{
		// Not cached: each call walks every ancestor, and all of them must have flag 4.
		return ((mParent == null) || mParent.isEnabled()) && ((mFlags & 4) != 0);
	}

/*package*/
	boolean isOnParentsTree(GameObject aGameObject)
	{
		for(GameObject i = mParent; i != null; i = i.mParent) {
			if(i == aGameObject) {
                return true;
            }
		}

		return false;
	}

	public static void onPaintNext(GameObject aGameObject1, Graphics aGraphics)
	{
		GameObject i;

		for(i = aGameObject1; i != null; i = i.mNext) {
			GameObject j = i.mNext;

			// Flag 8 gates painting of the whole subtree, because children are drawn only from
			// inside onPaint.
			if((i.mFlags & 8) != 0) {
				i.onPaint(aGraphics);
			}

			if(j == null) {
				j = i.mNext;
			}
		}
	}

	static void onUpdateNext(GameObject aGameObject1, GameState aGameState)
	{
		GameObject i = aGameObject1;

		while(i != null)
		{
			// Parent and next are captured before the update because onUpdate may relink or
			// destroy objects.
			GameObject p = i.mParent;
			GameObject next = i.mNext;

			if((i.mFlags & 4) != 0) {
			    i.onUpdate(aGameState);
            }
			
			// If the chain after i changed while i stayed under the same parent, next is re-read
			// so a sibling inserted after i is still visited. If i moved to another parent, the
			// old next is kept.
			if((next != i.mNext) && (i.mParent == p)) {
			    next = i.mNext;
            }

			// Flag 2 defers destruction until after this object's update. next was captured
			// beforehand, since destruction unlinks i.
			if((i.mFlags & 2) != 0) {
			    i.onDestroy();
            }

			i = next;
		}
	}
	
/*package*/ void makeDirty()
	{
		// Every descendant is marked because their global positions are built on this one.
		mFlags |= 0x10;
		
		for(GameObject i = mChild; i != null; i = i.mNext) {
		    i.makeDirty();
        }
	}

/*package*/ void makeDirtyFocus()
	{
		mFlags |= 0x2000;
		
		for(GameObject i = mChild; i != null; i = i.mNext) {
		    i.makeDirtyFocus();
        }
	}

/*package*/ void onDestroy()
	{
		// 2048: already deleted
		if(!isFlag(2048))
		{
			// Properties are destroyed before children. Each child's onDestroy calls removeChild
			// on this object, which is why nxt is captured before each call. Flag 2048 makes a
			// second call only print a message.
			setFlag(2);

			if(mProperty != null)
			{
			    GameProperty nxt;
				for(GameProperty k = mProperty; k != null; k = nxt) {
                    nxt = k.mNext;
                    k.onDestroy(this);
                }
			}

			if(mChild != null)
			{
				GameObject nxt;
				for(GameObject l = mChild; l != null; l = nxt) {
                    nxt = l.mNext;
				    l.onDestroy();
				}
				mChild = null;
			}

			mProperty = null;

			if(mParent != null) {
                mParent.removeChild(this);
            }
            setFlag(2048);
		}
		else {
		    Tools.println("deleted already");
        }
	}

	public void destroyNow() {
        // Destroys at once instead of waiting for the flag-2 check in the update pass.
        setFlag(2);
	    onDestroy();
	}
/*package*/ void onFocusEnd()
	{
		for(GameProperty i = mProperty; i != null; i = i.mNext) {
		    i.onFocusEnd(this);
        }
	}

/*package*/ void onFocusStart()
	{
		for(GameProperty i = mProperty; i != null; i = i.mNext) {
		    i.onFocusStart(this);
        }
	}

/*package*/ void onInit()
	{
		localPos.x = 0;
        localPos.y = 0;
        globalPos.x = 0;
        globalPos.y = 0;
	}

	private void onPaint(Graphics aGraphics)
	{
		// 0x200: children are painted before the properties
		if((mChild != null) && ((mFlags & 0x200) != 0)) {
			onPaintNext(mChild, aGraphics);
        }

		GameProperty nxt;
		for(GameProperty gameProperty = mProperty; gameProperty != null; gameProperty = nxt) {
			nxt = gameProperty.mNext;
			
			if((((gameProperty.mFlags & 0x20) != 0) && ((gameProperty.mFlags & 8) != 0))) {
			    gameProperty.onPaint(this, aGraphics);
            }

			if(nxt == null) {
                nxt = gameProperty.mNext;
            }
		}

		if((mChild != null) && ((mFlags & 0x200) == 0)) {
			onPaintNext(mChild, aGraphics);
		}
	}

	public void onUpdate(GameState aGameState)
	{
		// A focus() call since the last recompute makes flags 256 and 1024 differ, so the
		// subtree's focus is marked for recomputation.
		if(isFlag(256) != isFlag(1024)) {
			makeDirtyFocus();
        }

		GameProperty nxt;
		for(GameProperty i = mProperty; i != null; i = nxt)
		{
			nxt = i.mNext;

			// 0x40: property initialised
			if((i.mFlags & 0x40) == 0) {
			    i.onInit(this);
			    i.setFlag(0x40);
			}

			if((i.mFlags & 4) != 0)
			{
				i.onUpdate(this);
				// Only the first hasFocus call per frame recomputes; later calls read flag 128.
				if(hasFocus()) {
				    i.onFocus(this);
				}
			}
			// nxt was captured before removal. removeProperty leaves the removed property's mNext
			// intact.
			if((i.mFlags & 2) != 0)
			{
				i.onDestroy(this);
				removeProperty(i);
			}

			// When this was the last property, the link is re-read so that properties appended
			// during this pass are also processed.
			if(nxt == null) {
                nxt = i.mNext;
            }
		}
		if(mChild != null) {
		    // Children update after this object's properties.
		    onUpdateNext(mChild, aGameState);
        }
	}

	public void removeChild(GameObject aGameObject)
	{
		GameObject last = null;

		// Does nothing when aGameObject is not a direct child. The detached object keeps its own
		// children and flags.
		for( GameObject x = mChild ; x != null ; ) {
		    if (x != aGameObject) {
                last = x;
                x = x.mNext;
                continue;
    		}

            // dissolve the child from the parent
            if(last == null) {
                mChild = x.mNext;
            }
            else {
                last.mNext = x.mNext;
            }

    		aGameObject.mNext = null;
            aGameObject.mParent = null;
            break;
		}
	}
	
	public void destroyAllChildrenNow() {
        GameObject child = mChild;
        GameObject nextChild;

        for(; child != null; child = nextChild) {
            // Each child's onDestroy unlinks it from this list, so the next child is taken first.
            nextChild = child.mNext;
            child.onDestroy();
        }

        GameState.gc();
	}

	void removeProperty(GameProperty aProperty)
	{
		if(mProperty != null)
		{
			if(mProperty == aProperty) {
                mProperty = aProperty.mNext;
            }
			else {
				GameProperty curr = mProperty;
				GameProperty prev = mProperty;
				while(curr != null) {
					if(curr == aProperty) {
					    if(prev != null) {
                            prev.mNext = curr.mNext;
                        }
                        return;
					}

					prev = curr;
					curr = curr.mNext;
				}
			}
		}
	}

/*package*/ GameObject setLocalX(int aLocalX)
	{
		// Dirties the subtree only when the value changes, whereas setLocalXY always dirties it.
		if(aLocalX != localPos.x) {
            makeDirty();
        }

		localPos.x = aLocalX;
		
		return this;
	}

/*package*/ GameObject setLocalXY(int aLocalX, int aLocalY)
	{
		localPos.x = aLocalX;
        localPos.y = aLocalY;

		makeDirty();
		
		return this;
	}

/*package*/ void setLocalXY(Vector2i a)
	{
		localPos.set(a);
		makeDirty();
	}

/*package*/ GameObject setLocalY(int aLocalY)
	{
		if(aLocalY != localPos.y) {
		    makeDirty();
        }

		localPos.y = aLocalY;
		
		return this;
	}

/*package*/ void swap(GameObject first, GameObject second)
	{
		// Both arguments must be children of this object. Adjacent pairs are handled separately so
		// that no node links to itself. For the chain A,B,C, swap(A,B) sets mChild=B, B.mNext=A
		// and A.mNext=C.
		GameObject beforeFirst = getPrevChild(first);
		GameObject beforeSecond = getPrevChild(second);
		GameObject afterFirst = first.mNext;
		GameObject afterSecond = second.mNext;

		if (beforeFirst == second) {
			if (beforeSecond != null) beforeSecond.mNext = first; else mChild = first;
			first.mNext = second;
			second.mNext = afterFirst; 
		}
		else if (beforeSecond == first) {
			if (beforeFirst != null) beforeFirst.mNext = second; else mChild = second;
			second.mNext = first;
			first.mNext = afterSecond;
		}
		else {
			if (beforeFirst != null) beforeFirst.mNext = second; else mChild = second;
			if (beforeSecond != null) beforeSecond.mNext = first; else mChild = first;
			first.mNext = afterSecond;
			second.mNext = afterFirst;
		}
	}

	/**
	 * Makes a deep copy into obj, or into a new object when obj is null. Properties and children
	 * are copied recursively and appended after any the target already has. Flags are copied as
	 * they are, and the parent link is not copied.
	 */
	BaseObject createCopy(BaseObject obj) {
		GameObject go = (GameObject) obj;
		if (go == null) {
			go = new GameObject();
		}
		go.mHashName = mHashName;
		go.localPos.x = localPos.x;
		go.localPos.y = localPos.y;
		go.globalPos.x = globalPos.x;
		go.globalPos.y = globalPos.y;

		go.mFlags = mFlags;

		for (GameProperty p = mProperty; p != null; p = p.mNext) {
			go.addProperty((GameProperty) p.createCopy(null));
		}

		for (GameObject c = mChild; c != null; c = c.mNext) {
			go.addChild((GameObject) c.createCopy(null));
		}
		return go;
	}
}
