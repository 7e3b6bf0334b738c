/*
 * Pages through a list of integers, creating for each position a DetailsFragment whose arguments
 * carry that integer under the key "num".
 */
package rw.mobit.gushimisha.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import rw.mobit.gushimisha.fragments.DetailsFragment;

public class DetailsPagerAdapter extends FragmentPagerAdapter {

	private List<Integer> mList;
	
	public DetailsPagerAdapter(FragmentActivity mFragmentActivity, List<Integer> mList) {
		super(mFragmentActivity.getSupportFragmentManager());
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls getItem only when no fragment exists yet for a position, so
		// each page's arguments are fixed when it is created.
		Bundle mBundle = new Bundle();
		mBundle.putInt("num", mList.get(position));

		DetailsFragment mDetailsFragment = new DetailsFragment();
		mDetailsFragment.setArguments(mBundle);

		return mDetailsFragment;
	}
}
