/*
 * Merges paragraph style overrides into a parent ParagraphStyle. copyWithOverrides returns the
 * parent itself when every argument is unset or already equal to the parent's value. Otherwise it
 * builds a new style in which each unset argument falls back to the corresponding parent field.
 */
package unnamed;

import androidx.compose.ui.text.PlatformParagraphStyle;
import androidx.compose.ui.text.style.LineHeightStyle;
import androidx.compose.ui.text.style.TextMotion;

public abstract class StyleMerger {
   public static final int NO_VALUE;
   public static final long DEFAULT_FLAGS;

   static {
      NO_VALUE = 0;
      UnitType[] types = TextUnits.types;
      DEFAULT_FLAGS = TextUnits.UNSPECIFIED;
   }

   // Arguments that are 0, null or carry no unit type keep the parent's value
   public static final ParagraphStyle copyWithOverrides(ParagraphStyle parent, int textAlign, int textDirection, long lineHeight, TextIndent textIndent, PlatformParagraphStyle platformStyle, LineHeightStyle lineHeightStyle, int lineBreak, int hyphens, TextMotion textMotion) {
      // The no-change shortcut is tried only when textAlign is 0 or matches; e.g. textAlign 3
      // against a parent with 3, with every other argument unset, returns the parent.
      if (textAlign == 0 || textAlign == parent.textAlign) {
         UnitType[] types = TextUnits.types;
         // The bits under this mask hold the line height's unit type; when they are zero the line
         // height counts as unset.
         if (((lineHeight & 0xff00000000L) == 0L || TextUnits.isEqual(lineHeight, parent.lineHeight))
               && (textIndent == null || textIndent.equals(parent.textIndent))
               && (textDirection == 0 || textDirection == parent.textDirection)
               && (platformStyle == null || platformStyle.equals(parent.platformStyle))
               && (lineHeightStyle == null || lineHeightStyle.equals(parent.lineHeightStyle))
               && (lineBreak == 0 || lineBreak == parent.lineBreak)
               && (hyphens == 0 || hyphens == parent.hyphens)
               && (textMotion == null || textMotion.equals(parent.textMotion))) {
            // Returning the same instance avoids allocating an identical copy.
            return parent;
         }
      }

      UnitType[] types = TextUnits.types;
      long resolvedLineHeight;
      if ((lineHeight & 0xff00000000L) == 0L) {
         resolvedLineHeight = parent.lineHeight;
      } else {
         resolvedLineHeight = lineHeight;
      }

      TextIndent resolvedIndent = textIndent == null ? parent.textIndent : textIndent;
      int resolvedAlign = textAlign == 0 ? parent.textAlign : textAlign;
      int resolvedDirection = textDirection == 0 ? parent.textDirection : textDirection;
      PlatformParagraphStyle parentPlatformStyle = parent.platformStyle;
      // The argument wins unless it is null while the parent has a platform style, so when both
      // are null the result is null.
      PlatformParagraphStyle resolvedPlatformStyle = parentPlatformStyle != null && platformStyle == null ? parentPlatformStyle : platformStyle;
      LineHeightStyle resolvedLineHeightStyle = lineHeightStyle == null ? parent.lineHeightStyle : lineHeightStyle;
      int resolvedLineBreak = lineBreak == 0 ? parent.lineBreak : lineBreak;
      int resolvedHyphens = hyphens == 0 ? parent.hyphens : hyphens;
      TextMotion resolvedMotion = textMotion == null ? parent.textMotion : textMotion;
      // Arguments are passed in constructor order: align, direction, line height, indent, platform
      // style, line height style, line break, hyphens, motion.
      return new ParagraphStyle(resolvedAlign, resolvedDirection, resolvedLineHeight, resolvedIndent, resolvedPlatformStyle, resolvedLineHeightStyle, resolvedLineBreak, resolvedHyphens, resolvedMotion);
   }
}
