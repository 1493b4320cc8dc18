/*
 * Holds the finishing state of a job-like object: a terminal list, a completing flag, a root
 * cause, and an exceptions holder. The holder starts empty, then holds one Throwable, then an
 * ArrayList of them, and is finally replaced by a sealed marker. addException feeds causes in: the
 * first becomes the root cause, and later distinct ones go to the holder. sealLocked then gathers
 * the root cause, the held exceptions and a final throwable into one list and seals the holder.
 * The root cause and holder are read and written with volatile Unsafe accesses at field offsets
 * resolved once in the static initializer.
 */
package unnamed;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import sun.misc.Unsafe;

public final class CompletingState implements Stateful {
    public final ConstantTerminal list;
    public static final AtomicIntegerFieldUpdater isCompletingUpdater;
    private volatile int _isCompleting$volatile = 0;
    public static final AtomicReferenceFieldUpdater rootCauseUpdater;
    private volatile Object _rootCause$volatile;
    public static final long rootCauseOffset;
    public static final AtomicReferenceFieldUpdater exceptionsHolderUpdater;
    private volatile Object _exceptionsHolder$volatile;
    public static final long exceptionsHolderOffset;

    static {
        // The field names given here must match the declared volatile fields exactly, or class
        // initialization fails.
        isCompletingUpdater = AtomicIntegerFieldUpdater.newUpdater(CompletingState.class, "_isCompleting$volatile");
        rootCauseUpdater = AtomicReferenceFieldUpdater.newUpdater(CompletingState.class, Object.class, "_rootCause$volatile");
        try {
            Unsafe unsafe = UnsafeAccess.UNSAFE;
            rootCauseOffset = unsafe.objectFieldOffset(CompletingState.class.getDeclaredField("_rootCause$volatile"));
            exceptionsHolderUpdater = AtomicReferenceFieldUpdater.newUpdater(CompletingState.class, Object.class, "_exceptionsHolder$volatile");
            exceptionsHolderOffset = unsafe.objectFieldOffset(CompletingState.class.getDeclaredField("_exceptionsHolder$volatile"));
        } catch (Throwable th) {
            // Any reflective failure is rethrown as the original Throwable through sneakyThrow, so
            // loading the class fails with that exception.
            throw sneakyThrow(th);
        }
    }

    public CompletingState(ConstantTerminal list, Throwable rootCause) {
        this.list = list;
        this._rootCause$volatile = rootCause;
    }

    /**
     * Duplicates are dropped only by identity, checked against the root cause and a single held
     * throwable. Once the holder is a list, adding the same throwable twice stores it twice. Any
     * other holder value, such as the sealed marker, goes to IndexErrors.failState.
     */
    public final void addException(Throwable th) {
        Throwable rootCause = getRootCause();
        if (rootCause == null) {
            setRootCause(th);
            return;
        }
        if (th == rootCause) {
            return;
        }
        Object exceptionsHolder = getExceptionsHolder();
        if (exceptionsHolder == null) {
            setExceptionsHolder(th);
            return;
        }
        if (!(exceptionsHolder instanceof Throwable)) {
            if (exceptionsHolder instanceof ArrayList) {
                ((ArrayList) exceptionsHolder).add(th);
                return;
            }
            IndexErrors.failState("State is ", exceptionsHolder);
            return;
        }
        if (th == exceptionsHolder) {
            return;
        }
        // Promotes the single held throwable to a list of capacity 4 with the older one first, so
        // arrival order is kept.
        ArrayList arrayList = new ArrayList(4);
        arrayList.add(exceptionsHolder);
        arrayList.add(th);
        setExceptionsHolder(arrayList);
    }

    @Override
    public final boolean isActive() {
        // Active means no root cause has been recorded yet; isCancelling is the exact negation.
        return getRootCause() == null;
    }

    public final Object getExceptionsHolder() {
        exceptionsHolderUpdater.getClass();
        return UnsafeAccess.UNSAFE.getObjectVolatile(this, exceptionsHolderOffset);
    }

    @Override
    public final ConstantTerminal getState() {
        return this.list;
    }

    public final Throwable getRootCause() {
        rootCauseUpdater.getClass();
        return (Throwable) UnsafeAccess.UNSAFE.getObjectVolatile(this, rootCauseOffset);
    }

    public final boolean isCancelling() {
        return getRootCause() != null;
    }

    /**
     * The result puts the root cause first, then the held exceptions in arrival order, then th if
     * it is not equal to the root cause. For example, root R, holder [A, B] and th C give [R, A,
     * B, C]. An existing holder list is reused and changed in place.
     */
    public final ArrayList sealLocked(Throwable th) {
        ArrayList arrayList;
        Object exceptionsHolder = getExceptionsHolder();
        if (exceptionsHolder == null) {
            arrayList = new ArrayList(4);
        } else if (exceptionsHolder instanceof Throwable) {
            arrayList = new ArrayList(4);
            arrayList.add(exceptionsHolder);
        } else {
            if (!(exceptionsHolder instanceof ArrayList)) {
                IndexErrors.failState("State is ", exceptionsHolder);
                return null;
            }
            arrayList = (ArrayList) exceptionsHolder;
        }
        Throwable rootCause = getRootCause();
        if (rootCause != null) {
            arrayList.add(0, rootCause);
        }
        if (th != null && !th.equals(rootCause)) {
            arrayList.add(th);
        }
        // From here on the holder is ObjectUtils.SEALED, not the returned list.
        setExceptionsHolder(ObjectUtils.SEALED);
        return arrayList;
    }

    public final void setExceptionsHolder(Object exceptionsHolder) {
        exceptionsHolderUpdater.getClass();
        UnsafeAccess.UNSAFE.putObjectVolatile(this, exceptionsHolderOffset, exceptionsHolder);
    }

    public final void setRootCause(Throwable th) {
        rootCauseUpdater.getClass();
        UnsafeAccess.UNSAFE.putObjectVolatile(this, rootCauseOffset, th);
    }

    @Override
    public final String toString() {
        // The completing flag is read from the int field through its updater; any nonzero value
        // prints as true.
        return "Finishing[cancelling=" + isCancelling() + ", completing=" + (isCompletingUpdater.get(this) != 0) + ", rootCause=" + getRootCause() + ", exceptions=" + getExceptionsHolder() + ", list=" + this.list + ']';
    }

    /**
     * Erased generics let a checked Throwable be thrown without declaring it. The method never
     * returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}
