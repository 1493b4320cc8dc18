/*
 * Declares loading a resource by id and theme, writing an object, and reporting a class.
 */
package unnamed;

import android.content.res.Resources;

import java.io.IOException;

public interface ResourceLoader {
    Class getResourceClass();

    void write(Object obj) throws IOException;

    Object load(int r, Resources.Theme theme, Resources resources);
}
