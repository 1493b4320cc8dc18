package unnamed;

/**
 * The composer of a composition (Compose ComposerImpl), as the change-list writer sees it: G
 * reads the slot table of the current composition.
 */
public abstract class dg1 {
    public uk4 G;
}
