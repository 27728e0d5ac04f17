/*
 * List dialog that asks how the user is available, using the hiring_options string array. A click
 * looks up the nearest SelectHiringOptionContainer. For positions 1 to 3 it pops the parent
 * fragment's child back stack and then calls onBoth, onDemand or onHiring.
 */
package com.cyrelor.geek.hiring;

import android.view.View;
import android.widget.AdapterView;

import com.cyrelor.geek.R;
import com.cyrelor.utils.FragmentBase;
import com.cyrelor.utils.controls.dialogs.SWAGDialog;

public class HiringOptionsDialog extends SWAGDialog {
    public static final String TAG = HiringOptionsDialog.class.getSimpleName();

    protected int getItemsId() {
        return R.array.hiring_options;
    }

    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                   // If no container is found, the click does nothing.
                   final SelectHiringOptionContainer container = FragmentBase.getParent(HiringOptionsDialog.this, SelectHiringOptionContainer.class);
                if (container != null) {
                    // Position 0 and any position past 3 fall through with no action.
                    switch (position) {
                        case 1:
                            // The pop runs synchronously before the container is called, so the
                            // back stack is settled when the callback acts.
                            getParentFragment().getChildFragmentManager().popBackStackImmediate();
                            container.onBoth();
                            break;
                        case 2:
                            getParentFragment().getChildFragmentManager().popBackStackImmediate();
                            container.onDemand();
                            break;
                        case 3:
                            getParentFragment().getChildFragmentManager().popBackStackImmediate();
                            container.onHiring();
                            break;
                    }
                }
            }
        };
    }

    public HiringOptionsDialog() {
        super();

        headerId = R.string.hiring_are_you_available;
        // These fields are filled through overridable methods called in the constructor, so an
        // override runs before the subclass's own fields are initialised.
        itemsId = getItemsId();
        cancelId = 0;
        onItemClickListener = getOnItemClickListener();
    }

    public interface SelectHiringOptionContainer {
        void onHiring();

        void onDemand();

        void onBoth();
    }

}
