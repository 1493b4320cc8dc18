/*
 * Runnable that asks the GlassAccessibilityService to capture a screenshot for the first callback
 * in nodes, with true as the flag; the variant value does not change what run does.
 */
package unnamed;

import com.renroza.liquidglass.widgets.services.GlassAccessibilityService;

public final class AccessibilityTask implements Runnable {
    public final int variant;

    public final BitmapCallback[] nodes;

    public final GlassAccessibilityService service;

    public AccessibilityTask(final GlassAccessibilityService service, final BitmapCallback[] nodes, final int n) {
        this.variant = n;
        this.service = service;
        this.nodes = nodes;
    }

    @Override
    public void run() {
        {
            // Every variant does the same work
            switch (this.variant) {
                default: {
                    // nodes must hold at least one element, or this line throws
                    // ArrayIndexOutOfBoundsException.
                    this.service.captureScreenshot(this.nodes[0], true);
                }
            }
        }
    }
}
