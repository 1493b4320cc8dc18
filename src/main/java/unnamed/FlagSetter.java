/*
 * Runnable that sets the shared AtomicBoolean to true when run; both switch branches do the same,
 * so mode never changes the outcome.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class FlagSetter implements Runnable {
    public final int mode;
    public final AtomicBoolean flag;

    public FlagSetter(final AtomicBoolean atomicBoolean, final int mode) {
        this.mode = mode;
        this.flag = atomicBoolean;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0 -> this.flag.set(true);
            default -> this.flag.set(true);
        }
    }
}
