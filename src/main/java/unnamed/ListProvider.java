/*
 * Time interval that can also return its list of items.
 */
package unnamed;

import java.util.List;

public interface ListProvider extends TimeInterval
{
    List getItems();
}
