/*
 * Reads view transform and glass-styling values from XML attributes into public fields.
 * readAttributes obtains the Transform styleable and maps each attribute's styleable index through
 * ATTRIBUTE_INDEX_MAP to a case number. It then stores the value in the matching field, using that
 * field's current value as the default, so fields keep whatever was set before when an attribute
 * is absent.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseIntArray;

public final class LiquidGlassAttributes {
    public float alpha;
    public float scaleX;
    public float scaleY;
    public float rotation;
    public float pivotX;
    public float translationX;
    public float translationY;
    public int visibility;
    public float elevation;
    public float radius;
    public float padding;
    public boolean hasBlur;
    public float blurRadius;

    // Maps styleable indices to the attribute cases handled in readAttributes
    public static final SparseIntArray ATTRIBUTE_INDEX_MAP = new SparseIntArray();

    static {
        // Keys are indices into the Transform styleable array and values are the case numbers used
        // in readAttributes. An index missing from the map yields 0, which matches no case and is
        // skipped.
        ATTRIBUTE_INDEX_MAP.append(6, 1);
        ATTRIBUTE_INDEX_MAP.append(7, 2);
        ATTRIBUTE_INDEX_MAP.append(8, 3);
        ATTRIBUTE_INDEX_MAP.append(4, 4);
        ATTRIBUTE_INDEX_MAP.append(5, 5);
        ATTRIBUTE_INDEX_MAP.append(0, 6);
        ATTRIBUTE_INDEX_MAP.append(1, 7);
        ATTRIBUTE_INDEX_MAP.append(2, 8);
        ATTRIBUTE_INDEX_MAP.append(3, 9);

        ATTRIBUTE_INDEX_MAP.append(9, 10);
        ATTRIBUTE_INDEX_MAP.append(10, 11);

        ATTRIBUTE_INDEX_MAP.append(11, 12);
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, androidx.constraintlayout.widget.R.styleable.Transform);
        // Only attributes actually present are visited, because the loop walks getIndexCount and
        // getIndex instead of every styleable slot.
        int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            final var index = a.getIndex(i);
            switch (ATTRIBUTE_INDEX_MAP.get(index)){
                case 1:
                    // Cases 1 to 5 read plain floats, and cases 6 to 11 read dimensions converted
                    // to pixels by getDimension.
                    alpha = a.getFloat(index, alpha);
                    break;
                case 2:
                    scaleX = a.getFloat(index, scaleX);
                    break;
                case 3:
                    scaleY = a.getFloat(index, scaleY);
                    break;
                case 4:
                    rotation = a.getFloat(index, rotation);
                    break;
                case 5:
                    pivotX = a.getFloat(index, pivotX);
                    break;
                case 6:
                    translationX = a.getDimension(index, translationX);
                    break;
                case 7:
                    translationY = a.getDimension(index, translationY);
                    break;
                case 8:
                    elevation = a.getDimension(index, elevation);
                    break;
                case 9:
                    radius = a.getDimension(index, radius);
                    break;
                case 10:
                    padding = a.getDimension(index, padding);
                    break;
                case 11:
                    // Any blur attribute sets hasBlur, even if its value is the same as the
                    // previous blurRadius.
                    hasBlur = true;
                    blurRadius = a.getDimension(index, blurRadius);
                    break;
                case 12:
                    visibility = ConstraintSetHelper.lookupId(a,index, visibility);
                    break;
            }

        }
        // Recycling hands the TypedArray back to the system, so it must not be read after this.
        a.recycle();
    }
}
