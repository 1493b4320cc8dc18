package unnamed;

/**
 * What a paragraph's text resolves its typefaces with (Compose's AndroidParagraphIntrinsics):
 * fontResolver (a FontResolver) finds them, typefaceTracker is the last of the typefaces resolved
 * for its spans, each linked to the one before.
 */
public final class TextIntrinsics {
    public Object fontResolver;
    public MatchHolder typefaceTracker;
}
