/*
 * Shows the numbers from a range token in a grid, filters them as the user types and opens a
 * DetailsPagerFragment when one is tapped. `updateUI` expands comma-separated "start~end" ranges
 * on a background thread. Under MainAgakizaActivity it shifts each range down by 437, then appends
 * each number to the list shared with GridListAdapter. The token is saved and restored through the
 * bundle, and the retained instance keeps the list and task. Submitting a search swaps the back
 * stack for a SearchFragment, and a configuration change adds a fresh GridFragment.
 */
package rw.mobit.gushimisha.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import rw.mobit.gushimisha.MainAgakizaActivity;
import rw.mobit.gushimisha.R;
import rw.mobit.gushimisha.adapters.GridListAdapter;
import rw.mobit.gushimisha.utilities.Utils;

public class GridFragment extends Fragment implements AdapterView.OnItemClickListener,
		SearchView.OnQueryTextListener {

	private ViewGroup mViewGroup;
	private String token;
	private GridListAdapter mGridListAdapter;
	private List<Integer> mList;
	private GridView mGridView;
	private SearchView mSearchView;
	private AsyncTask<Void, Integer, Void> mTask;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public List<Integer> getList() {
		return mList;
	}

	public void setList(List<Integer> mList) {
		this.mList = mList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		setRetainInstance(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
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
		// Inflating with a null parent drops the root's XML layout params, so full-size params are
		// set by hand.
		mViewGroup = (ViewGroup) getActivity().getLayoutInflater().inflate(
				R.layout.grid_list_layout, null);
		mViewGroup.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return mViewGroup;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init();
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		// A saved token restores the field. Then a filled retained list is reused, else the list
		// is rebuilt from the token unless it is still being read.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("token")) {
			setToken(savedInstanceState.getString("token"));
		}
		// `init` ran in `onViewCreated`, before this, so the list is never null here.
		if (getList().size() > 0) {
			mGridListAdapter.notifyDataSetChanged();
		} else if (mTask == null) {
			updateUI();
		}
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("token", getToken());
		super.onSaveInstanceState(outState);
	}

	private void init() {
		// A list passed in by `setList`, for example from `onConfigurationChanged`, is kept.
		// Otherwise a new one is made.
		if (mList == null) {
			mList = new ArrayList<>();
		}

		mGridView = (GridView) mViewGroup
				.findViewById(R.id.grid_list_layout_gridView);
		mGridListAdapter = new GridListAdapter(getActivity(), mList);

		mGridView.setAdapter(mGridListAdapter);
		mGridView.setOnItemClickListener(this);
	}

	public void updateUI() {
		mList.clear();
		// The adapter is told about the clear at once, so the grid empties before any new number
		// arrives.
		mGridListAdapter.notifyDataSetChanged();
		mTask = new AsyncTask<Void, Integer, Void>() {
			@Override
			protected Void doInBackground(Void... params) {

				StringTokenizer mTokenizer = new StringTokenizer(getToken(),
						",");

				int count = mTokenizer.countTokens();

				// Several tokens are each expanded, and a single token goes through the else
				// branch. A token without exactly two "~" parts is skipped.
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

							// Under MainAgakizaActivity both bounds drop by 437, so "440~445"
							// yields 3 through 8.
							if (getActivity() instanceof MainAgakizaActivity) {
								start -= 437;
								end -= 437;
							}

							// Inclusive bounds, and a start above the end publishes nothing.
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

						if (getActivity() instanceof MainAgakizaActivity) {
							start -= 437;
							end -= 437;
						}

						for (int j = start; j <= end; j++) {
							publishProgress(j);
						}
					}
				}

				return null;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {

				// Runs on the UI thread, so the list shared with the adapter is only changed
				// there.
				mList.add(values[0]);
				mGridListAdapter.notifyDataSetChanged();

				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			}

		}.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		view.setSelected(true);

		// The adapter position may refer to filtered results, so the tapped item's index is looked
		// up in the full list, before clearing the search field refilters the grid. A missing item
		// gives page 0, and with duplicates the last match wins.
		int topPage = 0;
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).equals(mGridListAdapter.getItem(position))) {
				topPage = i;
			}
		}

		mSearchView.onActionViewCollapsed();
		mSearchView.clearFocus();
		mSearchView.setQuery("", false);

		// The pager gets the token, the full-list index and the full-list size, and rebuilds its
		// own list from the token.
		DetailsPagerFragment mDetailsPagerFragment = new DetailsPagerFragment();
		mDetailsPagerFragment.setToken(getToken());
		mDetailsPagerFragment.setTopPage(topPage);
		mDetailsPagerFragment.setSize(mList.size());

		// The pager goes to the details frame when the layout has one, otherwise to the grid
		// frame, and is added to the back stack.
		Utils.addFragment(
				getActivity(),
				mDetailsPagerFragment,
				getActivity().findViewById(R.id.main_details_content_frame) != null ? R.id.main_details_content_frame
						: R.id.main_grid_content_frame, true);

	}

	/**
	 * Returns the same list object as `getList`.
	 */
	public List<Integer> getDatas() {
		return mList;
	}

	public void filter(String mString) {
		// The adapter exists only after `init`, so earlier calls do nothing.
		if (mGridListAdapter != null) {
			mGridListAdapter.getFilter().filter(mString);
		}
	}

	@Override
	public boolean onQueryTextChange(String keyword) {
		filter(keyword);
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
		// The new grid shares this list once it is read (else it reads the token again), and is
		// added without a back stack entry, so back does not return to the old layout.
		GridFragment mGridFragment = new GridFragment();
		mGridFragment.setToken(getToken());
		// A list is shared only when no read has started or the read has finished.
		if (mTask == null || mTask.getStatus() == AsyncTask.Status.FINISHED) {
			mGridFragment.setList(getList());
		}
		Utils.addFragment(getActivity(), mGridFragment,
				R.id.main_grid_content_frame, false);
	}
}
