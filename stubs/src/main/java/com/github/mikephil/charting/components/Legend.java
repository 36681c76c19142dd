// Stand-in for MPAndroidChart 2.x Legend: kept by the chart but not drawn (every chart disables it).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
