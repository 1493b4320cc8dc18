/*
 * Wraps another MutableSnapshot, or Sync.globalState when none is given, and forwards most calls
 * to it through getDelegate. It adds its own start and end observers, each merged with the
 * parent's through Sync.mergeObservers. Child creation in u and C pushes these merged observers
 * down. ensureStartBound chooses whether the delegate receives the start observer directly or a
 * wrapper applies it. ensureEndBound controls whether c() propagates to the explicit delegate.
 */
package unnamed;

import androidx.collection.MutableScatterSet;

import kotlin.jvm.functions.Function1;

public final class DelegatingSpan extends MutableSnapshot {
    public final MutableSnapshot delegate;
    public final boolean ensureStartBound;
    public final boolean ensureEndBound;
    public final long createdAt;
    public Function1 startBound;
    public Function1 endBound;

    public DelegatingSpan(MutableSnapshot delegate, Function1 startBound, Function1 endBound, boolean ensureStartBound, boolean ensureEndBound) {
        // The observers are merged with the parent's in static helpers because they must be ready
        // before super() runs.
        super(0L, InvalidIdSet.EMPTY, startOf(delegate, startBound, ensureStartBound), endOf(delegate, endBound));
        this.delegate = delegate;
        this.ensureStartBound = ensureStartBound;
        this.ensureEndBound = ensureEndBound;
        this.startBound = e;
        this.endBound = f;
        // Holds the id of the thread that constructed this span.
        this.createdAt = Thread.currentThread().getId();
    }

    private static Function1 startOf(MutableSnapshot parent, Function1 sBound, boolean sInclusive) {
        Object ta4 = Sync.LOCK;
        // Falls back to the global state's e field when there is no parent or the parent returns
        // no start observer.
        Function1 startBound = parent == null ? null : parent.y();
        if (startBound == null) {
            startBound = Sync.globalState.e;
        }
        // The caller's flag is passed through for the start observer, while endOf always passes
        // true.
        return Sync.mergeObservers(sBound, startBound, sInclusive);
    }

    private static Function1 endOf(MutableSnapshot parent, Function1 eBound) {
        Object ta4 = Sync.LOCK;
        Function1 endBound = parent == null ? null : parent.i();
        if (endBound == null) {
            endBound = Sync.globalState.f;
        }
        return Sync.mergeObservers(eBound, endBound, true);
    }

    // Falls back to ol4.j when no delegate was given.
    public final MutableSnapshot getDelegate() {
        MutableSnapshot timerSpan = this.delegate;
        // A null delegate sends every forwarded call to Sync.globalState.
        if (timerSpan == null) {
            return Sync.globalState;
        }
        return timerSpan;
    }

    public long g() {
        return getDelegate().g();
    }

    public Function1 y() {
        return this.startBound;
    }

    public void B(SnapshotApplyResult metric) {
        MergedAndroidxHelpers.K();
        throw null;
    }

    public Snapshot u(Function1 b) {
        Function1 sameInclusiveStart = Sync.mergeObservers(b, this.startBound, true);
        // With ensureStartBound, the delegate builds the child with the merged observer. Otherwise
        // the child is built with none and transparentSnapshot wraps it with the merged observer.
        if (this.ensureStartBound) {
            return getDelegate().u(sameInclusiveStart);
        }
        return Sync.transparentSnapshot(getDelegate().u((Function1) null), sameInclusiveStart, true);
    }

    public Function1 e() {
        return this.startBound;
    }

    public Function1 i() {
        return this.endBound;
    }

    public MutableSnapshot C(Function1 sBound, Function1 eBound) {
        Function1 consolidatedStart = Sync.mergeObservers(sBound, this.startBound, true);
        Function1 consolidatedEnd = Sync.mergeObservers(eBound, this.endBound, true);
        if (this.ensureStartBound) {
            return getDelegate().C(consolidatedStart, consolidatedEnd);
        }
        // The delegate receives only the end observer. A new DelegatingSpan applies the start
        // observer around the child, with ensureEndBound true so that c() on it also reaches the
        // child.
        MutableSnapshot childSpan = getDelegate().C((Function1) null, consolidatedEnd);
        return new DelegatingSpan(childSpan, consolidatedStart, consolidatedEnd, false, true);
    }

    public boolean f() {
        return getDelegate().f();
    }

    public void c() {
        this.c = true;
        if (this.ensureEndBound) {
            // Reads the field rather than getDelegate(), so c() is never forwarded to the global
            // state.
            MutableSnapshot parent = this.delegate;
            if (parent != null) {
                parent.c();
            }
        }
    }

    public void l() {
        MergedAndroidxHelpers.K();
        throw null;
    }

    public void m() {
        getDelegate().m();
    }

    public void k() {
        MergedAndroidxHelpers.K();
        throw null;
    }

    public int h() {
        return getDelegate().h();
    }

    public void n(LifecycleHost src) {
        getDelegate().n(src);
    }

    public MutableScatterSet w() {
        return getDelegate().w();
    }

    public InvalidIdSet d() {
        return getDelegate().d();
    }

    public void r(InvalidIdSet aSpanSet) {
        MergedAndroidxHelpers.K();
        throw null;
    }

    public void s(long a) {
        MergedAndroidxHelpers.K();
        throw null;
    }

    public void t(int percentageOfLeavesParentMustSample) {
        getDelegate().t(percentageOfLeavesParentMustSample);
    }

    public SnapshotApplyResult x() {
        return getDelegate().x();
    }
}
