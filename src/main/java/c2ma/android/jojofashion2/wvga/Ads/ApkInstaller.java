/*
 * Empty subclass that makes c2ma.android.ApkInstaller available in this wvga package.
 */
package c2ma.android.jojofashion2.wvga.Ads;

public class ApkInstaller extends c2ma.android.ApkInstaller
{
}
