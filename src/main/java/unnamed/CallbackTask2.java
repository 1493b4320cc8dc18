/*
 * Runs one of two callbacks on its argument, chosen by kind. Kind 0 draws an outline shape, fill
 * then stroke, shifted one unit right and down. Any other kind switches which target is observed,
 * keeping the current one in a shared collector so the registry follows at most one target at a
 * time.
 */
package unnamed;

public final class CallbackTask2 implements Function1 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public CallbackTask2(int kind, Object first, Object second, Object third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0: {
                OutlineShape outline = (OutlineShape) this.first;
                ShapePaint paint = (ShapePaint) this.second;
                BorderDrawNode node = (BorderDrawNode) this.third;
                Session session = (Session) obj;
                session.getClass();
                ((DrawTransform) session.getDrawContext().transform).translate(1.0f, 1.0f);
                try {
                    DrawCanvas canvas = session.getDrawContext().getCanvas();
                    canvas.save();
                    // The fill uses paint and the stroke uses the node's strokePaint, in that
                    // order, so the stroke is drawn on top.
                    CoreUtils.drawOutline(canvas, outline, paint);
                    DragListener.drawOutlineStroke(canvas, outline, node.strokePaint);
                    canvas.restore();
                } finally {
                    ((DrawTransform) session.getDrawContext().transform).translate(-1.0f, -1.0f);
                }
                return unit;
            }
            default: {
                MapAction mapper = (MapAction) this.first;
                FlowCollector3 flowCollector3 = (FlowCollector3) this.second;
                ObserverRegistry registry = (ObserverRegistry) this.third;
                ObservedTarget target = (ObservedTarget) mapper.invoke(obj);
                Object previous = flowCollector3.value;
                // Targets are compared by identity. Mapping to the same target as before does
                // nothing, and a null target only drops the old subscription.
                if (previous != target) {
                    if (previous != null) {
                        ObservedTarget previousTarget = (ObservedTarget) previous;
                        // The old target's subscription is taken out of the registry and detached
                        // from its owner as an observer before the new target is stored.
                        Subscription subscription = (Subscription) registry.entries.remove(previousTarget);
                        if (subscription != null) {
                            subscription.owner.removeObserver(subscription);
                        }
                    }
                    flowCollector3.value = target;
                    if (target != null) {
                        MapAction rowMapper = new MapAction(22, registry);
                        registry.observe(target, new FunctionWrapper(rowMapper));
                    }
                }
                return unit;
            }
        }
    }
}
