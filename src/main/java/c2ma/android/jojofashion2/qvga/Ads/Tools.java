/*
 * Shared random source for bounded integers; log prints to standard output, and the other print
 * methods do nothing.
 */
package c2ma.android.jojofashion2.qvga.Ads;

import java.util.Random;

public class Tools
{
   static Random rand = new Random();
   
   public static int getRandom( int start, int finalNum )
   {
      // The remainder's absolute value lies in 0..n-1, so start=2 and finalNum=5 give 2..4; equal
      // bounds divide by zero and throw ArithmeticException.
      return Math.abs( rand.nextInt() % (finalNum-start) ) + start;
   }
   
   public static void log( String msg )
   {
      System.out.println( msg );
   }
   
   public static void print( String msg )
   {
   }
   
   public static void println( String msg )
   {
   }
   
   public static void println( int num )
   {
   }
   
   public static void printMemory()
   {
   }      
}
