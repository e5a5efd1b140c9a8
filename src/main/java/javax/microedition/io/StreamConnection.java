/*
 * Joins input and output connections into one type without adding members.
 */
package javax.microedition.io;

public interface StreamConnection extends InputConnection, OutputConnection {
}
