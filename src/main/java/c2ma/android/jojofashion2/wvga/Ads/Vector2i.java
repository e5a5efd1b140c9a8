/*
 * Two-component integer vector whose values are either plain integers or fixed point with BITS
 * fraction bits; the FP methods keep results in that scale, the others work on the raw values.
 */
package c2ma.android.jojofashion2.wvga.Ads;

public class Vector2i {
	/**
	 * With 8 fraction bits, 1.0 is 256, so toFP(3) is 768 and toInt(768) is 3; the arithmetic
	 * right shift floors, so toInt(-1) is -1.
	 */
	static final int BITS = 8;

	public int x;
	public int y;

	Vector2i() {

	}

	Vector2i(int aX, int aY) {
		x = aX;
		y = aY;
	}

	Vector2i(int[] aPos) {
		x = aPos[0];
		y = aPos[1];
	}

	Vector2i(Vector2i aVector) {
		x = aVector.x;
		y = aVector.y;
	}

	static int toFP(int a) {
		return (a << BITS);// fixed point conversion (number * 2^BITS)
	}

	static int toInt(int a) {
		return (a >> BITS);
	}

	void add(Vector2i aVector) {
		x += aVector.x;
		y += aVector.y;
	}

	void div(int aI) {
		x /= aI;
		y /= aI;
	}

	void div(Vector2i aVector) {
		x /= aVector.x;
		y /= aVector.y;
	}

	/**
	 * Shifting before dividing keeps the quotient in fixed point: 3.0 (768) over 2.0 (512) gives
	 * 196608 / 512 = 384, which is 1.5.
	 */
	void divFP(int aI) {
		x = (x << BITS) / aI;
		y = (y << BITS) / aI;
	}

	void divFP(Vector2i aVector) {
		x = (x << BITS) / aVector.x;
		y = (y << BITS) / aVector.y;
	}

	void mul(Vector2i aVector) {
		x *= aVector.x;
		y *= aVector.y;
	}

	/**
	 * Example: 3.0 (768) times 2.0 (512) is 393216, shifted back to 1536, which is 6.0; the
	 * intermediate product overflows int once both factors pass about 181.0.
	 */
	void mulFP(Vector2i aVector) {
		x *= aVector.x;
		y *= aVector.y;

		x = (x >> BITS);
		y = (y >> BITS);
	}

	void set(int aX, int aY) {
		x = aX;
		y = aY;
	}

	void set(Vector2i aPos) {
		x = aPos.x;
		y = aPos.y;
	}

	void sub(Vector2i aVector) {
		x -= aVector.x;
		y -= aVector.y;
	}

	void toFP() {
		x <<= BITS;
		y <<= BITS;
	}

	void toInt() {
		x >>= BITS;
		y >>= BITS;
	}
}
