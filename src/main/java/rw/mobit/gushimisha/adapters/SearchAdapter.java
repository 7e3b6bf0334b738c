/*
 * Lists search results held as JSON objects, each expected to carry an integer "num" and an HTML
 * "text". Each row shows num padded to three digits next to text rendered from HTML, and row views
 * are reused through a RowHolder tag.
 */
package rw.mobit.gushimisha.adapters;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rw.mobit.gushimisha.R;

public class SearchAdapter extends BaseAdapter {

	private Context mContext;
	private List<JSONObject> mList;

	public SearchAdapter(Context mContext, List<JSONObject> mList) {
		this.mContext = mContext;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Integer getItem(int position) {
		// Returns -1 when "num" is missing or is not an integer; the parse error is only logged.
		Integer num = -1;
		try {
			num = mList.get(position).getInt("num");
		} catch (JSONException e) {
			Log.d(getClass().getName(), "Error while parsing JSON object !", e);
		}
		return num;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View vw, ViewGroup parent) {
		RowHolder viewHolder;

		if (vw == null) {
			viewHolder = new RowHolder();
			vw = LayoutInflater.from(mContext).inflate(R.layout.search_item, null);
			viewHolder.number = (TextView) vw.findViewById(R.id.search_item_textView1);
			viewHolder.text = (TextView) vw.findViewById(R.id.search_item_textView2);
			vw.setTag(viewHolder);
		} else {
			viewHolder = (RowHolder) vw.getTag();
		}
		try {
			// num is set before text, so if only "text" fails to parse, the number is already
			// shown; the error is logged and the view is returned either way.
			viewHolder.number.setText(String.format("%03d", mList.get(position).getInt("num")));
			viewHolder.text.setText(Html.fromHtml(mList.get(position).
					getString("text")));
		} catch (JSONException e) {
			Log.d(getClass().getName(), "Error while parsing JSON object !", e);
		}
		return vw;
	}

	class RowHolder {
		TextView number;
		TextView text;
	}
}
