/*
 * Tests the main screen's frame: the title and full grid at start, choosing a division from the
 * drawer, and opening and closing the drawer from the home icon and the menu key. The drawer
 * slides by animation, so each move is followed by MainScreen.frames before its state is checked.
 */
package rw.mobit.gushimisha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MainGushimishaActivityTest {

	@Test
	public void startsWithTheCompleteListAndPicksADivisionFromTheDrawer() {
		MainGushimishaActivity activity = MainScreen.open();
		assertEquals("Gushimisha", activity.getSupportActionBar().getTitle());
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), MainScreen.items(MainScreen.grid(activity).getAdapter()));

		DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		ListView divisions = (ListView) activity.findViewById(R.id.main_list_drawer);
		// The drawer lists four divisions. Item 2 is "Second part", with entries 4 to 6, and
		// picking it closes the drawer and sets the title.
		assertEquals(4, divisions.getAdapter().getCount());
		drawerLayout.openDrawer(divisions);
		MainScreen.frames(activity);
		shadowOf(divisions).performItemClick(2);
		MainScreen.frames(activity);
		assertFalse(drawerLayout.isDrawerVisible(divisions));
		assertEquals("Second part", activity.getSupportActionBar().getTitle());
		assertEquals(Arrays.asList(4, 5, 6), MainScreen.items(MainScreen.grid(activity).getAdapter()));
	}

	@Test
	public void homeIconAndMenuKeyOpenAndCloseTheDrawer() {
		MainGushimishaActivity activity = MainScreen.open();
		DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		ListView divisions = (ListView) activity.findViewById(R.id.main_list_drawer);
		SearchView searchView = MainScreen.searchView(activity);
		// A query is typed first so the test can check that opening the drawer clears it.
		searchView.setQuery("12", false);

		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		MainScreen.frames(activity);
		assertTrue(drawerLayout.isDrawerOpen(divisions));
		assertEquals("", searchView.getQuery().toString());
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		MainScreen.frames(activity);
		// On close, isDrawerVisible is checked, which is false only once no part of the drawer is
		// on screen.
		assertFalse(drawerLayout.isDrawerVisible(divisions));

		// The menu key toggles the drawer just as the home icon does, on key down alone.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		MainScreen.frames(activity);
		assertTrue(drawerLayout.isDrawerOpen(divisions));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		MainScreen.frames(activity);
		assertFalse(drawerLayout.isDrawerVisible(divisions));
	}
}
