/*
 * Feeds menu items into a list view while hiding the menu's expanded item. Items come either from
 * the non-action items, read after flagActionItems refreshes the split, or from the visible items,
 * depending on fromFullList. updateCheckedPosition records where the expanded item sits among the
 * non-action items, and getItem and getCount skip that slot. The slot is recomputed on
 * construction and on every notifyDataSetChanged, so callers must notify after the menu changes to
 * keep positions aligned.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.view.menu.ListMenuItemView;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuView;

import java.util.ArrayList;

public final class MenuAdapter extends BaseAdapter {
    /**
     * True reads the non-action items, false reads the visible items.
     */
    public final boolean fromFullList;
    public final LayoutInflater inflater;
    public boolean forceShowIcon;
    public final MenuBuilder menu;
    public final int itemLayout;
    /**
     * Index of the hidden expanded item in the non-action list, or -1 when nothing is hidden.
     */
    public int checkedPosition;

    public MenuAdapter(MenuBuilder menu, LayoutInflater inflater, boolean fromFullList, int itemLayout) {
        this.checkedPosition = -1;
        this.fromFullList = fromFullList;
        this.inflater = inflater;
        this.menu = menu;
        this.itemLayout = itemLayout;
        this.updateCheckedPosition();
    }

    public final void updateCheckedPosition() {
        MenuBuilder menu = this.menu;
        MenuItemImpl checkedItem = menu.getExpandedItem();
        if (checkedItem != null) {
            // Refreshes the action/non-action split so the search runs over the current list.
            menu.flagActionItems();
            ArrayList items = menu.getNonActionItems();
            int size = items.size();

            for (int i = 0; i < size; ++i) {
                // Compared by reference, and the first match wins.
                if ((MenuItemImpl) items.get(i) == checkedItem) {
                    this.checkedPosition = i;
                    return;
                }
            }
        }

        // Reached when there is no expanded item or it is not among the non-action items, so
        // nothing is hidden.
        this.checkedPosition = -1;
    }

    @Override
    public final MenuItemImpl getItem(int position) {
        ArrayList items;
        if (this.fromFullList) {
            MenuBuilder menu = this.menu;
            menu.flagActionItems();
            items = menu.getNonActionItems();
        } else {
            items = this.menu.getVisibleItems();
        }

        // The checked item is left out, so later positions shift by one.
        int checkedPosition = this.checkedPosition;
        int index = position;
        if (checkedPosition >= 0) {
            index = position;
            // For example, with the hidden slot at 2, positions 0, 1, 2 and 3 map to list indices
            // 0, 1, 3 and 4.
            if (position >= checkedPosition) {
                index = position + 1;
            }
        }

        return (MenuItemImpl) items.get(index);
    }

    @Override
    public final int getCount() {
        ArrayList items;
        if (this.fromFullList) {
            MenuBuilder menu = this.menu;
            menu.flagActionItems();
            items = menu.getNonActionItems();
        } else {
            items = this.menu.getVisibleItems();
        }

        // One fewer than the list when an item is hidden, matching the skip in getItem.
        return this.checkedPosition < 0 ? items.size() : items.size() - 1;
    }

    @Override
    public final long getItemId(int position) {
        // Ids are plain positions, so they do not follow an item when the menu changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused; only a missing one is inflated from itemLayout without
        // attaching it to the parent.
        if (convertView == null) {
            view = this.inflater.inflate(this.itemLayout, parent, false);
        }

        int groupId = this.getItem(position).getGroupId();
        // The first row compares against itself, so it never gets a divider.
        int previousGroupId = position - 1 >= 0 ? this.getItem(position - 1).getGroupId() : groupId;

        ((ListMenuItemView) view).setGroupDividerEnabled(this.menu.isGroupDividerEnabled() && groupId != previousGroupId);
        MenuView.ItemView itemHolder = (MenuView.ItemView) view;
        if (this.forceShowIcon) {
            ((ListMenuItemView) view).setForceShowIcon(true);
        }

        // Looks the item up again through getItem, so the same hidden-slot shift applies.
        itemHolder.initialize(this.getItem(position), 0);
        return view;
    }

    @Override
    public final void notifyDataSetChanged() {
        // Recomputes the hidden slot before observers query getCount and getItem again.
        this.updateCheckedPosition();
        super.notifyDataSetChanged();
    }
}
