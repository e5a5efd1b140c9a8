package c2ma.android.jojofashion2.hvga.Ads;

/**
 * AppInstaller
 */
public class AppInstaller extends c2ma.android.AppInstaller
{
}
