/*
 * Pairs a context builder with a recorded throwable and passes every context operation straight
 * through to the wrapped builder. The error field is kept alongside, and none of the forwarding
 * methods read it.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.functions.Function2;

public final class CoroutineContextWrapper implements TreeNodeBuilder {
    public final TreeNodeBuilder context;
    public final Throwable error;

    public CoroutineContextWrapper(TreeNodeBuilder treeNodeBuilder, Throwable th) {
        this.context = treeNodeBuilder;
        this.error = th;
    }

    @Override // unnamed.TreeNodeBuilder
    public final TreeNodeBuilder wrap(TreeNodeBuilder treeNodeBuilder) {
        return this.context.wrap(treeNodeBuilder);
    }

    @Override // unnamed.TreeNodeBuilder
    public final ContextElement createEntry(CoroutineContext.Key key) {
        // The cast assumes the wrapped builder returns a ContextElement; any other result throws
        // ClassCastException here.
        return (ContextElement) this.context.createEntry(key);
    }

    @Override // unnamed.TreeNodeBuilder
    public final Object resolve(Function2 function2, Object obj) {
        return this.context.resolve(function2, obj);
    }

    @Override // unnamed.TreeNodeBuilder
    public final TreeNodeBuilder withKey(CoroutineContext.Key key) {
        return this.context.withKey(key);
    }
}
