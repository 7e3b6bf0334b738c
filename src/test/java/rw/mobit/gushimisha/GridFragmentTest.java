package rw.mobit.gushimisha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.support.v7.widget.SearchView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GridFragmentTest {

	@Test
	public void typingFiltersTheNumbersByTheirThreeDigitForm() {
		MainGushimishaActivity activity = MainScreen.open();
		SearchView searchView = MainScreen.searchView(activity);
		ListAdapter numbers = MainScreen.grid(activity).getAdapter();

		searchView.setQuery("05", false);
		assertEquals(Arrays.asList(5), MainScreen.items(numbers));

		boolean[] invalidated = { false };
		numbers.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onInvalidated() {
				invalidated[0] = true;
			}
		});
		searchView.setQuery("9", false);
		assertTrue(invalidated[0]);
		assertEquals(Arrays.asList(5), MainScreen.items(numbers));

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
}
