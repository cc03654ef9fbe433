// Stand-in for the zyyoona7 picker library, which no registry serves: told the chosen options (position -1 and item null for an absent wheel).
package com.zyyoona7.picker.listener;

public interface OnOptionsSelectedListener<T> {
    void onOptionsSelected(int opt1Pos, T opt1Data, int opt2Pos, T opt2Data, int opt3Pos, T opt3Data);
}
