package com.renroza.liquidglass.widgets.helper;

import android.view.View;

/**
 * Runs playEntrance for the view captured at construction, whenever this task is posted.
 */
public final class ViewAnimationTask implements Runnable {
    public final View view;

    public ViewAnimationTask(final View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        InitialAnimation$1.playEntrance(this.view);
    }
}
