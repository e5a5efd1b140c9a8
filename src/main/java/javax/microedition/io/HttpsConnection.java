/*
 * HTTP connection that also hands out a SecurityInfo, and may throw IOException.
 */
package javax.microedition.io;

import java.io.IOException;

public interface HttpsConnection extends HttpConnection {
	SecurityInfo getSecurityInfo() throws IOException;
}
