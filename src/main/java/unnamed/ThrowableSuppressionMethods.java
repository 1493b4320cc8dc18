package unnamed;

import java.lang.reflect.Method;
import kotlin.jvm.internal.Intrinsics;

/**
 * Looks up Throwable's suppression methods by reflection once. A field stays null if no match is
 * found.
 */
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
            // When the scan runs out, method is reset to null. Otherwise the last method inspected
            // would be stored as a false match.
            if (i >= length) {
                method = null;
                break;
            }
            method = methods[i];
            if (Intrinsics.areEqual(method.getName(), "addSuppressed")) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                parameterTypes.getClass();
                // Only the overload that takes exactly one Throwable is accepted.
                if (Intrinsics.areEqual(parameterTypes.length == 1 ? parameterTypes[0] : null, Throwable.class)) {
                    break;
                }
            }
            i++;
        }
        addSuppressedMethod = method;
        Method method2 = null;
        int length2 = methods.length;
        int i2 = 0;
        while (true) {
            if (i2 >= length2) {
                break;
            }
            Method method3 = methods[i2];
            // This matches by name only and keeps the first hit.
            if (Intrinsics.areEqual(method3.getName(), "getSuppressed")) {
                method2 = method3;
                break;
            }
            i2++;
        }
        getSuppressedMethod = method2;
    }
}
