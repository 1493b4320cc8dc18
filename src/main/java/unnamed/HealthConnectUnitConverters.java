/*
 * Static one-line helpers over Android Health Connect unit and aggregation types. The as* methods
 * cast an Object to a unit type, the getters read a unit in one fixed measure, and the from*
 * factories build a unit from that measure. Some pairs, such as powerToWatts and powerInWatts,
 * call the same getter and return identical results.
 */
package unnamed;

import android.health.connect.AggregateRecordsResponse;
import android.health.connect.datatypes.AggregationType;
import android.health.connect.datatypes.units.BloodGlucose;
import android.health.connect.datatypes.units.Energy;
import android.health.connect.datatypes.units.Length;
import android.health.connect.datatypes.units.Mass;
import android.health.connect.datatypes.units.Percentage;
import android.health.connect.datatypes.units.Power;
import android.health.connect.datatypes.units.Pressure;
import android.health.connect.datatypes.units.Temperature;
import android.health.connect.datatypes.units.Velocity;
import android.health.connect.datatypes.units.Volume;

import java.util.Set;

public abstract class HealthConnectUnitConverters {

    /* ------------------------------------------------------------
     * Energy and aggregation
     * ------------------------------------------------------------ */

    public static Energy asEnergy(Object value) {
        // Unchecked cast: null passes through, and any other type throws ClassCastException.
        return (Energy) value;
    }

    public static double energyInCalories(Energy energy) {
        // Reads the energy in calories; a null argument throws NullPointerException.
        return energy.getInCalories();
    }

    public static AggregateRecordsResponse asAggregateRecordsResponse(Object value) {
        return (AggregateRecordsResponse) value;
    }

    /**
     * Exposes the AggregateRecordsResponse class object as a raw Class.
     */
    public static Class aggregateResponseClass() {
      return AggregateRecordsResponse.class;
    }

    /**
     * Returns, as a raw Set, the data origins that contributed to the given aggregation's result.
     */
    public static Set getDataOrigins(AggregateRecordsResponse resp, AggregationType type) {
        return resp.getDataOrigins(type);
    }

    /* ------------------------------------------------------------
     * Power
     * ------------------------------------------------------------ */

    public static Power asPower(Object value) {
        return (Power) value;
    }

    /**
     * Gives the same result as powerInWatts below.
     */
    public static double powerToWatts(Power power) {
      return power.getInWatts();
    }

    public static double powerInWatts(Power power) {
        return power.getInWatts();
    }

    public static Power powerFromWatts(double watts) {
        // Builds a Power value from a number of watts.
        return Power.fromWatts(watts);
    }

    /* ------------------------------------------------------------
     * Pressure
     * ------------------------------------------------------------ */

    public static Pressure asPressure(Object value) {
        return (Pressure) value;
    }

    public static double pressureToMmHg(Pressure pressure) {
      // Gives the same result as pressureInMillimetersOfMercury below.
      return pressure.getInMillimetersOfMercury();
    }

    public static double pressureInMillimetersOfMercury(Pressure pressure) {
        return pressure.getInMillimetersOfMercury();
    }


    public static Pressure pressureFromMmHg(double mmHg) {
        // Builds a Pressure value from millimetres of mercury.
        return Pressure.fromMillimetersOfMercury(mmHg);
    }

    /* ------------------------------------------------------------
     * Volume
     * ------------------------------------------------------------ */

    public static Volume asVolume(Object value) {
        return (Volume) value;
    }

    public static double volumeToLiters(Volume volume) {
      // Gives the same result as volumeInLiters below.
      return volume.getInLiters();
    }

    public static double volumeInLiters(Volume volume) {
        return volume.getInLiters();
    }

    /* ------------------------------------------------------------
     * BloodGlucose
     * ------------------------------------------------------------ */

    public static double glucoseInMillimolesPerLiter(BloodGlucose glucose) {
        // Reads blood glucose in millimoles per litre.
        return glucose.getInMillimolesPerLiter();
    }

    /* ------------------------------------------------------------
     * Temperature
     * ------------------------------------------------------------ */

    public static Temperature temperatureFromCelsius(double celsius) {
        // Builds a Temperature value from degrees Celsius.
        return Temperature.fromCelsius(celsius);
    }

    public static double temperatureInCelsius(Temperature temp) {
        return temp.getInCelsius();
    }

    /* ------------------------------------------------------------
     * Percentage
     * ------------------------------------------------------------ */

    public static double percentageValue(Percentage percentage) {
        // Returns the stored numeric value unchanged, with no scaling applied.
        return percentage.getValue();
    }

    public static Percentage percentageFromValue(double value) {
        return Percentage.fromValue(value);
    }

    /* ------------------------------------------------------------
     * Velocity
     * ------------------------------------------------------------ */

    public static Velocity asVelocity(Object value) {
        return (Velocity) value;
    }

    public static double velocityInMetersPerSecond(Velocity velocity) {
        // Reads the speed in metres per second.
        return velocity.getInMetersPerSecond();
    }

    public static Velocity velocityFromMetersPerSecond(double value) {
        return Velocity.fromMetersPerSecond(value);
    }

    /* ------------------------------------------------------------
     * Length
     * ------------------------------------------------------------ */

    public static double lengthInMeters(Length length) {
        // Reads the length in metres.
        return length.getInMeters();
    }

    /* ------------------------------------------------------------
     * Mass
     * ------------------------------------------------------------ */

    public static double massInGrams(Mass mass) {
        // Reads the mass in grams.
        return mass.getInGrams();
    }
}
