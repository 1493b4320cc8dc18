package unnamed;

import android.graphics.Bitmap;

/**
 * A class into which R8 merged small classes of several libraries, told apart by kind. Kind 25,
 * the one written here, is Glide's BitmapPoolAdapter: a bitmap pool that keeps nothing, so a
 * bitmap given back is recycled at once.
 */
public final class BitmapPoolAdapter implements BitmapRecycler {
    public final int kind;

    /** The shared object of kind 0, the default that DefaultValueFactory kind 0 answers with. */
    public static final BitmapPoolAdapter u = new BitmapPoolAdapter(0);

    public BitmapPoolAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public void recycle(Bitmap bitmap) {
        bitmap.recycle();
    }
}
