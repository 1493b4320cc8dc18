package unnamed;

import java.util.ArrayList;

/**
 * The groups a composer found where it meets a group it did not expect (Compose's Pending):
 * items holds their key infos (KeyInfo), in slot order.
 */
public final class GroupedItems {
    public final ArrayList items;

    public GroupedItems(ArrayList items) {
        this.items = items;
    }
}
