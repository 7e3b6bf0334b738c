/*
 * Tests that rotation keeps the main screen's state: the grid, the drawer, the pager's position
 * and the search results. It also covers work still running when the screen turns, and the
 * large-screen layout that shows the grid and pager side by side. Each test keeps the same
 * activity object across rotate and finds its views again after each change.
 */
package rw.mobit.gushimisha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import rw.mobit.gushimisha.fragments.DetailsPagerFragment;
import rw.mobit.gushimisha.fragments.GridFragment;

@RunWith(RobolectricTestRunner.class)
public class RotationTest {

	@Test
	public void rotatedMainScreenKeepsItsDrawerGridPagerAndResults() {
		ActivityController<MainGushimishaActivity> controller = MainScreen.start();
		MainGushimishaActivity activity = controller.get();
		// Right after turning, the grid must still list all six numbers and the home icon must
		// still open the drawer.
		MainScreen.rotate(controller, "land");
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), MainScreen.items(MainScreen.grid(activity).getAdapter()));
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		MainScreen.frames(activity);
		assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout))
				.isDrawerOpen(activity.findViewById(R.id.main_list_drawer)));

		// Item 2 opens entry 3 of six. After turning back, index 2 and "3/6" show the position is
		// kept.
		shadowOf(MainScreen.grid(activity)).performItemClick(2);
		MainScreen.idle();
		MainScreen.rotate(controller, "port");
		assertEquals(2, MainScreen.pager(activity).getCurrentItem());
		assertEquals("3/6", MainScreen.indicatorText(activity));

		// Submitting "sing" lists entries 1, 2 and 5, which must still be listed after the next
		// turn.
		MainScreen.searchView(activity).setQuery("sing", true);
		MainScreen.idle();
		MainScreen.rotate(controller, "land");
		ListView results = (ListView) activity.findViewById(R.id.search_layout_listView);
		assertEquals(Arrays.asList(1, 2, 5), MainScreen.items(results.getAdapter()));
	}

	@Test
	public void rotatedBeforeTheNumbersAreReadListsEachOnce() {
		ActivityController<MainGushimishaActivity> controller = MainScreen.start();
		MainGushimishaActivity activity = controller.get();
		// Holding the work makes the rotation come while division 2's numbers are still being
		// read. The held work then runs on the turned screen, and the grid must list 4, 5 and 6
		// once each.
		MainScreen.holdBackgroundWork();
		shadowOf((ListView) activity.findViewById(R.id.main_list_drawer)).performItemClick(2);
		MainScreen.idle();
		MainScreen.rotate(controller, "land");
		MainScreen.runHeldWork();
		assertEquals(Arrays.asList(4, 5, 6), MainScreen.items(MainScreen.grid(activity).getAdapter()));

		// The same race for the pager: item 1 of 4, 5 and 6 opens the second of three pages, and
		// "2/3" must show after the turn.
		shadowOf(MainScreen.grid(activity)).performItemClick(1);
		MainScreen.idle();
		MainScreen.rotate(controller, "port");
		MainScreen.runHeldWork();
		assertEquals(3, MainScreen.pager(activity).getAdapter().getCount());
		assertEquals("2/3", MainScreen.indicatorText(activity));
	}

	@Test
	@Config(qualifiers = "large-port")
	public void largeLandscapeScreenOpensThePagerBesideTheGrid() {
		// The test starts in large-port and turns to landscape. The large landscape layout has a
		// separate details frame, so the pager opened at item 3 appears there beside the grid.
		ActivityController<MainGushimishaActivity> controller = MainScreen.start();
		MainGushimishaActivity activity = controller.get();
		shadowOf(MainScreen.grid(activity)).performItemClick(3);
		MainScreen.idle();
		MainScreen.rotate(controller, "land");
		assertTrue(MainScreen.shown(activity, R.id.main_grid_content_frame) instanceof GridFragment);
		assertTrue(MainScreen.shown(activity, R.id.main_details_content_frame) instanceof DetailsPagerFragment);
		assertEquals(3, MainScreen.pager(activity).getCurrentItem());

		// With both frames shown, a grid tap moves the pager to the tapped index and the grid
		// stays in place.
		shadowOf(MainScreen.grid(activity)).performItemClick(1);
		MainScreen.idle();
		assertEquals(1, MainScreen.pager(activity).getCurrentItem());
		assertTrue(MainScreen.shown(activity, R.id.main_grid_content_frame) instanceof GridFragment);

		// A search for "river" lists two entries; tapping the second opens the details frame at
		// "2/2".
		MainScreen.searchView(activity).setQuery("river", true);
		MainScreen.idle();
		shadowOf((ListView) activity.findViewById(R.id.search_layout_listView)).performItemClick(1);
		MainScreen.idle();
		assertEquals("2/2", MainScreen.indicatorText(activity));
		assertTrue(MainScreen.shown(activity, R.id.main_details_content_frame) instanceof DetailsPagerFragment);
	}
}
