package c2ma.android.jojofashion2.qvga.Ads;

/**
 * Root object holding the flag bit field for dirty, drawable, visibility and focus state
 */
public abstract class BaseObject {
	public static final int FLAG_DELETE = 1 << 1;
	public static final int FLAG_DELETED = 1 << 11;
	//These flags are combined to create the initial flags
	public static final int FLAG_ENABLED = 1 << 2; //Whether a Widget is enabled, used to exclude from focus
	public static final int FLAG_DIRTY = 1 << 4; //Indicates that a draw object is Dirty and needs a repaint
	public static final int FLAG_VISIBLE = 1 << 3; //If false, don't draw
	public static final int FLAG_DRAWABLE = 1 << 5;//Drawable is separate from visible
	public static final int FLAG_INITIALIZED = 1 << 6;//Used for delayed initialization
	public static final int FLAG_FOCUSED = 1 << 7;//If this widget is in Focus
	public static final int FLAG_FOCUSABLE = 1 << 8;//Whether this object can take focus
	public static final int FLAG_PAINT_CHILDREN_FIRST = 1 << 9;//Children are painted before this object instead of after
	public static final int FLAG_WAS_FOCUSED = 1 << 10;
	public static final int FLAG_SPRITE_CUT = 1 << 12;//Whether this sprite's image is cut into pieces
	public static final int FLAG_DIRTY_FOCUS = 1 << 13;//Whether this draw obj needs repainting because of a focus change
	//Flags that are on by default
	public static final int INIT_FLAGS = FLAG_DIRTY | FLAG_ENABLED | FLAG_VISIBLE | FLAG_DIRTY_FOCUS;
	int mFlags = INIT_FLAGS; /**All boolean values are flags, and passed in a bit field*/
	/**Flag bit helpers*/
	boolean isFlag(int pFlag)
	{
		return (mFlags & pFlag) != 0;
	}
	void setFlag(int pFlag)
	{
		mFlags |= pFlag;
	}
	void unsetFlag(int pFlag)
	{
		mFlags |= pFlag;
		mFlags ^= pFlag;//Xor to ensure it is unset
	}
	public BaseObject visible(boolean pOn)
	{
		if(pOn)
		setFlag(FLAG_VISIBLE);
		else
		unsetFlag(FLAG_VISIBLE);
		return this;
	}
	public void enable(boolean pOn)
	{
		if(pOn)
		setFlag(FLAG_ENABLED);
		else
		unsetFlag(FLAG_ENABLED);
	}
	public void enableAndVisible(boolean pOn)
	{
		enable(pOn);
		visible(pOn);
	}
	abstract BaseObject createCopy(BaseObject pCopyMeThis);
	
	void destroy()
	{
		setFlag(FLAG_DELETE);
	}
}
