/*
 * Lists the four start modes a coroutine launch can choose, DEFAULT first.
 */
package unnamed;

public enum CoroutineStartMode {
    DEFAULT,
    LAZY,
    ATOMIC,
    UNDISPATCHED
}
