/*
 * Keeps clothing items in a shared static table and finds them by id, reporting which slot and
 * outer group held a match; each instance answers whether it carries an attribute or cancels an
 * id.
 */
package c2ma.android.jojofashion2.wvga.Ads;

public class Cloth
{
  public short id;
  public short[] attributes;
  public byte backIndex;
  public byte layer;
  public short[] cancels;
  /**
   * Must be filled before any static lookup, and every clothes[i] needs at least four entries
   * because the lookups scan slots 0 to 3.
   */
  public static Cloth[][][] clothes;

  public static Cloth getClothById(int id)
  {
    for (int i = 0; i < clothes.length; i++)
    {
      for (int j = 0; j < 4; j++)
      {
        Cloth c = getClothById(clothes[i][j], id);
        if (c != null)
        {
          return c;
        }
      }
    }
    return null;
  }

  public static Cloth getClothById(Cloth[] myClothes, int id)
  {
    if (myClothes != null)
    {
      for (int i = 0; i < myClothes.length; i++)
      {
        if (myClothes[i].id == id)
        {
          return myClothes[i];
        }
      }
      return null;
    }
    return null;
  }

  public static int getType(int id)
  {
    int result = getTypeAndGender(id);
    // Keeps only the low five bits, so the 0x802 example gives 2.
    result &= 0x1f;
    return result;
  }

  public static int getGender(int id)
  {
    // Returns the combined value unmasked, group bit included.
    return getTypeAndGender(id);
  }

  public static int getTypeAndGender(int id)
  {
    int result = 0;

    for (int i = 0; i < clothes.length; i++)
    {
      for (int j = 0; j < 4; j++)
      {
        // The first match wins: its slot j is combined with 0x400 for group 0 or 0x800 otherwise,
        // and 0 is returned when nothing matches; e.g. an id in clothes[1][2] gives 0x802.
        if (getClothById(clothes[i][j], id) != null)
        {
          if (i==0)
          {
            result = j | 0x400;
          }
          else
          {
            result = j | 0x800;
          }
          return result;
        }
      }
    }

    return result;
  }

  public int getHangerSprite()
  {
    return 212 + id;
  }
  boolean hasAttribute(int attr)
  {
    boolean ret =false;
    // attributes is not null-checked, unlike cancels, so it must be set before this is called.
    for (int i = 0; i < attributes.length; i++)
    {
      if (attributes[i] == attr)
      {
        ret = true;
          break;
      }
    }
    return ret;
  }

  boolean hasCancels(int cancelID)
  {
    boolean ret = false;

    if (cancels != null)
    {

      for (int i = 0; i < cancels.length; i++)
      {
        if(cancels[i] == cancelID)
        {
          return true;
        }
      }
    }
    return ret;
  }
}
