/*
 * Runs a keyword search over a range of raw text entries, lists the matches and opens a chosen one
 * in a details pager. onCreateOptionsMenu wires a SearchView. A submitted query stores the trimmed
 * keyword and calls startSearchEngine, which gives the keyword and token to a SearchEngine task.
 * The task reports back through the OnSearchListener callbacks, which clear and fill mList and
 * drive the progress bar. mList is the same object the SearchAdapter displays, so each change is
 * followed by notifyDataSetChanged. The list and token are saved in the instance state as JSON
 * text, and onStop cancels any running search.
 */
package rw.mobit.gushimisha.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rw.mobit.gushimisha.MainGushimishaActivity;
import rw.mobit.gushimisha.R;
import rw.mobit.gushimisha.adapters.SearchAdapter;
import rw.mobit.gushimisha.utilities.SearchEngine;
import rw.mobit.gushimisha.utilities.Utils;

/**
 * Serves as its own listener for the engine, the list rows, the search view and the image view in
 * the progress area, so every callback reads and writes the same fields.
 */
public class SearchFragment extends Fragment implements SearchEngine.OnSearchListener, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener, View.OnClickListener {

	private ViewGroup mViewGroup;
	private ListView mListView;
	private ProgressBar mProgressBar;
	private SearchEngine mSearchEngine;
	private SearchAdapter mSearchAdapter;
	private List<JSONObject> mList;
	private SearchView mSearchView;
	/**
	 * token is a comma-separated list of start~end ranges such as "3~5,9~9", which SearchEngine
	 * splits on "," and "~"; keyWord is the text searched for.
	 */
	private String token, keyWord;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The retained instance keeps mList across activity recreation, which is why init
		// allocates a list only when none exists yet.
		setRetainInstance(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is inflated only when it is still empty, so entries already added to the action
		// bar are not duplicated; either way the code expects R.id.action_search to be in the
		// menu.
		if (menu != null && menu.size() == 0)
			inflater.inflate(R.menu.action_bar, menu);
		
		MenuItem mMenuItem = menu.findItem(R.id.action_search);
		mSearchView = (SearchView) MenuItemCompat.getActionView(mMenuItem);
		mSearchView.setQueryHint(getString(R.string.action_search));
		mSearchView.setSubmitButtonEnabled(true);
		SearchManager mSearchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
		mSearchView.setSearchableInfo(mSearchManager.getSearchableInfo(getActivity().getComponentName()));
		// Submitted queries arrive in onQueryTextSubmit, which starts the search.
		mSearchView.setOnQueryTextListener(this);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent, so its layout params are set on the next line
		// to make it fill the container.
		mViewGroup = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.search_layout, null);
		mViewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		return mViewGroup;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// init must run after the view exists because it looks up children of mViewGroup;
		// onViewStateRestored, called afterwards, relies on the mList and mSearchAdapter that init
		// sets.
		init();
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		// Both keys are written together by onSaveInstanceState. Restoring refills the existing
		// mList in place rather than assigning a new list, because the adapter holds that same
		// list object.
		if (savedInstanceState != null && savedInstanceState.containsKey("token") && savedInstanceState.containsKey("list")) {
			setToken(savedInstanceState.getString("token"));
			try {
				JSONArray mJsonArray = new JSONArray(savedInstanceState.getString("list"));
				if (mJsonArray != null) {
					mList.clear();
					for (int i = 0; i < mJsonArray.length(); i++)
						mList.add(mJsonArray.getJSONObject(i));
					mSearchAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				Log.d(getClass().getName(), "Error while parsing JSON object !", e);
			}
		} else {
			// Without saved state, a retained list or one handed over through setList is only
			// redrawn; an empty list starts a fresh search with the token and keyword set
			// beforehand.
			if (mList.size() > 0)
				mSearchAdapter.notifyDataSetChanged();
			else
				startSearchEngine();
		}
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("token", getToken());
		// Each JSONObject is packed into one JSONArray string, which onViewStateRestored parses
		// back entry by entry.
		JSONArray mJsonArray = new JSONArray();
		for (JSONObject mJsonObject: mList)
			mJsonArray.put(mJsonObject);
		outState.putString("list", mJsonArray.toString());
		super.onSaveInstanceState(outState);
	}

	private void init() {
		mListView = (ListView) mViewGroup.findViewById(R.id.search_layout_listView);
		mProgressBar = (ProgressBar) mViewGroup.findViewById(R.id.search_layout_progressBar);
		if (mList == null)
			mList = new ArrayList<JSONObject>();
		// The adapter wraps mList itself, so the engine callbacks only need to change mList and
		// call notifyDataSetChanged.
		mSearchAdapter = new SearchAdapter(getActivity(), mList);
		mListView.setAdapter(mSearchAdapter);
		mListView.setOnItemClickListener(this);
		mViewGroup.findViewById(R.id.search_layout_imageView).setOnClickListener(this);
		// The fresh engine is still PENDING, so the first startSearchEngine can execute it without
		// replacing it.
		mSearchEngine = new SearchEngine(getActivity(), this);
	}

	public void startSearchEngine() {
		// An AsyncTask runs only once, so a started engine is stopped and replaced
		if (mSearchEngine.getStatus() != AsyncTask.Status.PENDING) {
			mSearchEngine.cancel(true);
			mSearchEngine = new SearchEngine(getActivity(), this);
		}
		// The keyword and token are copied into the engine before it starts, so later calls to
		// setKeyWord or setToken do not affect a search that is already running.
		mSearchEngine.setKeyWord(getKeyWord());
		mSearchEngine.setToken(getToken());
		mSearchEngine.execute();
	}
	
	@Override
	public void onStart(int max) {
		mList.clear();
		mSearchAdapter.notifyDataSetChanged();
		mViewGroup.findViewById(R.id.search_layout_linearLayout).setVisibility(View.VISIBLE);
		mProgressBar.setMax(max);
	}

	@Override
	public void onProgress(int progress) {
		mProgressBar.setProgress(progress);
	}

	@Override
	public void onMatch(JSONObject mJsonObject) {
		mList.add(mJsonObject);
		mSearchAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onFinish() {
		// The bar is shown full and then reset to 0 so the next search starts empty. With no
		// results, a toast is shown and the back stack is popped, which leaves the search screen.
		mProgressBar.setProgress(mProgressBar.getMax());
		mViewGroup.findViewById(R.id.search_layout_linearLayout).setVisibility(View.GONE);
		mProgressBar.setProgress(0);
		if (getList().size() == 0) {
			Toast.makeText(getActivity(), R.string.message_search_empty, Toast.LENGTH_LONG).show();
			getFragmentManager().popBackStack();
		}
	}

	@Override
	public void onCancel() {
		// An engine replaced by a new search leaves the new one's progress and results alone
		if (!mSearchEngine.isCancelled())
			return;
		mViewGroup.findViewById(R.id.search_layout_linearLayout).setVisibility(View.GONE);
		mProgressBar.setProgress(0);
		// Once the screen is left (onStop cancels the engine) there is no screen to go back from
		if (getList().size() == 0 && isResumed()) {
			Toast.makeText(getActivity(), R.string.message_search_empty, Toast.LENGTH_LONG).show();
			getFragmentManager().popBackStack();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		view.setSelected(true);
		// Cancelling first stops new matches from being added to mList while the pager's token is
		// being built from it.
		mSearchEngine.cancel(true);
		StringBuffer mStringBuffer = new StringBuffer();
		// Builds a "start~end" token per match; outside MainGushimishaActivity the numbers are shifted by 437
		for (JSONObject object: mList)
			try {
				if (getActivity() instanceof MainGushimishaActivity)
					mStringBuffer.append(object.getInt("num") + "~" + object.getInt("num") + ",");
				else
					mStringBuffer.append((object.getInt("num") + 437) + "~" + (object.getInt("num") + 437) + ",");
			} catch (JSONException e) {
				Log.d(getClass().getName(), "Error while parsing JSON object !", e);
			}
		// Drops the trailing separator, so "12~12,40~40," becomes "12~12,40~40".
		if (mStringBuffer.toString().endsWith(","))
			mStringBuffer.replace(mStringBuffer.length() - 1, mStringBuffer.length(), "");
		// Entries whose num could not be read add nothing, so when none could be read no pager is
		// opened.
		if (mStringBuffer.length() > 0) {
			DetailsPagerFragment mDetailsPagerFragment = new DetailsPagerFragment();
			mDetailsPagerFragment.setToken(mStringBuffer.toString());
			// The ranges are appended in list order, so the clicked row's position selects the
			// matching page.
			mDetailsPagerFragment.setTopPage(position);
			mDetailsPagerFragment.setSize(mSearchAdapter.getCount());
			// The pager goes into main_details_content_frame when the activity's layout has one
			// and otherwise into main_grid_content_frame, and it is put on the back stack.
			Utils.addFragment(getActivity(), mDetailsPagerFragment, getActivity().findViewById(R.id.main_details_content_frame) == null ? R.id.main_grid_content_frame : R.id.main_details_content_frame, true);
		}
	}

	@Override
	public void onStop() {
		// Leaving the screen cancels any search; the engine then calls onCancel, which hides the
		// progress area.
		if (mSearchEngine != null)
			mSearchEngine.cancel(true);
		super.onStop();
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	/**
	 * Lets other code stop the current search; onCancel then hides the progress area.
	 */
	public void cancelEngine() {
		mSearchEngine.cancel(true);
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves typing to the SearchView's default handling; a search starts only
		// on submit.
		return false;
	}

	public List<JSONObject> getList() {
		return mList;
	}

	public void setList(List<JSONObject> mList) {
		this.mList = mList;
	}

	@Override
	public boolean onQueryTextSubmit(String keyWord) {
		// The search view is collapsed and emptied before the search starts; passing false to
		// setQuery keeps that from submitting again.
		mSearchView.onActionViewCollapsed();
		mSearchView.clearFocus();
		mSearchView.setQuery("", false);
		setKeyWord(keyWord.trim());
		startSearchEngine();
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Unless this search is still running (onStop stops it), the new fragment gets the same
		// list object, not a copy. With a non-empty list it only redraws; with an empty one it
		// searches again.
		SearchFragment mSearchFragment = new SearchFragment();
		mSearchFragment.setToken(getToken());
		if (mSearchEngine.getStatus() != AsyncTask.Status.RUNNING)
			mSearchFragment.setList(getList());
		mSearchFragment.setKeyWord(getKeyWord());
		// This fragment is popped and the replacement goes into main_grid_content_frame on the
		// back stack.
		getFragmentManager().popBackStack();
		Utils.addFragment(getActivity(), mSearchFragment, R.id.main_grid_content_frame, true);
	}

	@Override
	public void onClick(View view) {
		// Tapping the image view in the progress area stops the search, and onCancel then hides
		// that area.
		mSearchEngine.cancel(true);
	}
}
