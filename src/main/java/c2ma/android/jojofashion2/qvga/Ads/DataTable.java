/*
 * A property holding Integer values under string keys on a game object. The static helpers find it
 * by hash type 32: getInteger returns the default when the table or the key is absent, and
 * setInteger creates and attaches the table on first write.
 */
package c2ma.android.jojofashion2.qvga.Ads;

import java.util.Hashtable;

public class DataTable extends GameProperty{

	public Hashtable table = new Hashtable();
	
	DataTable(){
		mHashType = 32;
	}
	
	public static DataTable getDataTable(GameObject object,boolean forceCreate){
		DataTable dTable = (DataTable) object.getPropertyByHashType((byte) 32);
		
		// Reads pass false, so only writes ever attach a table.
		if(dTable== null && forceCreate){
			dTable = new DataTable();
			object.addProperty(dTable);
		}
		
		return dTable;
	}
	

	public static int getInteger(GameObject object,String key,int defaultVal){
		int res = defaultVal;
		
		DataTable table = getDataTable(object,false);
		if(table != null){
			Integer i = (Integer) table.table.get(key);
			if(i != null){
				res = i.intValue();
			}
		}
		return res;	
	}
	

	public static void setInteger(GameObject object,String key,int integer){
		DataTable table = getDataTable(object,true);
		table.table.put(key,new Integer(integer));
	}
	@Override
	BaseObject createCopy(BaseObject object) {
		DataTable clone = (DataTable) object;
		if(clone == null){
			clone = new DataTable();
		}
		
		// The copy starts empty; entries are not carried over.
		return clone;
	}

	@Override
	void onInit(GameObject object) {
		
	}

	@Override
	void onUpdate(GameObject object) {
		
		
	}

}
