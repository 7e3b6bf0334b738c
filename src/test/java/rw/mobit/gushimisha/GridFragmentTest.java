/*
 * Tests the number grid: search filtering, a division built from several ranges, and the grid
 * rebuilt after process death. Numbers are compared as adapter items, so the checks do not depend
 * on how cells are drawn.
 */
package rw.mobit.gushimisha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GridFragmentTest {

	@Test
	public void typingFiltersTheNumbersByTheirThreeDigitForm() {
		MainGushimishaActivity activity = MainScreen.open();
		SearchView searchView = MainScreen.searchView(activity);
		ListAdapter numbers = MainScreen.grid(activity).getAdapter();

		// Matching uses the zero-padded three-digit form, so "05" matches only 005 among 001 to
		// 006.
		searchView.setQuery("05", false);
		assertEquals(Arrays.asList(5), MainScreen.items(numbers));

		// A query with no match must invalidate the adapter, not merely change it, and the grid
		// must then draw no cells. The array element lets the anonymous observer record that
		// onInvalidated fired.
		boolean[] invalidated = { false };
		numbers.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onInvalidated() {
				invalidated[0] = true;
			}
		});
		searchView.setQuery("9", false);
		assertTrue(invalidated[0]);
		assertEquals(Arrays.asList(), MainScreen.items(numbers));
		MainScreen.idle();
		assertEquals(0, MainScreen.grid(activity).getChildCount());

		// An empty query is no filter, so all six numbers come back.
		searchView.setQuery("", false);
		assertEquals(6, numbers.getCount());
	}

	@Test
	public void divisionOfSeveralRangesListsEachRange() {
		MainGushimishaActivity activity = MainScreen.open();
		shadowOf((ListView) activity.findViewById(R.id.main_list_drawer)).performItemClick(3);
		MainScreen.idle();
		assertEquals(Arrays.asList(1, 2, 5, 6), MainScreen.items(MainScreen.grid(activity).getAdapter()));
	}

	@Test
	public void gridBackFromAnEntryAfterTheProcessWasKilledListsItsNumbers() {
		ActivityController<MainGushimishaActivity> controller = MainScreen.start();
		// Item 2 opens entry 3. After restoring from saved state, going back must rebuild the grid
		// with all six numbers.
		shadowOf(MainScreen.grid(controller.get())).performItemClick(2);
		MainScreen.idle();
		MainGushimishaActivity activity = MainScreen.restoreAfterProcessDeath(controller);
		activity.onBackPressed();
		MainScreen.idle();
		Fragment grid = MainScreen.shown(activity, R.id.main_grid_content_frame);
		GridView numbers = (GridView) grid.getView().findViewById(R.id.grid_list_layout_gridView);
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), MainScreen.items(numbers.getAdapter()));
	}
}
