/*
 * Looks up Throwable's addSuppressed and getSuppressed by reflection once, in the static
 * initializer. Both are exposed as fields that stay null when the runtime's Throwable has no
 * matching public method.
 */
package unnamed;

import java.lang.reflect.Method;
import kotlin.jvm.internal.Intrinsics;

public abstract class ThrowableSuppressionMethods {

    public static final Method addSuppressedMethod;
    public static final Method getSuppressedMethod;

    static {
        Method[] methods = Throwable.class.getMethods();
        methods.getClass();
        Method method = null;
        int i = 0;
        int length = methods.length;
        while (true) {
            if (i >= length) {
                // This reset is required because, without it, a scan that found no match would
                // leave the last inspected method in the field.
                method = null;
                break;
            }
            method = methods[i];
            if (Intrinsics.areEqual(method.getName(), "addSuppressed")) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                parameterTypes.getClass();
                // Matches only the overload with exactly one parameter whose type is Throwable.
                if (Intrinsics.areEqual(parameterTypes.length == 1 ? parameterTypes[0] : null, Throwable.class)) {
                    break;
                }
            }
            i++;
        }
        addSuppressedMethod = method;
        Method getSuppressed = null;
        int count = methods.length;
        int index = 0;
        while (true) {
            if (index >= count) {
                break;
            }
            Method candidate = methods[index];
            // getSuppressed is matched by name alone, and the first hit wins.
            if (Intrinsics.areEqual(candidate.getName(), "getSuppressed")) {
                getSuppressed = candidate;
                break;
            }
            index++;
        }
        getSuppressedMethod = getSuppressed;
    }
}
