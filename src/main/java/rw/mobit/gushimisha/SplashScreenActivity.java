/*
 * Shows a splash layout for one second, then opens the main screen if Utils reports the license as
 * checked, or the license checker otherwise.
 */
package rw.mobit.gushimisha;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;

import rw.mobit.gushimisha.utilities.Utils;

public class SplashScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.RGBA_8888);

		setContentView(R.layout.splash_screen_layout);

		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				if(Utils.isLicenseChecked(getApplicationContext())){
					// finish is called before the next activity starts, so the splash screen does
					// not stay on the back stack.
					finish();
					startActivity(new Intent(getApplicationContext(), MainGushimishaActivity.class));
				}else{
					finish();
					startActivity(new Intent(getApplicationContext(), LicenseCheckerActivity.class));
				}
			}
		},1000);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Inflates the splash layout again when the activity handles a configuration change
		// itself.
		setContentView(R.layout.splash_screen_layout);
	}
}
