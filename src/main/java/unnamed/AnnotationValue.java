package unnamed;

/** The values a {@link TypedAnnotation} can carry. */
public enum AnnotationValue {
}
