/*
 * Feeds a spinner from a string array. The count and items come straight from the array and the
 * row id is the position. The closed view and the drop-down rows both go through one binder that
 * differs only in the layout it inflates.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Spinner adapter for a fixed list of option texts (sex, credit allowed, ...): the selected item
 * and the drop-down rows show the text with the platform spinner layouts.
 */
public class OptionAdapter extends BaseAdapter {

    private final String[] options;

    public OptionAdapter(String[] options) {
        // A null array becomes an empty one, so getCount returns 0 instead of throwing.
        this.options = options == null ? new String[0] : options;
    }

    @Override
    public int getCount() {
        return options.length;
    }

    @Override
    public String getItem(int position) {
        return options[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Reuses convertView when the list recycles a row and inflates only otherwise; both platform
     * layouts contain android.R.id.text1, which is filled here.
     */
    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(options[position]);
        return view;
    }
}
