/*
 * Integer values attached to a game object as a property, stored under string keys in a Hashtable.
 * The static helpers find the property by its hash type: setInteger creates it on demand, and
 * getInteger only reads, returning the default when the table or the key is missing.
 */
package c2ma.android.jojofashion2.installer.Ads;

import java.util.Hashtable;

public class DataTable extends GameProperty
{	
	public Hashtable table = new Hashtable();
	
	public static int getInteger(GameObject current, String key, int defaultVal)
	{	
		int result = defaultVal;
		DataTable table = getDataTable(current, false);
		if (table != null)
		{
			Integer test = (Integer)table.table.get(key);
			if (test != null)
				result = test.intValue();
		}
		
		return result;
	}
	
	public static DataTable getDataTable(GameObject current, boolean addIfNotThere)
	{
		DataTable result = (DataTable)current.getPropertyByHashType(Hash.DATA_TABLE);
		// getInteger passes false, so a read never attaches a table to the object.
		if (result == null && addIfNotThere)
		{
			result = new DataTable();
			current.addProperty(result);
		}
		
		return result;
	}
	
	public static void setInteger(GameObject current, String key, int val)
	{
		DataTable table = getDataTable(current, true);
		table.table.put(key, new Integer(val));
	}
	
	DataTable()
	{
		mHashType = Hash.DATA_TABLE;
	}

	BaseObject createCopy(BaseObject copyInto)
	{		
		DataTable newData = (DataTable)copyInto;
		if (newData == null)
			newData = new DataTable();
		// Hashtable.clone copies the key mapping, so later puts on either table do not affect the
		// other, while the Integer values themselves are shared.
		newData.table = (Hashtable)table.clone();
		
		return newData;
	}

	void onInit(GameObject mThis)
	{

	}

	void onUpdate(GameObject mThis)
	{
		
	}

}
