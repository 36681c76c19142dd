/*
 * Fixed air quality bounds and three thresholds, held as mutable public static ints.
 */
package app.h2.calrorel.h2app.utility;

public class Constants {

    public static int AirQualityMin = 0;
    public static int AirQualityMax = 1000;

    public static int AirQualityGood = 300;
    public static int AirQualityMiddle = 600;
    public static int AirQualityBad = 1000;
}
