/*
 * Tests the licence screen's second tab, which fetches the device's keys and tries the first one
 * against the running web service server. Before each test the server is started and tab 1 is
 * selected; after each test the server is stopped. Every refusal path ends in the same check:
 * dismissing the dialog moves to tab 2 and leaves the licence unchecked.
 */
package rw.mobit.gushimisha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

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
import rw.mobit.licenseChecker.fragments.AutoLicenseValidatorFragment;

@RunWith(RobolectricTestRunner.class)
public class AutoLicenseValidatorFragmentTest {

	private HttpServer server;
	private LicenseCheckerActivity activity;
	private AutoLicenseValidatorFragment fragment;

	@Before
	public void openTab() throws Exception {
		server = LicenseWebServiceStandIn.start(LicenseWebServiceStandIn.DEFAULT_PORT);
		activity = LicenceScreen.open();
		activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(1));
		LicenceScreen.idle();
		// The cast fails if tab 1 shows anything other than AutoLicenseValidatorFragment, so a
		// change in tab order breaks every test here at setup.
		fragment = (AutoLicenseValidatorFragment) LicenceScreen.shown(activity);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Checks the latest dialog's text, presses its OK and checks that "how to buy" is shown. */
	private void assertDialogLeadsToHowToBuy(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		// Pressing the neutral button is what moves to the how-to-buy tab, which has selected
		// navigation index 2.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		LicenceScreen.idle();
		assertEquals(2, activity.getSupportActionBar().getSelectedNavigationIndex());
		assertFalse(Utils.isLicenseChecked(activity));
	}

	@Test
	public void deviceWithoutKeysIsShownTheEmptyListThenHowToBuy() {
		activity.findViewById(R.id.auto_license_validator_button).performClick();
		LicenceScreen.idle();
		assertDialogLeadsToHowToBuy("[]");
	}

	@Test
	public void firstFetchedKeyIsPostedToActivate() {
		// Calls the network callback directly with a two-key list, skipping the fetch. The
		// expected refusal names only 'first', so the fragment must post the first key of the
		// list.
		fragment.networkSuccess(0, "[{\"key\":\"first\"},{\"key\":\"second\"}]");
		LicenceScreen.idle();
		assertDialogLeadsToHowToBuy("unauthorized: the key 'first' is not registered for this device");
	}

	@Test
	public void answerThatIsNoJsonIsShownThenHowToBuy() {
		// No idle comes before the check, so the dialog showing the raw non-JSON body must appear
		// within the networkSuccess call itself.
		fragment.networkSuccess(0, "service closed");
		assertDialogLeadsToHowToBuy("service closed");
	}

	@Test
	public void noNetworkShowsTheNetworkError() {
		// With the server stopped before the click, the fetch fails and the fragment shows the
		// network_error toast.
		server.stop(0);
		activity.findViewById(R.id.auto_license_validator_button).performClick();
		LicenceScreen.idle();
		assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
	}
}
