// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting.components.Description): the
// chart's description text (not drawn by this stand-in).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
