/*
 * Completes a Guava SettableFuture with Boolean.TRUE when run, after reading one static field from
 * a photo activity class chosen by mode.
 */
package unnamed;

import com.google.common.util.concurrent.SettableFuture;

import com.renroza.liquidglass.widgets.activities.PhotoActivityCircle;
import com.renroza.liquidglass.widgets.activities.PhotoActivityCircleDuplicate;
import com.renroza.liquidglass.widgets.activities.PhotoActivityCircleRounded;

public final class ResultNotifier implements Runnable {
    /**
     * 0 reads from PhotoActivityCircle, 1 from PhotoActivityCircleDuplicate, and any other value
     * from PhotoActivityCircleRounded.
     */
    public final int mode;

    /**
     * The future that run completes. set returns false without throwing when the future is already
     * done, so a second run leaves the first value in place.
     */
    public final SettableFuture<Object> callback;

    public ResultNotifier(SettableFuture<Object> taskSource, int mode) {
        this.mode = mode;
        this.callback = taskSource;
    }

    /**
     * Every mode does the same work and differs only in which static field it reads. An exception
     * from set is passed to setException instead of escaping run.
     */
    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                SettableFuture<Object> taskSource = this.callback;
                int unused = PhotoActivityCircle.UNUSED_ZERO;
                try {
                    taskSource.set(Boolean.TRUE);
                    return;
                } catch (Exception e) {
                    taskSource.setException(e);
                    return;
                }
            case 1:
                SettableFuture<Object> taskSource1 = this.callback;
                int flags = PhotoActivityCircleDuplicate.DEFAULT_FLAGS;
                try {
                    taskSource1.set(Boolean.TRUE);
                    return;
                } catch (Exception e) {
                    taskSource1.setException(e);
                    return;
                }
            default:
                SettableFuture<Object> taskSource2 = this.callback;
                int defaultValue = PhotoActivityCircleRounded.DEFAULT_VALUE;
                try {
                    taskSource2.set(Boolean.TRUE);
                    return;
                } catch (Exception e) {
                    taskSource2.setException(e);
                    return;
                }
        }
    }
}
