/*
 * Stores an immutable highlight setting of width, blur radius, alpha and shader style, compared
 * and hashed by value, with two prebuilt presets. The mask constructor and copy let callers supply
 * only some fields: set bits replace the matching arguments either with fixed values or with
 * values taken from an existing instance.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class Highlight {
   public final float width;
   public final float blurRadius;
   public final float alpha;
   public final ShaderProvider style;
   public static final Highlight DEFAULT;
   public static final Highlight NONE;

   public Highlight(float width, float blurRadius, float alpha, ShaderProvider style) {
      this.width = width;
      this.blurRadius = blurRadius;
      this.alpha = alpha;
      this.style = style;
   }

   // Bits of defaults pick default values: 1 width, 4 alpha, 8 style; the blur radius is always half the width.
   public Highlight(float width, float alpha, ShaderProvider style, int defaults) {
      this((defaults & 1) != 0 ? 0.5F : width,
            ((defaults & 1) != 0 ? 0.5F : width) / 2.0F,
            (defaults & 4) != 0 ? 1.0F : alpha,
            (defaults & 8) != 0 ? SharedInstances.fifteenPool : style);
   }

   /**
    * Bit 1 keeps the source width and bit 2 keeps its blur radius. Alpha always comes from the
    * argument and style always comes from the source. For example, mask 2 with width 3 yields
    * width 3, the source's blur radius and the given alpha.
    */
   public static Highlight copy(Highlight highlight, float width, float blurRadius, float alpha, int defaults) {
      float newWidth = width;
      if ((defaults & 1) != 0) {
         newWidth = highlight.width;
      }

      float newBlurRadius = blurRadius;
      if ((defaults & 2) != 0) {
         newBlurRadius = highlight.blurRadius;
      }

      return new Highlight(newWidth, newBlurRadius, alpha, highlight.style);
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof Highlight) {
            Highlight highlight = (Highlight)other;
            // Alpha uses Float.compare, so NaN equals NaN while 0.0 and -0.0 differ.
            if (!Dp.isEqual(this.width, highlight.width) || !Dp.isEqual(this.blurRadius, highlight.blurRadius) || Float.compare(this.alpha, highlight.alpha) != 0 || !Intrinsics.areEqual(this.style, highlight.style)) {
               return false;
            }
         } else {
            return false;
         }
      }

      return true;
   }

   public int hashCode() {
      return WidgetUtils.mixHash(WidgetUtils.mixHash(Float.hashCode(this.width) * 31, this.blurRadius, 31), this.alpha, 31) + this.style.hashCode();
   }

   public String toString() {
      return "Highlight(width=" + Dp.toDisplayString(this.width) + ", blurRadius=" + Dp.toDisplayString(this.blurRadius) + ", alpha=" + this.alpha + ", style=" + this.style + ")";
   }

   static {
      // Mask 15 sets every defaulted field: width 0.5, blur 0.25, alpha 1 and style fifteenPool.
      // The null style passed here is therefore never stored.
      NONE = new Highlight(0.0F, 0.0F, (ShaderProvider)null, 15);
      // Mask 7 defaults width to 0.5, blur to 0.25 and alpha to 1, but keeps the given style.
      DEFAULT = new Highlight(0.0F, 0.0F, SharedInstances.textPaintHelper, 7);
      new Highlight(0.0F, 0.0F, SharedInstances.plainBrush, 7);
   }
}
