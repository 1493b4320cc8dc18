/*
 * Source whose fetch may throw IOException and which can be cancelled.
 */
package unnamed;

import java.io.IOException;

public interface ThrowingSource {
    Object fetch() throws IOException;

    void cancel();
}
