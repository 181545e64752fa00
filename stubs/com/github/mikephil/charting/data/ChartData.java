// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting.data.ChartData): the data sets of
// a chart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ChartData<T> {
    protected final List<T> dataSets = new ArrayList<>();

    @SafeVarargs
    public ChartData(T... dataSets) {
        this.dataSets.addAll(Arrays.asList(dataSets));
    }

    public T getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public void addDataSet(T d) {
        dataSets.add(d);
    }

    /**
     * Does nothing here; MPAndroidChart recalculates the data's min and max.
     */
    public void notifyDataChanged() {
    }
}
