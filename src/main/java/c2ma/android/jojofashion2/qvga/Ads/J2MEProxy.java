/*
 * Empty subclass that places the shared proxy class under this package.
 */
package c2ma.android.jojofashion2.qvga.Ads;

public class J2MEProxy extends c2ma.android.J2MEProxy {

}
