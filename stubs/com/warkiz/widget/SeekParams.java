// Stand-in for warkiz IndicatorSeekBar's seeking state (com.warkiz.widget.SeekParams).
package com.warkiz.widget;

public class SeekParams {
    public int progress;

    SeekParams(int progress) {
        this.progress = progress;
    }
}
