/*
 * Static helpers shared by the fragments. They cover a fragment replace transaction, two values
 * kept in the default SharedPreferences (the details font size and a license flag), and a reader
 * that returns a whole raw resource as text. Raw resources are chosen by 1-based position among
 * R.raw's declared fields, the same scheme SearchEngine uses.
 */
package rw.mobit.gushimisha.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

import rw.mobit.gushimisha.R;

public class Utils {
	
	public static void addFragment(FragmentActivity context, Fragment fragment, int container_id, boolean addToBackStack) {
        FragmentManager fragmentManager = context.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // disallowAddToBackStack makes any later addToBackStack on this transaction throw; with
        // true, the replace is recorded with no name, so Back undoes it.
        if (!addToBackStack)
			transaction.disallowAddToBackStack();
		else
			transaction.addToBackStack(null);
        transaction.replace(container_id, fragment);
        // commit schedules the transaction on the main thread rather than running it at once.
        transaction.commit();
	}
	
	public static void setDetailsFontSize(Context context, int index) {
		SharedPreferences.Editor mEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		mEditor.putInt("detailsFontSize", index);
		// commit writes synchronously and returns whether the write succeeded.
		mEditor.commit();
	}
	
	public static int getDetailsFontSize(Context context) {
		// Falls back to R.integer.details_font_size until setDetailsFontSize has stored a value.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("detailsFontSize", context.getResources().getInteger(R.integer.details_font_size));
	}
	
	public static String readFile(Context context, int num) throws Resources.NotFoundException, IllegalAccessException, IllegalArgumentException, IOException, Exception {
		Field[] mFields = R.raw.class.getDeclaredFields();
		// num is 1-based, so num 1 reads the resource of the first declared field.
		BufferedReader buffreader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(mFields[num - 1].getInt(null)), "UTF-8"), 8000);
		String line = null;
		StringBuilder mStringBuilder = new StringBuilder(5120);
		while ((line = buffreader.readLine()) != null)
			mStringBuilder.append(line + "\n");
		buffreader.close();
		return mStringBuilder.toString();
	}
	
	public static void setLicenseChecked(Context context, boolean isLicensed) {
		SharedPreferences.Editor mEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		mEditor.putBoolean("LicenseChecked", isLicensed);
		mEditor.commit();
	}
	
	public static boolean isLicenseChecked(Context context) {
		// Reads false until setLicenseChecked has stored a value.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LicenseChecked", false);
	}
}
