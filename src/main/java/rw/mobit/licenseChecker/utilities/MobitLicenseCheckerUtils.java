/*
 * Static helpers for the license checking code: a fragment swap into a container, device
 * identifier lookups, and two values kept in the app's default SharedPreferences. The preference
 * methods form get/set pairs on fixed keys, so a value written by setDetailsFontSize or
 * setLicenseChecked is what the matching getter later returns. Until then the getters fall back to
 * a resource integer or to false. Every method takes a Context or FragmentActivity from the caller
 * and the class keeps no state of its own.
 */
package rw.mobit.licenseChecker.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;

import rw.mobit.licenseChecker.R;

public class MobitLicenseCheckerUtils {
	/**
	 * Swaps placeFragment into container_id, replacing whatever fragment is there. With
	 * addToBackStack true the back button reverses the swap; otherwise the transaction is barred
	 * from the back stack. commit() schedules the change rather than running it at once, and
	 * throws if the activity has already saved its state.
	 */
	public static void addFragment(FragmentActivity activity,
			Fragment placeFragment, int container_id, boolean addToBackStack) {
		FragmentManager fm = activity.getSupportFragmentManager();

		FragmentTransaction ft = fm.beginTransaction();
		if (!addToBackStack)
			ft.disallowAddToBackStack();
		else
			ft.addToBackStack(null);
		ft.replace(container_id, placeFragment);
		ft.commit();
	}
	
	/**
	 * Returns the first identifier found in this order: telephony device id, then Wi-Fi MAC
	 * address, then Settings.Secure.ANDROID_ID. The last fallback is not null-checked, so the
	 * result can be null.
	 */
	public static String getDeviceID(Context mContext) {
		String DeviceID;
		TelephonyManager mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (mTelephonyManager != null && mTelephonyManager.getDeviceId() != null)
			DeviceID = mTelephonyManager.getDeviceId();
		else {
			WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			if (mWifiManager != null && mWifiManager.getConnectionInfo() != null && mWifiManager.getConnectionInfo().getMacAddress() != null)
				DeviceID = mWifiManager.getConnectionInfo().getMacAddress();
			else
				DeviceID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return DeviceID;
	}
	
	/**
	 * Unlike getDeviceID, this collects every identifier that is present, each wrapped in single
	 * quotes. With device id D and ANDROID_ID A but no MAC it returns 'D','A'. The first two
	 * entries carry a trailing comma, so the string ends in a comma when ANDROID_ID is missing,
	 * and it is empty when nothing is found.
	 */
	public static String getDeviceIDs(Context mContext) {
		StringBuffer mStringBuffer = new StringBuffer();
		TelephonyManager mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (mTelephonyManager != null && mTelephonyManager.getDeviceId() != null)
			mStringBuffer.append("'" + mTelephonyManager.getDeviceId() + "',");
		WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		if (mWifiManager != null && mWifiManager.getConnectionInfo() != null && mWifiManager.getConnectionInfo().getMacAddress() != null)
				mStringBuffer.append("'" + mWifiManager.getConnectionInfo().getMacAddress() + "',");
		if (Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID) != null)
			mStringBuffer.append("'" + Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID) + "'");
		return mStringBuffer.toString();
	}
		
	public static int getDetailsFontSize(Context mContext) {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Falls back to the details_font_size resource integer until setDetailsFontSize has stored
		// a value.
		return mSharedPreferences.getInt("detailsFontSize", mContext.getResources().getInteger(R.integer.details_font_size));
	}
	
	public static void setDetailsFontSize(Context mContext, int index) {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putInt("detailsFontSize", index);
        // commit() writes synchronously, so the value is stored before this method returns.
        mEditor.commit();
	}

	public static void setLicenseChecked(Context mContext, boolean isLicensed) {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putBoolean("LicenseChecked", isLicensed);
        mEditor.commit();
	}
	
	public static boolean isLicenseChecked(Context mContext) {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Reports false until setLicenseChecked has stored a value.
		return mSharedPreferences.getBoolean("LicenseChecked", false);
	}
}
