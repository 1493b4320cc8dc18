package unnamed;

/** What a walk over a collection's elements does with each one. */
public interface ElementVisitor {
    void visit(Object element);
}
