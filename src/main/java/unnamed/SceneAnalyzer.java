package unnamed;

/**
 * Analyzes a scene and reports what it finds; ColorTracker takes one as its source.
 */
public interface SceneAnalyzer {
}
