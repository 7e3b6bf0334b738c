/*
 * Tests the licence screen's frame: the action bar title and home logo, three tabs each showing
 * its own fragment in the container, and the up button finishing the activity.
 */
package rw.mobit.gushimisha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import rw.mobit.licenseChecker.fragments.AutoLicenseValidatorFragment;
import rw.mobit.licenseChecker.fragments.HowToBuyFragment;
import rw.mobit.licenseChecker.fragments.LicenseValidatorFragment;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckerActivityTest {

	@Test
	public void showsLogoCompanyAndThreeTabsEachWithItsFragment() {
		LicenseCheckerActivity activity = LicenceScreen.open();
		ActionBar actionBar = activity.getSupportActionBar();
		assertEquals("Mobit", actionBar.getTitle());
		assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_HOME) != 0);
		assertEquals(3, actionBar.getTabCount());
		assertTrue(LicenceScreen.shown(activity) instanceof LicenseValidatorFragment);

		// Selecting each tab in turn and then the first again checks that returning to a tab shows
		// its fragment in the shared container again.
		actionBar.selectTab(actionBar.getTabAt(1));
		LicenceScreen.idle();
		assertTrue(LicenceScreen.shown(activity) instanceof AutoLicenseValidatorFragment);
		actionBar.selectTab(actionBar.getTabAt(2));
		LicenceScreen.idle();
		assertTrue(LicenceScreen.shown(activity) instanceof HowToBuyFragment);
		actionBar.selectTab(actionBar.getTabAt(0));
		LicenceScreen.idle();
		assertTrue(LicenceScreen.shown(activity) instanceof LicenseValidatorFragment);
	}

	@Test
	public void upButtonClosesTheScreen() {
		LicenseCheckerActivity activity = LicenceScreen.open();
		// A home item sent to onOptionsItemSelected must be handled, returning true, and must
		// finish the screen.
		MenuItem home = new RoboMenuItem(android.R.id.home);
		assertTrue(activity.onOptionsItemSelected(home));
		assertTrue(activity.isFinishing());
	}
}
