/*
 * Hosts three action-bar tabs that swap in the typed-key check, the automatic check and the
 * purchase page, and serves as the OnLicenseCheckerListener those fragments report to. Each
 * fragment calls allow, dontAllow or appError here once its web request has an answer. A refusal
 * jumps to the purchase tab and an error shows a toast.
 */
package rw.mobit.licenseChecker;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.Toast;

import rw.mobit.licenseChecker.fragments.AutoLicenseValidatorFragment;
import rw.mobit.licenseChecker.fragments.HowToBuyFragment;
import rw.mobit.licenseChecker.fragments.LicenseValidatorFragment;
import rw.mobit.licenseChecker.listeners.LicenseCheckerTabListener;
import rw.mobit.licenseChecker.listeners.OnLicenseCheckerListener;

public class BaseLicenseCheckerActivity extends ActionBarActivity implements OnLicenseCheckerListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets a 32-bit window format before the layout is inflated.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.base_license_checker_layout);

		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// Tabs are only displayed in this navigation mode, so it is switched on before the tabs
		// are created and added below.
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		getSupportActionBar().setIcon(R.drawable.logo_mobit);
		getSupportActionBar().setTitle(R.string.company_name);

		ActionBar.Tab mTab1 = getSupportActionBar().newTab().setText(R.string.license_checker_tab1_label)
				.setTabListener(new LicenseCheckerTabListener<LicenseValidatorFragment>(this, LicenseValidatorFragment.class));
		ActionBar.Tab mTab2 = getSupportActionBar().newTab().setText(R.string.license_checker_tab2_label)
				.setTabListener(new LicenseCheckerTabListener<AutoLicenseValidatorFragment>(this, AutoLicenseValidatorFragment.class));
		ActionBar.Tab mTab3 = getSupportActionBar().newTab().setText(R.string.license_checker_tab3_label)
				.setTabListener(new LicenseCheckerTabListener<HowToBuyFragment>(this, HowToBuyFragment.class));
		
		// The add order fixes the tab indexes: 0 is the typed-key check, 1 the automatic check, 2
		// the purchase page. dontAllow depends on index 2.
		getSupportActionBar().addTab(mTab1);
		getSupportActionBar().addTab(mTab2);
		getSupportActionBar().addTab(mTab3);

		}
		
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home/up arrow closes this activity instead of navigating to a parent screen.
		int id= item.getItemId();
		if (id== android.R.id.home)
			{
			finish();
			return true;
			}
		else 
			return super.onOptionsItemSelected(item);
	}

	@Override
	public void allow() {
	}

	@Override
	public void dontAllow() {
		// Index 2 is the HowToBuyFragment tab, so a refused license sends the user straight to the
		// purchase instructions.
		getSupportActionBar().selectTab(getSupportActionBar().getTabAt(2));
	}

	@Override
	public void appError() {
		// Shared by every fragment for null replies, unknown replies, encoding problems and
		// network failures.
		Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG).show();
	}

}
