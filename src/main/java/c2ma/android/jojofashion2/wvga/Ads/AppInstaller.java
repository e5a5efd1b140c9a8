/*
 * Empty subclass that makes c2ma.android.AppInstaller available in this wvga package.
 */
package c2ma.android.jojofashion2.wvga.Ads;

public class AppInstaller extends c2ma.android.AppInstaller
{
}
