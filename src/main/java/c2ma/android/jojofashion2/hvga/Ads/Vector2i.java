/*
 * Two-component int vector with in-place arithmetic, plus helpers converting to and from fixed
 * point with 8 fractional bits.
 */
package c2ma.android.jojofashion2.hvga.Ads;

// Integer vector; the FP helpers use fixed point with BITS fractional bits
public class Vector2i
{
	static final int	BITS		= 8;

	public int			x;
	public int			y;

	Vector2i()
	{
	}

	Vector2i(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	Vector2i(int xy[])
	{
		x = xy[0];
		y = xy[1];
	}

	Vector2i(Vector2i v)
	{
		x = v.x;
		y = v.y;
	}

	void set(int i, int j)
	{
		this.x = i;
		this.y = j;
	}

	void set(Vector2i v)
	{
		this.x = v.x;
		this.y = v.y;
	}

	static int toFP(int y)
	{
		// For example, toFP(3) = 768.
		return y << BITS;
	}

	void toFP()
	{
		x = toFP(x);
		y = toFP(y);
	}

	static int toInt(int y)
	{
		// Arithmetic shift floors, so toInt(300) = 1 and toInt(-1) = -1.
		return y >> BITS;
	}

	void toInt()
	{
		x = toInt(x);
		y = toInt(y);
	}

	void mul(Vector2i v)
	{
		this.x *= v.x;
		this.y *= v.y;
	}

	void mulFP(Vector2i v)
	{
		this.x *= v.x;
		this.y *= v.y;
		// The product of two fixed-point values carries 16 fractional bits; the shift brings it
		// back to 8.
		this.x >>= BITS;
		this.y >>= BITS;
	}

	void div(Vector2i v)
	{
		this.x /= v.x;
		this.y /= v.y;
	}

	void div(int div)
	{
		this.x /= div;
		this.y /= div;
	}

	void divFP(Vector2i v)
	{
		this.x = (this.x << BITS) / v.x;
		this.y = (this.y << BITS) / v.y;
	}

	void divFP(int div)
	{
		// A fixed-point value divided by a plain integer stays fixed point, so no shift is needed.
		this.x /= div;
		this.y /= div;
	}

	void add(Vector2i v)
	{
		this.x += v.x;
		this.y += v.y;
	}

	void sub(Vector2i v)
	{
		this.x -= v.x;
		this.y -= v.y;
	}

};
