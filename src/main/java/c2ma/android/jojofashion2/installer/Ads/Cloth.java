/*
 * Holds the clothing catalogue as one static table and looks items up by numeric id. The table is
 * indexed by gender slot, then by type below ClothingItem.TYPE_MAX, then by item. Searches visit
 * slot 0 first, then types in order, and the first match wins. The type and gender helpers return
 * a type index combined with a gender flag.
 */
package c2ma.android.jojofashion2.installer.Ads;

public class Cloth
{
	/**
	 * Must be assigned before any static lookup runs, since those read clothes.length directly.
	 * Slot 0 holds female items and every other slot holds male items.
	 */
	public static Cloth[][][] clothes;
	
	public  short id;
	public  byte layer;
	public  byte backIndex;
	public  short[] cancels = null;
	public  short[] attributes;


	/**
	 * Linear scan that stops at the first match. Unlike cancels, attributes has no null check, so
	 * it must be set.
	 */
	boolean hasAttribute(int clothAttributeId)
	{
		boolean result = false;
		
		for (int i = 0; i < attributes.length; i++)
		{
			if (attributes[i] == clothAttributeId)
			{
				result = true;
				break;
			}
		}

		return result;
	}
	
	boolean hasCancels(int clothCancelID)
	{
                boolean result = false;
                
                if(cancels!=null)
                {
		for (int i = 0; i < cancels.length; i++)
		{
			if (cancels[i] == clothCancelID)
			{
				result = true;
				break;
			}
		}
                }
                
		return result;
	}
	
	public static int getGender(int key)
	{
		return getTypeAndGender(key);
	}
	
	public static int getType(int key)
	{
		return getTypeAndGender(key) & ClothingItem.TYPE_FLAGS;
	}
	
	public int getHangerSprite()
	{
		// The sprite index is the id shifted by a fixed 212, so id 5 gives sprite 217.
		int spritID = id + 212;
		return spritID;
	}
	
	/**
	 * Example: an id found in clothes[1][3] returns 3 | GENDER_MALE. An id found nowhere returns
	 * 0.
	 */
	public static int getTypeAndGender(int id)
	{
		for(int i = 0; i < clothes.length; i++)
		{
			for(int j = 0; j < ClothingItem.TYPE_MAX; j++)
			{
				Cloth temp = getClothById(clothes[i][j], id);
				if (temp != null)
				{
					if(i==0)
						return j | ClothingItem.GENDER_FEMALE;
					else
						return j | ClothingItem.GENDER_MALE;
				}
			}
		}
		return 0;
	}
	
	public static Cloth getClothById(Cloth[] clothes, int id)
	{
		Cloth result = null;
		
		if (clothes != null)
		{
			for(int i = 0; i < clothes.length; i++)
			{
				// Every entry in a non-null row must itself be non-null.
				if(clothes[i].id == id)
				{
					return clothes[i];
				}
			}
		}

		return result;
	}
	
	public static Cloth getClothById(int id)
	{
		for(int i = 0; i < clothes.length; i++)
		{
			for(int j = 0; j < ClothingItem.TYPE_MAX; j++)
			{
				Cloth temp = getClothById(clothes[i][j], id);
				if(temp != null)return temp;
			}
		}
		return null;
	}
	
	
	
}
