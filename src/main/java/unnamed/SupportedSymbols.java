/*
 * Holds a read-only set of six symbol kinds, built once when the class loads.
 */
package unnamed;

import java.util.Set;
import kotlin.collections.SetsKt;

public abstract class SupportedSymbols {
    public static final Set supportedSymbols = SetsKt.setOf(new SymbolKind[]{SymbolKinds.SYMBOL_Q, SymbolKinds.SYMBOL_S, SymbolKinds.SYMBOL_R, SymbolKinds.SYMBOL_N, SymbolKinds.SYMBOL_P, SymbolKinds.SYMBOL_O});
}
