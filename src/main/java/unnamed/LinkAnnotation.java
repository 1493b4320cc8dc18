package unnamed;

/**
 * An annotation that makes a range of text a link (Compose LinkAnnotation); LinkAnnotationUrl is
 * the URL kind, and LinkClickableSpan carries one on the span it puts over the range.
 */
public abstract class LinkAnnotation {
}
