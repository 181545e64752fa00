// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting.highlight.Highlight): which entry
// is selected.
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float x;
    private final int dataSetIndex;

    public Highlight(float x, int dataSetIndex) {
        this.x = x;
        this.dataSetIndex = dataSetIndex;
    }
}
