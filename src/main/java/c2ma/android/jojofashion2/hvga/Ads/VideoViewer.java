/*
 * Adds nothing to c2ma.android.VideoViewer; it only gives it this package.
 */
package c2ma.android.jojofashion2.hvga.Ads;

public class VideoViewer extends c2ma.android.VideoViewer
{
}
