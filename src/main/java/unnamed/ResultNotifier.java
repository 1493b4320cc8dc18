package unnamed;

import com.renroza.liquidglass.widgets.activities.PhotoActivityCircle;
import com.renroza.liquidglass.widgets.activities.PhotoActivityCircleDuplicate;
import com.renroza.liquidglass.widgets.activities.PhotoActivityCircleRounded;

public final class ResultNotifier implements Runnable {
    public final int mode;

    public final TaskSource callback;

    public ResultNotifier(TaskSource taskSource, int mode) {
        this.mode = mode;
        this.callback = taskSource;
    }

    /**
     * Every mode does the same work and differs only in which static field it reads. An exception
     * from setResult is passed to setError instead of escaping run.
     */
    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                TaskSource taskSource = this.callback;
                int unused = PhotoActivityCircle.UNUSED_ZERO;
                try {
                    taskSource.setResult(Boolean.TRUE);
                    return;
                } catch (Exception e) {
                    taskSource.setError(e);
                    return;
                }
            case 1:
                TaskSource taskSource1 = this.callback;
                int flags = PhotoActivityCircleDuplicate.DEFAULT_FLAGS;
                try {
                    taskSource1.setResult(Boolean.TRUE);
                    return;
                } catch (Exception e) {
                    taskSource1.setError(e);
                    return;
                }
            default:
                TaskSource taskSource2 = this.callback;
                int defaultValue = PhotoActivityCircleRounded.DEFAULT_VALUE;
                try {
                    taskSource2.setResult(Boolean.TRUE);
                    return;
                } catch (Exception e) {
                    taskSource2.setError(e);
                    return;
                }
        }
    }
}
