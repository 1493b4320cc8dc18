package unnamed;

public final class ComponentSupplier implements ValueSupplier2 {
    public final ClickHandler activity;
    public final int kind;

    public ComponentSupplier(ClickHandler activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    final public Object invoke() {
        switch (this.kind) {
            // Kind 0 creates a DirectNavigationInput, registers it through the back-press dispatcher and returns it.
            // Other kinds wrap task 13 in a lifecycle observer.
            case 0: {
                DirectNavigationInput handler = new DirectNavigationInput();
                activity.getOnBackPressedDispatcher().b().c.a(handler);
                return handler;
            }
            default: {
                return new LifecycleObserverA(new TaskRunnable(13, activity));
            }
        }
    }
}
