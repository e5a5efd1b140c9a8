/*
 * Empty subclass that makes the shared c2ma.android VideoViewer available in this package.
 */
package c2ma.android.jojofashion2.qvga.Ads;

public class VideoViewer extends c2ma.android.VideoViewer
{
}
