/*
 * Fills the drawer list with the strings of the divisions array, one row per entry, using the
 * position as the item id.
 */
package rw.mobit.gushimisha.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import rw.mobit.gushimisha.R;

public class DivListAdapter extends BaseAdapter {

	private Context mContext;
	private String[] mStrings;

	public DivListAdapter(Context mContext) {
		this.mContext = mContext;
		this.mStrings = mContext.getResources().getStringArray(R.array.divisions);
	}

	@Override
	public int getCount() {
		return mStrings.length;
	}

	@Override
	public Integer getItem(int position) {
		return Integer.valueOf(mStrings[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View vw, ViewGroup parent) {
		RowHolder viewHolder;

		// A null vw means no recycled row: one is inflated and its TextView cached in a RowHolder
		// tag; otherwise the cached holder is reused to skip findViewById.
		if (vw == null) {
			viewHolder = new RowHolder();
			vw = LayoutInflater.from(mContext).inflate(R.layout.div_list_row, null);
			viewHolder.textview = (TextView) vw.findViewById(R.id.div_list_row_textView);
			vw.setTag(viewHolder);
		} else {
			viewHolder = (RowHolder) vw.getTag();
		}
		viewHolder.textview.setText(mStrings[position]);
		return vw;
	}

	class RowHolder {
		TextView textview;
	}
}
