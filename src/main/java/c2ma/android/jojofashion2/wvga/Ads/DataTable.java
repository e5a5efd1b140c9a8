/*
 * Per-object store of Integer values under String keys, kept as a property of hash type 32 on a
 * GameObject. getInteger only reads and returns the default when the table or key is absent.
 * setInteger creates and attaches the table on demand.
 */
package c2ma.android.jojofashion2.wvga.Ads;

import java.util.Hashtable;

public class DataTable extends GameProperty
{
  DataTable()
  {
    mHashType = 32;
  }

  public Hashtable table = new Hashtable();

  public static int getInteger(GameObject go, String ident, int def)
  {
    int ret = def;

    DataTable m = getDataTable(go, false);
    if (m != null)
    {
      // Values read here must be Integers, since the cast is unchecked.
      Integer it = (Integer)m.table.get(ident);
      if (it != null)
      {
        ret = it.intValue();
      }
    }
    return ret;
  }

  public static void setInteger(GameObject go, String ident, int value)
  {
    DataTable m = getDataTable(go, true);
    m.table.put(ident, new Integer(value));
  }

  public static DataTable getDataTable(GameObject go, boolean create)
  {
    DataTable m = (DataTable)go.getPropertyByHashType((byte) 32);
    // With create false, a missing table yields null and nothing is attached.
    if (m == null && create)
    {
      m = new DataTable();
      go.addProperty(m);
    }
    return m;
  }

  @Override
  BaseObject createCopy(BaseObject rhs)
  {
    DataTable i = (DataTable)rhs;

    if (i == null)
    {
      i = new DataTable();
    }
    // Hashtable.clone is shallow, but the Integer values are immutable, so later puts on either
    // table do not affect the other.
    i.table = (Hashtable)table.clone();
    return i;
  }

  @Override
  void onInit(GameObject go)
  {
  }

  @Override
  void onUpdate(GameObject go)
  {
  }
}
