/*
 * Acts on the outcome of the inherited license check. Success records the license as checked,
 * closes this screen and opens the splash screen. Failure records it as unchecked.
 */
package rw.mobit.gushimisha;

import android.content.Intent;

import rw.mobit.gushimisha.utilities.Utils;
import rw.mobit.licenseChecker.BaseLicenseCheckerActivity;

public class LicenseCheckerActivity extends BaseLicenseCheckerActivity {

	@Override
	public void allow() {
		super.allow();
		Utils.setLicenseChecked(this, true);
		this.finish();
		startActivity(new Intent(this, SplashScreenActivity.class));
	}

	@Override
	public void dontAllow() {
		super.dontAllow();
		Utils.setLicenseChecked(this, false);
	}

	@Override
	public void appError() {
		super.appError();
	}
}
