package javax.microedition.io;

import java.io.IOException;

/** The datagram's own members; the port's DatagramObj holds no DataInput/DataOutput. */
public interface Datagram {
	String getAddress();

	byte[] getData();

	int getLength();

	int getOffset();

	/**
	 * Only the string form declares IOException; the Datagram form does not.
	 */
	void setAddress(String address) throws IOException;

	void setAddress(Datagram reference);

	void setLength(int length);

	void setData(byte[] buffer, int offset, int length);

	void reset();
}
