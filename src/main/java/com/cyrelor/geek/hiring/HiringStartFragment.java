/*
 * Opening screen of the hiring flow, offering agree, no and skip buttons that each forward to the
 * matching mHiringInteraction callback. onCreateView inflates the layout and rewraps the bullet
 * icons in the points list so they sit at the top of multi-line text. onViewCreated then attaches
 * one shared click listener to the three buttons.
 */
package com.cyrelor.geek.hiring;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrelor.geek.R;

public class HiringStartFragment extends HiringFragment
{
    public final static String TAG = HiringStartFragment.class.getSimpleName();

    /**
     * One listener for all three buttons, dispatching on view ID; any other ID throws
     * IllegalArgumentException, so it must only be attached to these buttons.
     */
    private View.OnClickListener onButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.agree_btn:
                    mHiringInteraction.onAgreeButtonClicked();
                    break;
                case R.id.hiring_no_btn:
                    mHiringInteraction.onNoButtonClicked();
                    break;
                case R.id.hiring_skip_btn:
                    mHiringInteraction.onSkipButtonClicked();
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported operation");
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.hiring_start_fragment, container, false);
        formatPointsListDrawables(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initUiComponents();
    }

    private void initUiComponents()
    {
        getView().findViewById(R.id.agree_btn).setOnClickListener(onButtonClickListener);
        getView().findViewById(R.id.hiring_no_btn).setOnClickListener(onButtonClickListener);
        getView().findViewById(R.id.hiring_skip_btn).setOnClickListener(onButtonClickListener);
    }

    /**
     * Scans only the direct children of points_list; each TextView with a left compound drawable
     * gets that drawable wrapped in TopGravityCompoundDrawable, while other children are left
     * unchanged.
     */
    private void formatPointsListDrawables(View view)
    {
        ViewGroup pointsList = (ViewGroup) view.findViewById(R.id.points_list);
        for (int i = 0; i < pointsList.getChildCount(); i++)
        {
            View child = pointsList.getChildAt(i);
            if (child instanceof TextView)
            {
                TextView textView = (TextView) child;
                // getCompoundDrawables returns left, top, right, bottom, so index 0 is the left
                // icon.
                Drawable leftDrawable = textView.getCompoundDrawables()[0];
                if (leftDrawable != null)
                {
                    TopGravityCompoundDrawable gravityDrawable = new TopGravityCompoundDrawable(leftDrawable);
                    // setCompoundDrawables uses each drawable's existing bounds, so both the inner
                    // drawable and the wrapper get their intrinsic size; a 24x24 icon gets bounds
                    // 0,0,24,24 for both.
                    leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(),
                            leftDrawable.getIntrinsicHeight());
                    gravityDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(),
                            leftDrawable.getIntrinsicHeight());
                    // Passes null for top, right and bottom, so any drawables in those positions
                    // are removed and only the wrapped left icon remains.
                    textView.setCompoundDrawables(gravityDrawable, null, null, null);
                }
            }
        }
    }
}
