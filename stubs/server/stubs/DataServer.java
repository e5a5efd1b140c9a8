package stubs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the game's download server (not rebuilt): serves the files of a
 * folder of this repository over plain HTTP GET on this machine's loopback.
 * Started by the launcher and by the tests that download.
 */
public class DataServer implements Runnable {
	private final ServerSocket socket;
	private final File root;

	public DataServer(int port, File root) throws IOException {
		this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.root = root;
		Thread t = new Thread(this, "DataServer");
		t.setDaemon(true);
		t.start();
	}

	public void close() throws IOException {
		socket.close();
	}

	public void run() {
		while (!socket.isClosed()) {
			try (Socket s = socket.accept()) {
				serve(s);
			} catch (IOException e) {
				// closed or broken connection: go on with the next one
			}
		}
	}

	private void serve(Socket s) throws IOException {
		InputStream in = s.getInputStream();
		StringBuilder head = new StringBuilder();
		int c;
		while (!head.toString().endsWith("\r\n\r\n") && (c = in.read()) != -1) {
			head.append((char) c);
		}
		String[] request = head.toString().split(" ");
		File f = request.length > 1 ? new File(root, request[1].replace("..", "")) : null;
		OutputStream out = s.getOutputStream();
		if (f == null || !f.isFile()) {
			out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
		} else {
			byte[] body = Files.readAllBytes(f.toPath());
			out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			out.write(body);
		}
		out.flush();
	}
}
