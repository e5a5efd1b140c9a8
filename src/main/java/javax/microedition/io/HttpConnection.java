/*
 * Content connection for HTTP. Its getters split the URL into protocol, host, file, ref, query and
 * port. The request method and request properties can be set. It reads the response code and
 * message, three date getters and header fields. A header field is looked up by name, with an int
 * or long date default, or by index n, where the key and the value come from separate calls.
 */
package javax.microedition.io;

import java.io.IOException;

public interface HttpConnection extends ContentConnection {
	String getURL();

	String getProtocol();

	String getHost();

	String getFile();

	String getRef();

	String getQuery();

	int getPort();

	String getRequestMethod();

	void setRequestMethod(String method) throws IOException;

	String getRequestProperty(String key);

	void setRequestProperty(String key, String value) throws IOException;

	int getResponseCode() throws IOException;

	String getResponseMessage() throws IOException;

	long getExpiration() throws IOException;

	long getDate() throws IOException;

	long getLastModified() throws IOException;

	String getHeaderField(String name) throws IOException;

	int getHeaderFieldInt(String name, int def) throws IOException;

	long getHeaderFieldDate(String name, long def) throws IOException;

	String getHeaderField(int n) throws IOException;

	String getHeaderFieldKey(int n) throws IOException;
}
