/*
 * An integer 2D vector that can also hold 8-bit fixed-point values, scaled by 256. Nothing records
 * which scale a vector is in, so callers must track it themselves.
 */
package c2ma.android.jojofashion2.installer.Ads;

public class Vector2i {

	static final int BITS = 8;

	Vector2i(){		
	}
	
	Vector2i(int X, int Y){
		x = X; y = Y;
	}
	
	Vector2i(int[] p){
		x = p[0]; y = p[1];
	}
	
	Vector2i(Vector2i v){
		x = v.x; y = v.y;
	}
	
	static int toFP(int i){
		return ( i << BITS );
	}

	static int toInt(int fi){
		return ( fi >> BITS );
	}
	
	void add(Vector2i v)
	{
		x += v.x;
		y += v.y;
	}
	
	void div(int v)
	{
		x /= v;
		y /= v;
	}
	
	void div(Vector2i v)
	{
		x /= v.x;
		y /= v.y;
	}

	public int x;
	public int y;
	
	void divFP(int v)
	{
		x /= v;
		y /= v;
	}
	
	void divFP(Vector2i v)
	{
		// Shifting the numerator first keeps the quotient in fixed point: 768 << 8 / 512 = 384,
		// which is 1.5.
		x = (x << BITS) / v.x;
		y = (y << BITS) / v.y;
	}
	
	void mul(Vector2i v)
	{
		x *= v.x;
		y *= v.y;
	}
	
	void mulFP(Vector2i v)
	{
		x *= v.x;
		y *= v.y;
		// The product of two fixed-point values is scaled by 65536, so shifting right by 8 bits
		// brings it back to 256.
		x >>= BITS;
		y >>= BITS;
	}
	
	void set(int X, int Y)
	{
		x = X; y = Y;
	}
	
	void set(Vector2i v)
	{
		x = v.x; y = v.y;
	}
	
	void sub(Vector2i v)
	{
		x -= v.x;
		y -= v.y;
	}

	void toFP()
	{
		x = x << BITS;
		y = y << BITS;
	}
	
	void toInt()
	{
		x = x >> BITS;
		y = y >> BITS;
	}
}
