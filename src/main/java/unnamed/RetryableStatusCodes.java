/*
 * Builds, once at class load, the unmodifiable set retryableStatusCodes holding the HTTP status
 * codes 429, 502, 503 and 504 as Integers, so contains(503) is true and contains(500) is false.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class RetryableStatusCodes {

    public static final Set retryableStatusCodes;

    static {
        retryableStatusCodes = Collections.unmodifiableSet((Set<?>) new HashSet<Integer>(Arrays.asList(new Integer[]{429, 502, 503, 504})));
        final HashSet<Integer> codes = new HashSet<Integer>();
        codes.add((Integer)1);
        codes.add((Integer)4);
        codes.add((Integer)8);
        codes.add((Integer)10);
        codes.add((Integer)11);
        codes.add((Integer)14);
        codes.add((Integer)15);
        Collections.unmodifiableSet((Set<?>) codes.stream().map(new IndexedMapper(29)).collect(Collectors.toSet()));
    }
}
