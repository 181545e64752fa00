// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting.data.DataSet): the entries of one
// series, with its colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    protected final List<T> entries;
    protected final String label;
    protected List<Integer> colors = new ArrayList<>();
    protected boolean drawValues = true;

    public DataSet(List<T> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
    }

    public void setColor(int color) {
        colors = new ArrayList<>();
        colors.add(color);
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public T getEntryForIndex(int index) {
        return entries.get(index);
    }

    /**
     * Appends even a null entry and keeps no min or max, unlike MPAndroidChart, which returns
     * false for null.
     */
    public boolean addEntry(T e) {
        return entries.add(e);
    }
}
