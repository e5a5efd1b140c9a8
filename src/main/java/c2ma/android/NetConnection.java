/*
 * Adapts a java.net URLConnection to the MIDP HttpsConnection interface. The constructor opens the
 * connection from the URL string, turns input and output on or off from the Connector mode, and
 * disables caching. Getters for URL parts read from the parsed URL. Header and body calls go to
 * the connection, and HTTP-only calls cast it to HttpURLConnection, so those need an http or https
 * URL. Request method and properties must be set before a stream is opened or a response is read,
 * because those calls connect.
 */
package c2ma.android;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpsConnection;
import javax.microedition.io.SecurityInfo;

public class NetConnection implements HttpsConnection {

	private URLConnection connection;

	private URL url;

	private String connectPath;

	private int mode;

	public NetConnection(String name, int mode, boolean flag) {
		connectPath = name;
		this.mode = mode;
		try {
			url = new URL(name);
			connection = url.openConnection();
			// Mode READ_WRITE enables both directions; READ enables input only and WRITE enables
			// output only.
			connection.setDoInput(this.mode == Connector.READ || this.mode == Connector.READ_WRITE);
			connection.setDoOutput(this.mode == Connector.WRITE || this.mode == Connector.READ_WRITE);
			connection.setUseCaches(false);
		} catch (Exception e) {
			// A malformed URL or an openConnection failure is reported as IllegalArgumentException
			// without its cause.
			throw new IllegalArgumentException();
		}

	}

	/**
	 * Casts to HttpURLConnection, so a URL of another scheme throws ClassCastException here.
	 */
	@Override
	public void close() throws IOException {
		((HttpURLConnection) connection).disconnect();
	}

	@Override
	public long getDate() throws IOException {
		return connection.getDate();
	}

	@Override
	public String getEncoding() {
		// Returns the Content-Encoding header, or null when the response has none.
		return ((HttpURLConnection) connection).getContentEncoding();
	}

	@Override
	public long getExpiration() throws IOException {
		return connection.getExpiration();
	}

	@Override
	public String getFile() {
		return url.getFile();
	}

	@Override
	public String getHeaderField(int index) throws IOException {
		return connection.getHeaderField(index);
	}

	@Override
	public String getHeaderField(String name) throws IOException {
		return connection.getHeaderField(name);
	}

	@Override
	public long getHeaderFieldDate(String name, long def) throws IOException {
		return connection.getHeaderFieldDate(name, def);
	}

	@Override
	public int getHeaderFieldInt(String name, int def) throws IOException {
		return connection.getHeaderFieldInt(name, def);
	}

	@Override
	public String getHeaderFieldKey(int index) throws IOException {
		return connection.getHeaderFieldKey(index);
	}

	@Override
	public String getHost() {
		return url.getHost();
	}

	@Override
	public long getLastModified() throws IOException {
		return connection.getLastModified();
	}

	@Override
	public long getLength() {
		// getContentLength gives -1 when the length is unknown.
		return ((HttpURLConnection) connection).getContentLength();
	}

	@Override
	public int getPort() {
		// URL.getPort returns -1 when the URL has no explicit port.
		return url.getPort();
	}

	@Override
	public String getProtocol() {
		return url.getProtocol();
	}

	@Override
	public String getQuery() {
		return url.getQuery();
	}

	@Override
	public String getRef() {
		return url.getRef();
	}

	@Override
	public String getRequestMethod() {
		return ((HttpURLConnection) connection).getRequestMethod();
	}

	@Override
	public String getRequestProperty(String key) {
		return connection.getRequestProperty(key);
	}

	@Override
	public int getResponseCode() throws IOException {
		// Sends the request if it has not been sent yet, and returns -1 when the reply is not
		// valid HTTP.
		return ((HttpURLConnection) connection).getResponseCode();
	}

	@Override
	public String getResponseMessage() throws IOException {
		return ((HttpURLConnection) connection).getResponseMessage();
	}

	@Override
	public SecurityInfo getSecurityInfo() throws IOException {
		return null;
	}

	@Override
	public String getType() {
		return ((HttpURLConnection) connection).getContentType();
	}

	@Override
	public String getURL() {
		// Returns the string exactly as given to the constructor, not a normalized form.
		return connectPath;
	}

	@Override
	public DataInputStream openDataInputStream() throws IOException {
		// Wraps openInputStream, so it reads the same connection stream.
		return new DataInputStream(openInputStream());
	}

	@Override
	public DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}

	@Override
	public InputStream openInputStream() throws IOException {
		// Connects if needed; once connected, request method and properties can no longer be
		// changed.
		return connection.getInputStream();
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		// Needs doOutput, which the constructor sets only for WRITE or READ_WRITE mode.
		return connection.getOutputStream();
	}

	/**
	 * Must come before any stream is opened or a response is read.
	 */
	@Override
	public void setRequestMethod(String method) throws IOException {
		((HttpURLConnection) connection).setRequestMethod(method);
	}

	@Override
	public void setRequestProperty(String key, String value) throws IOException {
		((HttpURLConnection) connection).setRequestProperty(key, value);
	}

}
