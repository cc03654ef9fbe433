/*
 * Builds a bottom-sheet date picker entirely in code. Builder gathers the title, year range, start
 * date and switches; the private constructor applies the cancel settings; onCreate lays out a
 * button bar above three NumberPicker wheels. Changing the year or month re-runs updateDays, so
 * the day wheel's top value follows that month's length. The confirm button reads the wheels and
 * passes them to the date listener, reporting the day as 1 when the day wheel is hidden.
 */
package com.zendemex.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zendemex.base.R;

import java.util.Calendar;

/**
 * Bottom date picker with year, month and (optionally) day wheels. Months are 1 to 12. The left
 * button (cancel, or the reset text) runs the cancel listener; the right one reports the date.
 */
public class UIDatePickerDialog extends Dialog {

    public interface OnDateSetListener {
        void onDateSet(UIDatePickerDialog dialog, int year, int month, int day);
    }

    private final Builder builder;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;

    /**
     * cancelable controls both the back key and taps outside the window. The cancel listener set
     * here also runs for the left button, which calls cancel().
     */
    private UIDatePickerDialog(Builder builder) {
        super(builder.context, R.style.BaseTransparentDialog);
        this.builder = builder;
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.cancelable);
        if (builder.cancelListener != null) {
            setOnCancelListener(builder.cancelListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundResource(R.drawable.base_dialog_bg);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        // resetText, when given, replaces the cancel caption, but the button still only cancels,
        // so any reset has to happen in the cancel listener.
        String left = builder.resetText != null ? builder.resetText : context.getString(R.string.base_cancel);
        TextView cancel = barButton(left, dp);
        cancel.setOnClickListener(v -> cancel());
        TextView title = barButton(builder.title, dp);
        title.setTextColor(ContextCompat.getColor(context, R.color.base_text));
        TextView ok = barButton(context.getString(R.string.base_confirm), dp);
        ok.setTextColor(ContextCompat.getColor(context, R.color.base_accent));
        // When a date listener is set, the dialog stays open after confirm and dismissal is left
        // to the listener; without one, the button just dismisses.
        ok.setOnClickListener(v -> {
            if (builder.dateSetListener != null) {
                builder.dateSetListener.onDateSet(this, yearPicker.getValue(), monthPicker.getValue(),
                        builder.dayVisible ? dayPicker.getValue() : 1);
            } else {
                dismiss();
            }
        });
        bar.addView(cancel);
        // Zero width with weight 1 lets the title take all the space between the two buttons.
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(ok);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        yearPicker = wheel(wheels, builder.startYear, builder.endYear, builder.year, R.string.base_year);
        monthPicker = wheel(wheels, 1, 12, builder.month, R.string.base_month);
        // The day wheel starts with a range of 1 to 31 so that any day value survives clamping;
        // updateDays then lowers its maximum to the real month length.
        dayPicker = wheel(wheels, 1, 31, builder.day, R.string.base_day);
        NumberPicker.OnValueChangeListener fixDays = (p, o, n) -> updateDays();
        yearPicker.setOnValueChangedListener(fixDays);
        monthPicker.setOnValueChangedListener(fixDays);
        // Runs once before showing, so a start day of 31 in a 30-day month becomes 30, since
        // NumberPicker pulls its value down when the maximum drops below it.
        updateDays();
        if (!builder.dayVisible) {
            // The day wheel and its unit label, which is stored as the wheel's tag, are hidden
            // together.
            dayPicker.setVisibility(View.GONE);
            ((View) dayPicker.getTag()).setVisibility(View.GONE);
        }
        root.addView(wheels);
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView barButton(String text, float dp) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setTextColor(ContextCompat.getColor(getContext(), R.color.base_text_secondary));
        int pad = (int) (16 * dp);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    private NumberPicker wheel(LinearLayout parent, int min, int max, int value, int label) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(Math.max(min, max));
        // If the range is inverted, the maximum is raised to min, and the start value is clamped
        // into range. For a 1925 to 2025 range, 2030 shows as 2025 and 1900 as 1925.
        picker.setValue(Math.min(Math.max(value, min), Math.max(min, max)));
        picker.setWrapSelectorWheel(builder.cyclic);
        // Blocking descendant focus keeps the wheel's text field from taking focus and bringing up
        // the keyboard.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        TextView unit = new TextView(getContext());
        unit.setText(label);
        unit.setTextColor(ContextCompat.getColor(getContext(), R.color.base_text));
        unit.setVisibility(builder.labelVisible ? View.VISIBLE : View.GONE);
        picker.setTag(unit);
        parent.addView(picker);
        parent.addView(unit);
        return picker;
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time so that only the year and month set next decide the
        // result, and the minus one is there because Calendar months are 0-based. For year 2024
        // and month 2 the maximum becomes 29; for 2023 it becomes 28.
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public static class Builder {
        private final Context context;
        private String title = "";
        private int startYear;
        private int endYear;
        private int year;
        private int month;
        private int day;
        private boolean cyclic;
        private boolean dayVisible = true;
        private boolean labelVisible = true;
        private boolean cancelable = true;
        private String resetText;
        private DialogInterface.OnCancelListener cancelListener;
        private OnDateSetListener dateSetListener;

        /**
         * Defaults to today, with the month turned 1-based, and to a year range running from a
         * hundred years back up to the current year.
         */
        public Builder(Context context) {
            this.context = context;
            Calendar now = Calendar.getInstance();
            year = now.get(Calendar.YEAR);
            month = now.get(Calendar.MONTH) + 1;
            day = now.get(Calendar.DAY_OF_MONTH);
            startYear = year - 100;
            endYear = year;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setYearRange(int startYear, int endYear) {
            this.startYear = startYear;
            this.endYear = endYear;
            return this;
        }

        /**
         * month runs from 1 to 12, like the wheel. Values outside the wheel ranges are clamped
         * when the dialog is created.
         */
        public Builder setDate(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setDayVisible(boolean dayVisible) {
            this.dayVisible = dayVisible;
            return this;
        }

        public Builder setLabelVisible(boolean labelVisible) {
            this.labelVisible = labelVisible;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setResetText(String resetText) {
            this.resetText = resetText;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            cancelListener = listener;
            return this;
        }

        public Builder setOnDateSetListener(OnDateSetListener listener) {
            dateSetListener = listener;
            return this;
        }

        public UIDatePickerDialog build() {
            return new UIDatePickerDialog(this);
        }
    }
}
