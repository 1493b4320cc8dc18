/*
 * Reads the item children of a state list XML element into parallel arrays. For each item,
 * stateSpecs gets a trimmed array of state ids, and stateValues gets, at the same index, a holder
 * whose target is the item's size value in pixels or as a fraction. The first item, and any item
 * with no states, becomes defaultState, so the last such item wins. Callers must set both arrays
 * before parseItems, which appends after count.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;

import com.renroza.liquidglass.widgets.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class StateListParser {
    /**
     * Number of items stored. The arrays may be longer than this, and entries at or past count are
     * unused.
     */
    public int count;
    public MultiRoleDelegate defaultState;
    public int[][] stateSpecs;
    public MultiRoleDelegate[] stateValues;

    public final void parseItems(Context context, XmlResourceParser parser, AttributeSet attributeSet, Resources.Theme theme)
            throws IOException, XmlPullParserException {
        int stateValue;
        // Items are direct children, one level below the element the parser is on when the call
        // starts.
        int depth = parser.getDepth() + 1;
        while (true) {
            int next = parser.next();
            if (next == XmlPullParser.END_DOCUMENT) {
                return;
            }
            int depth2 = parser.getDepth();
            // An END_TAG above the item depth closes the enclosing element and ends parsing.
            if (depth2 < depth && next == XmlPullParser.END_TAG) {
                return;
            }
            // Deeper nested tags are skipped.
            if (next == XmlPullParser.START_TAG && depth2 <= depth && parser.getName().equals("item")) {
                Resources resources = context.getResources();
                int[] attrs = ShapeAppearanceStyleable.STATE_ITEM_ATTRS;
                // Without a theme, attributes are read from the resources alone, so theme
                // references are not resolved.
                TypedArray obtainAttributes = theme == null ? resources.obtainAttributes(attributeSet, attrs) : theme.obtainStyledAttributes(attributeSet, attrs, 0, 0);
                // Stays null when the attribute is absent or is neither a dimension nor a
                // fraction; tag 2 marks pixels and tag 1 a fraction.
                IntFloatPair mode1RatioValues = null;
                TypedValue peekValue = obtainAttributes.peekValue(0);
                if (peekValue != null) {
                    int type = peekValue.type;
                    // A dimension is resolved to whole pixels; a fraction uses base 1, so 50%
                    // gives 0.5.
                    if (type == TypedValue.TYPE_DIMENSION) {
                        mode1RatioValues = new IntFloatPair(2, TypedValue.complexToDimensionPixelSize(peekValue.data, obtainAttributes.getResources().getDisplayMetrics()));
                    } else if (type == TypedValue.TYPE_FRACTION) {
                        mode1RatioValues = new IntFloatPair(1, peekValue.getFraction(1.0f, 1.0f));
                    }
                }
                obtainAttributes.recycle();
                int attributeCount = attributeSet.getAttributeCount();
                int[] states = new int[attributeCount];
                int stateCount = 0;
                for (int index = 0; index < attributeCount; index++) {
                    int attributeNameResource = attributeSet.getAttributeNameResource(index);
                    // Every attribute except widthChange counts as a state: positive when true,
                    // negated when false. For example, an item with widthChange and one false
                    // state attribute yields a single entry, minus that attribute's id.
                    if (attributeNameResource != R.attr.widthChange) {
                        if (attributeSet.getAttributeBooleanValue(index, false)) {
                            stateValue = attributeNameResource;
                        } else {
                            stateValue = -attributeNameResource;
                        }
                        states[stateCount] = stateValue;
                        stateCount++;
                    }
                }
                int[] trimStateSet = StateSet.trimStateSet(states, stateCount);
                MultiRoleDelegate item = new MultiRoleDelegate();
                item.target = mode1RatioValues;
                int itemCount = this.count;
                if (itemCount == 0 || trimStateSet.length == 0) {
                    this.defaultState = item;
                }
                // Both arrays grow together by 10 slots when full, copying only the first count
                // entries; for example, length 10 becomes 20 when an eleventh item arrives.
                if (itemCount >= this.stateSpecs.length) {
                    int newLength = itemCount + 10;
                    int[][] newSpecs = new int[newLength][];
                    System.arraycopy(this.stateSpecs, 0, newSpecs, 0, itemCount);
                    this.stateSpecs = newSpecs;
                    MultiRoleDelegate[] newValues = new MultiRoleDelegate[newLength];
                    System.arraycopy(this.stateValues, 0, newValues, 0, itemCount);
                    this.stateValues = newValues;
                }
                this.stateSpecs[itemCount] = trimStateSet;
                this.stateValues[itemCount] = item;
                this.count++;
            }
        }
    }
}
