/*
 * Sets up MainGushimishaActivity for tests and reads its parts back. start builds the screen with
 * AsyncTask work run on the calling thread, while holdBackgroundWork and runHeldWork queue that
 * work and release it at a chosen moment. rotate and restoreAfterProcessDeath change or rebuild
 * the screen, and the finders locate the grid, pager, indicator and search view. Every step that
 * changes the screen ends with idle, so posted main-thread work has run before a test checks
 * anything.
 */
package rw.mobit.gushimisha;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Opens the main screen as a user who got past the licence check, with background work run at once. */
final class MainScreen {

	static MainGushimishaActivity open() {
		return start().get();
	}

	static ActivityController<MainGushimishaActivity> start() {
		// The executor override is static, so start sets it each time, undoing any hold set
		// before.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityController<MainGushimishaActivity> controller = Robolectric.buildActivity(MainGushimishaActivity.class).setup();
		idle();
		return controller;
	}

	/** Turns the screen to the given orientation ("land" or "port"), as the user does. */
	static void rotate(ActivityController<?> controller, String orientation) {
		// The "+" prefix adds the orientation to the current qualifiers instead of replacing them,
		// so a large screen stays large. configurationChange then delivers the new configuration
		// to the activity.
		RuntimeEnvironment.setQualifiers("+" + orientation);
		controller.configurationChange();
		idle();
	}

	/** Saves the screen, as Android does before it kills the process, and opens it again from that state. */
	static MainGushimishaActivity restoreAfterProcessDeath(ActivityController<MainGushimishaActivity> controller) {
		// A new activity is built from the bundle alone, so no object from the old screen carries
		// over.
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);
		MainGushimishaActivity activity = Robolectric.buildActivity(MainGushimishaActivity.class).setup(saved).get();
		idle();
		return activity;
	}

	/**
	 * The list is static and shared by holdBackgroundWork and runHeldWork. It outlives any one
	 * activity, so held work can run after its activity is destroyed.
	 */
	private static final List<Runnable> held = new ArrayList<>();

	/** Holds background work from here on until runHeldWork, so a step can come while it is still to run. */
	static void holdBackgroundWork() {
		held.clear();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
	}

	static void runHeldWork() {
		// An indexed loop is used so that work a held task queues while running is also run in
		// this pass, without a ConcurrentModificationException.
		for (int i = 0; i < held.size(); i++)
			held.get(i).run();
		held.clear();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the drawer's slide run its frames, as the screen would draw them. */
	static void frames(MainGushimishaActivity activity) {
		DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		// Twenty steps of 50 ms cover one second. computeScroll advances the drawer's scroller
		// after each step, because nothing draws the view here to do so.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			drawerLayout.computeScroll();
		}
	}

	static Fragment shown(MainGushimishaActivity activity, int frame) {
		return activity.getSupportFragmentManager().findFragmentById(frame);
	}

	static GridView grid(MainGushimishaActivity activity) {
		return (GridView) activity.findViewById(R.id.grid_list_layout_gridView);
	}

	static ViewPager pager(MainGushimishaActivity activity) {
		// The pager is found by its tag from the window's root, so it is found whichever content
		// frame holds it.
		return (ViewPager) activity.getWindow().getDecorView().findViewWithTag("details_pager_layout_pager");
	}

	/** The page text of the pager's indicator. */
	static String indicatorText(MainGushimishaActivity activity) {
		ViewGroup indicator = (ViewGroup) activity.findViewById(R.id.details_pager_layout_indicator);
		// Child 2 of the indicator holds the page text, such as "4/6".
		return ((TextView) indicator.getChildAt(2)).getText().toString();
	}

	static SearchView searchView(MainGushimishaActivity activity) {
		return find(activity.getWindow().getDecorView(), SearchView.class);
	}

	/**
	 * Depth-first search that checks the view itself before its children and returns the first
	 * match of the type, or null if there is none.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The items of an adapter as the app shows them. */
	static List<Object> items(ListAdapter adapter) {
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			items.add(adapter.getItem(i));
		return items;
	}
}
