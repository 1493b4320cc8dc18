package unnamed;

/** The symbol kinds, named after their letters. */
public final class SymbolKinds {
    public static final SymbolKind SYMBOL_N = new SymbolKind('N');
    public static final SymbolKind SYMBOL_O = new SymbolKind('O');
    public static final SymbolKind SYMBOL_P = new SymbolKind('P');
    public static final SymbolKind SYMBOL_Q = new SymbolKind('Q');
    public static final SymbolKind SYMBOL_R = new SymbolKind('R');
    public static final SymbolKind SYMBOL_S = new SymbolKind('S');
}
