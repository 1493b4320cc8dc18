package unnamed;

/**
 * Abstract base of a reader type ({@link BaseReader}); R8 merged static helpers of other
 * libraries into it (OpenTelemetry's IncubatingUtil: C).
 */
public abstract class IncubatingApiSupport {
    /**
     * The incubating version of an API object when the incubator library is on the class path
     * (its class incubatingClassName gives it), else stableApi itself.
     */
    public static Object C(String incubatingClassName, Object stableApi) {
        return io.opentelemetry.api.internal.IncubatingUtil.incubatingApiIfAvailable(stableApi, incubatingClassName);
    }
}
