/*
 * Receives an asynchronously loaded font, optionally re-weights it, records it in the shared
 * TextFontState and applies it to a weakly held TextView, either directly or posted when the view
 * is attached.
 */
package unnamed;

import android.graphics.Typeface;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import androidx.core.content.res.ResourcesCompat;

public final class FontLoadCallback extends ResourcesCompat.FontCallback {
    public final TextFontState holder;
    public final int weight;
    public final int style;
    /**
     * Held weakly so a pending load does not keep the view alive; a cleared reference drops the
     * update after the state is stored.
     */
    public final WeakReference<TextView> viewRef;

    public FontLoadCallback(
            TextFontState holder,
            int weight,
            int style,
            WeakReference<TextView> viewRef
    ) {
        this.holder = holder;
        this.weight = weight;
        this.style = style;
        this.viewRef = viewRef;
    }

    @Override
    public final void onFontRetrieved(Typeface typeface) {
        // -1 means no explicit weight was requested
        if (weight != -1) {
            // Only the italic bit of style matters: for BOLD_ITALIC (3), 3 & ITALIC (2) is 2, so
            // italic is true.
            typeface = TypefaceStyler.applyStyle(
                    typeface,
                    weight,
                    (style & Typeface.ITALIC) != 0
            );
        }

        if (!holder.active) {
            return;
        }

        holder.typeface = typeface;
        TextView textView = viewRef.get();
        if (textView == null) return;

        // An attached view gets the change posted to its UI queue; a detached view is set at once.
        if (textView.isAttachedToWindow()) {
            textView.post(new ApplyTypefaceTask(
                    textView,
                    typeface,
                    holder.textStyle
            ));
        } else {
            textView.setTypeface(typeface, holder.textStyle);
        }
    }

    /**
     * Failures are ignored, so the view keeps its current typeface.
     */
    @Override
    public final void onFontRetrievalFailed(int reason) {
    }
}
