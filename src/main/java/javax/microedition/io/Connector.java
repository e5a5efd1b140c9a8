/*
 * Routes MIDP connection URLs by scheme prefix to the port's file, HTTP(S) and datagram classes.
 * The shorter overloads fall into the three-argument form with READ_WRITE and no timeouts.
 */
package javax.microedition.io;

import java.io.IOException;

import c2ma.android.DatagramConnect;
import c2ma.android.FileConnect;
import c2ma.android.NetConnection;

/** Hands each URL on, by its scheme, to the port's own connection classes. */
public class Connector {
	public static final int READ = 1;
	public static final int WRITE = 2;
	public static final int READ_WRITE = 3;

	public static Connection open(String name) throws IOException {
		return open(name, READ_WRITE, false);
	}

	public static Connection open(String name, int mode) throws IOException {
		return open(name, mode, false);
	}

	public static Connection open(String name, int mode, boolean timeouts) throws IOException {
		if (name.startsWith("file://")) {
			return new FileConnect(name, mode);
		}
		if (name.startsWith("http://") || name.startsWith("https://")) {
			return new NetConnection(name, mode, timeouts);
		}
		if (name.startsWith("datagram://")) {
			return new DatagramConnect(name, mode, timeouts);
		}
		throw new ConnectionNotFoundException(name);
	}
}
