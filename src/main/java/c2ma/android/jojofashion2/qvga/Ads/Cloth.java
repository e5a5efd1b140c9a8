/*
 * Holds wearable item records in a static table indexed by row, then item type, then position, and
 * looks them up by id. Row 0 is tagged female and every other row male when getTypeAndGender packs
 * the type index with a gender flag.
 */
package c2ma.android.jojofashion2.qvga.Ads;

public class Cloth
{

	public byte layer;
	public short id;
	public short[] attributes;
	public short[] cancels;// = those items cant be worn simultaneously with this one
	public byte backIndex;


	
	/**
	 * Indexed [row][type][n]; lookups scan types 0 to ClothingItem.TYPE_MAX - 1 in each row, and a
	 * null type slot is skipped.
	 */
	public static Cloth[][][] clothes;

	/**
	 * Scans rows, then types, in order, so the first match wins if an id repeats; returns null
	 * when no item has it.
	 */
	public static Cloth getClothById(int id)
	{
		for (int i = 0; i < clothes.length; i++)
		{
			for (int j = 0; j < ClothingItem.TYPE_MAX; j++)
			{
				Cloth c = getClothById(clothes[i][j], id);
				if (c != null)
					return c;
			}
		}

		return null;
	}

	public static Cloth getClothById(Cloth[] clothes, int id)
	{
		if (clothes != null)
		{
			for (int i = 0; i < clothes.length; i++)
			{
				if (clothes[i].id == id)
					return clothes[i];
			}
			return null;
		}
		return null;
	}

	public static int getGender(int id) { return getTypeAndGender(id); }

	public static int getType(int id)
	{
		// Masking with TYPE_FLAGS drops the gender bits and leaves the type index.
		return getTypeAndGender(id) & ClothingItem.TYPE_FLAGS;
	}

	/**
	 * Type 2 found in row 1 gives 2 | GENDER_MALE; an absent id gives 0.
	 */
	public static int getTypeAndGender(int id)
	{
		for (int i = 0; i < clothes.length; i++)
		{
			for (int j = 0; j < ClothingItem.TYPE_MAX; j++)
			{
				if (getClothById(clothes[i][j], id) != null)
				{
					if (i == 0)
						return j | ClothingItem.GENDER_FEMALE;

					return j | ClothingItem.GENDER_MALE;
				}
			}
		}
		return 0;
	}

	public int getHangerSprite()
	{
		return id + 212;
	}

	boolean hasAttribute(int aId)
	{
		for(int i = 0; i < attributes.length;i++){
			if(attributes[i] == aId){
				return true;
			}
		}
		return false;
	}
	/**
	 * A null cancels array means the item conflicts with nothing.
	 */
	boolean hasCancels(int cId){
		if(cancels != null){
			for(int i = 0; i < cancels.length;i++){
				if(cancels[i] == cId){
					return true;
				}
			}
		}
		return false;
	}

}
