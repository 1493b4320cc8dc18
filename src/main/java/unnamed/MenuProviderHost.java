package unnamed;

/**
 * Lets menu entry providers be added to and removed from this host.
 */
public interface MenuProviderHost {

    void addMenuProvider(MenuEntryProvider menuProvider);

    void removeMenuProvider(MenuEntryProvider menuProvider);
}
