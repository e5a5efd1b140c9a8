/*
 * Empty subclass that reuses c2ma.android.ApkInstaller unchanged, giving this package its own
 * named type.
 */
package c2ma.android.jojofashion2.qvga.Ads;

public class ApkInstaller extends c2ma.android.ApkInstaller
{
}
