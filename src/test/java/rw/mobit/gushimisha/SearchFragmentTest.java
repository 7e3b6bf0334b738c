/*
 * Drives the main screen's search with Robolectric. Each test opens the activity through the
 * MainScreen helpers, submits a query in the search view and lets the main looper run. It then
 * inspects whichever fragment fills the grid content frame. The assertions cover matching, the
 * result list and its highlighted text, and the progress panel with its cancel button. They also
 * cover the fallback to the grid with a "Nothing found" toast. Tests that must catch a search
 * before it finishes hold background work first, so the search stays unfinished until that work is
 * released.
 */
package rw.mobit.gushimisha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import rw.mobit.gushimisha.fragments.GridFragment;
import rw.mobit.gushimisha.fragments.SearchFragment;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

	/**
	 * Passing true as the second setQuery argument submits the query at once. The idle call lets
	 * posted work finish, so the returned fragment is the one the search settled on. That is a
	 * GridFragment when nothing matched, as the zebra test shows.
	 */
	private static Fragment submit(MainGushimishaActivity activity, String word) {
		MainScreen.searchView(activity).setQuery(word, true);
		MainScreen.idle();
		return MainScreen.shown(activity, R.id.main_grid_content_frame);
	}

	private static ListView results(MainGushimishaActivity activity) {
		return (ListView) activity.findViewById(R.id.search_layout_listView);
	}

	@Test
	public void submittedWordListsTheMatchingLinesOfTheDivision() throws Exception {
		MainGushimishaActivity activity = MainScreen.open();
		// The leading and trailing spaces and the capital S in " Sing " must still give matches,
		// so the query is compared trimmed and without regard to case.
		SearchFragment search = (SearchFragment) submit(activity, " Sing ");
		assertEquals(Arrays.asList(1, 2, 5), MainScreen.items(results(activity).getAdapter()));
		JSONObject first = search.getList().get(0);
		// The matched word keeps its lowercase spelling from the text and is wrapped in b tags
		// inside the stored HTML, even though the query was typed with a capital.
		assertEquals("<p>We <b>sing</b> a song of thanks for the new day.</p>", first.getString("text"));
		ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.search_layout_progressBar);
		// Once the search has finished, the progress maximum must be 6 and the panel holding the
		// bar must be hidden again.
		assertEquals(6, progressBar.getMax());
		assertEquals(View.GONE, activity.findViewById(R.id.search_layout_linearLayout).getVisibility());

		// A second submit on the same activity replaces the earlier results rather than adding to
		// them, so only the river matches remain.
		submit(activity, "river");
		assertEquals(Arrays.asList(1, 4), MainScreen.items(results(activity).getAdapter()));
	}

	@Test
	public void tappedMatchOpensThePagerOverTheMatches() {
		MainGushimishaActivity activity = MainScreen.open();
		submit(activity, "sing");
		// Clicking position 2, the third of the three matches, must open a pager built over those
		// matches only and start it on that item. That is why the indicator reads 3/3.
		shadowOf(results(activity)).performItemClick(2);
		MainScreen.idle();
		assertEquals(3, MainScreen.pager(activity).getAdapter().getCount());
		assertEquals(2, MainScreen.pager(activity).getCurrentItem());
		assertEquals("3/3", MainScreen.indicatorText(activity));
	}

	@Test
	public void searchFromThePagerCoversItsDivisionOnly() {
		MainGushimishaActivity activity = MainScreen.open();
		// Drawer entry 3 and then the first grid cell put the pager on screen. The same word that
		// gave two matches from the start screen must give one here, because the search is limited
		// to that division.
		shadowOf((ListView) activity.findViewById(R.id.main_list_drawer)).performItemClick(3);
		MainScreen.idle();
		shadowOf(MainScreen.grid(activity)).performItemClick(0);
		MainScreen.idle();
		submit(activity, "River");
		assertEquals(Arrays.asList(1), MainScreen.items(results(activity).getAdapter()));
	}

	@Test
	public void wordFoundNowhereSaysSoAndGoesBack() {
		MainGushimishaActivity activity = MainScreen.open();
		// With no match the search fragment is not kept: the content frame falls back to the grid
		// and a toast explains why.
		assertTrue(submit(activity, "zebra") instanceof GridFragment);
		assertEquals("Nothing found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelStopsARunningSearch() {
		MainGushimishaActivity activity = MainScreen.open();
		// Holding background work keeps the search running, so the progress panel is still visible
		// when it is checked.
		MainScreen.holdBackgroundWork();
		submit(activity, "sing");
		View progress = activity.findViewById(R.id.search_layout_linearLayout);
		assertEquals(View.VISIBLE, progress.getVisibility());
		// Tapping the image view in the progress panel cancels the search. A cancelled search ends
		// like an empty one: the panel is hidden and the same toast is shown.
		activity.findViewById(R.id.search_layout_imageView).performClick();
		MainScreen.idle();
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals("Nothing found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newWordWhileSearchingReplacesTheRunningSearch() {
		MainGushimishaActivity activity = MainScreen.open();
		MainScreen.holdBackgroundWork();
		submit(activity, "sing");
		// The second submit arrives while the first search is still held. After the held work
		// runs, the same fragment instance must still be shown with only the river matches, so the
		// first search's results never land.
		Fragment search = submit(activity, "river");
		MainScreen.runHeldWork();
		assertSame(search, MainScreen.shown(activity, R.id.main_grid_content_frame));
		assertEquals(Arrays.asList(1, 4), MainScreen.items(results(activity).getAdapter()));
	}

	@Test
	public void leavingBeforeAnyMatchKeepsTheAppRunning() {
		ActivityController<MainGushimishaActivity> controller = MainScreen.start();
		MainGushimishaActivity activity = controller.get();
		MainScreen.holdBackgroundWork();
		submit(activity, "sing");
		// The activity is paused and stopped while a search is held, then resumed and searched
		// again. This must not crash, and pressing back afterwards must return to the grid.
		controller.pause().stop();
		MainScreen.idle();
		controller.restart().resume();
		submit(activity, "sing");
		activity.onBackPressed();
		MainScreen.idle();
		assertTrue(MainScreen.shown(activity, R.id.main_grid_content_frame) instanceof GridFragment);
	}
}
