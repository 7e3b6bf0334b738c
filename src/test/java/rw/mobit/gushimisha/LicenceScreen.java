/*
 * Opens LicenseCheckerActivity with setup and idles the main looper. The executor override runs
 * AsyncTask work on the calling thread, so a network call finishes within the click or tab switch
 * that starts it.
 */
package rw.mobit.gushimisha;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Opens the licence screen as the splash screen does, with the web service calls run at once. */
final class LicenceScreen {

	static LicenseCheckerActivity open() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		LicenseCheckerActivity activity = Robolectric.buildActivity(LicenseCheckerActivity.class).setup().get();
		idle();
		return activity;
	}

	static Fragment shown(LicenseCheckerActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.license_checker_container);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
