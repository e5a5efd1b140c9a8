/*
 * Empty subclass that reuses c2ma.android.AppInstaller unchanged, giving this package its own
 * named type.
 */
package c2ma.android.jojofashion2.qvga.Ads;

public class AppInstaller extends c2ma.android.AppInstaller
{
}
