/*
 * Creates one fragment for its tab from the class given at construction and hands it to
 * MobitLicenseCheckerUtils.addFragment for the licence container each time the tab is selected.
 * Unselecting or reselecting the tab does nothing.
 */
package rw.mobit.licenseChecker.listeners;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import rw.mobit.licenseChecker.R;
import rw.mobit.licenseChecker.utilities.MobitLicenseCheckerUtils;

/**
 * Shows the tab's fragment in the licence screen's container when the tab is selected. The
 * fragment is created on the first selection and reused after that.
 */
public class LicenseCheckerTabListener<T extends Fragment> implements ActionBar.TabListener {

	private FragmentActivity mActivity;
	private Class<T> mClass;
	private Fragment mFragment;

	public LicenseCheckerTabListener(FragmentActivity mActivity, Class<T> mClass) {
		this.mActivity = mActivity;
		this.mClass = mClass;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The instance is built on the first selection only, so later selections show the same
		// fragment object again.
		if (mFragment == null)
			mFragment = Fragment.instantiate(mActivity, mClass.getName());
		// This runs on every selection, including the first, so after any tab switch the container
		// shows this tab's fragment.
		MobitLicenseCheckerUtils.addFragment(mActivity, mFragment, R.id.license_checker_container, false);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
