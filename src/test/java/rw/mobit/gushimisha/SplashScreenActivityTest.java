/*
 * Checks the splash screen's timed hand-off with Robolectric. The helper advances the main looper
 * 900 ms and asserts that no activity has started yet. It then advances another 100 ms, after
 * which the splash must be finishing and must have started the next screen. Which screen that is
 * depends on the licence flag saved through Utils, and turning the screen midway must keep both
 * the content and the routing.
 */
package rw.mobit.gushimisha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import rw.mobit.gushimisha.utilities.Utils;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

	/** Starts the splash screen, turns it if asked, lets its delay pass and names the screen it opened. */
	private static String screenAfterSplash(boolean rotate) {
		ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		Activity splash = controller.get();
		// Nothing may start after 900 ms, so the splash does not hand off before the full one
		// second has passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		if (rotate) {
			// After the turn to landscape, the first child of the content root must still read
			// Gushimisha. The later checks keep using the instance obtained before rotating.
			MainScreen.rotate(controller, "land");
			TextView content = (TextView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals("Gushimisha", content.getText().toString());
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void freshStartOpensTheLicenceScreenAfterOneSecond() {
		assertEquals(LicenseCheckerActivity.class.getName(), screenAfterSplash(false));
	}

	@Test
	public void savedLicenceFlagOpensTheMainScreen() {
		// With the licence flag already saved, the splash skips the licence screen and goes
		// straight to the main screen.
		Utils.setLicenseChecked(RuntimeEnvironment.getApplication(), true);
		assertEquals(MainGushimishaActivity.class.getName(), screenAfterSplash(false));
	}

	@Test
	public void rotatedSplashKeepsItsLayoutAndRouting() {
		assertEquals(LicenseCheckerActivity.class.getName(), screenAfterSplash(true));
	}
}
