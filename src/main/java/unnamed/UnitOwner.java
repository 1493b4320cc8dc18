package unnamed;

/**
 * Owner of a unit of work that UnitInvoker runs.
 */
public interface UnitOwner {
    void run();
}
