/*
 * Adds attribute-driven image and tint handling to one ImageView. loadAttributes reads styled
 * attributes, setting a drawable from the source resource only when the view has none, and then
 * applies a tint list and tint mode when they are given. setImageResource resolves a resource id
 * through DrawableResolver, sets the drawable and reapplies the stored tint through
 * applyImageTint.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.WeakHashMap;

import androidx.appcompat.widget.DrawableUtils;
import androidx.appcompat.widget.TintInfo;

public final class ImageViewHelper {
    public final ImageView imageView;
    /**
     * Tint used by applyImageTint; while it is null, no tint is applied.
     */
    public TintInfo imageTintList;
    public int imageTintMode = 0;

    public ImageViewHelper(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * Returns without tinting when there is no drawable or no stored tint; otherwise it tints
     * against the view's current drawable state.
     */
    public final void applyImageTint() {
        ImageView imageView = this.imageView;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            Rect sharedRect = DrawableUtils.INSETS_NONE;
        }
        if (drawable == null || this.imageTintList == null) {
            return;
        }
        DrawableTinting.tintDrawable(drawable, this.imageTintList, imageView.getDrawableState());
    }

    public final void loadAttributes(AttributeSet attrs, int defStyleAttr) {
        ImageView imageView = this.imageView;
        Context context = imageView.getContext();
        int[] styleable = ViewStyleAttrs.IMAGE_VIEW;
        // The obtained array must be recycled, and the finally block does so even if reading an
        // attribute throws.
        MatchHolder tintArray = MatchHolder.obtain(defStyleAttr, 0, context, attrs, styleable);
        WeakHashMap viewMap = ViewCompatRegistry.viewMap;
        ViewCompatCache.saveAttributeData(imageView, imageView.getContext(), styleable, attrs, (TypedArray) tintArray.typedArray, defStyleAttr, 0);
        try {
            Drawable drawable = imageView.getDrawable();
            // A drawable already on the view takes precedence over the resource at index 1, and -1
            // marks an absent resource.
            if (drawable == null) {
                int resourceId = ((TypedArray) tintArray.typedArray).getResourceId(1, -1);
                if (resourceId != -1 && (drawable = DrawableResolver.getDrawable(resourceId, imageView.getContext())) != null) {
                    imageView.setImageDrawable(drawable);
                }
            }
            if (drawable != null) {
                Rect sharedRect = DrawableUtils.INSETS_NONE;
            }
            TypedArray typedArray = (TypedArray) tintArray.typedArray;
            if (typedArray.hasValue(2)) {
                imageView.setImageTintList(tintArray.getColorStateList(2));
            }
            // Index 3 holds the tint mode, parsed with a null fallback before being passed to the
            // view.
            if (typedArray.hasValue(3)) {
                imageView.setImageTintMode(DrawableUtils.parseTintMode(typedArray.getInt(3, -1), null));
            }
        } finally {
            tintArray.recycle();
        }
    }

    public final void setImageResource(int resId) {
        ImageView imageView = this.imageView;
        // A resource id of 0 clears the image, and both paths then reapply the stored tint.
        if (resId != 0) {
            Drawable drawable = DrawableResolver.getDrawable(resId, imageView.getContext());
            if (drawable != null) {
                Rect sharedRect = DrawableUtils.INSETS_NONE;
            }
            imageView.setImageDrawable(drawable);
        } else {
            imageView.setImageDrawable(null);
        }
        applyImageTint();
    }
}
