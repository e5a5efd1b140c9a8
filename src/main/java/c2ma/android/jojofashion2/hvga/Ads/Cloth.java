/*
 * Looks up clothing items held in the static clothes table and derives an item's type and gender
 * from where it sits. The first index picks the gender, with 0 meaning female and any other value
 * male. The second index, scanned over 0..3, is the type slot. Each lookup is a linear scan over
 * every entry.
 */
package c2ma.android.jojofashion2.hvga.Ads;

public class Cloth {
	public short id;
	public byte layer;
	public byte backIndex;
	public short[] attributes;
	public short[] cancels;
	/**
	 * Indexed as clothes[gender][type][n]; each clothes[i] must hold at least four slots, but a
	 * slot may be null and is then skipped.
	 */
	public static Cloth[][][] clothes;
	
	public static Cloth getClothById(int id) {
		for (int i = 0; i < clothes.length; i++) {
			for (int j = 0; j < 4; j++) {
				Cloth cloth = getClothById(clothes[i][j],id);
				if (cloth != null) { return cloth; }
			}
		}
		return null;                                 
	}
	
	public static Cloth getClothById(Cloth[] clothes, int id) {
		if ( clothes != null) {
			for (int i=0; i<clothes.length; i++) {
				if (clothes[i].id == id) { return clothes[i]; }
			}
		}
		return null; 
	}
	
	public static int getGender( int id) { return getTypeAndGender( id); }
	
	public static int getType( int id) { return getTypeAndGender(id) & ClothingItem.TYPE_FLAGS; }
	
	/**
	 * Returns the type slot j ORed with a gender flag. For example, an item found in clothes[0][2]
	 * gives 2 | GENDER_FEMALE. If no item has the id, the result is 0.
	 */
	public static int getTypeAndGender( int id) {
		int result=0;
		for (int i = 0; i < clothes.length; i++) {
			for (int j = 0; j < 4; j++) {
				Cloth cloth = getClothById(clothes[i][j],id);
				if (cloth != null) {
					result = ( i == 0 ? j | ClothingItem.GENDER_FEMALE : j | ClothingItem.GENDER_MALE);
					return result;
				}
			}
		}
		return 0;                                
	}

	public int getHangerSprite() { return id + 212;	}

	/**
	 * Expects attributes to be non-null, unlike hasCancels, which treats a null cancels array as
	 * empty.
	 */
	boolean hasAttribute( int at) {
		boolean has = false;
		for ( int i = 0; i < attributes.length; i++) {
			if ( attributes[ i] == at) {
				has = true;
				break;
			}
		}
		return has;
	}

	boolean hasCancels( int cancel) {
		boolean has = false;
		if ( cancels != null) {
			for ( int i = 0; i < cancels.length; i++) {
				if ( cancels[ i] == cancel) {
					has = true;
					break;
				}
			}
		}
		return has;
	}

}
