package unnamed;

import java.util.Collection;

/** An item kept in its owner's collection, which it leaves when its removal runs. */
public class OwnedItem {
    public final Collection owner;

    public OwnedItem(Collection owner) {
        this.owner = owner;
    }
}
