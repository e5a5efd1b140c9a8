/*
 * Stream connection that can also report a type string, an encoding string and a long length.
 */
package javax.microedition.io;

public interface ContentConnection extends StreamConnection {
	String getType();

	String getEncoding();

	long getLength();
}
