/*
 * Builds a PowerLevel in watts from the given number, unconverted.
 */
package unnamed;

public final class PowerFactory {

    public static final PowerLevel ofWatts(double powerLevel) {
        return new PowerLevel(powerLevel, PowerUnit.WATTS);
    }
	
}
