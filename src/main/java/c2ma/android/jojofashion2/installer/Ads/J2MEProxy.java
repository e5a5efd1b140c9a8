/*
 * Exposes the base J2MEProxy under this package name, adding no behavior.
 */
package c2ma.android.jojofashion2.installer.Ads;

public class J2MEProxy extends c2ma.android.J2MEProxy
{
	
}
