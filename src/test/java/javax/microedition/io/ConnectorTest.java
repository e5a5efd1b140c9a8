/*
 * Checks that Connector.open hands file, http and datagram URLs to working connections, using real
 * local resources: files under the external storage directory, a JDK HttpServer on a loopback
 * port, and UDP sockets on loopback. Each test casts the returned connection to the interface for
 * its scheme. It then checks the results against plain java.io and java.net counterparts: file
 * contents and listings, requests seen by the server, and packets exchanged with a socket.
 */
package javax.microedition.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.microedition.io.file.FileConnection;

import c2ma.android.jojofashion2.installer.Ads.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Connector.open hands each scheme to the port's connections, as a MIDlet would use them. */
@RunWith(AppTestRunner.class)
public class ConnectorTest {
	static String url(File f) {
		return "file://" + f.getAbsolutePath();
	}

	@Test
	public void aFileIsWrittenReadListedRenamedAndDeleted() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "saves");
		FileConnection d = (FileConnection) Connector.open(url(dir));
		// The directory connection d stays open for the list calls made at the end.
		d.mkdir();
		assertTrue(d.isDirectory());
		FileConnection f = (FileConnection) Connector.open(url(new File(dir, "a.txt")), Connector.READ_WRITE);
		f.create();
		try (OutputStream out = f.openOutputStream()) {
			out.write("hello".getBytes(StandardCharsets.US_ASCII));
		}
		// f is used again after this close, for rename, getName and delete.
		f.close();
		FileConnection a = (FileConnection) Connector.open(url(new File(dir, "a.txt")), Connector.READ_WRITE);
		// Writing "p!" at offset 3 keeps "hel" and overwrites "lo", giving "help!" with the size
		// unchanged at 5.
		try (OutputStream out = a.openOutputStream(3)) { // keeps what stands before the offset
			out.write("p!".getBytes(StandardCharsets.US_ASCII));
		}
		a.close();
		FileConnection r = (FileConnection) Connector.open(url(new File(dir, "a.txt")), Connector.READ);
		try (DataInputStream in = r.openDataInputStream()) {
			byte[] b = new byte[5];
			in.readFully(b);
			assertArrayEquals("help!".getBytes(StandardCharsets.US_ASCII), b);
		}
		assertEquals(5, r.fileSize());
		r.close();
		assertEquals(List.of("a.txt"), Collections.list((Enumeration<?>) d.list()));
		// The pattern "a*", with hidden files excluded, still matches a.txt.
		assertEquals(List.of("a.txt"), Collections.list((Enumeration<?>) d.list("a*", false)));
		f.rename("b.txt");
		assertEquals("b.txt", f.getName());
		assertTrue(new File(dir, "b.txt").exists());
		f.delete();
		assertFalse(f.exists());
		assertEquals(0, Collections.list((Enumeration<?>) d.list()).size());
	}

	@Test
	public void aConnectionOpenedForReadRefusesToWriteAndAMissingFileFails() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "missing.bin");
		// Opening a missing file in READ mode does not fail; the refusal to write has to come as a
		// SecurityException, and only reading a missing file fails, with FileNotFoundException.
		FileConnection c = (FileConnection) Connector.open(url(file), Connector.READ);
		try {
			c.openOutputStream();
			fail();
		} catch (SecurityException expected) {
		}
		assertFalse(c.exists());
		try {
			c.openInputStream();
			fail();
		} catch (FileNotFoundException expected) {
		}
	}

	@Test
	public void httpGetAndPost() throws Exception {
		// Port 0 picks a free port, and a backlog of 0 leaves the queue length to the system.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		List<String> seen = new ArrayList<>();
		// For each request, records "METHOD URI body" and answers "got N", where N is the length
		// of the request body, with a custom header and a 404 status only for /missing.
		server.createContext("/", x -> {
			byte[] in = x.getRequestBody().readAllBytes();
			seen.add(x.getRequestMethod() + " " + x.getRequestURI() + " " + new String(in, StandardCharsets.US_ASCII));
			boolean missing = x.getRequestURI().getPath().equals("/missing");
			byte[] body = ("got " + in.length).getBytes(StandardCharsets.US_ASCII);
			x.getResponseHeaders().add("X-Game", "jojo");
			x.sendResponseHeaders(missing ? 404 : 200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			// A GET sends no body, so the reply is "got 0" and its recorded line ends in a space.
			HttpConnection get = (HttpConnection) Connector.open(base + "/scores?week=1", Connector.READ);
			assertEquals(200, get.getResponseCode());
			assertEquals("jojo", get.getHeaderField("X-Game"));
			try (InputStream in = get.openInputStream()) {
				assertEquals("got 0", new String(in.readAllBytes(), StandardCharsets.US_ASCII));
			}
			get.close();

			// READ_WRITE allows the output stream; the 7 bytes of "stars=3" come back as "got 7"
			// once getResponseCode sends the request.
			HttpConnection post = (HttpConnection) Connector.open(base + "/scores", Connector.READ_WRITE);
			post.setRequestMethod("POST");
			try (OutputStream out = post.openOutputStream()) {
				out.write("stars=3".getBytes(StandardCharsets.US_ASCII));
			}
			assertEquals(200, post.getResponseCode());
			try (InputStream in = post.openInputStream()) {
				assertEquals("got 7", new String(in.readAllBytes(), StandardCharsets.US_ASCII));
			}
			post.close();
			assertEquals(List.of("GET /scores?week=1 ", "POST /scores stars=3"), seen);

			HttpConnection missing = (HttpConnection) Connector.open(base + "/missing", Connector.READ);
			// A 404 is reported as a response code rather than thrown.
			assertEquals(404, missing.getResponseCode());
			missing.close();
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aDatagramGoesOutAndOneComesBack() throws Exception {
		// The echo thread takes two packets, keeps each one's source port, and answers only the
		// second, prefixing "re:", to its sender.
		try (DatagramSocket echo = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			int[] from = new int[2];
			Thread t = new Thread(() -> {
				try {
					DatagramPacket p = new DatagramPacket(new byte[100], 100);
					echo.receive(p);
					from[0] = p.getPort();
					echo.receive(p);
					from[1] = p.getPort();
					byte[] back = ("re:" + new String(p.getData(), 0, p.getLength(), StandardCharsets.US_ASCII)).getBytes(StandardCharsets.US_ASCII);
					echo.send(new DatagramPacket(back, back.length, p.getSocketAddress()));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			t.start();
			DatagramConnection c = (DatagramConnection) Connector.open("datagram://127.0.0.1:" + echo.getLocalPort());
			Datagram out = c.newDatagram(100);
			byte[] ping = "ping".getBytes(StandardCharsets.US_ASCII);
			out.setData(ping, 0, ping.length);
			// The two sends let the echo compare source ports: they must come from the one socket
			// that then receives the reply.
			c.send(out);
			c.send(out);
			Datagram in = c.newDatagram(100);
			c.receive(in);
			assertEquals("re:ping", new String(in.getData(), 0, in.getLength(), StandardCharsets.US_ASCII));
			// Joining the thread before reading from makes its writes visible here.
			t.join(5000);
			assertEquals("both sent from one socket", from[0], from[1]);
			c.close();
		}
	}

	@Test
	public void aListeningConnectionReceivesBeforeAnySendAndFailsWhenClosed() throws Exception {
		int port;
		// Binding a socket to port 0 and closing it yields a free port for the listening URL,
		// which names no host.
		try (DatagramSocket free = new DatagramSocket(0)) {
			port = free.getLocalPort();
		}
		DatagramConnection c = (DatagramConnection) Connector.open("datagram://:" + port);
		Datagram in = c.newDatagram(100);
		Exception[] failed = new Exception[1];
		// Shared by both receiving threads; any failure is stored in failed[0] for the checks.
		Runnable receive = () -> {
			try {
				c.receive(in);
			} catch (Exception e) {
				failed[0] = e;
			}
		};
		Thread t = new Thread(receive);
		t.start();
		try (DatagramSocket client = new DatagramSocket()) {
			byte[] hello = "hello".getBytes(StandardCharsets.US_ASCII);
			// Resends every 100 ms, at most 50 times, while the receiver is still waiting, because
			// a UDP packet can be lost or sent before the receive has begun.
			for (int i = 0; i < 50 && t.isAlive(); i++) {
				client.send(new DatagramPacket(hello, hello.length, InetAddress.getLoopbackAddress(), port));
				t.join(100);
			}
		}
		assertEquals(null, failed[0]);
		assertEquals("hello", new String(in.getData(), 0, in.getLength(), StandardCharsets.US_ASCII));

		Thread listening = new Thread(receive);
		listening.start();
		// The half-second sleep lets the second receive block before close, which must then make
		// it fail with an IOException.
		Thread.sleep(500);
		c.close();
		listening.join(5000);
		assertTrue("a receive cut off by close fails", failed[0] instanceof IOException);
	}
}
