/*
 * Four slide options: none, start side, end side, or both.
 */
package unnamed;

public enum SlideDirection {
    NONE,
    START,
    END,
    BOTH,
}
