package unnamed;

import androidx.compose.animation.core.TwoWayConverter;

/**
 * A float animation spec (Compose FloatAnimationSpec, obfuscated): a turns it into the vectorized
 * spec that animates each dimension of a value converted with converter.
 */
public interface FloatAnimationSpec {
    VectorizedAnimationSpec a(TwoWayConverter converter);
}
