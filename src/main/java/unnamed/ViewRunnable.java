package unnamed;

import android.view.View;

/**
 * End action of a press animation: springs the pressed view back to full size. The code tells
 * which press started it.
 */
public final class ViewRunnable implements Runnable {
    public final int code;
    public final View view;

    public ViewRunnable(int code, View view) {
        this.code = code;
        this.view = view;
    }

    @Override
    public final void run() {
        view.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
    }
}
