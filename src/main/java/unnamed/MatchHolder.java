package unnamed;

import android.content.Context;

import java.util.regex.Matcher;

/**
 * The result of a regular-expression match: the matcher positioned on the match and the input it
 * ran on.
 */
public final class MatchHolder {
    public final Object matcher;
    public final Object input;

    public MatchHolder(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
    }

    // AppCompat's TintTypedArray role: a TypedArray read with the context that resolves its
    // colour state lists.

    public Object typedArray;
    public Context context;

    private MatchHolder(Context context, android.content.res.TypedArray typedArray) {
        this.matcher = null;
        this.input = null;
        this.context = context;
        this.typedArray = typedArray;
    }

    /** The styled attributes of attrs for the given styleable, default style attribute and resource. */
    public static MatchHolder obtain(int defStyleAttr, int defStyleRes, Context context, android.util.AttributeSet attrs, int[] styleable) {
        return new MatchHolder(context, context.obtainStyledAttributes(attrs, styleable, defStyleAttr, defStyleRes));
    }

    /** The colour state list at index, resolved through AppCompat when it names a resource. */
    public android.content.res.ColorStateList getColorStateList(int index) {
        android.content.res.TypedArray array = (android.content.res.TypedArray) typedArray;
        if (array.hasValue(index)) {
            int resourceId = array.getResourceId(index, 0);
            if (resourceId != 0) {
                android.content.res.ColorStateList value = androidx.appcompat.content.res.AppCompatResources.getColorStateList(context, resourceId);
                if (value != null) {
                    return value;
                }
            }
        }
        return array.getColorStateList(index);
    }

    public void recycle() {
        ((android.content.res.TypedArray) typedArray).recycle();
    }

    // Firebase encoders' ProtobufEncoder role (kind 6): the object encoders and value encoders
    // registered by class, and the encoder of every other class.

    public int kind;
    public java.util.Map objectEncoders;
    public java.util.Map valueEncoders;
    public com.google.firebase.encoders.ObjectEncoder fallbackEncoder;

    public MatchHolder(int kind, java.util.Map objectEncoders, java.util.Map valueEncoders, com.google.firebase.encoders.ObjectEncoder fallbackEncoder) {
        this.matcher = null;
        this.input = null;
        this.kind = kind;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    /** A count that gates an action: the action runs only while it reads zero. */
    public java.util.concurrent.atomic.AtomicInteger counter;

    // Compose text's TypefaceDirtyTrackerLinkedList role: a resolved typeface (resolvedValue, what
    // the state held when it was resolved) linked to the one resolved before it.

    public Object resolvedValue;
    public MatchHolder previous;

    public MatchHolder(TypefaceValue resolveResult, MatchHolder previous) {
        this.matcher = null;
        this.input = null;
        this.resolvedValue = resolveResult.getValue();
        this.previous = previous;
    }
}
