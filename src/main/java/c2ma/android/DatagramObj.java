package c2ma.android;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.microedition.io.Datagram;

public class DatagramObj implements Datagram {
	/**
	 * Size passed to the constructor; getLength reports DataLength from setData, not this value.
	 */
	public int lenght;

	byte[] DataBuf;

	int DataOffset;

	int DataLength;

	private String Address;

	InetAddress DGip;

	int DGport;

	public DatagramObj(int lenght) {
		super();
		this.lenght = lenght;

		try {
			// Default address so DGip is set before setAddress runs; if the lookup fails the trace
			// is printed and DGip stays null.
			DGip = InetAddress.getByName("0");
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

	}

	public String getAddress() {
		System.out.println("DatagramObj - getAddress()");
		return null;
	}

	public byte[] getData() {
		System.out.println("DatagramObj - getData()");
		return DataBuf;
	}

	public int getLength() {
		System.out.println("DatagramObj - getLength()");
		return DataLength;
	}

	public int getOffset() {
		System.out.println("DatagramObj - getOffset()");
		return 0;
	}

	public void reset() {
		System.out.println("DatagramObj - reset()");
		try {
			DGip = InetAddress.getByName("0");
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		Address = null;
		DataBuf = null;
	}

	public void setAddress(String address) throws IOException {
		Address = address;
		System.out.println("DatagramObj - setAddress(String o0)");

		// expected form: "datagram://host:port"
		String[] splitted = Address.split(":");

		try {
			DGip = InetAddress.getByName(splitted[1].substring(2));
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		// A string without a third ':' part makes the array access throw, and a non-numeric port
		// makes parseInt throw NumberFormatException.
		DGport = Integer.parseInt(splitted[2]);

		System.out.println("DGip: " + DGip);
		System.out.println("DGport: " + DGport);
		System.out.println("Address: " + Address);
	}

	public void setAddress(Datagram datagram) {
		System.out.println("DatagramObj - setAddress(Datagram o0)");

	}

	public void setData(byte[] buffer, int offset, int length) {
		// Keeps a reference to the caller's array, not a copy, so later writes to it change this
		// datagram's data.
		DataBuf = buffer;
		DataOffset = offset;
		DataLength = length;
		System.out.println("DatagramObj - setData(byte[] b1, int i2, int i3)");
	}

	public void setLength(int length) {
		System.out.println("DatagramObj - setLength(int i0)");

	}

}
