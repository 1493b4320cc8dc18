/*
 * Builds, once at class load, a fixed lookup from three Health Connect record classes (cycling
 * pedaling cadence, speed and steps cadence) to an AggregateMetricsInfo holding each one's
 * average, minimum and maximum aggregate metrics. Keys are Kotlin KClass objects, so a lookup must
 * use the same KClass form, because a plain Java Class is not equal to its KClass.
 */
package unnamed;

import java.util.Map;
import androidx.health.connect.client.aggregate.AggregateMetric;
import androidx.health.connect.client.impl.platform.aggregate.AggregateMetricsInfo;
import androidx.health.connect.client.records.CyclingPedalingCadenceRecord;
import androidx.health.connect.client.records.SpeedRecord;
import androidx.health.connect.client.records.StepsCadenceRecord;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

public abstract class ClassTypeMap {

    /**
     * Raw-typed map with three entries, KClass keys and AggregateMetricsInfo values.
     */
    public static final Map CLASS_MAP;

    static {
        Map classMap;
        Pair2[] pairs;

        pairs = new Pair2[3];
        KClass classReferences = Reflection.getOrCreateKotlinClass(CyclingPedalingCadenceRecord.class);
        AggregateMetricsInfo parsers = new AggregateMetricsInfo(CyclingPedalingCadenceRecord.RPM_AVG, CyclingPedalingCadenceRecord.RPM_MIN, CyclingPedalingCadenceRecord.RPM_MAX);
        pairs[0] = new Pair2(classReferences, parsers);

        KClass classReferences2 = Reflection.getOrCreateKotlinClass(SpeedRecord.class);
        // The locals are read in avg, max, min order but passed to the constructor as avg, min,
        // max, which matches the argument order of the other two entries.
        AggregateMetric first = SpeedRecord.SPEED_AVG;
        AggregateMetric third = SpeedRecord.SPEED_MAX;
        AggregateMetric second = SpeedRecord.SPEED_MIN;
        AggregateMetricsInfo parsers2 = new AggregateMetricsInfo(first, second, third);
        pairs[1] = new Pair2(classReferences2, parsers2);

        KClass classReferences3 = Reflection.getOrCreateKotlinClass(StepsCadenceRecord.class);
        AggregateMetricsInfo parsers3 = new AggregateMetricsInfo(StepsCadenceRecord.RATE_AVG, StepsCadenceRecord.RATE_MIN, StepsCadenceRecord.RATE_MAX);
        pairs[2] = new Pair2(classReferences3, parsers3);

        classMap = OptionalUtils.mapOfPairs(pairs);

        CLASS_MAP = classMap;
    }
}
