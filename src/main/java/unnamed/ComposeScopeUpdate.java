package unnamed;

import kotlin.jvm.functions.Function2;

/**
 * The restart scope of a composable call (Compose RecomposeScopeImpl as ScopeUpdateScope): block
 * is the call to repeat, with the composer and the change flags, when the scope recomposes.
 */
public class ComposeScopeUpdate {
    public Function2 block;
}
