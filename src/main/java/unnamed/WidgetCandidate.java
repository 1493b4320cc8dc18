package unnamed;

import android.graphics.Rect;

/**
 * A widget host of this app seen in the launcher's windows: the rect to ring and the host's
 * content description (null when it has none).
 */
public final class WidgetCandidate {
    public final Rect rect;
    public final String description;

    public WidgetCandidate(Rect rect, CharSequence description) {
        this.rect = rect;
        this.description = description == null ? null : description.toString();
    }
}
