/*
 * Predicate that decides whether an InstrumentSpec is accepted.
 */
package unnamed;

public interface ItemFilter2 {
    boolean accept(InstrumentSpec e);
}
