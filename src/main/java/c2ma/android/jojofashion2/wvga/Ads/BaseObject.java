/*
 * Keeps each object's state as bits in one int, mFlags. The enable, visible and destroy methods
 * set or clear those bits through setFlag and unsetFlag, and isFlag tests them. New objects start
 * enabled, visible, dirty and dirty-focus.
 */
package c2ma.android.jojofashion2.wvga.Ads;

public abstract class BaseObject {
  public static final int FLAG_DELETE           = (1 << 1);
  public static final int FLAG_ENABLED          = (1 << 2);
  public static final int FLAG_VISIBLE          = (1 << 3);
  public static final int FLAG_DIRTY            = (1 << 4);
  public static final int FLAG_DRAWABLE         = (1 << 5);
  public static final int FLAG_INITIALIZED      = (1 << 6);
  public static final int FLAG_FOCUSED          = (1 << 7);
  public static final int FLAG_FOCUSABLE        = (1 << 8);
  public static final int FLAG_WAS_FOCUSED      = (1 << 10);
  public static final int FLAG_PAINT_CHILDREN_FIRST = (1 << 9);
  public static final int FLAG_SPRITE_CUT       = (1 << 12);
  public static final int FLAG_DIRTY_FOCUS      = (1 << 13);
  public static final int FLAG_DELETED          = (1 << 11);
  
  public static final int INIT_FLAGS            = FLAG_ENABLED | FLAG_VISIBLE | FLAG_DIRTY | FLAG_DIRTY_FOCUS;
  
  int mFlags = INIT_FLAGS;
  
  abstract BaseObject createCopy( BaseObject input_sprite );
  
  /**
   * Only marks the object with FLAG_DELETE and leaves FLAG_DELETED as it was.
   */
  void destroy() {
    setFlag( FLAG_DELETE );
    
  } 
  
  public void enable( boolean input_condition ) {
    if ( input_condition == true ) {
      setFlag( FLAG_ENABLED );
    } else {
      unsetFlag( FLAG_ENABLED );
    }
  }
  
  /**
   * Both flags get the same condition, so the object is either shown and active or neither.
   */
  public void enableAndVisible( boolean input_condition ) {
    enable( input_condition );
    visible( input_condition );
  }
  
  /**
   * True when any bit of the mask is set, so a combined mask such as INIT_FLAGS tests any, not
   * all.
   */
  boolean isFlag( int input_flag ) {
    return( (mFlags & input_flag ) != 0 );
  }
  
  void setFlag( int input_flag ) {
    mFlags |= (input_flag);
  }
  
  /**
   * OR then XOR clears the bits whatever their state: mFlags 0101 with input 0100 gives 0101, then
   * 0001.
   */
  void unsetFlag( int input_flag ) {
    mFlags |= (input_flag);     //should set flag bits to 1
    mFlags ^= (input_flag );    //then change them to zero
  }

  /**
   * Returns this so calls can be chained.
   */
  public BaseObject visible( boolean input_condition ) {
    if (input_condition == true) {
      setFlag( FLAG_VISIBLE );
    } else {
      unsetFlag( FLAG_VISIBLE );
    }
    
    return( this );
  }
  
}
