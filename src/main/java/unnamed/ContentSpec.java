/*
 * Declares a type that adds no members to Lifecycle, only a distinct name.
 */
package unnamed;

public interface ContentSpec extends Lifecycle {
}
