/*
 * Enum with the single constant MergePathsApi19.
 */
package unnamed;

public enum PathMergeMode {
    MergePathsApi19;
}
