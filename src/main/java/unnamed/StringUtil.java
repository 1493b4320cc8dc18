package unnamed;

/**
 * String building helper of PlayCoreConfig's log prefix: interleave(a, b, s1, s2, s3) is
 * s1 + a + s2 + b + s3, e.g. "UID: [1000]  PID: [42] ".
 */
public final class StringUtil {
    private StringUtil() {
    }

    public static String interleave(int first, int second, String prefix, String middle, String suffix) {
        return prefix + first + middle + second + suffix;
    }
}
