package unnamed;

/** A composition (Compose's CompositionImpl), as far as its composer is concerned. */
public final class CompositionHandle {
    public final ComposerState composer;

    public CompositionHandle(ComposerState composer) {
        this.composer = composer;
    }
}
