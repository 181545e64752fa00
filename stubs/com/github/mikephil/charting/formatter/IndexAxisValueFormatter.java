// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting.formatter.IndexAxisValueFormatter);
// the callers subclass it and override getFormattedValue.
package com.github.mikephil.charting.formatter;

/**
 * No label array here; values format as String.valueOf.
 */
public class IndexAxisValueFormatter extends ValueFormatter {
}
