package c2ma.android.jojofashion2.qvga.Ads;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameObject extends BaseObject {
    Vector2i localPos = new Vector2i();
    Vector2i globalPos = new Vector2i();

    public GameObject mParent = null; // parent object
    public GameObject mNext = null; // next entry in parent's list
    public GameObject mChild = null; // first object in list
    public GameProperty mProperty = null; // first property in list
    byte mHashName; // unify name
    public int powerUpType = 0;

    GameObject() {
        this((byte) 0);
    }

    GameObject(byte name) {
        mParent = null;
        mHashName = name;
        onInit();
    }

    /**
     * Recursively remove all children of this object.
     */
    public void destroyAllChildrenNow() {
        GameObject go = mChild;
        while (go != null) {
            GameObject nextChild = go.mNext;
            go.onDestroy();
            go = nextChild;
        }

        GameState.gc();
    }

    /**
     * Remove this object from the stage immediately.
     */
    public void destroyNow() {
        setFlag(2);
        onDestroy();
    }

    /**
     * Sets whether the children of this object are allowed to update
     * and handle input.
     */
    void enableAllChildren(boolean b) {
        GameObject go = mChild;
        while (go != null) {
            go.enable(b);
            go = go.mNext;
        }
    }

    GameObject focus(boolean b) {
        if (b)
            setFlag(256);
        else
            unsetFlag(256);

        return this;
    }

    /**
     * Get an array of the objects child list
     * 
     * @return array of GameObjects
     */
    public GameObject[] getChildArray() {
        if (mChild == null)
            return null;
        else {
            GameObject[] array = new GameObject[getChildNum()];
            int i = 0;
            GameObject c = mChild;
            while (c != null) {
                array[i] = c;
                c = c.mNext;
                i++;
            }
            return array;
        }
    }

    GameObject getChildByHashName(byte hashName) {
        GameObject c = null;
        c = mChild;
        while (c != null) {
            if (c.mHashName == hashName)
                return c;

            c = c.mNext;
        }

        return null;
    }

    // non recursive
    GameObject getChildByHashName(byte hashName, Vector result) {
        GameObject c = mChild;

        while (c != null) {
            if (c.mHashName == hashName)
                result.addElement(c);

            c = c.mNext;
        }
        return null;

    }

    int getChildNum() {
        GameObject c = mChild;

        int i = 0;

        while (c != null) {
            i++;
            c = c.mNext;
        }

        return i;
    }

    int getChildPosition(GameObject child) {
        if (child != null) {
            GameObject c = mChild;
            int i = 0;

            while (c != null) {
                if (c == child) {
                    return i;
                }

                c = c.mNext;
                i++;
            }
        }

        return -1;
    }

    GameObject getChildTreeByHashName(byte hashName) {
        // get the child node having the hash name
        GameObject ret = getChildByHashName(hashName);
        // if it was not found
        if (ret == null) {
            // search all children
            for (GameObject c = mChild; c != null; c = c.mNext) {
                // recursively call getChildTreeByHashName()
                ret = c.getChildTreeByHashName(hashName);
                // if we found the object
                if (ret != null) {
                    // return the found object
                    return ret;
                }
            }
            // if we did not find it, return null
            ret = null;
        }
        return ret;
    }

    GameObject getChildTreeByHashName(byte name, Vector result) {

        getChildByHashName(name, result);

        for (GameObject c = mChild; c != null; c = c.mNext) {
            c.getChildTreeByHashName(name, result);
        }

        return null;

    }

    int getGlobalX() {
        return getGlobalXY().x;
    }

    Vector2i getGlobalXY() {
        if ((mFlags & 0x10) != 0) {
            unsetFlag(0x10);

            if (mParent != null) {
                Vector2i pos = mParent.getGlobalXY();

                globalPos.x = pos.x + localPos.x;
                globalPos.y = pos.y + localPos.y;
            } else {
                globalPos.x = localPos.x;
                globalPos.y = localPos.y;
            }
        }

        return globalPos;
    }

    int getGlobalY() {
        return getGlobalXY().y;
    }

    GameObject getLastChild() {
        GameObject c = mChild;

        while (c != null && c.mNext != null) {
            c = c.mNext;
        }

        return c;
    }
    
    int getLocalX() {
        return localPos.x;
    }
    
    final Vector2i getLocalXY() {
        return localPos;
    }
    
    int getLocalY() {
        return localPos.y;
    }
    
    /**
     * Get the z ordering of two siblings
     * 
     * @param child
     *            - the first child
     * @param sibling
     *            - the second child
     * @return 1 if the sibling comes after the child; -1 otherwise
     */
    int getOrder(GameObject child, GameObject sibling) {
        GameObject c = child.mNext;
        while (c != null) {
            if (c == sibling)
                return 1;

            c = c.mNext;
        }

        return -1;
    }

    GameObject getPrevChild(GameObject child) {
        GameObject c = mChild;

        while (c != null && child != c.mNext) {
            c = c.mNext;
        }

        return c;
    }

    public GameProperty getPropertyByHashType(byte hashName) {
        GameProperty c = mProperty;

        while (c != null) {
            if (c.mHashType == hashName)
                return c;

            c = c.mNext;
        }

        return null;
    }

    boolean hasFocus() {
        if (isFlag(8192)) {
            boolean prevFocus = isFlag(128);

            unsetFlag(8192);
            boolean hasFocus = false;
            boolean parentFocus = true;

            if (mParent != null)
                parentFocus = mParent.hasFocus();

            if (parentFocus && isFlag(256))
                hasFocus = true;

            if (hasFocus)
                setFlag(128);
            else
                unsetFlag(128);

            if (!prevFocus && hasFocus) // gets focus by own
                onFocusStart();
            else if (prevFocus && !hasFocus) // loses focus
                onFocusEnd();

            if (isFlag(256))
                setFlag(1024);
            else
                unsetFlag(1024);

        }
        return isFlag(128);
    }
    
    boolean isEnabled() {
        boolean parentEnabled = true;
        
        if (mParent != null) {
            parentEnabled = mParent.isEnabled();
        }
        
        return parentEnabled && (mFlags & 4) != 0;
    }
    
    boolean isOnParentsTree(GameObject child) {
        GameObject parent = mParent;
        while (parent != null) {
            if (parent == child) {
                return true;
            }
            parent = parent.mParent;
        }
        return false;
    }
    
    void makeDirty() {
        mFlags |= 0x10;
        for (GameObject c = mChild; c != null; c = c.mNext) {
            c.makeDirty();
        }
    }
    
    void makeDirtyFocus() {
        mFlags |= 0x2000;
        GameObject c = mChild;
        while (c != null) {
            c.makeDirtyFocus();
            c = c.mNext;
        }
    }
    
    /**
     * Remove this object.
     */
    void onDestroy() {
        if (isFlag(2048)) {
            Tools.println("deleted already");
            return;
        }
        setFlag(2);
        GameProperty c = mProperty;

        while (c != null) {
            GameProperty next = c.mNext;
            c.onDestroy(this);
            c = next;
        }

        GameObject child = mChild;
        while (child != null) {
            GameObject next2 = child.mNext;
            child.onDestroy();
            child = next2;
        }
        mProperty = null;
        mChild = null;
        if (mParent != null) {
            mParent.removeChild(this);
        }
        
        setFlag(2048);
    }

    void onFocusEnd() {
        for (GameProperty c = mProperty; c != null; c = c.mNext) {
            c.onFocusEnd(this);
        }
    }

    void onFocusStart() {
        for (GameProperty c = mProperty; c != null; c = c.mNext) {
            c.onFocusStart(this);
        }
    }

    // reset object values
    void onInit() {
        localPos.x = 0;
        localPos.y = 0;
        globalPos.x = 0;
        globalPos.y = 0;
    }

    /**
     * Update this object and all of it's properties.
     * 
     * @param gameState
     *            - game state being run
     */
    public void onUpdate(GameState gameState) {
        if (isFlag(256) != isFlag(1024)) {
            makeDirtyFocus();
        }
        
        GameProperty c = mProperty;
        while (c != null) {
            GameProperty next = c.mNext;
            if ((c.mFlags & 0x40) == 0) {
                c.onInit(this);
                c.setFlag(0x40);
            }

            // run the property if it is enabled.
            if ((c.mFlags & 4) != 0) {
                c.onUpdate(this);
                if (hasFocus()) {
                    c.onFocus(this);
                }
            }

            if ((c.mFlags & 2) != 0) {
                c.onDestroy(this);
                removeProperty(c);
            }

            if (next == null) {
                // no more can be added after the last one
                c = c.mNext;
            } else {
                // next has a chance of has changed
                c = next;
            }
        }
        
        // run the children objects
        GameObject child = mChild;
        if (child != null) {
            // update the children
            onUpdateNext(child, gameState);
        }
    }
    
    static void onUpdateNext(GameObject go, GameState gs) {
        GameObject next = null;
        while (go != null) {
            GameObject parent = go.mParent;
            next = go.mNext;
            // update if not disabled
            if ((go.mFlags & 4) != 0) {
                go.onUpdate(gs);
            }
            // have to get next after the update
            if (next != go.mNext && go.mParent == parent) {
                next = go.mNext;
            }
            
            // destroy if needed
            if ((go.mFlags & 2) != 0) {
                go.onDestroy();
            }

            go = next;
        }
    }

    private void onPaint(Graphics g) {
        // children painted before the parent is painted
        if (mChild != null && (mFlags & 0x200) != 0) {
            onPaintNext(mChild, g);
        }

        // paint ourself
        GameProperty c = mProperty;

        GameProperty prop;
        while (c != null) {
            prop = null;
            prop = c.mNext;
            if ((c.mFlags & 0x20) != 0
                    && (c.mFlags & 8) != 0)
                c.onPaint(this, g);

            if (prop == null) {
                // no more can be added after the last one
                c = c.mNext;
            } else {
                // next has a chance of has changed
                c = prop;
            }
        }

        // children painted after the parent is painted
        if (mChild != null && (mFlags & 0x200) == 0) {
            onPaintNext(mChild, g);
        }
    }

    public static void onPaintNext(GameObject child, Graphics g) {
        GameObject c = child;
        while (c != null) {
            // paint if not invisible
            if ((c.mFlags & 8) != 0) {
                c.onPaint(g);
            }

            // next is read after the paint
            c = c.mNext;
        }
    }
    
    // add property, add at the end
    GameObject addProperty(GameProperty prop) {
        if (prop != null) {
            prop.mNext = null;

            GameProperty c = mProperty;

            if (c != null) {
                GameProperty next = null;
                while (c != null) {
                    next = c.mNext;

                    if (next == null) {
                        // adds at the last
                        c.mNext = prop;
                        return this;
                    }

                    c = next;
                }
            } else { // adds the first entry
                mProperty = prop;
            }
        }
        return this;
    }

    public GameObject addChild(GameObject child) {
        return addChild(child, false, null);
    }

    /**
     * Add a child to this object.
     * 
     * @param child
     *            - child object to add
     * @param behind
     *            - should the object be added behind the existing children
     * @param sibling
     *            - if not null, position the child relative to the sibling
     */
    public GameObject addChild(GameObject child, boolean behind, GameObject sibling) {
        if (child.mParent != null) {
            Tools.println("addChild go.mParent != null "
                    + "remember to remove it from the parent first!!!");
            child.mParent.removeChild(child);
        }
        child.makeDirty();
        child.makeDirtyFocus();
        child.mParent = this;
        if (mChild == null) { // add the first child
            mChild = child;
        } else if (behind) { // add the child behind the children
            if (sibling != null) { // add it behind this
                // sibling
                // last and next child
                GameObject lastChild = getPrevChild(sibling);

                // if there is no last child
                if (lastChild == null) {
                    // add as the first child
                    mChild = child;
                    // if there is a last child
                } else {
                    // set the last child next to be the new one
                    lastChild.mNext = child;
                }
                // make the child's next the sibling
                child.mNext = sibling;
            } else { // add it behind all children
                child.mNext = mChild;
                mChild = child;
            }
        } else { // add the child in front of the children
            if (sibling != null) { // add it in front of the sibling
                child.mNext = sibling.mNext;
                sibling.mNext = child;
            } else { // add it in front of all children
                GameObject lastChild = mChild;
                while (lastChild != null) {
                    GameObject temp = lastChild.mNext;
                    if (temp == null) {
                        child.mNext = null;
                        lastChild.mNext = child;
                        break;
                    }
                    lastChild = temp;
                }
            }
        }
        return child;
    }

    /**
     * Clone this object.
     * 
     * @return cloned object
     */
    BaseObject createCopy(BaseObject copy) {
        GameObject clonedGameObject = (GameObject) copy;

        if (clonedGameObject == null) {
            // create the new object
            clonedGameObject = new GameObject();
        }

        // copy the name
        clonedGameObject.mHashName = mHashName;
        // copy the local position
        clonedGameObject.localPos.x = this.localPos.x;
        clonedGameObject.localPos.y = this.localPos.y;
        // copy the global position
        clonedGameObject.globalPos.x = this.globalPos.x;
        clonedGameObject.globalPos.y = this.globalPos.y;
        // copy the flags
        clonedGameObject.mFlags = mFlags;

        // copy all the properties
        GameProperty p = mProperty;
        while (p != null) {
            GameProperty clonedGameProperty = (GameProperty) p.createCopy(null);
            clonedGameObject.addProperty(clonedGameProperty);
            // go to the next property
            p = p.mNext;
        }

        // copy all the children
        GameObject child = mChild;
        while (child != null) {
            GameObject clonedChild = (GameObject) child.createCopy(null);
            clonedGameObject.addChild(clonedChild);
            // go to the next sibling
            child = child.mNext;
        }

        return clonedGameObject;
    }

    public void removeChild(GameObject target) {
        GameObject c = mChild;
        GameObject prev = null;
        while (c != null) {
            if (c == target) {
                // if there is no previous sibling, we are the first child
                if (prev == null) {
                    mChild = c.mNext;
                } else {
                    // remove the object from the previous sibling chain
                    prev.mNext = c.mNext;
                }
                // disassociate the release the object.
                target.mNext = null;
                target.mParent = null;
                break; // no need to continue looking for the child
            } else {
                prev = c;
                c = c.mNext;

            }
        }
    }

    void removeProperty(GameProperty prop) {
        if (mProperty != null) {
            if (mProperty == prop) {
                mProperty = prop.mNext;
            } else {
                GameProperty c = mProperty.mNext;
                GameProperty prev = mProperty;

                while (c != null) {
                    if (c == prop) {
                        if (prev != null)
                            prev.mNext = c.mNext;

                        return;
                    }

                    GameProperty next = c.mNext;
                    prev = c;
                    c = next;
                }
            }
        }
    }

    GameObject setLocalX(int x) {
        if (x != localPos.x) {
            makeDirty();
        }
        
        localPos.x = x;
        return this;
    }

    GameObject setLocalXY(int x, int y) {
        localPos.x = x;
        localPos.y = y;
        makeDirty();
        return this;
    }

    void setLocalXY(Vector2i pos) {
        localPos.set(pos);
        makeDirty();
    }

    GameObject setLocalY(int y) {
        if (y != localPos.y) {
            makeDirty();
        }
        
        localPos.y = y;
        return this;
    }

    void swap(GameObject p1, GameObject p2) {
        GameObject p1last = getPrevChild(p1);
        GameObject p2last = getPrevChild(p2);

        GameObject p1next = p1.mNext;
        GameObject p2next = p2.mNext;

        if (p1last == p2) {

            if (p2last != null) p2last.mNext = p1; else mChild = p1;
            p1.mNext = p2;
            p2.mNext = p1next;
        } else if (p2last == p1) {
            if (p1last != null) p1last.mNext = p2; else mChild = p2;
            p2.mNext = p1;
            p1.mNext = p2next;
        } else {

            if (p1last != null)
                p1last.mNext = p2;
            else
                mChild = p2;

            if (p2last != null)
                p2last.mNext = p1;
            else
                mChild = p1;

            p1.mNext = p2next;
            p2.mNext = p1next;
        }
    }
}
