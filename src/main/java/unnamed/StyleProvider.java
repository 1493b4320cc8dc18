/*
 * Single-method interface whose getStyle returns a SqlDatabase.
 */
package unnamed;

public interface StyleProvider {
    SqlDatabase getStyle();
}
