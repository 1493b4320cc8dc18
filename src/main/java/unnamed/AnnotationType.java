package unnamed;

/**
 * What an annotation range of a saved annotated string holds (Compose ui-text's AnnotationType):
 * the marker saved first in each range, so that the range can be read back as its kind.
 */
public enum AnnotationType {
    Paragraph,
    Span,
    VerbatimTts,
    Url,
    Link,
    Clickable,
    String
}
