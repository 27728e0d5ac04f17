/*
 * Backs a checkable list of relocation cities that holds server rows and names the user types in,
 * each with its own selection flag. Typed-in rows are marked by Id -1. That keeps them out of
 * getSelectedItemIds and sends their check changes to onCustomItemChecked by name. Every check
 * change updates the item first and then calls onItemChecked, so the host can read the selection
 * again.
 */
package com.cyrelor.geek.hiring;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cyrelor.geek.R;
import com.cyrelor.utils.tasks.HiringTask;

import java.util.ArrayList;

public class HiringCitiesListAdapter extends BaseAdapter {

    /**
     * setList keeps the caller's list itself, and checking changes its items in place, so the
     * caller's items show the same selection.
     */
    private ArrayList<HiringTask.RelocationCity> mCities;
    private OnItemCheckedListener mOnItemCheckedListener;

    public HiringCitiesListAdapter() {
        mCities = new ArrayList<HiringTask.RelocationCity>();
    }

    public void setList(ArrayList<HiringTask.RelocationCity> cities) {
        // A null list is ignored and the current rows stay.
        if (cities != null) {
            mCities = cities;
            notifyDataSetChanged();
        }
    }

    public void setOnItemCheckedListener(OnItemCheckedListener onItemCheckedListener) {
        mOnItemCheckedListener = onItemCheckedListener;
    }

    public void addCustomCity(String city) {
        if (city != null && !city.isEmpty()) {
            HiringTask.RelocationCity customCity = new HiringTask.RelocationCity();
            customCity.Name = city;
            customCity.IsSelected = true;
            // -1 marks a typed-in city, which is added already selected.
            customCity.Id = -1;
            mCities.add(customCity);
            notifyDataSetChanged();
        }
    }

    public ArrayList<Long> getSelectedItemIds() {
        ArrayList<Long> list = new ArrayList<Long>();

        for (HiringTask.RelocationCity item : mCities) {
            // Example: rows with Ids 4 (checked), 7 (unchecked) and -1 (checked) give [4].
            if ((item.Id != -1) && (item.IsSelected)) {
                list.add(item.Id);
            }
        }

        return list;
    }

    @Override
    public int getCount() {
        return mCities.size();
    }

    @Override
    public HiringTask.RelocationCity getItem(int position) {
        return mCities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.hiring_one_line_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(R.id.name);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final HiringTask.RelocationCity objectItem = getItem(position);
        if (objectItem != null) {
            viewHolder.textView.setText(objectItem.Name);
            // The listener is replaced before setChecked below, so a recycled checkbox never
            // reports to the previous row's item. setChecked then fires it only if the box's state
            // differs, and since IsSelected already equals the new value, no custom callback
            // follows, though onItemChecked does.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only a real change of a typed-in row goes to the host's list of names.
                    if ((objectItem.Id == -1) && (objectItem.IsSelected != isChecked) && (mOnItemCheckedListener != null)) {
                        mOnItemCheckedListener.onCustomItemChecked(objectItem.Name, isChecked);
                    }
                    // Stored after the comparison above, because that comparison needs the old
                    // value.
                    objectItem.IsSelected = isChecked;
                    if (mOnItemCheckedListener != null) {
                        mOnItemCheckedListener.onItemChecked();
                    }
                }
            });
            viewHolder.checkBox.setChecked(objectItem.IsSelected);
        }

        return convertView;
    }

    private class ViewHolder {
        public TextView textView;
        public CheckBox checkBox;
    }

    public interface OnItemCheckedListener {
        public void onItemChecked();

        public void onCustomItemChecked(String name, boolean isChecked);
    }
}
