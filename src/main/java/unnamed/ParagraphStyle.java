package unnamed;

/**
 * Immutable value. lineHeight is a packed text unit, and TextUnitUtils.UNSPECIFIED means no line
 * height was set.
 */
public final class ParagraphStyle implements Annotation {
    public final int hyphens;
    public final long lineHeight;
    public final LineHeightStyle lineHeightStyle;
    public final int lineBreak;
    public final PlatformStyle platformStyle;
    public final int textAlign;
    public final int textDirection;
    public final TextIndent textIndent;
    public final TextMotion textMotion;

    public ParagraphStyle(int textAlign, int textDirection, long lineHeight, TextIndent textIndent, PlatformStyle platformStyle, LineHeightStyle lineHeightStyle, int lineBreak, int hyphens, TextMotion textMotion) {
        this.textAlign = textAlign;
        this.textDirection = textDirection;
        this.lineHeight = lineHeight;
        this.textIndent = textIndent;
        this.platformStyle = platformStyle;
        this.lineHeightStyle = lineHeightStyle;
        this.lineBreak = lineBreak;
        this.hyphens = hyphens;
        this.textMotion = textMotion;
        // UNSPECIFIED always passes. Otherwise the value must be at least 0; the negated >= test
        // also rejects NaN. The fields are already assigned when the check runs.
        if (!TextUnitUtils.equalsPacked(lineHeight, TextUnitUtils.UNSPECIFIED) && !(TextUnitUtils.getValue(lineHeight) >= 0.0f)) {
            Checks.checkArgument("lineHeight can't be negative (" + TextUnitUtils.getValue(lineHeight) + ")");
        }
    }

    /**
     * A null argument returns this unchanged. Otherwise all nine fields of the argument go to
     * StyleMerger, which decides what overrides this style.
     */
    public final ParagraphStyle merge(ParagraphStyle paragraphStyle) {
        if (paragraphStyle == null) {
            return this;
        }
        return StyleMerger.copyWithOverrides(this, paragraphStyle.textAlign, paragraphStyle.textDirection, paragraphStyle.lineHeight, paragraphStyle.textIndent, paragraphStyle.platformStyle, paragraphStyle.lineHeightStyle, paragraphStyle.lineBreak, paragraphStyle.hyphens, paragraphStyle.textMotion);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ParagraphStyle)) {
            return false;
        }
        ParagraphStyle paragraphStyle = (ParagraphStyle) other;
        // Compares all nine fields, with the nullable objects compared through ObjectUtils.equal.
        // Any field added here must also be mixed into hashCode.
        return this.textAlign == paragraphStyle.textAlign && this.textDirection == paragraphStyle.textDirection && TextUnitUtils.equalsPacked(this.lineHeight, paragraphStyle.lineHeight) && ObjectUtils.equal(this.textIndent, paragraphStyle.textIndent) && ObjectUtils.equal(this.platformStyle, paragraphStyle.platformStyle) && ObjectUtils.equal(this.lineHeightStyle, paragraphStyle.lineHeightStyle) && this.lineBreak == paragraphStyle.lineBreak && this.hyphens == paragraphStyle.hyphens && ObjectUtils.equal(this.textMotion, paragraphStyle.textMotion);
    }

    @Override
    public final int hashCode() {
        // Mixes the fields with factor 31 in the same order as the constructor. Null objects add
        // 0, and textMotion is added last without a further multiply.
        int result = Integer.hashCode(this.textAlign) * 31;
        int directionHash = StringFormatter.combineHash(this.textDirection, result, 31);
        TextUnitType[] units = TextUnitUtils.UNITS;
        int lineHeightHash = WidgetHelpers.hashWithLong(directionHash, this.lineHeight, 31);
        TextIndent textIndent = this.textIndent;
        int indentHash = (lineHeightHash + (textIndent != null ? textIndent.hashCode() : 0)) * 31;
        PlatformStyle platformStyle = this.platformStyle;
        int platformHash = (indentHash + (platformStyle != null ? platformStyle.hashCode() : 0)) * 31;
        LineHeightStyle lineHeightStyle = this.lineHeightStyle;
        int lineHeightStyleHash = (platformHash + (lineHeightStyle != null ? lineHeightStyle.hashCode() : 0)) * 31;
        int lineBreakHash = StringFormatter.combineHash(this.lineBreak, lineHeightStyleHash, 31);
        int hyphensHash = StringFormatter.combineHash(this.hyphens, lineBreakHash, 31);
        TextMotion textMotion = this.textMotion;
        return hyphensHash + (textMotion != null ? textMotion.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // The int fields are printed through their helpers rather than as raw numbers.
        return "ParagraphStyle(textAlign=" + TextAlignUtils.toStringValue(this.textAlign) + ", textDirection=" + TextDirectionUtils.toStringValue(this.textDirection) + ", lineHeight=" + TextUnitUtils.formatLineHeight(this.lineHeight) + ", textIndent=" + this.textIndent + ", platformStyle=" + this.platformStyle + ", lineHeightStyle=" + this.lineHeightStyle + ", lineBreak=" + LineBreakUtils.toStringValue(this.lineBreak) + ", hyphens=" + HyphensUtils.toStringValue(this.hyphens) + ", textMotion=" + this.textMotion + ')';
    }
}
