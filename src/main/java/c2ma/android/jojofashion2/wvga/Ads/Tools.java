/*
 * Static helpers for random integers and console logging; every print method except log has an
 * empty body and discards its input.
 */
package c2ma.android.jojofashion2.wvga.Ads;

import java.util.Random;

public class Tools {
	static Random rand = new Random();

	public static int getRandom(int min, int max) {
		// Returns a value from min to max-1, e.g. min 3 and max 7 give a remainder of -3..3, abs
		// 0..3, plus 3.
		return Math.abs(rand.nextInt() % (max - min)) + min;
	}

	public static void log(String aMsg) {
		System.out.println(aMsg);
	}

	public static void print(String aMsg) {
	}

	public static void printMemory() {
	}

	public static void println(int aMsg) {
	}

	public static void println(String aMsg) {
	}
}
