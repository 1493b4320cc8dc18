package unnamed;

/**
 * What a content capture event reports of a semantics node: that it appeared or disappeared.
 */
public enum ContentCaptureEventType {
    VIEW_APPEAR,
    VIEW_DISAPPEAR
}
