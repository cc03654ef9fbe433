// Stand-in for the MagicIndicator library, which no registry serves: a text tab title with normal and selected colour, size and weight.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class SimplePagerTitleView extends TextView implements IPagerTitleView {
    private int normalColor;
    private int selectedColor;
    private float normalTextSize;
    private float selectedTextSize;
    private boolean selectedBold;

    public SimplePagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
    }

    public void setNormalColor(int color) {
        normalColor = color;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    public void setNormalTextSize(float sp) {
        normalTextSize = sp;
    }

    public void setSelectedTextSize(float sp) {
        selectedTextSize = sp;
    }

    public void setSelectedBold(boolean bold) {
        selectedBold = bold;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        apply(selectedColor, selectedTextSize, selectedBold);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        apply(normalColor, normalTextSize, false);
    }

    /**
     * The library's title swaps only its text colour on selection; here the size and weight change
     * too, and a size of zero or less is left as it is.
     */
    private void apply(int color, float sp, boolean bold) {
        setTextColor(color);
        if (sp > 0) setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }
}
