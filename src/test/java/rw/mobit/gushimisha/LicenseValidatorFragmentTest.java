/*
 * Tests the first licence tab, where a typed key is sent to the web service. It covers a refused
 * key, an empty key, an authorized answer, and any other answer or a lost network. The server runs
 * for each test and is stopped after. Some tests call networkSuccess directly to give the fragment
 * an answer without a request.
 */
package rw.mobit.gushimisha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import licenseservice.LicenseWebServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import rw.mobit.gushimisha.utilities.Utils;
import rw.mobit.licenseChecker.fragments.LicenseValidatorFragment;

@RunWith(RobolectricTestRunner.class)
public class LicenseValidatorFragmentTest {

	private HttpServer server;
	private LicenseCheckerActivity activity;

	@Before
	public void openScreen() throws Exception {
		server = LicenseWebServiceStandIn.start(LicenseWebServiceStandIn.DEFAULT_PORT);
		activity = LicenceScreen.open();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Types the key, presses the check button and idles, so the request's result, which
	 * LicenceScreen runs at once, is on screen.
	 */
	private void validate(String key) {
		((EditText) activity.findViewById(R.id.license_validator_editText)).setText(key);
		activity.findViewById(R.id.license_validator_button).performClick();
		LicenceScreen.idle();
	}

	@Test
	public void refusedKeyShowsTheAnswerThenHowToBuy() {
		validate(" KeyO1 ");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("unauthorized: the key 'key01'"));

		// The refusal dialog's neutral button moves to the how-to-buy tab at index 2.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		LicenceScreen.idle();
		assertEquals(2, activity.getSupportActionBar().getSelectedNavigationIndex());
		// A refusal still writes the LicenseChecked preference, but isLicenseChecked reads it as
		// not checked.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).contains("LicenseChecked"));
		assertFalse(Utils.isLicenseChecked(activity));
	}

	@Test
	public void emptyKeyOnlySetsTheHint() {
		// A key of only spaces counts as empty. The field's hint is set to the empty-key message
		// and nothing is sent, so neither a dialog nor a toast appears.
		validate("  ");
		EditText field = (EditText) activity.findViewById(R.id.license_validator_editText);
		assertEquals(activity.getString(R.string.license_checker_empty_key), field.getHint().toString());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void authorizedAnswerLetsTheUserInThroughTheSplash() {
		((LicenseValidatorFragment) LicenceScreen.shown(activity)).networkSuccess(0, "Authorized, welcome");
		// This answer marks the licence checked, finishes the screen and starts
		// SplashScreenActivity again.
		assertTrue(Utils.isLicenseChecked(activity));
		assertTrue(activity.isFinishing());
		assertEquals(SplashScreenActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void otherAnswerOrNoNetworkShowsTheNetworkError() {
		((LicenseValidatorFragment) LicenceScreen.shown(activity)).networkSuccess(0, "<html>server busy</html>");
		// An answer that is neither authorized nor a refusal, here HTML, gets the same
		// network_error toast as a failed request. ShadowToast.reset clears it so that the second
		// check sees a new toast.
		assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();

		server.stop(0);
		validate("key01");
		assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		// With the server down, the progress dialog is still the latest dialog, so no answer
		// dialog followed it.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		assertFalse(Utils.isLicenseChecked(activity));
	}
}
