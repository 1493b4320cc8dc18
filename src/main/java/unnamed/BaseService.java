/*
 * Abstract Service base that defines a single flag constant equal to zero.
 */
package unnamed;

import android.app.Service;

public abstract class BaseService extends Service {
    public static final int FLAG_NONE;

    static {
        FLAG_NONE = 0;
    }
}
