package unnamed;

/** The dispatcher a {@link ResourceIterable} hands its resources through; DEFAULT is shared. */
public class ActionRegistry implements CacheProvider {
    public static final ActionRegistry DEFAULT = new ActionRegistry();

    /**
     * Which of the small classes R8 merged into this one an instance plays; kind 0 is a plain
     * straight edge of a Material shape (its EdgeTreatment).
     */
    public final int kind;

    public ActionRegistry() {
        this(0);
    }

    public ActionRegistry(int kind) {
        this.kind = kind;
    }

    /**
     * The path of this edge of a Material shape (EdgeTreatment.getEdgePath): from where the
     * builder stands to length along the edge; a plain edge is a straight line. Subclasses draw
     * their own edge around center.
     */
    public void createPath(float length, float center, float interpolation, com.google.android.material.shape.ShapePath builder) {
        builder.lineTo(length, 0.0f);
    }

    /** The exporter metrics that record nothing (OpenTelemetry's NoopExporterMetrics). */
    public static final Object NONE = new Object();
}
