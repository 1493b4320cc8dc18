package unnamed;

/**
 * A rest scan's verdict on a page, handed back to the engine's main thread. A scan of an older
 * scroll generation is ignored. status: 0 the launcher was still moving, 1 a restamp was proposed
 * and awaits a second scan, 2 a widget sweep was running, 3 the accessibility service could not
 * see the page. Only 3 ends the frozen placement (nothing can confirm it); every verdict redraws.
 */
public final class HandlerStatus implements Runnable {
    public final GlassWallpaperEngine engine;
    public final int generation;
    public final int status;

    public HandlerStatus(GlassWallpaperEngine engine, int generation, int status) {
        this.engine = engine;
        this.generation = generation;
        this.status = status;
    }

    @Override
    public final void run() {
        if (engine.destroyed || this.generation != engine.scrollGeneration) {
            return;
        }
        if (this.status == 3) {
            engine.thawPlacement("the accessibility service cannot see the page");
            return;
        }
        engine.requestFrame();
    }
}
