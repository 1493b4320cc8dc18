package unnamed;

import android.graphics.PathMeasure;

import kotlin.jvm.functions.Function0;

/** Shared value suppliers of Compose's vector images: PATH_MEASURE makes a new path measure. */
public final class DefaultSuppliers {
    public static final Function0 PATH_MEASURE = () -> new MeasureWrapper(new PathMeasure());

    private DefaultSuppliers() {
    }
}
