package unnamed;

/** A kind of symbol that a parser supports ({@link SupportedSymbols}). */
public final class SymbolKind {
    public final char symbol;

    public SymbolKind(char symbol) {
        this.symbol = symbol;
    }
}
