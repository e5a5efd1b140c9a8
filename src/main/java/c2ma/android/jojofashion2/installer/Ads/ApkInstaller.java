package c2ma.android.jojofashion2.installer.Ads;

/**
 * Apk Installer 
 */
public class ApkInstaller extends c2ma.android.ApkInstaller {
}
