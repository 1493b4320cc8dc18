package com.renroza.liquidglass.widgets.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;

public final class DockLiveScrollView extends ScrollView {

    public DockLiveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Caps the height at the window height minus 80 dp, never below 1 px. Example: a 2400 px
     * window at density 3 gives 2400 - 240 = 2160 px.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        WindowManager windowManager = this.getContext().getSystemService(WindowManager.class);
        if (windowManager != null) {
            float density = this.getResources().getDisplayMetrics().density;
            int inset = Math.round(80.0F * density);
            int maxHeight = Math.max(1, windowManager.getCurrentWindowMetrics().getBounds().height() - inset);
            int mode = View.MeasureSpec.getMode(heightMeasureSpec);
            // Mode 0 is UNSPECIFIED, where the spec size carries no limit.
            if (mode != 0) {
                maxHeight = Math.min(maxHeight, View.MeasureSpec.getSize(heightMeasureSpec));
            }

            // EXACTLY (1073741824) is kept. Every other mode becomes AT_MOST (-2147483648) with
            // the cap.
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, mode == 1073741824 ? 1073741824 : -2147483648);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
