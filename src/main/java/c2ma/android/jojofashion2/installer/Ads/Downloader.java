/*
 * Adds nothing to the shared c2ma.android.Downloader base.
 */
package c2ma.android.jojofashion2.installer.Ads;

public class Downloader extends c2ma.android.Downloader
{
}
