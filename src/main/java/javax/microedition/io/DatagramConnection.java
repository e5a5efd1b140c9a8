/*
 * Connection for Datagram objects, made by four newDatagram overloads from a size plus an optional
 * buffer and address string, then sent or received. Its two length getters, send, receive and
 * close can all throw IOException.
 */
package javax.microedition.io;

import java.io.IOException;

public interface DatagramConnection extends Connection {
	int getMaximumLength() throws IOException;

	int getNominalLength() throws IOException;

	void send(Datagram datagram) throws IOException;

	void receive(Datagram datagram) throws IOException;

	Datagram newDatagram(int size) throws IOException;

	Datagram newDatagram(int size, String addr) throws IOException;

	Datagram newDatagram(byte[] buf, int size) throws IOException;

	Datagram newDatagram(byte[] buf, int size, String addr) throws IOException;
}
