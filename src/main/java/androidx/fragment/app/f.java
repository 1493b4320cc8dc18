package androidx.fragment.app;

import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The special-effects controller of a fragment container (here the library's default one) under
 * the name R8 gave it, with the members its posted tasks use under R8's names: a is the container,
 * b the pending and c_2 the running operations (the controller's own lists), d runs the pending
 * operations.
 */
public class f extends DefaultSpecialEffectsController {
    public final ViewGroup a;
    public final ArrayList b;
    public final ArrayList c_2;

    public f(ViewGroup container) {
        super(container);
        this.a = container;
        this.b = mPendingOperations;
        this.c_2 = mRunningOperations;
    }

    public final void d() {
        executePendingOperations();
    }
}
