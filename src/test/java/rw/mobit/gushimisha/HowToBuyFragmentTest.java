/*
 * Tests the licence screen's third tab, which loads its page from the web service into a WebView.
 * The tab has two text-size buttons that share their size with the entry pages through
 * Utils.getDetailsFontSize. The second test starts no server, so the load fails and the failure
 * page is shown.
 */
package rw.mobit.gushimisha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import licenseservice.LicenseWebServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rw.mobit.gushimisha.utilities.Utils;

@RunWith(RobolectricTestRunner.class)
public class HowToBuyFragmentTest {

	private static WebView openHowToBuy(LicenseCheckerActivity activity) {
		// Tab index 2 is how-to-buy. The WebView is looked up only after idling, once the
		// fragment's view exists.
		activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(2));
		LicenceScreen.idle();
		return (WebView) activity.findViewById(R.id.how_to_buy_webView);
	}

	@Test
	public void showsTheServiceAnswerAndChangesTheSharedTextSize() throws Exception {
		HttpServer server = LicenseWebServiceStandIn.start(LicenseWebServiceStandIn.DEFAULT_PORT);
		try {
			LicenseCheckerActivity activity = LicenceScreen.open();
			WebView page = openHowToBuy(activity);
			assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h2>How to buy</h2>"));

			// imageView1 lowers the size by one and imageView2 raises it by one: 15 after one
			// lower, then 17 after two raises. Both the stored value and the live WebView change.
			activity.findViewById(R.id.how_to_buy_layout_imageView1).performClick();
			assertEquals(15, Utils.getDetailsFontSize(activity));
			assertEquals(15, page.getSettings().getDefaultFontSize());
			activity.findViewById(R.id.how_to_buy_layout_imageView2).performClick();
			activity.findViewById(R.id.how_to_buy_layout_imageView2).performClick();
			assertEquals(17, Utils.getDetailsFontSize(activity));
			assertEquals(17, page.getSettings().getDefaultFontSize());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void withoutNetworkShowsTheFailurePage() {
		WebView page = openHowToBuy(LicenceScreen.open());
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>Akabazo k'itumanaho!</h1>"));
	}
}
