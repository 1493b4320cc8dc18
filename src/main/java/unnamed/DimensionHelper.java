package unnamed;

/** Factory receiver of {@link DimensionValue}s (its companion); it holds nothing. */
public final class DimensionHelper {
}
