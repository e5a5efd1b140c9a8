/*
 * Static helpers: the print methods do nothing, log writes to standard output, and getRandom draws
 * from one shared Random.
 */
package c2ma.android.jojofashion2.hvga.Ads;

import java.util.Random;

public class Tools
{
	static Random rand = new Random();

	public static void println(final String s)
	{
	}
	
	public static void println(final int i)
	{
	}

	public static void print(final String s)
	{
	}

	public static void printMemory()
	{
	}

	// Random value in [a, b)
	public static int getRandom(int a, int b)
	{
		// The remainder lies in (-(b-a), b-a), so Math.abs keeps it in [0, b-a); a equal to b
		// divides by zero.
		return Math.abs(rand.nextInt() % (b-a)) + a;
	}
	
	public static void log(String text)
	{
		System.out.println(text);
	}
}
