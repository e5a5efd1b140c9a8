/*
 * Makes a game object blink: a frame counter hides it for three frames out of every ten and
 * otherwise shows it as it was when blinking began. When focus ends, the object is forced visible.
 * By default the blinking is driven by onFocus. With blinkOnUpdate true it is driven by onUpdate
 * instead, with onInit starting it and onDestroy ending it. setFocusStart must run first so that
 * frame and wasVisible are reset.
 */
package c2ma.android.jojofashion2.wvga.Ads;

public class BlinkOnFocus extends GameProperty
{
  BlinkOnFocus()
  {
    this(false);
  }

  BlinkOnFocus(boolean bOnUpdate)
  {
    blinkOnUpdate = bOnUpdate;
    mHashType = 38;
  }

  public boolean wasVisible;

  int frame = -1;
  boolean blinkOnUpdate = false;

  @Override
  BaseObject createCopy(BaseObject rhs)
  {
    BlinkOnFocus bof = (BlinkOnFocus)rhs;
    if (bof == null)
    {
      bof = new BlinkOnFocus();
    }
    // Only the mode is copied; frame and wasVisible are left for setFocusStart to reset.
    bof.blinkOnUpdate = blinkOnUpdate;
    return bof;
  }

  void setFocusStart(GameObject go)
  {
    frame = 0;
    wasVisible = false;
    // wasVisible records whether bit value 8 of mFlags is set; if it was clear, the non-hidden
    // frames keep the object hidden too.
    if ((go.mFlags & 8) != 0)
    {
      wasVisible = true;
    }

  }

  void setFocusEnd(GameObject go)
  {
    // Forces visibility on regardless of wasVisible, so the object never ends up stuck in a hidden
    // blink frame.
    go.visible(true);
  }

  @Override
  void onInit(GameObject go)
  {
    if (blinkOnUpdate)
    {
      setFocusStart(go);
    }
  }

  @Override
  void onDestroy(GameObject go)
  {
    super.onDestroy(go);
    if (blinkOnUpdate)
    {
      setFocusEnd(go);
    }
  }

  @Override
  void onUpdate(GameObject go)
  {
    if (blinkOnUpdate)
    {
      // The check uses frame before the post-increment: frames 0, 1 and 2 hide the object, 3 to 9
      // restore wasVisible, and 10 hides it again.
      if (frame++ % 10 < 3)
      {
        go.visible(false);
      }
      else
      {
        go.visible(wasVisible);
      }
    }
  }

  @Override
  void onFocusStart(GameObject go)
  {
    setFocusStart(go);
  }

  @Override
  void onFocusEnd(GameObject go)
  {
    setFocusEnd(go);
  }

  @Override
  void onFocus(GameObject go)
  {
    if (!blinkOnUpdate)
    {
      if (frame++ % 10 < 3)
      {
        go.visible(false);
      }
      else
      {
        go.visible(wasVisible);
      }
    }
  }

  static BlinkOnFocus getBlinkOnFocus(GameObject go)
  {
    BlinkOnFocus bof = (BlinkOnFocus)go.getPropertyByHashType((byte) 38);
    return bof;
  }
}
