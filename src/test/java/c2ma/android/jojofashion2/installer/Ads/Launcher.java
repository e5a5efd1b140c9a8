/*
 * Runs the game for a person at the keyboard. main runs this class's one test through JUnitCore,
 * so the Robolectric runner and screen config apply, prints each failure's trace and exits with 0
 * or 1. The test starts a DataServer and a Device that writes to stdout, launches the game, then
 * reads commands from stdin and echoes each one until "quit" or the end of input.
 */
package c2ma.android.jojofashion2.installer.Ads;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.DataServer;

/**
 * Starts the app on Robolectric, with this machine playing the phone, and takes
 * lines on stdin: answer BUTTON, tap X Y, drag X1 Y1 X2 Y2, key NAME, ball DX DY, wait MS,
 * shot FILE.png, pause, resume, restart, quit.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = Device.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	public static void main(String[] args) {
		Result r = new JUnitCore().run(Launcher.class);
		for (Failure f : r.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		DataServer server = Device.server();
		Device d = new Device(System.out);
		d.launch();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			// w[0] is the command; the other words are its arguments.
			String[] w = line.trim().split("\\s+");
			System.out.println("device: > " + line.trim());
			switch (w[0]) {
			case "answer":
				// substring(7) skips "answer ", so a button label may contain spaces.
				d.answer(line.trim().substring(7));
				break;
			case "tap":
				d.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
				break;
			case "drag":
				d.drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
				break;
			case "key":
				d.key(w[1]);
				break;
			case "ball":
				d.ball(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
				break;
			case "wait":
				d.waitMs(Long.parseLong(w[1]));
				break;
			case "shot":
				d.shot(w[1]);
				break;
			case "pause":
				d.topController().pause();
				// Settling lets the game react to the lifecycle change before the next command.
				d.settle();
				break;
			case "resume":
				d.topController().resume();
				d.settle();
				break;
			case "restart":
				d.quit();
				d.launch();
				break;
			case "quit":
				d.quit();
				server.close();
				return;
			default:
				// An unknown or empty line only lets the device settle.
				d.settle();
			}
		}
		// At the end of input the server is closed, but the device is not quit.
		server.close();
	}
}
