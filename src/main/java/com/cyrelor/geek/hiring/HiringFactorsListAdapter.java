/*
 * Backs a ListView of DesignFactor rows, each a name with a checkbox. A checkbox change writes
 * IsSelected into the row and then tells the listener, which reads the whole selection back
 * through getSelectedItemIds. Rows with Id -1 are user-added: they are left out of that id list
 * and reported by name through onCustomItemChecked instead. setList replaces the rows and
 * addCustomFactor appends one.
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

public class HiringFactorsListAdapter extends BaseAdapter {

    public interface OnItemCheckedListener {
        /**
         * Called after every checkbox change, including those made by setChecked while a row is
         * being bound.
         */
        void onItemChecked();

        /**
         * Called only for Id -1 rows, and only when the new state differs from the row's
         * IsSelected.
         */
        void onCustomItemChecked(String name, boolean isChecked);
    }

    private ArrayList<HiringTask.DesignFactor> mFactors = new ArrayList<>();
    private OnItemCheckedListener mOnItemCheckedListener;

    /**
     * A null list is ignored and the old rows stay. Otherwise the given list object itself is
     * kept, so IsSelected changes and appended custom rows land in the caller's list.
     */
    public void setList(ArrayList<HiringTask.DesignFactor> list) {
        if (list != null) {
            this.mFactors = list;
            notifyDataSetChanged();
        }
    }

    public void setOnItemCheckedListener(OnItemCheckedListener onItemCheckedListener) {
        mOnItemCheckedListener = onItemCheckedListener;
    }

    /**
     * A null or empty name is ignored. The new row goes last and starts ticked.
     */
    public void addCustomFactor(String factor) {
        if (factor != null && !factor.isEmpty()) {
            HiringTask.DesignFactor designFactor = new HiringTask.DesignFactor();
            designFactor.Name = factor;
            designFactor.IsSelected = true;
            designFactor.Id = -1;
            mFactors.add(designFactor);
            notifyDataSetChanged();
        }
    }

    /**
     * For rows {Id 3 ticked, Id 7 unticked, Id -1 ticked} this returns [3].
     */
    public ArrayList<Long> getSelectedItemIds() {
        ArrayList<Long> factorIds = new ArrayList<>();
        for (HiringTask.DesignFactor item : mFactors) {
            if (item.Id != -1 && item.IsSelected) {
                factorIds.add(item.Id);
            }
        }
        return factorIds;
    }

    @Override
    public int getCount() {
        return mFactors.size();
    }

    @Override
    public HiringTask.DesignFactor getItem(int position) {
        return mFactors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids would shift if rows were inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hiring_one_line_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(R.id.name);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final HiringTask.DesignFactor objectItem = getItem(position);
        if (objectItem != null) {
            viewHolder.textView.setText(objectItem.Name);
            // The listener is replaced before setChecked. When a recycled view changes state, the
            // event then updates this row, not the one the view showed before.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only a real change of a typed-in row goes to the host's list of names.
                    if (objectItem.Id == -1 && objectItem.IsSelected != isChecked && mOnItemCheckedListener != null)
                        mOnItemCheckedListener.onCustomItemChecked(objectItem.Name, isChecked);
                    // Set before onItemChecked so that getSelectedItemIds already sees the new
                    // state.
                    objectItem.IsSelected = isChecked;
                    if (mOnItemCheckedListener != null)
                        mOnItemCheckedListener.onItemChecked();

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
}
