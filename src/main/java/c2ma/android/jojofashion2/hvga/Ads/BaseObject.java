/*
 * Abstract base whose state is a set of single-bit flags in one int, mFlags, which starts as
 * INIT_FLAGS. setFlag, unsetFlag and isFlag are the only code here that touches the field. enable,
 * visible and destroy turn those bits on or off. destroy only marks FLAG_DELETE, and subclasses
 * supply createCopy.
 */
package c2ma.android.jojofashion2.hvga.Ads;

//--------------------------------------------------------------------------------------------------
// BaseObject
//--------------------------------------------------------------------------------------------------

/**
 * BaseObject
 */
abstract public class BaseObject
{
    //--------------------------------------------------------------------------------------------------
    // Flags
    //--------------------------------------------------------------------------------------------------

    public static final int FLAG_DELETE             = 0x0002;
    /**
     * Each flag is a separate power of two, so flags can be ORed together and passed as one mask.
     */
    public static final int FLAG_ENABLED            = 0x0004;
    public static final int FLAG_VISIBLE            = 0x0008;
    public static final int FLAG_DIRTY              = 0x0010;
    public static final int FLAG_DRAWABLE           = 0x0020;
    public static final int FLAG_INITIALIZED        = 0x0040;
    public static final int FLAG_FOCUSED            = 0x0080;
    public static final int FLAG_FOCUSABLE          = 0x0100;
    public static final int FLAG_PAINT_CHILDREN_FIRST = 0x0200;
    public static final int FLAG_WAS_FOCUSED        = 0x0400;
    public static final int FLAG_DELETED            = 0x0800;
    public static final int FLAG_SPRITE_CUT         = 0x1000;
    public static final int FLAG_DIRTY_FOCUS        = 0x2000;
    /**
     * 0x2000 | 0x0010 | 0x0008 | 0x0004 gives 0x201C, so a new object starts enabled, visible and
     * dirty, with its focus state marked dirty.
     */
    public static final int INIT_FLAGS              = FLAG_DIRTY_FOCUS | FLAG_DIRTY | FLAG_VISIBLE | FLAG_ENABLED;

    //--------------------------------------------------------------------------------------------------
    // Member vars
    //--------------------------------------------------------------------------------------------------

    int mFlags = INIT_FLAGS;

    //--------------------------------------------------------------------------------------------------
    // Methods
    //--------------------------------------------------------------------------------------------------

    void setFlag(int flag)
    {
        // OR leaves other bits as they are, and setting a bit that is already set changes nothing.
        mFlags |= flag;
    }

    // Sets the bits first so the xor always clears them
    void unsetFlag(int flag)
    {
        // For example, mFlags 0x000C with flag 0x0004 becomes 0x000C after the OR and 0x0008 after
        // the XOR.
        mFlags |= flag;
        mFlags ^= flag;
    }

    boolean isFlag(int flag)
    {
        // With a mask of several bits, this returns true if any one of them is set, not only when
        // all are.
        return (mFlags & flag) != 0;
    }

    abstract BaseObject createCopy(BaseObject out);

    void destroy()
    {
        // Only the FLAG_DELETE bit is set here, and FLAG_DELETED, a separate bit, is left
        // unchanged.
        setFlag(FLAG_DELETE);
    }

    public void enable(boolean enable)
    {
        if (enable)
        {
            setFlag(FLAG_ENABLED);
        }
        else
        {
            unsetFlag(FLAG_ENABLED);
        }
    }

    public void enableAndVisible(boolean enable)
    {
        enable(enable);
        visible(enable);
    }

    public BaseObject visible(boolean show)
    {
        if (show)
        {
            setFlag(FLAG_VISIBLE);
        }
        else
        {
            unsetFlag(FLAG_VISIBLE);
        }

        // Returning this lets calls be chained, unlike enable, which returns void.
        return this;
    }
}
