package unnamed;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A span that carries a LinkTarget; onClick takes no action.
 */
public final class LinkClickableSpan extends ClickableSpan {
    public final LinkTarget action;

    public LinkClickableSpan(LinkTarget action) {
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
    }
}
