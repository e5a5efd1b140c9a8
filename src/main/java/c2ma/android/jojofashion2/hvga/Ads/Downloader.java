/*
 * Puts the shared c2ma.android.Downloader into this game's package unchanged.
 */
package c2ma.android.jojofashion2.hvga.Ads;

public class Downloader extends c2ma.android.Downloader {
}
