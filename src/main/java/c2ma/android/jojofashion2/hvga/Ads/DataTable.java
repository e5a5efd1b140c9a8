/*
 * Attaches a string-keyed table of Integer values to a game object as property type 32. setInteger
 * creates the property on first write, while getInteger never creates it and returns the default
 * when the table or the key is absent.
 */
package c2ma.android.jojofashion2.hvga.Ads;

import java.util.Hashtable;

public class DataTable extends GameProperty {
	public Hashtable table;

	DataTable() {
		table = new Hashtable();
		mHashType = 32;
	}

	public static DataTable getDataTable( GameObject node, boolean force) {
		DataTable c = ( DataTable) node.getPropertyByHashType( ( byte) 32);
		if ( c == null && force) {
			c = new DataTable();
			node.addProperty( c);
		}
		return c;
	}

	public static int getInteger( GameObject owner, String key, int def) {
		int value = def;
		DataTable d = getDataTable( owner, false);
		if ( d != null) {
			Integer i = ( Integer) d.table.get( key);
			if ( i != null) {
				value = i.intValue();
			}
		}
		return value;
	}

	public static void setInteger( GameObject owner, String key, int value) {
		DataTable d = getDataTable( owner, true);
		d.table.put( key, new Integer( value));
	}

	@Override
	BaseObject createCopy( BaseObject baseobject) {
		DataTable c = ( DataTable) baseobject;
		// A copy reuses the given table or starts an empty one; this table's entries are not
		// carried over.
		DataTable c1 = ( c == null ? new DataTable() : c);
		return c1;
	}

	@Override
	void onInit( GameObject owner) {
	}

	@Override
	void onUpdate( GameObject owner) {
	}
}
