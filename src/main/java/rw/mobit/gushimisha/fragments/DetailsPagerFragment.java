/*
 * Pages through numbered items with a ViewPager and a numeric indicator. The creator sets a token
 * of comma-separated "start~end" ranges, a starting page and a page count before adding the
 * fragment. `updateUI` expands the token on a background thread, and `onProgressUpdate` appends
 * each number to the list shared with DetailsPagerAdapter. Token, top page and size go into the
 * saved bundle and come back in `onViewStateRestored`. The retained instance keeps the list and
 * task across recreation. A search submission or configuration change replaces this fragment
 * through Utils.addFragment.
 */
package rw.mobit.gushimisha.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.manuelpeinado.numericpageindicator.NumericPageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

import rw.mobit.gushimisha.MainGushimishaActivity;
import rw.mobit.gushimisha.R;
import rw.mobit.gushimisha.adapters.DetailsPagerAdapter;
import rw.mobit.gushimisha.utilities.Utils;

public class DetailsPagerFragment extends Fragment implements
		SearchView.OnQueryTextListener {

	private ViewGroup mViewGroup;
	private ViewPager mViewPager;

	/**
	 * Ranges to page through, such as "1~3,7~8", which expands to 1, 2, 3, 7, 8.
	 */
	private String token;
	/**
	 * Pager index shown first. `size` is the total that the indicator text shows after the slash.
	 */
	private int topPage;
	private int size;
	private DetailsPagerAdapter mDetailsPagerAdapter;
	private NumericPageIndicator mNumericPageIndicator;
	private List<Integer> mList;
	private SearchView mSearchView;
	/**
	 * Null until `updateUI` runs. It is checked so a second read is not started, and to tell
	 * whether the list is complete when handing it to a replacement.
	 */
	private AsyncTask<Void, Integer, Void> mTask;

	public List<Integer> getList() {
		return mList;
	}

	public void setList(List<Integer> mList) {
		this.mList = mList;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getTopPage() {
		return topPage;
	}

	public void setTopPage(int topPage) {
		this.topPage = topPage;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		setRetainInstance(true);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is inflated only when empty, so items already added by the host are not
		// duplicated. The code below expects action_search to be in the menu.
		if (menu != null && menu.size() == 0) {
			inflater.inflate(R.menu.action_bar, menu);
		}

		MenuItem mMenuItem = menu.findItem(R.id.action_search);

		mSearchView = (SearchView) MenuItemCompat.getActionView(mMenuItem);
		mSearchView.setQueryHint(getString(R.string.action_search));
		mSearchView.setSubmitButtonEnabled(true);

		SearchManager mSearchManager = (SearchManager) getActivity()
				.getSystemService(Context.SEARCH_SERVICE);
		mSearchView.setSearchableInfo(mSearchManager
				.getSearchableInfo(getActivity().getComponentName()));
		mSearchView.setOnQueryTextListener(this);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mViewGroup = (ViewGroup) inflater.inflate(
				R.layout.details_pager_layout, container, false);
		mViewGroup.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return mViewGroup;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// `init` runs before super and before `onViewStateRestored`, which relies on the list,
		// adapter and indicator it creates.
		init();
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		// A bundle with all three keys restores the fields and the indicator's size. Then a filled
		// list is reused, otherwise the list is rebuilt from the token unless it is still being read.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("token")
				&& savedInstanceState.containsKey("topPage")
				&& savedInstanceState.containsKey("size")) {
			setToken(savedInstanceState.getString("token"));
			setTopPage(savedInstanceState.getInt("topPage"));
			setSize(savedInstanceState.getInt("size"));
			mNumericPageIndicator.setTextTemplate("#i/" + getSize());
		}
		// `init` has already made the list non-null, so this size check is safe.
		if (getList().size() > 0) {
			mDetailsPagerAdapter.notifyDataSetChanged();
		} else if (mTask == null) {
			updateUI();
		}

		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These keys must match the three that `onViewStateRestored` checks for.
		outState.putString("token", getToken());
		outState.putInt("topPage", getTopPage());
		outState.putInt("size", getSize());
		super.onSaveInstanceState(outState);
	}

	private void init() {
		mViewPager = (ViewPager) mViewGroup
				.findViewWithTag("details_pager_layout_pager");
		mNumericPageIndicator = (NumericPageIndicator) mViewGroup
				.findViewById(R.id.details_pager_layout_indicator);
		// The pager is found by tag and given a random id in 0..999999 instead of a fixed one.
		mViewPager.setId(new Random().nextInt(1000000));

		// A list handed over by `setList` or kept by the retained instance is reused. A new one is
		// made only when there is none.
		if (mList == null) {
			mList = new ArrayList<>();
		}
		// The adapter holds this same list object, so appends become visible after
		// `notifyDataSetChanged`.
		mDetailsPagerAdapter = new DetailsPagerAdapter(getActivity(), mList);
		mViewPager.setAdapter(mDetailsPagerAdapter);
		mViewPager.setCurrentItem(getTopPage());

		mNumericPageIndicator.setViewPager(mViewPager);
		mNumericPageIndicator.setTextTemplate("#i/" + getSize());
		mNumericPageIndicator.setStartButtonText("|<");
		mNumericPageIndicator.setPreviousButtonText("<");
		mNumericPageIndicator.setNextButtonText(">");
		mNumericPageIndicator.setEndButtonText(">|");
		mNumericPageIndicator.setTextColor(Color.argb(125, 125, 125, 125));
		mNumericPageIndicator.setPageNumberTextColor(Color.argb(200, 125, 125,
				125));
		mNumericPageIndicator.setPageNumberTextBold(false);
		// Converts dp to pixels with rounding. At density 2.0, 12 dp is 24.5, which truncates to
		// 24 px, and 7 dp becomes 14 px.
		final float scale = getResources().getDisplayMetrics().density;
		mNumericPageIndicator.setTextSize((int) (12 * scale + 0.5f));
		mNumericPageIndicator.setTopPadding((int) (7 * scale + 0.5f));
		mNumericPageIndicator.setBottomPadding((int) (7 * scale + 0.5f));
		mNumericPageIndicator.setBackgroundColor(Color.WHITE);
		mNumericPageIndicator.setPressedButtonColor(Color
				.argb(125, 125, 125, 125));
		mNumericPageIndicator.setShowChangePageButtons(true);
	}

	private void updateUI() {
		// Cleared first so that a rebuild does not append duplicates.
		mList.clear();
		mTask = new AsyncTask<Void, Integer, Void>() {
			@Override
			protected Void doInBackground(Void... params) {

				StringTokenizer mTokenizer = new StringTokenizer(getToken(),
						",");

				int count = mTokenizer.countTokens();

				// Several tokens are each expanded in turn, and a single token is handled by the
				// else branch. A token without exactly two "~" parts is skipped, so "1~3,5" yields
				// only 1, 2 and 3.
				if (count > 1) {
					for (int i = 0; i < count; i++) {
						StringTokenizer mSubTokenizer = new StringTokenizer(
								mTokenizer.nextToken(), "~");

						int subCount = mSubTokenizer.countTokens();
						if (subCount == 2) {
							int start = Integer.valueOf(mSubTokenizer
									.nextToken());
							int end = Integer.valueOf(mSubTokenizer
									.nextToken());

							// Inclusive bounds, so "4~4" yields one page and a start above the end
							// yields none.
							for (int j = start; j <= end; j++) {
								publishProgress(j);
							}
						}
					}
				} else {
					StringTokenizer mSubTokenizer = new StringTokenizer(
							mTokenizer.nextToken(), "~");

					int subCount = mSubTokenizer.countTokens();
					if (subCount == 2) {
						int start = Integer.valueOf(mSubTokenizer.nextToken());
						int end = Integer.valueOf(mSubTokenizer.nextToken());

						for (int j = start; j <= end; j++) {
							publishProgress(j);
						}
					}
				}

				return null;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				// Runs on the UI thread, so the list is only changed there.
				mList.add(values[0]);
				mDetailsPagerAdapter.notifyDataSetChanged();

				// Once the list holds at least topPage items, the pager is moved to topPage. This
				// repeats on each later item.
				if (mList.size() >= getTopPage()) {
					mViewPager.setCurrentItem(getTopPage());
				}

				// The indicator is made visible when the first number arrives.
				if (mNumericPageIndicator.getVisibility() != View.VISIBLE) {
					mNumericPageIndicator.setVisibility(View.VISIBLE);
				}

				super.onProgressUpdate(values);
			}

		}.execute();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Swipe mode on MainGushimishaActivity is turned off while this fragment is started and
		// back on when it stops.
		if (getActivity() instanceof MainGushimishaActivity) {
			((MainGushimishaActivity) getActivity()).enableSwipeMode(false);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (getActivity() instanceof MainGushimishaActivity) {
			((MainGushimishaActivity) getActivity()).enableSwipeMode(true);
		}
	}

	@Override
	public boolean onQueryTextChange(String query) {
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String keyWord) {
		// Collapses and empties the search view before navigating, so the query is not left
		// showing.
		mSearchView.onActionViewCollapsed();
		mSearchView.clearFocus();
		mSearchView.setQuery("", false);

		SearchFragment mSearchFragment = new SearchFragment();
		mSearchFragment.setToken(getToken());
		mSearchFragment.setKeyWord(keyWord.trim());
		// The whole back stack is popped, then the search fragment is added to the grid frame as a
		// back stack entry.
		getFragmentManager().popBackStack(null,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
		Utils.addFragment(getActivity(), mSearchFragment,
				R.id.main_grid_content_frame, true);
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Once the list is read, the replacement shares this list instance, so it can reuse loaded
		// items instead of parsing again.
		DetailsPagerFragment mDetailsPagerFragment = new DetailsPagerFragment();
		mDetailsPagerFragment.setToken(getToken());
		mDetailsPagerFragment.setSize(getSize());
		mDetailsPagerFragment.setTopPage(getTopPage());
		// A list is shared only when no read has started or the read has finished. Otherwise the
		// replacement makes its own list and reads the token again.
		if (mTask == null || mTask.getStatus() == AsyncTask.Status.FINISHED) {
			mDetailsPagerFragment.setList(getList());
		}

		// This fragment is popped and the replacement is added. The details frame is the target
		// only for large or xlarge screens in landscape that have that frame. Otherwise the grid
		// frame is used.
		getFragmentManager().popBackStack();
		Utils.addFragment(
				getActivity(),
				mDetailsPagerFragment,
				((newConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE || (newConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
						&& newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
						&& getActivity().findViewById(
								R.id.main_details_content_frame) != null ? R.id.main_details_content_frame
						: R.id.main_grid_content_frame, true);

	}
}
