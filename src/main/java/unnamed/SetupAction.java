/*
 * One-argument function object: when invoked with a SetupScope, it applies the stored owner and
 * name to that scope and returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SetupAction extends LambdaBase implements Function1 {
    public final ActionOwner owner;
    public final String name;

    public SetupAction(ActionOwner actionOwner, String name) {
        super(1);
        this.owner = actionOwner;
        this.name = name;
    }

    @Override
    public final Object invoke(Object obj) {
        SetupScope setupScope = (SetupScope) obj;
        // A null argument fails here with NullPointerException, before apply runs.
        setupScope.getClass();
        setupScope.apply(this.owner, this.name);
        return Unit.INSTANCE;
    }
}
