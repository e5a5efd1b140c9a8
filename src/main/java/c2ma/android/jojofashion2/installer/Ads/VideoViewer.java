/*
 * Adds nothing to c2ma.android.VideoViewer, exposing it under this package.
 */
package c2ma.android.jojofashion2.installer.Ads;

public class VideoViewer extends c2ma.android.VideoViewer {
}
