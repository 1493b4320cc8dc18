/*
 * Result of a request: either a value with its Volley cache entry or a VolleyError, depending on
 * which constructor runs. The fields of the other case stay null, and handled starts false.
 */
package unnamed;

import com.android.volley.Cache;
import com.android.volley.VolleyError;

public final class Outcome {
    public final Object value;

    public final Cache.Entry provider;
    public final VolleyError error;

    public boolean handled;

    public Outcome(Object value, Cache.Entry resource) {
        this.handled = false;
        this.value = value;
        this.provider = resource;
        this.error = null;
    }
    public Outcome(VolleyError error) {
        this.handled = false;
        this.value = null;
        this.provider = null;
        this.error = error;
    }
}
