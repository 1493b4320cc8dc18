/*
 * Provides a ShapeAppearanceModel that can vary with view state. Parallel arrays stateSpecs and
 * shapes hold stateCount entries in match order, defaultShape backs the stateless lookups, and
 * four optional per-corner StateListCornerSize lists override individual corners. fromAttributes
 * builds an instance from an xml resource whose root is a selector, going through inflateItems and
 * a ShapeAppearanceStateListBuilder. createShaderForColors resolves a shape for a given drawable
 * state, and toBuilder copies the data back into a builder.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.Xml;

import com.renroza.liquidglass.widgets.R;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.StateListCornerSize;

import java.io.IOException;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class StateListShapeAppearance implements LiquidGlassShaderFactory {
   /**
    * Number of used entries. stateSpecs and shapes can be longer, and only indices below this
    * count are searched or copied.
    */
   public final int stateCount;
   public final ShapeAppearanceModel defaultShape;
   /**
    * Each spec lists required state ids as positive values and ids that must be absent as negative
    * values.
    */
   public final int[][] stateSpecs;
   public final ShapeAppearanceModel[] shapes;
   /**
    * A null corner list leaves that corner at the selected shape's own size.
    */
   public final StateListCornerSize topLeftSize;
   public final StateListCornerSize topRightSize;
   public final StateListCornerSize bottomLeftSize;
   public final StateListCornerSize bottomRightSize;

   public StateListShapeAppearance(ShapeAppearanceStateListBuilder builder) {
      // The arrays are assigned by reference, so this instance and the builder share them.
      this.stateCount = builder.stateCount;
      this.defaultShape = builder.defaultShape;
      this.stateSpecs = builder.stateSpecs;
      this.shapes = builder.shapes;
      this.topLeftSize = builder.topLeftSize;
      this.topRightSize = builder.topRightSize;
      this.bottomLeftSize = builder.bottomLeftSize;
      this.bottomRightSize = builder.bottomRightSize;
   }

   // Reads the <item> children of a <selector> and adds one shape per state set to the builder.
   public static void inflateItems(ShapeAppearanceStateListBuilder builder, Context context, XmlResourceParser parser, AttributeSet attrs, Resources.Theme theme) throws XmlPullParserException, IOException {
      // Depth of the selector's direct children; the parser must be on the selector's start tag
      // when this is called.
      int innerDepth = parser.getDepth() + 1;

      while(true) {
         int type = parser.next();
         if (type == XmlPullParser.END_DOCUMENT) {
            return;
         }

         int depth = parser.getDepth();
         // An end tag shallower than the children closes the selector and ends the loop.
         if (depth < innerDepth && type == XmlPullParser.END_TAG) {
            break;
         }

         // Only item tags at child depth are read; nested tags and other tags are skipped.
         if (type == XmlPullParser.START_TAG && depth <= innerDepth && parser.getName().equals("item")) {
            Resources res = context.getResources();
            int[] attrIndices = ShapeAppearanceStyleable.SHAPE_APPEARANCE_ATTRS;
            TypedArray a;
            if (theme == null) {
               a = res.obtainAttributes(attrs, attrIndices);
            } else {
               // With a theme, theme attributes in the item are resolved; without one, raw
               // attribute values are used.
               a = theme.obtainStyledAttributes(attrs, attrIndices, 0, 0);
            }

            // Attribute indices 0 and 1 supply the base style and overlay resource ids, each 0
            // when absent.
            ShapeAppearanceModel shape = ShapeAppearanceModel.builder(context, a.getResourceId(0, 0), a.getResourceId(1, 0)).build();
            a.recycle();
            int attrCount = attrs.getAttributeCount();
            int[] states = new int[attrCount];
            int j = 0;

            // Every attribute other than the two shape attributes is treated as a state: true
            // stores its id and false stores its negated id. For example, state_pressed="true" and
            // state_enabled="false" give pressed, then minus enabled, with j ending at 2.
            for(int i = 0; i < attrCount; ++i) {
               int stateResId = attrs.getAttributeNameResource(i);
               if (stateResId != R.attr.shapeAppearance && stateResId != R.attr.shapeAppearanceOverlay) {
                  int stateInt = j++;
                  if (!attrs.getAttributeBooleanValue(i, false)) {
                     stateResId = -stateResId;
                  }

                  states[stateInt] = stateResId;
               }
            }

            // Drops the unused tail, leaving an array of exactly j states.
            int[] statesArray = StateSet.trimStateSet(states, j);
            builder.addStateShape(statesArray, shape);
         }
      }
   }

   public static StateListShapeAppearance fromAttributes(Context context, TypedArray attributes, int index) {
      int resourceId = attributes.getResourceId(index, 0);
      // Returns null when the attribute is unset or points to a resource that is not of type xml,
      // such as a style; callers must handle null.
      if (resourceId == 0 || !Objects.equals(context.getResources().getResourceTypeName(resourceId), "xml")) {
         return null;
      }

      ShapeAppearanceStateListBuilder builder = new ShapeAppearanceStateListBuilder();
      builder.reset();

      try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
         AttributeSet attrs = Xml.asAttributeSet(parser);
         int type;
         // Skips ahead to the first start tag (2) or to the end of the document (1).
         do {
            type = parser.next();
         } while (type != 2 && type != 1);

         if (type != 2) {
            throw new XmlPullParserException("No start tag found");
         }

         // A root other than selector leaves the builder empty.
         if (parser.getName().equals("selector")) {
            inflateItems(builder, context, parser, attrs, context.getTheme());
         }
      } catch (XmlPullParserException | IOException | Resources.NotFoundException e) {
         // Any read failure discards items already added, so no partial list is built.
         builder.reset();
      }

      return builder.build();
   }

   @Override
   public final ShapeAppearanceModel createShaderForRadius(float cornerSize) {
      // withCornerSize replaces all four corners, so the per-corner defaults applied just before
      // are overwritten by cornerSize.
      return this.getDefaultShapeWithOverrides().withCornerSize(cornerSize);
   }

   @Override
   public final ShapeAppearanceModel createShaderForColors(int[] state) {
      int index = -1;

      // The first matching entry wins, so item order decides between overlapping specs.
      for(int i = 0; i < this.stateCount; ++i) {
         if (StateSet.stateSetMatches(this.stateSpecs[i], state)) {
            index = i;
            break;
         }
      }

      if (index < 0) {
         // Falls back to the first entry that matches the empty wildcard state set, such as an
         // item with no state attributes.
         int[] wildcard = StateSet.WILD_CARD;

         for(int i = 0; i < this.stateCount; ++i) {
            if (StateSet.stateSetMatches(this.stateSpecs[i], wildcard)) {
               index = i;
               break;
            }
         }
      }

      ShapeAppearanceModel[] shapes = this.shapes;
      StateListCornerSize topLeftSize = this.topLeftSize;
      StateListCornerSize topRightSize = this.topRightSize;
      StateListCornerSize bottomLeftSize = this.bottomLeftSize;
      StateListCornerSize bottomRightSize = this.bottomRightSize;
      if (topLeftSize == null && topRightSize == null && bottomLeftSize == null && bottomRightSize == null) {
         return shapes[index];
      } else {
         // The corner lists are resolved against the same state as the shape.
         ShapeAppearanceModel.Builder builder = shapes[index].toBuilder();
         if (topLeftSize != null) {
            builder.setTopLeftCornerSize(topLeftSize.getCornerSizeForState(state));
         }

         if (topRightSize != null) {
            builder.setTopRightCornerSize(topRightSize.getCornerSizeForState(state));
         }

         if (bottomLeftSize != null) {
            builder.setBottomLeftCornerSize(bottomLeftSize.getCornerSizeForState(state));
         }

         if (bottomRightSize != null) {
            builder.setBottomRightCornerSize(bottomRightSize.getCornerSizeForState(state));
         }

         return builder.build();
      }
   }

   @Override
   public final ShapeAppearanceModel[] getShaders() {
      return this.shapes;
   }

   @Override
   public final ShapeAppearanceModel createDefaultShader() {
      return this.getDefaultShapeWithOverrides();
   }

   @Override
   public final ShapeAppearanceModel createShaderForPaint(ShapeAppearanceModel.CornerSizeUnaryOperator provider) {
      return this.getDefaultShapeWithOverrides().withTransformedCornerSizes(provider);
   }

   @Override
   public final boolean isEnabled() {
      // A single entry with no stateful corner list counts as state-independent.
      return this.stateCount > 1 || (this.topLeftSize != null && this.topLeftSize.isStateful()) || (this.topRightSize != null && this.topRightSize.isStateful()) || (this.bottomLeftSize != null && this.bottomLeftSize.isStateful()) || (this.bottomRightSize != null && this.bottomRightSize.isStateful());
   }

   public final ShapeAppearanceModel getDefaultShapeWithOverrides() {
      ShapeAppearanceModel shape = this.defaultShape;
      StateListCornerSize topLeftSize = this.topLeftSize;
      StateListCornerSize topRightSize = this.topRightSize;
      StateListCornerSize bottomLeftSize = this.bottomLeftSize;
      StateListCornerSize bottomRightSize = this.bottomRightSize;
      if (topLeftSize == null && topRightSize == null && bottomLeftSize == null && bottomRightSize == null) {
         return shape;
      } else {
         ShapeAppearanceModel.Builder builder = shape.toBuilder();
         if (topLeftSize != null) {
            // Each present corner list contributes its default size, which is the size used when
            // no state is given.
            builder.setTopLeftCornerSize(topLeftSize.getDefaultCornerSize());
         }

         if (topRightSize != null) {
            builder.setTopRightCornerSize(topRightSize.getDefaultCornerSize());
         }

         if (bottomLeftSize != null) {
            builder.setBottomLeftCornerSize(bottomLeftSize.getDefaultCornerSize());
         }

         if (bottomRightSize != null) {
            builder.setBottomRightCornerSize(bottomRightSize.getDefaultCornerSize());
         }

         return builder.build();
      }
   }

   public final ShapeAppearanceStateListBuilder toBuilder() {
      ShapeAppearanceStateListBuilder builder = new ShapeAppearanceStateListBuilder();
      int stateCount = builder.stateCount = this.stateCount;
      builder.defaultShape = this.defaultShape;
      int[][] stateSpecs = this.stateSpecs;
      // The outer arrays are new and sized like the originals, but the inner spec arrays, the
      // shapes and the corner lists are shared. Only the first stateCount entries are copied.
      int[][] copiedSpecs = builder.stateSpecs = new int[stateSpecs.length][];
      ShapeAppearanceModel[] shapes = this.shapes;
      builder.shapes = new ShapeAppearanceModel[shapes.length];
      System.arraycopy(stateSpecs, 0, copiedSpecs, 0, stateCount);
      System.arraycopy(shapes, 0, builder.shapes, 0, builder.stateCount);
      builder.topLeftSize = this.topLeftSize;
      builder.topRightSize = this.topRightSize;
      builder.bottomLeftSize = this.bottomLeftSize;
      builder.bottomRightSize = this.bottomRightSize;
      return builder;
   }
}
