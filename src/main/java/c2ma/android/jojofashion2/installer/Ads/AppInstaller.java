/*
 * Adds nothing to c2ma.android.AppInstaller; it only gives it this package.
 */
package c2ma.android.jojofashion2.installer.Ads;

public class AppInstaller extends c2ma.android.AppInstaller {
}
