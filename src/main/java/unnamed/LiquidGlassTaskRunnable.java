/*
 * Runs one of two view tasks picked by taskId: 0 calls the view's static a, and any other id
 * refreshes the view's rounded surface.
 */
package unnamed;

import com.qmdeve.liquidglass.widget.LiquidGlassView;

public final class LiquidGlassTaskRunnable implements Runnable {
  public final LiquidGlassView view;
  public final int taskId;

  public LiquidGlassTaskRunnable(LiquidGlassView view, int taskId) {
    this.view = view;
    this.taskId = taskId;
  }

  @Override
  public final void run() {
    switch (taskId) {
      case 0:
        LiquidGlassView.a(view);
        return;
      default:
        {
          RoundedFrameLayout surface = view.k;
          LiquidGlassRenderer2 blurNode = surface.blurNode;
          // Settings are applied and a redraw requested only when a blur node exists; the outline
          // is applied either way.
          if (blurNode != null) {
            blurNode.applySettings();
            surface.invalidate();
          }
          surface.applyOutline();
          return;
        }
    }
  }
}
