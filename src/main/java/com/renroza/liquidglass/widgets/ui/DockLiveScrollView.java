/*
 * Caps the ScrollView's height at the current window height minus 80 dp, and also at any limit
 * from the parent, before normal measuring. Taller content then scrolls instead of growing past
 * that height.
 */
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

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        WindowManager windowManager = this.getContext().getSystemService(WindowManager.class);
        if (windowManager != null) {
            float density = this.getResources().getDisplayMetrics().density;
            // Example: at density 2.75 the inset is 220 px, so a 2400 px window gives a 2180 px
            // cap. Math.max keeps the cap at 1 px or more when the window is shorter than the
            // inset.
            int inset = Math.round(80.0F * density);
            int maxHeight = Math.max(1, windowManager.getCurrentWindowMetrics().getBounds().height() - inset);
            int mode = View.MeasureSpec.getMode(heightMeasureSpec);
            // In UNSPECIFIED mode the spec size carries no limit.
            if (mode != View.MeasureSpec.UNSPECIFIED) {
                maxHeight = Math.min(maxHeight, View.MeasureSpec.getSize(heightMeasureSpec));
            }

            // EXACTLY is kept. Every other mode becomes AT_MOST with the cap.
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, mode == View.MeasureSpec.EXACTLY ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
