/*
 * Static helpers that share one random generator, draw integers from a half-open range, and log
 * messages to standard output.
 */
package c2ma.android.jojofashion2.installer.Ads;

import java.util.Random;

public class Tools {
	
    static Random rand = new Random();

    /**
     * The result lies from returnMin to returnMax minus one. For 2 and 5, nextInt() % 3 lies in
     * -2..2, abs gives 0..2, and adding 2 gives 2..4.
     */
    public static int getRandom(int returnMin, int returnMax) {
        return Math.abs(rand.nextInt() % (returnMax - returnMin)) + returnMin;
    }

    public static void log(String message){
    	System.out.println(message);
    }
    
	public static void print(String message){		
	}
	
	public static void println(String message){
	}
	
	public static void println(int shr){
	}
	
	public static void printMemory() {
	}
}
