package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Window insets listener of the step settings screens (kinds 5, 7, 15, 16, 17 and 21, one per
 * screen): the root view is padded by the system bars on every side, so the content stays clear
 * of the status and navigation bars when the screen draws edge to edge. The insets are passed on
 * unchanged.
 */
public final class AutoCloseFallback implements OnApplyWindowInsetsListener, java.util.function.BiFunction {
    public final int kind;

    public AutoCloseFallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    // Kind 0 is also the factory of the crash reporter's metric instruments: it makes the
    // instrument of a builder (an InstrumentSpec) on the meter's shared state.
    @Override
    public Object apply(Object spec, Object sharedState) {
        switch (kind) {
            case 0:
                return new MetricInstrument((InstrumentSpec) spec, (MeterState) sharedState);
            default:
                throw new IllegalStateException("AutoCloseFallback kind " + kind + " makes no instrument");
        }
    }
}
