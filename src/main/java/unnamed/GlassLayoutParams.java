/*
 * Extends RecyclerView layout params with two per-child fields, an AnchorInfo reference and a
 * full-span flag. Each constructor only delegates to the matching RecyclerView.LayoutParams
 * constructor, so both extra fields start as null and false.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;

public final class GlassLayoutParams extends RecyclerView.LayoutParams {
    public AnchorInfo anchorInfo;
    public boolean fullSpan;

    public GlassLayoutParams(int width, int height) {
        super(width, height);
    }

    public GlassLayoutParams(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public GlassLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }

    public GlassLayoutParams(ViewGroup.MarginLayoutParams source) {
        super(source);
    }
}
