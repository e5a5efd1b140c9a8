/*
 * Plays a video full screen through J2MEProxy.playVideo and through the VideoViewer activity, and
 * checks that each runs to its end once the Device settles. The J2MEProxy controller is added to
 * device.running so the device drives it, and device.lastVideo shows which VideoView played.
 */
package c2ma.android.jojofashion2.installer.Ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import c2ma.android.AndroidTools;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Videos played full screen, by J2MEProxy.playVideo and by the VideoViewer activity, to their end. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = Device.SCREEN)
public class VideoTest {
	final Device device = new Device(new PrintStream(new ByteArrayOutputStream()));

	@Test
	public void playVideoTellsTheListenerItsStartAndEndAndGivesTheScreenBack() {
		// The activity is created and started but not resumed before the video is asked for.
		ActivityController<J2MEProxy> c = Robolectric.buildActivity(J2MEProxy.class).create().start();
		device.running.add(c);
		List<String> heard = new ArrayList<>();
		c.get().playVideo("/intro.3gp", new AndroidTools.VideoListener() {
			public void onVideoStart() {
				heard.add("start");
			}

			public void onVideoEnd() {
				heard.add("end");
			}
		}, 50);
		device.settle();
		// The listener must hear exactly one start and then one end, in that order.
		assertEquals(List.of("start", "end"), heard);
		// Once the video ends, the canvas is the current view again.
		assertSame(J2MEProxy.canvasView, J2MEProxy.currentView);
		assertTrue(device.lastVideo instanceof android.widget.VideoView);
	}

	@Test
	public void theVideoViewerPlaysItsFileAndFinishesAtTheEnd() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoViewer.class).putExtra("filename", "/intro.3gp");
		device.start(i, null, -1);
		device.settle();
		// An empty running list means VideoViewer finished itself after the video.
		assertTrue(device.running.isEmpty());
		// The VideoView was created with the VideoViewer as its context.
		assertTrue(((android.widget.VideoView) device.lastVideo).getContext() instanceof VideoViewer);
	}
}
