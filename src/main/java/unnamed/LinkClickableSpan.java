/*
 * Clickable text span that carries a LinkAnnotation but does nothing when clicked.
 */
package unnamed;

import android.text.style.ClickableSpan;
import android.view.View;

public final class LinkClickableSpan extends ClickableSpan {
    public final LinkAnnotation action;

    public LinkClickableSpan(LinkAnnotation action) {
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
    }
}
