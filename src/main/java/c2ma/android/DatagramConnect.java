/*
 * Adapts the MIDP DatagramConnection interface to java.net UDP sockets. The constructor takes the
 * host and port from the connection URL. send and receive share one DatagramSocket that is created
 * lazily, so whichever of them runs first decides how it is bound. Datagrams must be DatagramObj
 * instances, whose buffer, length and address fields are read and written directly.
 */
package c2ma.android;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;

public class DatagramConnect implements DatagramConnection
{
	InetAddress ip;
	int port;
	boolean timeout;
	int readWriteMode;
	int recievenumber = 0;
	DatagramSocket socket;
	DatagramPacket dp;
	
	public DatagramConnect(String url, int readWriteMode, boolean timeout)
	{
		// url is scheme://host:port
		String[] urlarray = url.split(":");
		
		try {
			ip = InetAddress.getByName(urlarray[1].substring(2));
		} catch (UnknownHostException e) {
			// If the host cannot be resolved, ip stays null and construction still continues.
			e.printStackTrace();
		}
		// A URL without a numeric third part throws here instead.
		this.port = Integer.parseInt(urlarray[2]);
		this.timeout = timeout;
		this.readWriteMode = readWriteMode;
		System.out.println("ip: " + ip);
		System.out.println("ip: " + urlarray[1].substring(2));
		System.out.println("port: " + port);
	}

	@Override
	public void close() throws IOException
	{
		System.out.println("DatagramConnect - close()");
		this.ip = null;
		if (this.socket != null)
			this.socket.close();
		// Nulling the socket lets the next send or receive create a fresh one.
		this.socket = null;
		this.dp = null;
	}

	@Override
	public int getMaximumLength() throws IOException
	{
		System.out.println("DatagramConnect - getMaximumLength()");
		return 0;
	}

	@Override
	public int getNominalLength() throws IOException
	{
		System.out.println("DatagramConnect - getNominalLength()");
		return 0;
	}

	@Override
	public Datagram newDatagram(int size) throws IOException
	{
		System.out.println("DatagramConnect - newDatagram(int i0)");
		return new DatagramObj(size);
	}

	@Override
	public Datagram newDatagram(int size, String addr) throws IOException
	{
		System.out.println("DatagramConnect - newDatagram(int i0, String o1)");
		return null;
	}

	@Override
	public Datagram newDatagram(byte[] buf, int size) throws IOException
	{
		System.out.println("DatagramConnect - newDatagram(byte[] b1, int i2)");
		return null;
	}

	@Override
	public Datagram newDatagram(byte[] buf, int size, String addr) throws IOException
	{
		System.out.println("DatagramConnect - newDatagram(byte[] b1, int i2, String o3)");
		return null;
	}

	@Override
	public void receive(Datagram datagram) throws IOException
	{
		recievenumber = recievenumber +1;
		System.out.println("-------------------- receive packet(?) "+recievenumber+"--------------------");
		DatagramObj temp = (DatagramObj) datagram;
		byte[] i = new byte[500];
		// Each call uses a new 500-byte buffer, so longer packets are cut to 500 bytes.
		dp = new DatagramPacket(i, i.length);
		// Binding to the URL's port makes the socket listen there, unless an earlier send already
		// created it on an ephemeral port.
		if (socket == null)
			socket = new DatagramSocket(port);
		socket.receive(dp);
		// DataLength marks how many bytes of the buffer hold packet data.
		temp.DataBuf = i;
		temp.DataLength = dp.getLength();
		System.out.println("DatagramConnect - receive(Datagram o0)");
	}

	@Override
	public void send(Datagram datagram) throws IOException
	{
		DatagramObj temp = (DatagramObj) datagram;
		// A datagram whose address equals the one resolved from "0" goes to the connection's own
		// host and port.
		if(!temp.DGip.equals(InetAddress.getByName("0")))
			dp = new DatagramPacket(temp.DataBuf, temp.DataLength, temp.DGip, temp.DGport);
		else
			dp = new DatagramPacket(temp.DataBuf, temp.DataLength, ip, port);
		if (socket == null)
			socket = new DatagramSocket();
		socket.send(dp);
		System.out.println("DatagramConnect - send(Datagram o0)");
	}
	
}
