/*
 * Clothing piece property holding a type and cloth id. It shows exactly one of three children
 * (hanger, model or air) according to mState, enabling and showing it while disabling and hiding
 * the other two. onInit and onUpdate both call checkState, so the display follows mState every
 * frame; setState applies a new state at once. Focus start and end call changePosition, which on
 * non-small handsets flips positionChanged. On focus end it restores the hanger to
 * LevelRunway.gHangerPositionY.
 */
package c2ma.android.jojofashion2.wvga.Ads;

public class ClothingItem extends GameProperty
{
  public int mType;
  public short mClothId;

  public final static int TYPE_TOP = 1;
  public final static int TYPE_BOTTOM = 2;
  public final static int TYPE_SHOES = 3;
  public final static int TYPE_MAX = 4;
  /**
   * Type values live in the low five bits, and the gender bits lie above them. For example,
   * TYPE_SHOES | GENDER_MALE = 2051, and 2051 & 31 gives 3.
   */
  public final static int TYPE_FLAGS = 31;
  public final static int GENDER_FEMALE = 1024;
  public final static int GENDER_MALE = 2048;

  public final static int STATE_HANGER = 1;
  public final static int STATE_MODEL = 2;
  public final static int STATE_MODEL_BLINK = 3;

  public int mState = STATE_HANGER;
  UiListener mListener;
  GameObject hanger, model;

  ClothingItem(int type, short clothId)
  {
    mType = type;
    mClothId = clothId;
    mHashType = 12;
  }

  ClothingItem setListener(UiListener list)
  {
    mListener = list;
    return this;
  }

  @Override
  BaseObject createCopy(BaseObject rhs)
  {
    ClothingItem ci = (ClothingItem)rhs;

    if (ci == null)
    {
      ci = new ClothingItem(mType, mClothId);
    }
    // The listener and child references are not copied, so the copy finds its own children on its
    // first checkState.
    ci.mState = mState;
    ci.mType = mType;
    ci.mClothId = mClothId;
    return ci;
  }

  boolean positionChanged = false;

  void changePosition(GameObject go, boolean slideUp)
  {
    if (!GameCanvas.isHandset(GameCanvas.QCIF_OR_SMALL))
    {
      if (!positionChanged && slideUp)
      {
        if (mState == STATE_HANGER)
        {
          GameSprite sprite = GameSprite.getSprite(hanger);
          if (sprite != null)
          {
            int anchor = 0;
            int y = 0;
            int size = 0;
            // With anchor bit 0x10 set, the anchor is the sprite's top plus its full height plus
            // 2, otherwise plus half its height. For y=100 and height 40 that gives 142 or 122.
            if ((sprite.mAnchor & 0x10) != 0)
            {
              y = hanger.getGlobalXY().y;
              size = sprite.getSize().y;
              anchor = size + y + 2;
            }
            else
            {
              y = hanger.getGlobalXY().y;
              size = sprite.getSize().y;
              anchor = size / 2 + y + 2;
            }
            if (anchor > GameCanvas.HEIGHT)
            {
            }

          }
        }
        // Set on the first focus start in any state, so the following focus end always resets the
        // hanger's Y.
        positionChanged = true;
      }
      else if (positionChanged && !slideUp)
      {
        hanger.setLocalY(LevelRunway.gHangerPositionY);
        positionChanged = false;
      }
    }
  }

  void checkState(GameObject go)
  {
    // Lookup repeats until a hanger child is found; until then nothing is toggled. Once it is
    // found, model and air are used without null checks.
    if (hanger == null)
    {
      model = go.getChildByHashName((byte) 29);
      hanger = go.getChildByHashName((byte) 28);
      air = go.getChildByHashName((byte) 51);
    }
    if (hanger != null)
    {
      switch (mState)
      {
        case STATE_HANGER:
          hanger.enable(true);
          hanger.visible(true);
          model.enable(false);
          model.visible(false);
          air.enable(false);
          air.visible(false);
          break;

        case STATE_MODEL:
          hanger.enable(false);
          hanger.visible(false);
          model.enable(true);
          model.visible(true);
          air.enable(false);
          air.visible(false);
          break;

        case STATE_MODEL_BLINK:
          hanger.enable(false);
          hanger.visible(false);
          model.enable(false);
          model.visible(false);
          air.enable(true);
          air.visible(true);
          break;
      }
    }
  }

  @Override
  void onInit(GameObject go)
  {
    checkState(go);
  }

  @Override
  void onUpdate(GameObject go)
  {
    checkState(go);
  }

  @Override
  void onFocusStart(GameObject go)
  {
    changePosition(go, true);
  }

  @Override
  void onFocusEnd(GameObject go)
  {
    changePosition(go, false);
  }

  @Override
  void onFocus(GameObject go)
  {
  }

  byte getType()
  {
    byte type = (byte)(mType & TYPE_FLAGS);
    return type;
  }
  GameObject air;

  void setState(GameObject go, int state)
  {
    mState = state;
    checkState(go);
  }
}
