package unnamed;

/**
 * Weather arithmetic shared by the widgets.
 */
public class ModifierUtils {

    /**
     * Apparent temperature in degrees Celsius. Warm and humid air (27 °C and above, humidity 40%
     * and above) uses the heat index; cold and windy air (10 °C and below, wind above 4.8 km/h)
     * uses the wind chill; otherwise the air temperature itself.
     */
    public static double computeFeelsLike(double tempC, int humidity, double windKph) {
        if (tempC >= 27.0 && humidity >= 40) {
            double tempF = tempC * 9.0 / 5.0 + 32.0;
            double rh = humidity;
            double heatIndexF = -42.379 + 2.04901523 * tempF + 10.14333127 * rh
                    - 0.22475541 * tempF * rh - 0.00683783 * tempF * tempF
                    - 0.05481717 * rh * rh + 0.00122874 * tempF * tempF * rh
                    + 0.00085282 * tempF * rh * rh - 0.00000199 * tempF * tempF * rh * rh;
            return (heatIndexF - 32.0) * 5.0 / 9.0;
        }
        if (tempC <= 10.0 && windKph > 4.8) {
            double windPower = Math.pow(windKph, 0.16);
            return 13.12 + 0.6215 * tempC - 11.37 * windPower + 0.3965 * tempC * windPower;
        }
        return tempC;
    }

    /** Same as computeFeelsLike. */
    public static double feelsLike(double tempC, int humidity, double windKph) {
        return computeFeelsLike(tempC, humidity, windKph);
    }

    /** A position in a list of the given size may run from 0 to size inclusive. */
    public static void checkPositionIndex(int index, int size) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + size);
        }
    }
}
