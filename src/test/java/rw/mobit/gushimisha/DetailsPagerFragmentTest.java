/*
 * Tests the pager that shows one entry per page once a number is chosen on the main screen. It
 * covers opening at the tapped entry, moving across ranges with the indicator buttons, changing
 * text size, restoring after process death, finishing a read after the screen is gone, and a
 * number past the last entry. The helpers find a page by its "num" argument among the manager's
 * fragments and read the HTML last loaded into its WebView. The checks therefore go by what a page
 * displays, not by the pager's internals.
 */
package rw.mobit.gushimisha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import rw.mobit.gushimisha.fragments.DetailsFragment;
import rw.mobit.gushimisha.fragments.DetailsPagerFragment;
import rw.mobit.gushimisha.fragments.GridFragment;
import rw.mobit.gushimisha.utilities.Utils;

@RunWith(RobolectricTestRunner.class)
public class DetailsPagerFragmentTest {

	/** The entry page the pager shows for the given number. */
	private static DetailsFragment page(MainGushimishaActivity activity, int number) {
		// This searches every attached fragment, not only the current page, so any page the pager
		// has created can be found. A number with no created page fails with an AssertionError.
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
			if (fragment instanceof DetailsFragment && fragment.getArguments().getInt("num") == number)
				return (DetailsFragment) fragment;
		throw new AssertionError("no page for " + number);
	}

	private static WebView webView(DetailsFragment page) {
		return (WebView) page.getView().findViewById(R.id.details_layout_webView);
	}

	private static String html(DetailsFragment page) {
		// getLastLoadDataWithBaseURL records the latest loadDataWithBaseURL call, so this gives
		// what the page loaded last.
		return shadowOf(webView(page)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void tappedNumberOpensThePagerAtItsEntry() {
		MainGushimishaActivity activity = MainScreen.open();
		// Query "4" leaves only entry 4 in the grid, so item 0 is that number. The pager still
		// holds all six entries and opens at index 3, shown as "4/6".
		MainScreen.searchView(activity).setQuery("4", false);
		shadowOf(MainScreen.grid(activity)).performItemClick(0);
		MainScreen.idle();

		ViewPager pager = MainScreen.pager(activity);
		assertEquals(6, pager.getAdapter().getCount());
		assertEquals(3, pager.getCurrentItem());
		assertEquals("4/6", MainScreen.indicatorText(activity));
		String html = html(page(activity, 4));
		assertTrue(html.contains("<body>\n<h3>004</h3>\n<p>Children play under the old tree.</p>"));
		assertTrue(html.contains("h3{text-align:center}"));

		DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		View divisions = activity.findViewById(R.id.main_list_drawer);
		// The divisions drawer is locked closed while the pager is shown, and going back to the
		// grid unlocks it.
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLayout.getDrawerLockMode(divisions));
		activity.onBackPressed();
		MainScreen.idle();
		assertTrue(MainScreen.shown(activity, R.id.main_grid_content_frame) instanceof GridFragment);
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLayout.getDrawerLockMode(divisions));
	}

	@Test
	public void indicatorButtonsMoveThePagerOverSeveralRanges() {
		MainGushimishaActivity activity = MainScreen.open();
		// Drawer item 3 is the division made of several ranges, listing 1, 2, 5 and 6. The pager
		// therefore holds four pages, and index 3 is entry 6.
		shadowOf((ListView) activity.findViewById(R.id.main_list_drawer)).performItemClick(3);
		MainScreen.idle();
		shadowOf(MainScreen.grid(activity)).performItemClick(0);
		MainScreen.idle();
		ViewPager pager = MainScreen.pager(activity);
		ViewGroup indicator = (ViewGroup) activity.findViewById(R.id.details_pager_layout_indicator);
		assertEquals("1/4", MainScreen.indicatorText(activity));

		// Child 2 of the indicator is the page text. The asserts show child 4 jumps to the last
		// page, child 1 steps back one, child 0 jumps to the first and child 3 steps forward one.
		// Traced: 1/4, then 4/4, then 3/4, then index 0, then 2/4.
		indicator.getChildAt(4).performClick();
		MainScreen.idle();
		assertEquals(3, pager.getCurrentItem());
		assertEquals("4/4", MainScreen.indicatorText(activity));
		assertTrue(html(page(activity, 6)).contains("<h3>006</h3>"));
		indicator.getChildAt(1).performClick();
		assertEquals("3/4", MainScreen.indicatorText(activity));
		assertTrue(html(page(activity, 5)).contains("<h3>005</h3>"));
		indicator.getChildAt(0).performClick();
		assertEquals(0, pager.getCurrentItem());
		indicator.getChildAt(3).performClick();
		assertEquals("2/4", MainScreen.indicatorText(activity));
	}

	@Test
	public void textSizeButtonsChangeThePageAtOnceAndTheNextPages() {
		MainGushimishaActivity activity = MainScreen.open();
		shadowOf(MainScreen.grid(activity)).performItemClick(0);
		MainScreen.idle();
		DetailsFragment first = page(activity, 1);
		// Each press moves the shared size by one: one raise gives 17, then two lowers give 15.
		// The value is saved through Utils and applied to the open WebView at once.
		first.getView().findViewById(R.id.details_layout_imageView2).performClick();
		assertEquals(17, Utils.getDetailsFontSize(activity));
		assertEquals(17, webView(first).getSettings().getDefaultFontSize());
		first.getView().findViewById(R.id.details_layout_imageView1).performClick();
		first.getView().findViewById(R.id.details_layout_imageView1).performClick();
		assertEquals(15, webView(first).getSettings().getDefaultFontSize());

		// Page 6 is created after the change, and the test expects it to pick up the saved size
		// 15.
		MainScreen.pager(activity).setCurrentItem(5);
		MainScreen.idle();
		assertEquals(15, webView(page(activity, 6)).getSettings().getDefaultFontSize());
	}

	@Test
	@Config(qualifiers = "large-land")
	public void pagerRestoredAfterTheProcessWasKilledShowsItsEntries() {
		ActivityController<MainGushimishaActivity> controller = MainScreen.start();
		shadowOf(MainScreen.grid(controller.get())).performItemClick(3);
		MainScreen.idle();
		// The new activity is built from the saved bundle alone. The expected count 6, index 3 and
		// "4/6" show that the pager restores both its list and its position.
		MainGushimishaActivity activity = MainScreen.restoreAfterProcessDeath(controller);
		assertEquals(6, MainScreen.pager(activity).getAdapter().getCount());
		assertEquals(3, MainScreen.pager(activity).getCurrentItem());
		assertEquals("4/6", MainScreen.indicatorText(activity));
	}

	@Test
	public void leavingBeforeTheEntryIsReadStillReadsIt() {
		ActivityController<MainGushimishaActivity> controller = MainScreen.start();
		// From here background tasks are queued rather than run. The first runHeldWork lets page 1
		// be created. The second runs the remaining work only after the activity is finished and
		// destroyed, and the entry's HTML must still reach the WebView kept from before.
		MainScreen.holdBackgroundWork();
		shadowOf(MainScreen.grid(controller.get())).performItemClick(0);
		MainScreen.idle();
		MainScreen.runHeldWork();
		WebView first = webView(page(controller.get(), 1));
		controller.get().finish();
		controller.pause().stop().destroy();
		MainScreen.runHeldWork();
		assertTrue(shadowOf(first).getLastLoadDataWithBaseURL().data.contains("<h3>001</h3>"));
	}

	@Test
	public void numberPastTheLastEntryShowsTheErrorPageAndLeaves() {
		MainGushimishaActivity activity = MainScreen.open();
		// This pager is built by hand with token "6~7" and size 2, asking for entries 6 and 7 when
		// only six exist. Page 7 must load the fixed error HTML, and the screen must return to the
		// grid.
		DetailsPagerFragment pager = new DetailsPagerFragment();
		pager.setToken("6~7");
		pager.setTopPage(1);
		pager.setSize(2);
		Utils.addFragment(activity, pager, R.id.main_grid_content_frame, true);
		MainScreen.idle();
		assertTrue(html(page(activity, 6)).contains("<h3>006</h3>"));
		assertEquals("<html><body><center><h1>Error</h1></center></body></html>", html(page(activity, 7)));
		assertTrue(MainScreen.shown(activity, R.id.main_grid_content_frame) instanceof GridFragment);
	}
}
