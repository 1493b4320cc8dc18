/*
 * Holds a scene analyzer and a response mapper together with a fresh LifecycleHandlerHolder and an
 * empty list, and offers a tolerance check for comparing doubles.
 */
package unnamed;

import java.util.ArrayList;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ColorTracker implements Tracker{
    public final SceneAnalyzer source;
    public final ResponseMapper mapper;
    public final LifecycleHandlerHolder buffer;
    public final ArrayList items;

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        Companion companion = new Companion(null);
    }

    public ColorTracker(SceneAnalyzer geminiSceneAnalyzer, ResponseMapper groqMapper, TimerStats mutex) {
        // Each getClass call throws NullPointerException on a null argument, so construction fails
        // early.
        geminiSceneAnalyzer.getClass();
        groqMapper.getClass();
        mutex.getClass();
        this.source = geminiSceneAnalyzer;
        this.mapper = groqMapper;
        this.buffer = new LifecycleHandlerHolder();
        this.items = new ArrayList();

    }

    /**
     * Strict 0.3 tolerance: 1.0 and 1.25 count as near, 1.0 and 1.4 do not.
     */
    public static boolean isNear(double a, double b) {
        return Math.abs(a - b) < 0.3;
    }
}
