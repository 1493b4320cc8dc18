package unnamed;

public final class ScopeCallback implements ValueFunction {

    public final int mode;

    public final ValueHolder2 owner;

    public ScopeCallback(ValueHolder2 valueHolder2, int i) {
        this.mode = i;
        this.owner = valueHolder2;
    }

    @Override
    public final Object invoke(Object obj) {
        ScopeReceiver effectScope = (ScopeReceiver) obj;
        switch (this.mode) {
            case 0:
                effectScope.register(ScopeHelpers.wrap(this.owner));
                return UnitValue.INSTANCE;
            default:
                effectScope.register(ScopeHelpers.wrap(this.owner));
                return UnitValue.INSTANCE;
        }
    }
}
