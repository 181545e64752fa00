// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting.interfaces.datasets.ILineDataSet):
// what a line chart reads from a data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    int getEntryCount();

    Entry getEntryForIndex(int index);

    boolean addEntry(Entry e);

    int getColor(int index);

    float getLineWidth();

    boolean isDashedLineEnabled();
}
