/*
 * Drives the Downloader activity under Robolectric with the very intent that AppInstaller starts
 * it with, answers its dialogs through a Device, and checks the files and the index it leaves in
 * the "jojofashion2" folder of external storage. Each test builds AppInstaller first, so the
 * extras, including the comma-separated file list kept in files, come from the app's own
 * resources. A DataServer is opened only by tests whose download must succeed, and tearDown closes
 * it. Expected contents and sizes are read from the copies under Device.DATA.
 */
package c2ma.android.jojofashion2.installer.Ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.DataServer;

/** The Downloader, given what AppInstaller hands it: dialogs, the download to external storage and its index. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = Device.SCREEN)
public class DownloaderTest {
	Device device;
	DataServer server;
	/**
	 * Set by every start() from the intent's "files" extra, so served() and the per-file loops use
	 * the exact list the Downloader was given.
	 */
	String[] files;
	File dir;

	@Before
	public void setUp() {
		device = new Device(new PrintStream(new ByteArrayOutputStream()));
		dir = new File(Environment.getExternalStorageDirectory(), "jojofashion2");
	}

	@After
	public void tearDown() throws IOException {
		// Stays null in tests that never open a server, such as the no-card and exit tests.
		if (server != null) {
			server.close();
		}
	}

	/** Starts the Downloader with the intent AppInstaller makes for it. */
	Downloader start() {
		AppInstaller a = Robolectric.buildActivity(AppInstaller.class).setup().get();
		// AppInstaller's setup starts the Downloader for a result; the test reuses that recorded
		// intent instead of building its own.
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		files = i.getStringExtra("files").split(",");
		Downloader d = Robolectric.buildActivity(Downloader.class, i).setup().get();
		// Gives the Downloader time to show its first dialog before message() reads it.
		device.waitMs(300);
		return d;
	}

	String message() {
		return shadowOf((AlertDialog) device.dialog()).getMessage().toString();
	}

	void waitFinished(Downloader d) {
		// Polls at most 200 times at 50 ms, about ten seconds, before the assertion fails.
		for (int i = 0; i < 200 && !d.isFinishing(); i++) {
			device.waitMs(50);
		}
		assertTrue(d.isFinishing());
	}

	int[] index() throws IOException {
		// index.dat is read as three little-endian 32-bit ints; the tests check the first as the
		// position of the last finished file and the third as the bytes done, and never read the
		// second.
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(new File(dir, "index.dat").toPath())).order(ByteOrder.LITTLE_ENDIAN);
		return new int[] {b.getInt(), b.getInt(), b.getInt()};
	}

	/**
	 * Sums the sizes of files[from] to the end, so served(0) - served(1) is the size of the first
	 * file alone.
	 */
	long served(int from) {
		long n = 0;
		for (int i = from; i < files.length; i++) {
			n += new File(Device.DATA, "jojofashion2/" + files[i]).length();
		}
		return n;
	}

	@Test
	public void welcomeYesDownloadsEveryFileWithItsIndex() throws IOException {
		server = Device.server();
		Downloader d = start();
		assertTrue(message().startsWith("You are about to download"));
		device.answer("Yes");
		waitFinished(d);
		assertEquals("Downloaded", shadowOf(d).getResultIntent().getAction());
		assertTrue(files.length >= 2);
		for (String f : files) {
			assertArrayEquals(f, Files.readAllBytes(new File(Device.DATA, "jojofashion2/" + f).toPath()), Files.readAllBytes(new File(dir, f).toPath()));
		}
		int[] index = index();
		// With three files the last finished position is 2.
		assertEquals(files.length - 1, index[0]);
		assertEquals(served(0), index[2]);
	}

	@Test
	public void anInterruptedDownloadResumesAfterTheLastFileDone() throws IOException {
		server = Device.server();
		// This first start only fills files; the Downloader is started again below, after the
		// folder has been prepared.
		start();
		dir.mkdirs();
		byte[] mine = "kept".getBytes();
		// "kept" replaces the first file and the index marks file 0 as done with its full size, so
		// a Downloader that fetched file 0 again would overwrite these four bytes.
		try (FileOutputStream f = new FileOutputStream(new File(dir, files[0]))) {
			f.write(mine);
		}
		long first = served(0) - served(1);
		Device.writeIndex(dir, 0, (int) first);
		Downloader d = start();
		device.answer("Yes");
		waitFinished(d);
		assertArrayEquals(mine, Files.readAllBytes(new File(dir, files[0]).toPath()));
		assertEquals(served(0), index()[2]);
	}

	@Test
	public void serverUnreachableGivesTheErrorDialogAndRetryTriesAgain() throws IOException {
		// No server is opened here, so the first attempt cannot download.
		Downloader d = start();
		device.answer("Yes");
		// The instanceof check comes first, so message() is never called while a dialog of another
		// kind is up.
		for (int i = 0; i < 200 && !(device.dialog() instanceof AlertDialog && message().startsWith("Error.")); i++) {
			device.waitMs(50);
		}
		assertTrue(message().startsWith("Error. Can't download"));
		// The server opens before Retry, so the second attempt succeeds.
		server = Device.server();
		device.answer("Retry");
		waitFinished(d);
		assertEquals("Downloaded", shadowOf(d).getResultIntent().getAction());
	}

	@Test
	public void noCardGivesTheNoCardDialog() {
		// External storage is set to removed before the Downloader starts and checks it.
		Device.storage(Environment.MEDIA_REMOVED);
		start();
		assertEquals("There is no memory card available. Please insert card", message());
	}

	@Test
	public void welcomeNoThenExitYesEndsWithExit() {
		Downloader d = start();
		device.answer("No");
		assertEquals("This will exit the application. Are you sure?", message());
		device.answer("Yes");
		// The exit is taken at once, so no wait is needed before checking that the activity is
		// finishing.
		assertTrue(d.isFinishing());
		assertEquals("Exit", shadowOf(d).getResultIntent().getAction());
	}
}
