package unnamed;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Sets a typeface with a style on a text view, posted to the view's thread.
 */
public final class ApplyTypefaceTask implements Runnable {
    public final TextView textView;
    public final Typeface typeface;
    public final int style;

    public ApplyTypefaceTask(TextView textView, Typeface typeface, int style) {
        this.textView = textView;
        this.typeface = typeface;
        this.style = style;
    }

    @Override
    public void run() {
        textView.setTypeface(typeface, style);
    }
}
