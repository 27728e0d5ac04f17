/*
 * Sets the expected yearly salary with a seek bar in steps of 10000, starting at 40000. The host's
 * saved salary is read once to place the bar. After that, every progress change, including the
 * first one set in code, rewrites the host value through setSalaryByYear and updates the label.
 */
package com.cyrelor.geek.hiring;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrelor.geek.R;
import com.cyrelor.utils.SWAGLogger;

public class HiringSalaryFragment extends HiringFragment {

    public static final String TAG = HiringSalaryFragment.class.getSimpleName();

    private static final int min = 4;
    /**
     * The bar maximum. With the offset min, progress 0 to 26 covers 4 to 30 units of delta, that
     * is 40000 to 300000.
     */
    private static final int max = 26;
    private static final int step = 1;
    /**
     * One unit of salary; delta / 1000 turns a unit into thousands for the label.
     */
    private static final int delta = 10000;

    private TextView mPriceValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SWAGLogger.Log(HiringActivity.LOG_TAG, TAG);
        return inflater.inflate(R.layout.hiring_salary_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPriceValue = (TextView) getView().findViewById(R.id.price_text);
        initSalary();
    }

    private void initSalary() {
        int salaryYear = mHiringInteraction.getSalary();
        // Integer division truncates: 85000 becomes 8, then progress 4, shown "$80k+". The cap is
        // in these units, so 400000 becomes 30, then progress 26, shown "$300k+".
        salaryYear /= delta;
        if (salaryYear > max + min) {
            salaryYear = max + min;
        }
        initSeekBar(salaryYear);
    }

    private void initSeekBar(int salary) {
        getView().findViewById(R.id.price_layout).setVisibility(View.VISIBLE);
        SeekBar seekBar = (SeekBar) getView().findViewById(R.id.seekbar);
        seekBar.setMax(max);
        seekBar.incrementProgressBy(step);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for changes from code and from the user alike, so each one reaches the
                // host.
                setValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // A saved salary under 40000 gives negative progress: 0 becomes -4, which the bar clamps
        // to 0, so the bar's own progress is shown and reported: "$40k+".
        seekBar.setProgress(formatValueForSet(salary));
        // Called directly because setProgress sends no change event when the progress is already
        // at the target value, so the label and the host value would otherwise stay unset.
        setValue(seekBar.getProgress());
    }

    private void setValue(int value) {
        // Progress 10 gives 14 units: the label shows "$140k+" and the host value is 140000.
        int realVal = formatRealValue(value);
        mPriceValue.setText("$" + (realVal * (delta / 1000)) + "k+");
        mHiringInteraction.setSalaryByYear(realVal * delta);
    }

    private int formatRealValue(int value) {
        return (value * step) + min;
    }

    private int formatValueForSet(int value) {
        // Inverse of formatRealValue: 8 units gives progress 4. With step 1, the multiply and
        // divide change nothing.
        return ((value * step) - min) / step;
    }

}
