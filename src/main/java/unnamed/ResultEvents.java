package unnamed;

/** The events a {@link ResultCallback} receives. */
public final class ResultEvents {

    /** One result event. */
    public static final class ResultEvent {
    }
}
