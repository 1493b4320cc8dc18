/*
 * Style reader whose mode picks its behaviour. Mode 1 reads the base attributes and then applies
 * foreground and background colours from the TypedArray to its StyleBuilder target. Any other mode
 * marks the target's defaults as applied at construction and leaves reading entirely to StyleBase.
 */
package unnamed;

import android.content.res.TypedArray;

public final class StyleAttributes extends StyleBase {
    public final int mode;

    public StyleAttributes(int mode) {
        super(6);
        this.mode = mode;
        if (mode != 1) {
            ((StyleBuilder) this.target).defaultsApplied = true;
        }
    }

    @Override
    public final StyleBase getSelf() {
        return this;
    }

    @Override
    public StyleBase readAttributes(TypedArray typedArray) {
        switch (this.mode) {
            case 1:
                StyleBuilder styleBuilder = (StyleBuilder) this.target;
                // Base attributes are read first, so the colour writes below come afterwards and
                // win on those two fields.
                super.readAttributes(typedArray);
                // For example, an existing 0x80112233 and an attribute of 0xFF445566 give
                // 0x80445566. The & 0xffffff mask keeps the attribute's RGB, and & -16777216
                // (0xFF000000) keeps the old alpha.
                if (typedArray.hasValue(2)) {
                    // keep the existing alpha, take only the RGB part of the attribute
                    styleBuilder.foregroundColor = typedArray.getColor(2, styleBuilder.foregroundColor) & 0xffffff | (styleBuilder.foregroundColor & -16777216);
                }
                // Unlike the foreground, the background colour replaces the whole value, alpha
                // included.
                if (typedArray.hasValue(12)) {
                    styleBuilder.backgroundColor = typedArray.getColor(12, styleBuilder.backgroundColor);
                }
                return this;
            default:
                return super.readAttributes(typedArray);
        }
    }
}
