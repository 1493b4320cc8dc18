package unnamed;

/** The result that an available {@link AvailabilityState.Success} carries. */
public final class AvailabilityResult {
}
