/*
 * Stateless RetryBase variant. Every RetryResult equals every other one, hashes by its class name
 * and prints as Retry.
 */
package unnamed;

public final class RetryResult extends RetryBase {
    @Override
    public final boolean equals(Object o) {
        return this == o || (o != null && RetryResult.class == o.getClass());
    }

    @Override
    public final int hashCode() {
        return RetryResult.class.getName().hashCode();
    }

    @Override
    public final String toString() {
        return "Retry";
    }
}
