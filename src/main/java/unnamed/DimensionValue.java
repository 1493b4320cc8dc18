/*
 * Pairs an amount with a unit and compares, equates and hashes by the value in base units, so
 * equal lengths in different units match. A static cache holds one zero value per unit, inserted
 * in the enum's declaration order.
 */
package unnamed;

import java.util.LinkedHashMap;
import kotlin.collections.MapsKt;

public final class DimensionValue implements Comparable
{
    public static final DimensionHelper DEFAULT_UNIT = new DimensionHelper();
    public static final LinkedHashMap< DimensionUnit, DimensionValue > CACHE;
    public final double amount;
    public final DimensionUnit unit;

    public final double toBaseValue()
    {
        // The base value is the amount times the unit's factor, e.g. 2.5 with a factor of 1000
        // gives 2500.
        return amount * unit.getFactor();
    }

    @Override
    public final int compareTo( Object paramObject )
    {
        DimensionValue mvar = (DimensionValue) paramObject;

        boolean isUnitEqual = unit == mvar.unit;
        int mvalue;
        // With the same unit the amounts compare directly, which skips the multiplication and any
        // rounding it could add.
        if( isUnitEqual ) mvalue = Double.compare( amount, mvar.amount );
        else mvalue = Double.compare( toBaseValue(), mvar.toBaseValue() );

        return mvalue;
    }

    @Override
    public final boolean equals( Object paramObject )
    {
        if( this == paramObject )
        {
            return true;
        }
        else if( !( paramObject instanceof DimensionValue ) )
        {
            return false;
        }
        else
        {
            DimensionValue mvar = (DimensionValue) paramObject;

            boolean isUnitEqual = unit == mvar.unit;
            boolean res;
            if( isUnitEqual )
            {
                res = amount == mvar.amount;
            }
            else
            {
                double aThis = toBaseValue();
                double aThat = mvar.toBaseValue();
                res = aThis == aThat;
            }

            return res;
        }
    }

    @Override
    public final int hashCode()
    {
        // Hashing the base value rather than the amount keeps hashCode consistent with equals when
        // units differ.
        return Double.hashCode( toBaseValue() );
    }

    @Override
    public final String toString()
    {
        return amount + " " + unit.getSymbol();
    }

    public DimensionValue( double amount, DimensionUnit unit )
    {
        this.amount = amount;
        this.unit = unit;
    }

    static
    {
        DimensionUnit[] units = DimensionUnit.values();
        int capacity = MapsKt.mapCapacity( units.length );
        // mapCapacity sizes the map so all units fit without rehashing, and the result is raised
        // to at least 16.
        LinkedHashMap< DimensionUnit, DimensionValue > res = new LinkedHashMap<>( capacity < 16 ? 16 : capacity );

        for( DimensionUnit each : units )
        {
            res.put( each, new DimensionValue( 0.0, each ) );
        }

        CACHE = res;
    }

}
