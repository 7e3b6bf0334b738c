/*
 * Backs a filterable grid of integers, each shown as a zero-padded three-digit label. mAllList
 * holds the full list passed to the constructor, and mFilteredList is what the grid displays. Both
 * start as the same list. The Filter from getFilter replaces mFilteredList with each result and
 * never alters mAllList.
 */
package rw.mobit.gushimisha.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rw.mobit.gushimisha.R;

public class GridListAdapter extends BaseAdapter implements Filterable {

    private Context mContext;
    private List<Integer> mFilteredList;
    private List<Integer> mAllList;

    public GridListAdapter(Context mContext, List<Integer> mList) {
        this.mContext = mContext;
        this.mFilteredList = mList;
        this.mAllList = mList;
    }

    @Override
    public int getCount() {
        return mFilteredList.size();
    }

    @Override
    public Integer getItem(int position) {
        return mFilteredList.get(position);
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
            vw = LayoutInflater.from(mContext).inflate(R.layout.grid_list_row, null);
            viewHolder.number = (TextView) vw.findViewById(R.id.grid_list_row_textView);
            vw.setTag(viewHolder);
        } else {
            viewHolder = (RowHolder) vw.getTag();
        }
        // %03d pads to three digits, so 7 becomes 007; values of 1000 or more print all their
        // digits.
        viewHolder.number.setText(String.format("%03d", mFilteredList.get(position)));
        return vw;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on every call; it reads mAllList and writes mFilteredList.
        Filter mFilter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // When nothing matches, mFilteredList becomes the empty result and observers are
                // told the data is invalid.
                mFilteredList = (List<Integer>) results.values;
                if (results.count == 0)
                    notifyDataSetInvalidated();
                else {
                    notifyDataSetChanged();
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Per the Filter contract this runs off the UI thread, so it only builds results;
                // publishResults applies them on the UI thread.
                FilterResults results = new FilterResults();

                // A null or empty constraint restores the full list itself, not a copy.
                if (constraint == null || constraint.length() == 0) {
                    results.count = mAllList.size();
                    results.values = mAllList;
                } else {
                    List<Integer> mList = new ArrayList<Integer>();

                    for (Integer item : mAllList) {
                        // Matching is a substring test on the padded label: the constraint 07
                        // keeps 7 (007), 70 (070) and 107, but not 17 (017).
                        if (String.format("%03d", item).toLowerCase().
                                contains(constraint.toString().toLowerCase())) {
                            mList.add(item);
                        }
                    }
                    results.count = mList.size();
                    results.values = mList;
                }
                return results;
            }
        };
        return mFilter;
    }

    class RowHolder {
        TextView number;
    }
}
