/*
 * Holds a process-wide atomic counter for request codes, seeded from the uptime clock.
 */
package unnamed;

import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class RequestCodes
{
    public static final AtomicInteger nextRequestCode;
    
    static {
        nextRequestCode = new AtomicInteger((int)SystemClock.elapsedRealtime());
    }
}
