// Stand-in for the zyyoona7 picker library, which no registry serves: up to three linked wheels whose choice is reported to a listener.
package com.zyyoona7.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zyyoona7.picker.listener.OnOptionsSelectedListener;
import com.zyyoona7.wheel.WheelView;

import java.util.List;

public class OptionsPickerView<T> extends LinearLayout {
    private final WheelView<T> wheel1;
    private final WheelView<T> wheel2;
    private final WheelView<T> wheel3;
    private List<? extends List<T>> data2;
    private List<? extends List<? extends List<T>>> data3;
    private OnOptionsSelectedListener<T> listener;

    public OptionsPickerView(Context context) {
        this(context, null);
    }

    public OptionsPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        wheel1 = addWheel(context);
        wheel2 = addWheel(context);
        wheel3 = addWheel(context);
        wheel1.setOnItemSelectedListener((w, item, pos) -> {
            linkSecond();
            report();
        });
        wheel2.setOnItemSelectedListener((w, item, pos) -> {
            linkThird();
            report();
        });
        wheel3.setOnItemSelectedListener((w, item, pos) -> report());
    }

    private WheelView<T> addWheel(Context context) {
        WheelView<T> wheel = new WheelView<>(context);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        wheel.setVisibility(GONE);
        return wheel;
    }

    public void setLinkageData(List<T> first, List<? extends List<T>> second) {
        setLinkageData(first, second, null);
    }

    public void setLinkageData(List<T> first, List<? extends List<T>> second, List<? extends List<? extends List<T>>> third) {
        data2 = second;
        data3 = third;
        wheel1.setData(first);
        wheel1.setVisibility(VISIBLE);
        wheel2.setVisibility(second == null ? GONE : VISIBLE);
        wheel3.setVisibility(third == null ? GONE : VISIBLE);
        linkSecond();
    }

    private void linkSecond() {
        if (data2 == null) return;
        int p = wheel1.getSelectedPosition();
        wheel2.setData(p < data2.size() ? data2.get(p) : null);
        linkThird();
    }

    private void linkThird() {
        if (data3 == null) return;
        int p1 = wheel1.getSelectedPosition();
        int p2 = wheel2.getSelectedPosition();
        List<? extends List<T>> l = p1 < data3.size() ? data3.get(p1) : null;
        wheel3.setData(l != null && p2 < l.size() ? l.get(p2) : null);
    }

    private void report() {
        if (listener == null) return;
        listener.onOptionsSelected(wheel1.getSelectedPosition(), wheel1.getSelectedItem(),
                pos(wheel2), wheel2.getVisibility() == VISIBLE ? wheel2.getSelectedItem() : null,
                pos(wheel3), wheel3.getVisibility() == VISIBLE ? wheel3.getSelectedItem() : null);
    }

    private int pos(WheelView<T> wheel) {
        return wheel.getVisibility() == VISIBLE ? wheel.getSelectedPosition() : -1;
    }

    public void setOnOptionsSelectedListener(OnOptionsSelectedListener<T> listener) {
        this.listener = listener;
    }

    public void setTextSize(float size, boolean isSp) {
        for (WheelView<T> w : wheels()) w.setTextSize(size, isSp);
    }

    public void setVisibleItems(int count) {
        for (WheelView<T> w : wheels()) w.setVisibleItems(count);
    }

    public void setLineSpacing(float dp) {
        for (WheelView<T> w : wheels()) w.setLineSpacing(dp);
    }

    public void setNormalItemTextColor(int color) {
        for (WheelView<T> w : wheels()) w.setNormalItemTextColor(color);
    }

    public void setSelectedItemTextColor(int color) {
        for (WheelView<T> w : wheels()) w.setSelectedItemTextColor(color);
    }

    public void setDrawSelectedRect(boolean draw) {
        for (WheelView<T> w : wheels()) w.setDrawSelectedRect(draw);
    }

    public void setResetSelectedPosition(boolean reset) {
        for (WheelView<T> w : wheels()) w.setResetSelectedPosition(reset);
    }

    public void setSoundEffect(boolean enabled) {
        for (WheelView<T> w : wheels()) w.setSoundEffect(enabled);
    }

    @SuppressWarnings("unchecked")
    private WheelView<T>[] wheels() {
        return new WheelView[]{wheel1, wheel2, wheel3};
    }
}
