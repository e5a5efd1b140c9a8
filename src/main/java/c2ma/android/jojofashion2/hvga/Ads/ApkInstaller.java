/*
 * Subclasses the shared c2ma.android.ApkInstaller without adding anything, so the base class's
 * behaviour is available in this package.
 */
package c2ma.android.jojofashion2.hvga.Ads;

public class ApkInstaller extends c2ma.android.ApkInstaller
{
}
