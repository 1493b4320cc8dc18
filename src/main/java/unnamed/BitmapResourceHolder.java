/*
 * Wraps either a Bitmap together with the BitmapRecycler it is returned to, or a Resources
 * together with another ValueProvider whose value is a Bitmap, behind one ValueProvider and
 * Preparable. The type field is fixed by the chosen constructor and routes every method through a
 * switch. Case 0 acts on the bitmap directly, while the default branch forwards to the wrapped
 * provider and wraps its bitmap in a BitmapDrawable.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public final class BitmapResourceHolder implements ValueProvider, Preparable {
    /**
     * 0 for the bitmap form and 1 for the drawable form; every switch treats any value other than
     * 0 as the drawable form.
     */
    public final int type;
    /**
     * Bitmap when type is 0, Resources when type is 1.
     */
    public final Object primary;
    /**
     * BitmapRecycler when type is 0, the wrapped ValueProvider when type is 1.
     */
    public final Object secondary;

    // Drawable-backed resource
    public BitmapResourceHolder(Resources resources, ValueProvider valueProvider) {
        this.type = 1;
        ConstraintUtils.requireNonNull("Argument must not be null", resources);
        this.primary = resources;
        ConstraintUtils.requireNonNull("Argument must not be null", valueProvider);
        this.secondary = valueProvider;
    }

    // Bitmap-backed resource
    public BitmapResourceHolder(BitmapRecycler bitmapRecycler, Bitmap bitmap) {
        this.type = 0;
        ConstraintUtils.requireNonNull("Bitmap must not be null", bitmap);
        this.primary = bitmap;
        ConstraintUtils.requireNonNull("BitmapPool must not be null", bitmapRecycler);
        this.secondary = bitmapRecycler;
    }

    /**
     * Gives null instead of a holder when bitmap is null, so a missing bitmap passes straight
     * through; a non-null bitmap is still checked together with the recycler.
     */
    public static BitmapResourceHolder wrap(BitmapRecycler bitmapRecycler, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return new BitmapResourceHolder(bitmapRecycler, bitmap);
    }

    @Override
    public final void prepare() {
        switch (type) {
            case 0:
                ((Bitmap) primary).prepareToDraw();
                return;
            default:
                ValueProvider wrapped = (ValueProvider) secondary;
                // Forward prepare if the wrapped resource also initializes
                if (wrapped instanceof Preparable) {
                    ((Preparable) wrapped).prepare();
                }
                return;
        }
    }

    @Override
    public final int getPriority() {
        switch (type) {
            case 0:
                // Reports ComposeCompositionHelper.byteSizeOf of the bitmap, while the drawable
                // form reports whatever the wrapped provider gives.
                return ComposeCompositionHelper.byteSizeOf((Bitmap) primary);
            default:
                return ((ValueProvider) secondary).getPriority();
        }
    }

    @Override
    public final Class getType() {
        // Matches get(): a raw Bitmap for type 0 and a BitmapDrawable otherwise.
        switch (type) {
            case 0:
                return Bitmap.class;
            default:
                return BitmapDrawable.class;
        }
    }

    @Override
    public final void reset() {
        switch (type) {
            case 0:
                ((BitmapRecycler) secondary).recycle((Bitmap) primary);
                return;
            default:
                // Releases the wrapped resource
                ((ValueProvider) secondary).reset();
                return;
        }
    }

    @Override
    public final Object get() {
        switch (type) {
            case 0:
                return (Bitmap) primary;
            default:
                // Create a fresh BitmapDrawable on each get()
                return new BitmapDrawable((Resources) primary, (Bitmap) ((ValueProvider) secondary).get());
        }
    }
}
