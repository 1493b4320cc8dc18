package unnamed;

/**
 * One day of a forecast as a widget shows it: the ISO date, the highest temperature in degrees
 * Celsius and the condition text.
 */
public final class ForecastDay {
    public String date;
    public double maxTempC;
    public String condition;
}
