/*
 * Empty type that HttpsConnection.getSecurityInfo returns; it declares no members.
 */
package javax.microedition.io;

public interface SecurityInfo {
}
