/*
 * Exposes the shared c2ma.android.Downloader under this game's package.
 */
package c2ma.android.jojofashion2.qvga.Ads;

public class Downloader extends c2ma.android.Downloader {
	
}
