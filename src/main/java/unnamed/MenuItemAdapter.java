package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuView;

import com.renroza.liquidglass.widgets.R;

import java.util.ArrayList;

/**
 * An adapter that binds the model (an array of {@link MenuItemImpl}).
 */
public final class MenuItemAdapter extends BaseAdapter {
    public final ExpandedMenuPresenter host;

    public MenuItemAdapter(ExpandedMenuPresenter p) {
        host = p;
        syncExcludedIndex();
    }

    /*
     * Keep track of the expanded menu item so that it can be
     * excluded. */
    public int excludedIndex = -1;

    /**
     * getItem and getCount both rely on excludedIndex matching the current list, so this runs from
     * the constructor and from notifyDataSetChanged.
     */
    public final void syncExcludedIndex() {
        MenuItemImpl expandedItem = host.menu.getExpandedItem();
        if (expandedItem != null) {
            // Refresh first so the search runs over the current non-action items.
            host.menu.flagActionItems();
            ArrayList<MenuItemImpl> items = host.menu.getNonActionItems();
            int count = items.size();
            for (int i = 0; i < count; i++) {
                if (items.get(i) == expandedItem) {
                    excludedIndex = i;
                    return;
                }
            }
        }

        // Reached when nothing is expanded or the expanded item is not among the non-action items.
        excludedIndex = -1;
    }

    @Override
    public MenuItemImpl getItem(int index) {
        // The array of non-action items
        host.menu.flagActionItems();
        ArrayList<MenuItemImpl> items = host.menu.getNonActionItems();

        // Use a normalized 'index' (ignoring the expanded menu item)
        int normalizedIndex = index;

        // If an item had been hidden, then this normalization is needed
        // to get the correct item. Otherwise, it will be a no-op.
        if (excludedIndex >= 0 && normalizedIndex >= excludedIndex) {
            // Skips the hidden slot. With excludedIndex 2, positions 0, 1, 2, 3 map to items 0, 1,
            // 3, 4.
            normalizedIndex++;
        }
        return items.get(normalizedIndex);
    }

    @Override
    public int getCount() {
        host.menu.flagActionItems();
        int count = host.menu.getNonActionItems().size();

        // Consistent with getItem only while excludedIndex was synced after the last change to the
        // list.
        if (excludedIndex < 0) {
            return count;
        }
        // One of the items in the array was removed
        return count - 1;
    }

    @Override
    public long getItemId(int index) {
        // Since a menu item's ID is optional, we'll use the position as an
        // ID for the item in the AdapterView
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are; the cast below needs the layout root to be a
        // MenuItemHolder.
        if (convertView == null) {
            convertView = host.inflater.inflate(R.layout.abc_list_menu_item_layout, parent, false);
        }
        MenuView.ItemView itemView = (MenuView.ItemView) convertView;
        itemView.initialize(getItem(index), 0);

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Recompute the hidden slot before observers ask again for count and items.
        syncExcludedIndex();
        super.notifyDataSetChanged();
    }
}
