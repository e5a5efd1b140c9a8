/*
 * Exposes the base c2ma.android.Downloader here, adding nothing.
 */
package c2ma.android.jojofashion2.wvga.Ads;

public class Downloader extends c2ma.android.Downloader
{
}
