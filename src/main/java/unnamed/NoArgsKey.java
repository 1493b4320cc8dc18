/*
 * A shared options instance with no settings, for APIs that take an Optional options value. All
 * instances are equal to each other, and all share one hash, because the hash comes from a fixed
 * array of false and null values.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import java.util.Arrays;
import java.util.Objects;

public final class NoArgsKey implements Api.ApiOptions.Optional {
    public static final NoArgsKey INSTANCE = new NoArgsKey();

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // Another NoArgsKey counts as equal only when every `Objects.equals(null, null)` call
        // returns true.
        if (other != null && (other instanceof NoArgsKey)) {
            if (Objects.equals(null, null) && Objects.equals(null, null) && Objects.equals(null, null) && Objects.equals(null, null) && Objects.equals(null, null)) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        Boolean bool = Boolean.FALSE;
        // The nine fixed slots make the hash identical for every instance, which keeps hashCode
        // consistent with an equals that treats all instances alike.
        Object[] objArr = new Object[9];
        objArr[0] = bool;
        objArr[1] = bool;
        objArr[2] = null;
        objArr[3] = bool;
        objArr[4] = bool;
        objArr[5] = null;
        objArr[6] = null;
        objArr[7] = null;
        objArr[8] = null;
        return Arrays.hashCode(objArr);
    }
}
