package unnamed;

import android.os.Looper;

/**
 * One of the glass wallpaper engine's small jobs, picked by kind and run on the handler it is
 * posted to:
 * 0 the placement tracker's change listener: redraw (from any thread);
 * 4 reload the photo if it changed, then redraw (GlassWallpaperEngine.maybeRender);
 * 10 a rest scan saw no steady host views, 12 it could not trust them: drop any frozen placement;
 * 11 a rest scan moved the page model to the launcher's page indicator: redraw;
 * 13 (decode thread) forget the placements computed per widget;
 * 14 re-measure the widgets on the current page;
 * 15 stop withholding the panels a rest scan withheld;
 * 16 re-check the keyguard while the engine's keyguard budgets last.
 */
public final class HandlerPost implements Runnable {
    public final GlassWallpaperEngine engine;
    public final int kind;

    public HandlerPost(GlassWallpaperEngine engine, int kind) {
        this.engine = engine;
        this.kind = kind;
    }

    @Override
    public final void run() {
        GlassWallpaperEngine engine = this.engine;
        switch (this.kind) {
            case 0:
                // The tracker calls its listener from whichever thread saw the change; frames are
                // requested on the main thread.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    engine.mainHandler.post(this);
                    return;
                }
                engine.requestFrame();
                return;
            case 4:
                engine.maybeRender();
                return;
            case 10:
                engine.thawPlacement("no steady view of the page");
                return;
            case 12:
                engine.thawPlacement("the page's host views could not be trusted");
                return;
            case 13:
                engine.placementByWidget.clear();
                return;
            case 14:
                if (!engine.destroyed) {
                    WidgetRelocator.runOnWorker(engine.context.getApplicationContext(), 0, "post-drop verify");
                }
                return;
            case 15:
                engine.placedWidgets = null;
                engine.requestFrame();
                return;
            case 16:
                if (engine.destroyed) return;
                engine.checkKeyguard();
                // Quick checks 100 ms apart first, then slower ones a second apart.
                if (engine.keyguardCheckBudget > 0) {
                    engine.keyguardCheckBudget--;
                    engine.mainHandler.postDelayed(this, 100L);
                } else if (engine.keyguardRetryBudget > 0) {
                    engine.keyguardRetryBudget--;
                    engine.mainHandler.postDelayed(this, 1000L);
                }
                return;
            default:
                // 11: the page model moved.
                engine.requestFrame();
                return;
        }
    }
}
