/*
 * Exposes the shared c2ma.android video viewer under this package, adding no behaviour.
 */
package c2ma.android.jojofashion2.wvga.Ads;

public class VideoViewer extends c2ma.android.VideoViewer {
}
