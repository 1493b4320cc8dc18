/*
 * A function reference that turns a Number argument into a measurement object; the mode fixed at
 * construction picks the conversion. Modes 0–1 build power from watts, 2–4 build a DoubleMeasure,
 * and 5–7 call MeasureFactory.fromValue. Mode 8 builds energy from kilocalories, and mode 9, mode
 * 10 and any other mode build mass from kilograms. Each branch first casts the receiver to the
 * factory type it expects, so a receiver of another type throws ClassCastException.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class DoubleConverterFunction extends FunctionReferenceImpl implements Function1 {

    public final int mode;

    /**
     * The arity, receiver, owner class, name, signature and flags go to the Kotlin reference base.
     * The mode selects the branch in invoke.
     */
    public DoubleConverterFunction(int arity, Object receiver, Class ownerClass, String name, String signature, int flags, int extraFlags, int mode) {
        super(arity, receiver, ownerClass, name, signature, flags);
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object obj) {

        switch (this.mode) {
            case 0: {
                // The argument must be a Number. Any other type throws ClassCastException, and
                // null throws NullPointerException from doubleValue.
                double doubleValue = ((Number) obj).doubleValue();
                ((PowerFactory) this.receiver).getClass();
                // The getClass call just above throws if the receiver is null, even though the
                // factory method called here is static.
                return PowerFactory.ofWatts(doubleValue);
            }
            case 1: {
                double doubleValue2 = ((Number) obj).doubleValue();
                ((PowerFactory) this.receiver).getClass();
                return PowerFactory.ofWatts(doubleValue2);
            }
            case 2: {
                double doubleValue3 = ((Number) obj).doubleValue();
                ((DoubleMeasureFactory) this.receiver).getClass();
                return new DoubleMeasure(doubleValue3);
            }
            case 3: {
                double doubleValue4 = ((Number) obj).doubleValue();
                ((DoubleMeasureFactory) this.receiver).getClass();
                return new DoubleMeasure(doubleValue4);
            }
            case 4: {
                double doubleValue5 = ((Number) obj).doubleValue();
                ((DoubleMeasureFactory) this.receiver).getClass();
                return new DoubleMeasure(doubleValue5);
            }
            case 5: {
                double doubleValue6 = ((Number) obj).doubleValue();
                ((MeasureFactory) this.receiver).getClass();
                return MeasureFactory.fromValue(doubleValue6);
            }
            case 6: {
                double doubleValue7 = ((Number) obj).doubleValue();
                ((MeasureFactory) this.receiver).getClass();
                return MeasureFactory.fromValue(doubleValue7);
            }
            case 7: {
                double doubleValue8 = ((Number) obj).doubleValue();
                ((MeasureFactory) this.receiver).getClass();
                return MeasureFactory.fromValue(doubleValue8);
            }
            case 8: {
                double expenditure = ((Number) obj).doubleValue();
                ((CaloriesFactory) this.receiver).getClass();
                // The double is passed on as kilocalories, e.g. 2.5 is read as 2.5 kcal.
                return CaloriesFactory.fromKilocalories(expenditure);
            }
            case 9: {
                double doubleValue9 = ((Number) obj).doubleValue();
                ((MassUnits) this.receiver).getClass();
                return MassUnits.ofKilograms(doubleValue9);
            }
            case 10: {
                double doubleValue10 = ((Number) obj).doubleValue();
                ((MassUnits) this.receiver).getClass();
                return MassUnits.ofKilograms(doubleValue10);
            }
            // Reached by any mode outside 0–10, negative ones included, and behaves the same as
            // modes 9 and 10.
            default: {
                double doubleValue11 = ((Number) obj).doubleValue();
                ((MassUnits) this.receiver).getClass();
                return MassUnits.ofKilograms(doubleValue11);
            }
        }
    }
}
