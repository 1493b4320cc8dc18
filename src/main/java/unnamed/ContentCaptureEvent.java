package unnamed;

import android.view.ViewStructure;

/**
 * One change of a compose view's content to tell the content capture session (Compose's
 * ContentCaptureEvent): the semantics id of the node, when it happened, whether it appeared or
 * disappeared, and for an appearing node its view structure (null until it is built).
 */
public final class ContentCaptureEvent {
    public final int id;
    public final long timestamp;
    public final ContentCaptureEventType type;
    public final ViewStructure structure;

    public ContentCaptureEvent(int id, long timestamp, ContentCaptureEventType type, ViewStructure structure) {
        this.id = id;
        this.timestamp = timestamp;
        this.type = type;
        this.structure = structure;
    }
}
