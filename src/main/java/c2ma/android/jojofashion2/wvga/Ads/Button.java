/*
 * Button property that shows one of three child looks (normal, selected, rollover) by setting flag
 * 12 on one child and clearing it on the other two. A press comes from the fire key while focused,
 * or from a touch or release message sent by a child. It sets fireNextFrame and the selected look.
 * The next onUpdate then sends message 5, or 7 for a release, to the listener. Unfocused buttons
 * that did not fire fall back to normal.
 */
package c2ma.android.jojofashion2.wvga.Ads;

public class Button extends GameProperty implements UiListener
{
  Button()
  {
    mHashType = 25;
  }

  @Override
  BaseObject createCopy(BaseObject rhs)
  {
    Button b = (Button)rhs;
    if (b == null)
    {
      b = new Button();
    }
    b.mState = mState;
    return b;
  }

  public final static int BUTTON_NORMAL = 1;
  public final static int BUTTON_SELECTED = 2;
  public final static int BUTTON_ROLLOVER = 3;
  boolean fireNextFrame = false;

  void setListener(UiListener listener)
  {
    mListener = listener;
  }

  GameObject mNormal;
  GameObject mSelected;
  GameObject mRollover;
  UiListener mListener;

  public boolean checkOnReleased = false;
  int mState = BUTTON_NORMAL;

  /**
   * The state is stored even when the children are not found yet, so a later prepare applies it.
   */
  void setState(int state)
  {
    mState = state;
    if (mNormal != null)
    {
      switch (state)
      {
        case BUTTON_NORMAL:
          mNormal.setFlag(12);
          mSelected.unsetFlag(12);
          mRollover.unsetFlag(12);
          break;

        case BUTTON_SELECTED:
          mNormal.unsetFlag(12);
          mSelected.setFlag(12);
          mRollover.unsetFlag(12);
          break;

        case BUTTON_ROLLOVER:
          mNormal.unsetFlag(12);
          mSelected.unsetFlag(12);
          mRollover.setFlag(12);
          break;
      }
    }
  }

  /**
   * Looks up the children again on every call. Any exception is swallowed, so fields assigned
   * before the failure keep their new values and later ones keep old values.
   */
  void prepare(GameObject go)
  {
    try
    {
      mNormal = go.getChildByHashName((byte) 4);
      mSelected = go.getChildByHashName((byte) 2);
      mRollover = go.getChildByHashName((byte) 3);
      setState(mState);
    }
    catch (Exception e)
    {

    }

  }

  void onFire(GameObject go)
  {
    fireNextFrame = true;
    setState(BUTTON_SELECTED);
  }

  /**
   * Differs from onFire only in marking the press as a release, which makes onUpdate send message
   * 7 instead of 5.
   */
  void onFire2(GameObject go)
  {
    fireNextFrame = true;
    checkOnReleased = true;
    setState(BUTTON_SELECTED);
  }

  @Override
  void onFocusStart(GameObject go)
  {
    prepare(go);
    setState(BUTTON_ROLLOVER);
  }

  @Override
  void onFocusEnd(GameObject go)
  {
    prepare(go);
    setState(BUTTON_NORMAL);
  }

  @Override
  void onFocus(GameObject go)
  {
    // The selected look lasts only until the next focus tick, then reverts to rollover.
    if (mState == BUTTON_SELECTED)
    {
      setState(BUTTON_ROLLOVER);
    }
    // fire key clicked
    if (GameState.getInstance().keyClicked == 5)
    {
      onFire(go);
    }
  }

  @Override
  public void onInit(GameObject go)
  {
    prepare(go);
  }

  @Override
  public void onUpdate(GameObject go)
  {
    prepare(go);
    // The message is sent one update after the press, so the selected look is drawn for at least
    // that frame.
    if (fireNextFrame)
    {
      Tools.println(" button pressed ");
      if (mListener != null)
      {
        if (checkOnReleased)
        {
          mListener.onMessage(go, 7);
          checkOnReleased = false;
        }
        else
        {
          mListener.onMessage(go, 5);
        }
      }
    }
    else if (!go.hasFocus())
    {
      setState(BUTTON_NORMAL);
    }
    // Cleared after every update so that one press produces exactly one listener message.
    fireNextFrame = false;
  }

  @Override
  public void onMessage(GameObject go, int msg)
  {
    // Message 106 (printed as RELEASED) and 105 (printed as TOUCHED) arrive on a child of the
    // button. The button's object is therefore go.mParent, and a MenuSelector on the grandparent
    // is pointed at it before firing.
    if (msg == 106)
    {
      System.out.println("RELEASED");
      if (go.mParent.mParent != null)
      {
        MenuSelector ms = MenuSelector.getMenuSelector(go.mParent.mParent);
        if (ms != null)
        {
          ms.setCurrent(go.mParent);
        }
      }
      this.onFire2(go.mParent);
    }
    if (msg == 105)
    {
      System.out.println("TOUCHED");
      if (go.mParent.mParent != null)
      {
        MenuSelector ms = MenuSelector.getMenuSelector(go.mParent.mParent);
        if (ms != null)
        {
          ms.setCurrent(go.mParent);
        }
      }
      this.onFire(go.mParent);
    }
  }
}
