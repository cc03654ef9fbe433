// Stand-in for the MagicIndicator library, which no registry serves: the mark under the tabs (one rect per title: its left/right, and the top where the mark starts).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {
    void onPositionDataProvide(List<Rect> positions);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}
