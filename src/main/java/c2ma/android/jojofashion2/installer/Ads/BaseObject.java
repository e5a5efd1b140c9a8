/*
 * Keeps each object's state as bits of one int, mFlags, which an instance initializer seeds with
 * INIT_FLAGS and which enable, visible and destroy change through setFlag and unsetFlag;
 * subclasses must supply createCopy.
 */
package c2ma.android.jojofashion2.installer.Ads;

public abstract class BaseObject {

  public static final int FLAG_DELETE         = 2;
  public static final int FLAG_ENABLED        = 4;
  public static final int FLAG_VISIBLE        = 8;
  public static final int FLAG_DIRTY          = 16;
  public static final int FLAG_DRAWABLE       = 32;
  public static final int FLAG_INITIALIZED    = 64;
  public static final int FLAG_FOCUSED        = 128;
  public static final int FLAG_FOCUSABLE      = 256;
  public static final int FLAG_PAINT_CHILDREN_FIRST = 512;
  public static final int FLAG_WAS_FOCUSED    = 1024;
  public static final int FLAG_DELETED        = 2048;
  public static final int FLAG_SPRITE_CUT     = 4096;
  public static final int FLAG_DIRTY_FOCUS    = 8192;
  /**
   * Equals 8212, so new objects start enabled, visible, dirty and focus-dirty, with no other bit
   * set.
   */
  public static final int INIT_FLAGS          = FLAG_ENABLED | FLAG_VISIBLE |
                                                FLAG_DIRTY | FLAG_DIRTY_FOCUS;

  int mFlags;

  public void enable(boolean enable)
  {
    if (enable)
      setFlag(FLAG_ENABLED);
    else
      unsetFlag(FLAG_ENABLED);
  }

  public void enableAndVisible(boolean enable)
  {
    enable(enable);
    visible(enable);
  }
  public BaseObject visible(boolean visible)
  {
    if (visible)
      setFlag(FLAG_VISIBLE);
    else
      unsetFlag(FLAG_VISIBLE);

    return this;
  }

  void destroy()
  {
    // Sets only FLAG_DELETE (2); FLAG_DELETED (2048) is a separate bit left untouched.
    setFlag(FLAG_DELETE);
  }

  boolean isFlag(int flag)
  {
    // True when any bit of the mask is set, so FLAG_ENABLED | FLAG_VISIBLE passes with only one of
    // them.
    return ((mFlags & flag) != 0);
  }

  void setFlag(int flag)
  {
    mFlags |= flag;
  }

  // Set then toggle, which always leaves the bits cleared.
  void unsetFlag(int flag)
  {
    mFlags |= flag;
    mFlags ^= flag;
  }

  {
    // Runs before any subclass constructor body, so subclasses start from INIT_FLAGS.
    mFlags = INIT_FLAGS;
  }

  abstract BaseObject createCopy(BaseObject copy);

}
