package unnamed;

/**
 * Fills the whole area with the colour held in colorState. It has no pointer handling.
 */
public final class ColorPainter implements Hook {
    public final ValueHolder2 colorState;

    public ColorPainter(ValueHolder2 colorState) {
        this.colorState = colorState;
    }

    @Override
    public final boolean isInteractive() {
        return false;
    }

    @Override
    public final void drawBackground(Session drawBackground, Request3 request,
            PointerEventHolder pointerEvent, Function1 block) {
        drawBackground.getClass();
        request.getClass();
        // The colour is read at every draw, so a change to colorState shows on the next frame.
        Session.fillColor(drawBackground, DatabaseQueries.colorOf(((Number) this.colorState.getValue()).intValue()), 0L, 0.0f, 0, 126);
    }
}
