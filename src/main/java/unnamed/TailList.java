/*
 * Random-access List that adds tailFrom, returning a TailList from a start index.
 */
package unnamed;

import java.util.List;
import java.util.RandomAccess;

public interface TailList extends List, RandomAccess {
    TailList tailFrom(int start);
}
