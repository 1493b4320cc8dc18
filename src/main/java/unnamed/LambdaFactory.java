package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

/**
 * The composable lambda of a composable's content, remembered under its key in the composition
 * (Compose's rememberComposableLambda, tracked).
 */
public final class LambdaFactory {
    private LambdaFactory() {
    }

    public static ComposableLambda remember(int key, Object block, Composer composer) {
        return ComposableLambdaKt.rememberComposableLambda(key, true, block, composer, 54);
    }

    /** Same as remember. */
    public static ComposableLambda lambdaInstance(int key, Object block, Composer composer) {
        return remember(key, block, composer);
    }
}
