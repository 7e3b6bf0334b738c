/*
 * Runs a full app launch under Robolectric. It starts the licence web service server on its
 * default port and builds the manifest's launcher activity. It then moves the main looper's clock
 * forward one second, builds whatever activity the splash started and prints that screen's title
 * and tab labels. The server is stopped in finally, so a failed step does not leave the port bound
 * for later tests.
 */
package rw.mobit.gushimisha;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;

import licenseservice.LicenseWebServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (mvn test -Dtest=AppStart): Robolectric, the app's host here, opens
 * the launcher activity of the manifest with the licence web service stand-in running, lets the
 * splash delay pass and prints the screen the user then sees.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		HttpServer server = LicenseWebServiceStandIn.start(LicenseWebServiceStandIn.DEFAULT_PORT);
		try {
			Context context = RuntimeEnvironment.getApplication();
			Activity splash = open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
			System.out.println("Launcher activity: " + splash.getClass().getSimpleName());
			// idleFor advances the paused looper's clock, so work the splash posted with a delay
			// of up to one second runs now. If nothing was started by then, getNextStartedActivity
			// gives null and open fails on it.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

			ActionBarActivity screen = (ActionBarActivity) open(shadowOf(splash).getNextStartedActivity());
			ActionBar actionBar = screen.getSupportActionBar();
			System.out.println("Screen: " + screen.getClass().getSimpleName());
			System.out.println("Title: " + actionBar.getTitle());
			for (int i = 0; i < actionBar.getTabCount(); i++)
				System.out.println("Tab " + (i + 1) + ": " + actionBar.getTabAt(i).getText());
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Resolves the intent's target class by name and builds it through create, start and resume
	 * with setup, passing the intent so its extras reach the activity. It then idles the looper so
	 * work posted during startup has run before the caller looks at the screen.
	 */
	private static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}
}
