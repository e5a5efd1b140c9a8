/*
 * Keeps a tree of game objects in which each node links to its parent, its first child and its
 * next sibling, and also holds a singly linked list of properties that do the per-object work. A
 * frame runs onUpdate and then paints through onPaintNext, which walk properties and children in
 * list order and gate each step on bits in mFlags. Positions are kept local to the parent, and the
 * global position is cached until bit 0x10 marks it stale. Focus works the same way: it is
 * resolved lazily from the parent chain when bit 0x2000 is set. Tree edits go through addChild and
 * removeChild, so an object belongs to at most one parent's sibling chain.
 */
package c2ma.android.jojofashion2.hvga.Ads;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameObject extends BaseObject
{
	public int powerUpType    = 0;
	/**
	 * Offset relative to the parent; every setter that changes it must mark the subtree dirty so
	 * globalPos is recomputed.
	 */
	Vector2i localPos        = new Vector2i();
	/**
	 * Cached absolute position, valid only while bit 0x10 is clear; read it through getGlobalXY
	 * rather than directly.
	 */
	Vector2i globalPos       = new Vector2i();
	public GameObject mParent = null;
	public GameObject mNext   = null;
	public GameObject mChild  = null;
	/**
	 * Head of the property list; order matters because update and paint run properties in this
	 * order.
	 */
	public GameProperty	mProperty       = null;
	/**
	 * Lookup key for the hash-name searches; duplicates are allowed, and single lookups return the
	 * first match in sibling order.
	 */
	byte	        	mHashName;

	GameObject()
	{
		this( (byte)0 );
	}


	GameObject( byte hashName )
	{
		this.mHashName = hashName;
		this.mParent = null;
		onInit();
	}

	private void onPaint( Graphics g )
	{
		GameProperty next;
		GameProperty p;


		// Bit 0x200 puts the children behind this object's properties; without it the children are
		// drawn on top, in the branch at the end.
		if ( this.mChild != null && ( this.mFlags & 0x200 ) != 0 )
		{
			onPaintNext( this.mChild, g );
		}

		p = mProperty;

		while ( p != null )
		{
			next = p.mNext;

			// A property is drawn only when both bit 0x20 and bit 8 are set on it.
			if ( ( p.mFlags & 0x20 ) != 0 && ( p.mFlags & 8 ) != 0 )
			{
				p.onPaint( this, g );
			}

			// Falling back to p.mNext when the captured next was null lets a property appended
			// during the callback still be visited.
			p = ( next != null ) ? next : p.mNext;
		}

		if ( this.mChild != null && ( this.mFlags & 0x200 ) == 0 )
		{
			onPaintNext( this.mChild, g );
		}
	}


	public static void onPaintNext( GameObject go, Graphics g )
	{
		while ( go != null )
		{
			if ( ( go.mFlags & 8 ) != 0 )
			{
				go.onPaint( g );
			}

			go = go.mNext;
		}
	}

	public void onUpdate( GameState state )
	{
		// Bit 1024 records the focus request (bit 256) as last seen by hasFocus; a mismatch means
		// focus() changed it, so the whole subtree must re-resolve focus.
		if ( isFlag( 256 ) != isFlag( 1024 ) )
		{
			this.makeDirtyFocus();
		}
		GameProperty next;
		GameProperty p;
		p = mProperty;

		while ( p != null )
		{
			next = p.mNext;

			// Bit 0x40 marks a property as initialised, so onInit runs once, lazily, on its first
			// update and before its first onUpdate.
			if ( ( p.mFlags & 0x40 ) == 0 )
			{
				p.onInit( this );
				p.setFlag( 64 );
			}

			if ( ( p.mFlags & 4 ) != 0 )
			{
				p.onUpdate( this );

				if ( hasFocus() )
				{
					p.onFocus( this );
				}
			}

			// Bit 2 on a property asks for removal; it gets onDestroy and is unlinked while the
			// loop keeps its captured successor.
			if ( ( p.mFlags & 2 ) != 0 )
			{
				p.onDestroy( this );
				removeProperty( p );
			}

			p = ( next != null ) ? next : p.mNext;
		}

		if ( this.mChild != null )
		{
			onUpdateNext( this.mChild, state );
		}
	}





	static void onUpdateNext( GameObject go, GameState state )
	{
		while ( go != null )
		{
			// Parent and next are captured before the update because the update may destroy or
			// move this node, which clears its mNext.
			GameObject parent = go.mParent;
			GameObject mNext = go.mNext;

			if ( ( go.mFlags & 4 ) != 0 )
			{
				go.onUpdate( state );
			}

			// If the node stayed under the same parent but its mNext changed, a sibling was
			// inserted right after it, so that new sibling is visited next.
			if ( mNext != go.mNext && go.mParent == parent )
			{
				mNext = go.mNext;
			}

			if ( ( go.mFlags & 2 ) != 0 )
			{
				go.onDestroy();
			}

			go = mNext;
		}
	}


	public GameObject addChild( GameObject go )
	{
		return addChild( go, false, null );
	}


	/**
	 * With front set and relativeTo given, go goes just before relativeTo; with front alone it
	 * becomes the first child. Without front it goes just after relativeTo, or at the end of the
	 * chain when relativeTo is null. relativeTo is assumed to already be a child of this object.
	 */
	public GameObject addChild( GameObject go, boolean front, GameObject relativeTo )
	{
		if ( go.mParent != null )
		{
			Tools.println( "addChild go.mParent != null remember to remove it from the parent first!!!" );
			go.mParent.removeChild( go );
		}

		// The new parent changes both the global position and the inherited focus, so both caches
		// in go's subtree are invalidated.
		go.makeDirty();
		go.makeDirtyFocus();

		go.mParent = this;

		if ( this.mChild == null )
		{
			this.mChild = go;
		}
		else if ( front )
		{
			if ( relativeTo != null )
			{
				GameObject p = getPrevChild( relativeTo );

				if ( p == null )
				{
					// getPrevChild returns null when relativeTo is the first child, so go becomes
					// the new head.
					this.mChild = go;
				}
				else
				{
					p.mNext = go;
				}

				go.mNext = relativeTo;
			}
			else
			{
				go.mNext = this.mChild;
				this.mChild = go;
			}
		}
		else
		{
			if ( relativeTo == null )
			{
				GameObject child = this.mChild;

				while ( child != null )
				{
					if ( child.mNext == null )
					{
						go.mNext = null;
						child.mNext = go;
						return go;
					}

					child = child.mNext;
				}
			}
			else
			{
				go.mNext = relativeTo.mNext;
				relativeTo.mNext = go;
			}
		}

		return go;
	}

	/**
	 * Appends at the tail, so createCopy rebuilds the list in its original order. A null argument
	 * is ignored, and p's old mNext is cut so that only p itself is attached.
	 */
	GameObject addProperty( GameProperty p )
	{
		if ( p == null )
		{
			return this;
		}

		GameProperty pp;
		p.mNext = null;

		if ( this.mProperty != null )
		{
			pp = this.mProperty;

			while ( pp != null )
			{
				GameProperty parent = pp;
				GameProperty n = pp.mNext;

				if ( n == null )
				{
					parent.mNext = p;
					return this;
				}

				pp = n;
			}
		}
		else
		{
			this.mProperty = p;
		}

		return this;
	}


	/**
	 * Deep copy: properties and children are copied recursively and attached with addProperty and
	 * addChild, which both append, so order is kept. A null argument makes a new instance.
	 */
	@Override
	BaseObject createCopy( BaseObject d )
	{
		GameObject go = (GameObject)d;

		if ( go == null )
		{
			go = new GameObject();
		}

		go.mHashName = this.mHashName;

		go.localPos.x = this.localPos.x;
		go.localPos.y = this.localPos.y;

		go.globalPos.x = this.globalPos.x;
		go.globalPos.y = this.globalPos.y;

		go.mFlags = this.mFlags;

		GameProperty p = this.mProperty;

		while ( p != null )
		{
			go.addProperty( (GameProperty)p.createCopy( null ) );
			p = p.mNext;
		}

		GameObject child = this.mChild;

		while ( child != null )
		{
			go.addChild( (GameObject)child.createCopy( null ) );
			child = child.mNext;
		}

		return go;
	}



	public void destroyAllChildrenNow()
	{
		GameObject child = this.mChild;
		GameObject next;

		while ( child != null )
		{
			next = child.mNext;
			child.onDestroy();
			child = next;
		}

		GameState.gc();
	}


	public void destroyNow()
	{
		setFlag( 2 );
		onDestroy();
	}


	void enableAllChildren( boolean enable )
	{
		GameObject child = this.mChild;

		while ( child != null )
		{
			child.enable( enable );
			child = child.mNext;
		}
	}


	GameObject focus( boolean set )
	{
		if ( set )
		{
			setFlag( 256 );
		}
		else
		{
			unsetFlag( 256 );
		}

		return this;
	}


	public GameObject[] getChildArray()
	{
		GameObject[] arr = null;

		if ( this.mChild == null )
		{
			return null;
		}

		int len = this.getChildNum();
		arr = new GameObject[len];

		GameObject child = this.mChild;
		len = 0;

		while ( child != null )
		{
			arr[len++] = child;
			child = child.mNext;
		}

		return arr;
	}


	GameObject getChildByHashName( byte hashName )
	{
		GameObject child = mChild;

		while ( child != null )
		{
			if ( child.mHashName == hashName )
			{
				return child;
			}

			child = child.mNext;
		}

		return null;
	}


	/**
	 * Collects every direct child with a matching key into v; the return value is always null.
	 */
	GameObject getChildByHashName( byte hashName, Vector v )
	{
		GameObject child = mChild;

		while ( child != null )
		{
			if ( child.mHashName == hashName )
			{
				v.addElement( child );
			}

			child = child.mNext;
		}

		return null;
	}


	int getChildNum()
	{
		int count = 0;

		for ( GameObject child = mChild; child != null; child = child.mNext )
		{
			count++;
		}

		return count;
	}


	int getChildPosition( GameObject target )
	{
		if ( target != null )
		{
			int i = 0;

			for ( GameObject child = mChild; child != null; child = child.mNext, i++ )
			{
				if ( child == target )
				{
					return i;
				}
			}
		}

		return -1;
	}


	GameObject getChildTreeByHashName( byte hashName )
	{
		GameObject child;
		GameObject obj = getChildByHashName( hashName );

		if ( obj != null )
		{
			return obj;
		}

		child = mChild;

		while ( child != null )
		{
			obj = child.getChildTreeByHashName( hashName );

			if ( obj != null )
			{
				return obj;
			}

			child = child.mNext;
		}

		return null;
	}


	/**
	 * Depth-first collection of all matching descendants into v, parent level first; always
	 * returns null.
	 */
	GameObject getChildTreeByHashName( byte hashName, Vector v )
	{
		getChildByHashName( hashName, v );
		GameObject child = mChild;

		while ( child != null )
		{
			child.getChildTreeByHashName( hashName, v );
			child = child.mNext;
		}

		return null;
	}


	int getGlobalX()
	{
		return getGlobalXY().x;
	}


	/**
	 * Resolves the cache recursively up the parent chain. For example, with the parent at global
	 * (10,20) and local (5,5), the result is (15,25).
	 */
	Vector2i getGlobalXY()
	{
		if ( ( this.mFlags & 0x10 ) != 0 )
		{
			unsetFlag( 16 );

			if ( this.mParent != null )
			{
				Vector2i parentPos = this.mParent.getGlobalXY();

				this.globalPos.x = parentPos.x + this.localPos.x;
				this.globalPos.y = parentPos.y + this.localPos.y;
			}
			else
			{
				this.globalPos.x = this.localPos.x;
				this.globalPos.y = this.localPos.y;
			}
		}

		return this.globalPos;
	}


	int getGlobalY()
	{
		return getGlobalXY().y;
	}


	GameObject getLastChild()
	{
		GameObject child = this.mChild;

		while ( child != null )
		{
			if ( child.mNext == null )
			{
				return child;
			}

			child = child.mNext;
		}

		return child;
	}


	int getLocalX()
	{
		return this.localPos.x;
	}


	final Vector2i getLocalXY()
	{
		return this.localPos;
	}


	int getLocalY()
	{
		return this.localPos.y;
	}


	/**
	 * Returns 1 if second appears after first in first's sibling chain, otherwise -1, including
	 * when both are the same object.
	 */
	int getOrder( GameObject first, GameObject second )
	{
		GameObject state = first.mNext;

		while ( state != null )
		{
			if ( state == second )
			{
				return 1;
			}

			state = state.mNext;
		}

		return -1;
	}


	/**
	 * Returns null both when child is the first child and when it is not found, so callers cannot
	 * tell these cases apart.
	 */
	GameObject getPrevChild( GameObject child )
	{
		GameObject mChild = this.mChild;

		while ( mChild != null )
		{
			if ( child == mChild.mNext )
			{
				return mChild;
			}

			mChild = mChild.mNext;
		}

		return mChild;
	}


	public GameProperty getPropertyByHashType( byte hashType )
	{
		GameProperty p = this.mProperty;

		while ( p != null )
		{
			if ( p.mHashType == hashType )
			{
				return p;
			}

			p = p.mNext;
		}

		return null;
	}


	/**
	 * Bit 128 caches the effective focus. It holds only when every ancestor has focus and this
	 * object requested it through bit 256; the cache is recomputed only while bit 0x2000 is set.
	 */
	boolean hasFocus()
	{
		if ( !isFlag( 8192 ) )
		{
			return isFlag( 128 );
		}

		boolean oldFocus = isFlag( 128 );
		unsetFlag( 8192 );
		boolean newFocus = ( this.mParent != null ) ? this.mParent.hasFocus() : true;
		if ( newFocus && isFlag( 256 ) )
		{
			setFlag( 128 );
		}
		else
		{
			unsetFlag( 128 );
			newFocus = false;
		}

		// Property focus callbacks fire only on a transition, not on every call.
		if ( !oldFocus && newFocus )
		{
			onFocusStart();
		}
		else if ( oldFocus && !newFocus )
		{
			onFocusEnd();
		}

		if ( isFlag( 256 ) )
		{
			setFlag( 1024 );
		}
		else
		{
			unsetFlag( 1024 );
		}

		return isFlag( 128 );
	}


	boolean isEnabled()
	{
		// Enabled only when bit 4 is set here and on every ancestor.
		return ( mParent == null || mParent.isEnabled() ) && ( this.mFlags & 4 ) != 0;
	}


	boolean isOnParentsTree( GameObject child )
	{
		GameObject parent = this.mParent;

		while ( parent != null  )
		{
			if ( parent == child )
			{
				return true;
			}

			parent = parent.mParent;
		}

		return false;
	}


	void makeDirty()
	{
		this.mFlags |= 0x10;

		GameObject child = this.mChild;

		while ( child != null )
		{
			child.makeDirty();
			child = child.mNext;
		}
	}


	void makeDirtyFocus()
	{
		this.mFlags |= 0x2000;

		GameObject child = this.mChild;

		while ( child != null )
		{
			child.makeDirtyFocus();
			child = child.mNext;
		}
	}


	void onDestroy()
	{
		// Bit 2048 makes destruction idempotent; a second call only logs.
		if ( isFlag( 2048 ) )
		{
			Tools.println( "deleted already" );
			return;
		}

		setFlag( 2 );

		GameProperty next;
		GameProperty p = this.mProperty;

		while ( p != null )
		{
			next = p.mNext;
			p.onDestroy( this );
			p = next;
		}

		GameObject child = this.mChild;
		GameObject nextChild;

		// Each child detaches itself through removeChild, which clears its mNext, so the successor
		// is saved first.
		while ( child != null )
		{
			nextChild = child.mNext;
			child.onDestroy();
			child = nextChild;
		}

		this.mChild = null;
		this.mProperty = null;

		if ( this.mParent != null )
		{
			this.mParent.removeChild( this );
		}

		setFlag( 2048 );
	}


	void onFocusEnd()
	{
		GameProperty p = this.mProperty;

		while ( p != null )
		{
			p.onFocusEnd( this );
			p = p.mNext;
		}
	}


	void onFocusStart()
	{
		GameProperty p = this.mProperty;

		while ( p != null )
		{
			p.onFocusStart( this );
			p = p.mNext;
		}
	}


	void onInit()
	{
		this.localPos.x = 0;
		this.localPos.y = 0;

		this.globalPos.x = 0;
		this.globalPos.y = 0;
	}


	/**
	 * Unlinks child from the sibling chain and clears its parent and next links; does nothing if
	 * child is not a direct child of this object.
	 */
	public void removeChild( GameObject child )
	{
		GameObject go = this.mChild;
		GameObject gl = null;

		while ( go != null )
		{
			if ( go == child )
			{
				if ( gl == null )
				{
					this.mChild = go.mNext;
				}
				else
				{
					gl.mNext = go.mNext;
				}

				child.mNext = null;
				child.mParent = null;
				return;
			}
			else
			{
				gl = go;
				go = go.mNext;
			}
		}
	}


	void removeProperty( GameProperty p )
	{
		GameProperty c;

		if ( this.mProperty == null )
		{
			return;
		}

	 	if ( p != this.mProperty )
	 	{
			c = this.mProperty.mNext;
			GameProperty prev = this.mProperty;

			while ( c != null )
			{
				if ( c == p )
				{
					if ( prev != null )
					{
						prev.mNext = c.mNext;
					}

					return;
				}

				GameProperty cc = c.mNext;
				prev = c;
				c = cc;
			}
		}
	 	else
	 	{
	 		this.mProperty = p.mNext;
	 	}
	}


	/**
	 * Marks dirty only when the value changes, while setLocalXY always marks dirty.
	 */
	GameObject setLocalX( int x )
	{
		if ( x != this.localPos.x )
		{
			makeDirty();
		}

		this.localPos.x = x;
		return this;
	}


	GameObject setLocalXY( int x, int y )
	{
		this.localPos.x = x;
		this.localPos.y = y;
		makeDirty();
		return this;
	}


	void setLocalXY( Vector2i pos )
	{
		this.localPos.set( pos );
		makeDirty();
	}


	GameObject setLocalY( int y )
	{
		if ( y != this.localPos.y )
		{
			makeDirty();
		}

		this.localPos.y = y;
		return this;
	}


	/**
	 * Swaps two children of this object, handling adjacent pairs separately. For example, with the
	 * chain A,B,C and swap(A,B), b equals A, so the head becomes B, then B links to A and A links
	 * to C.
	 */
	void swap( GameObject objA, GameObject objB )
	{
		GameObject a = getPrevChild( objA );
		GameObject b = getPrevChild( objB );
		GameObject nextA = objA.mNext;
		GameObject nextB = objB.mNext;

		if ( a == objB )
		{
			if ( b != null ) b.mNext = objA; else mChild = objA;
			objA.mNext = objB;
			objB.mNext = nextA;
		}
		else if ( b == objA )
		{
			if ( a != null ) a.mNext = objB; else mChild = objB;
			objB.mNext = objA;
			objA.mNext = nextB;
		}
		else
		{
			if ( a != null )
			{
				a.mNext = objB;
			}
			else
			{
				mChild = objB;
			}
			if ( b != null )
			{
				b.mNext = objA;
			}
			else
			{
				mChild = objA;
			}

			objA.mNext = nextB;
			objB.mNext = nextA;
		}
	}
}
