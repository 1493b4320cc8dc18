/*
 * Adapts a one-argument function call into applying the stored modifier to its argument, which is
 * cast to ModifierTarget; returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ModifierApplier extends LambdaBase implements Function1 {
    public final ModifierElement modifier;
    
	public ModifierApplier(ModifierElement modifier) {
        super(1);
        this.modifier = modifier;
    }

    @Override
    public final Object invoke(Object obj) {
        ((ModifierTarget) obj).apply(modifier);
        return Unit.INSTANCE;
    }
}
