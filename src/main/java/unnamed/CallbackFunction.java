package unnamed;

import kotlin.jvm.functions.Function1;

/** A one-argument callback of a {@link CallbackConfig}. */
public interface CallbackFunction extends Function1 {
}
