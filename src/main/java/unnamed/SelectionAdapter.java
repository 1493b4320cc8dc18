/*
 * A single RecyclerView adapter serves several app-picker screens and three editable lists, with
 * the int kind deciding the row layout, view holder class and item type. The single-activity
 * constructors read a saved package name from that activity's preferences into selectedApp. The
 * BaseActivity constructors store the activity there instead. onCreateViewHolder and
 * onBindViewHolder switch on the same kind, so the holder created for a kind is the one cast back
 * when binding. onItemMove reorders the shared items list in place for drag-and-drop and reports
 * one move, while onItemDismiss leaves the list untouched.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.AppSelectActivity;
import com.renroza.liquidglass.widgets.activities.CalcSelectActivity;
import com.renroza.liquidglass.widgets.activities.CalendarSelectActivity;
import com.renroza.liquidglass.widgets.activities.GallerySelectActivity;
import com.renroza.liquidglass.widgets.activities.MusicAppSelectActivity;
import com.renroza.liquidglass.widgets.activities.TikTokSelectActivity;
import com.renroza.liquidglass.widgets.activities.WeatherAppSelectActivity;
import com.renroza.liquidglass.widgets.helper.ItemTouchHelperAdapter;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Adapter whose layout and binding depend on {@code kind}. */
public final class SelectionAdapter extends RecyclerView.Adapter implements ItemTouchHelperAdapter {
    /**
     * Fixed for the adapter's lifetime and read by all three switches; any value outside 0 to 8,
     * not just 9, falls to the default branches and is treated as the weather kind.
     */
    public final int kind;
    /**
     * Raw list whose element type depends on kind: AppInfo2 for 0, BookmarkItem for 1, AppEntry8
     * for 2, AppInfo for 3, GalleryAppEntry for 4, String file paths for 5, AppEntry9 for 6,
     * String lines for 7, AppEntry3 for 8 and WeatherAppInfo otherwise; a mismatched element
     * throws ClassCastException in onBindViewHolder.
     */
    public ArrayList items;
    /**
     * Holds two different things depending on kind. The single-activity constructors store the
     * saved package name as a String, and binding compares each row against it. The
     * BaseActivity constructors store the activity, which kinds 1, 5 and 7 use as the
     * inflater context. Mixing them up fails with a ClassCastException in onCreateViewHolder or
     * onBindViewHolder.
     */
    public Object selectedApp;
    /**
     * For the single-activity constructors this is the creating activity; for the BaseActivity
     * constructors it is the caller's fourth argument or the ImageActionListener.
     */
    public final Object source;

    /**
     * Kind 0. With no saved key the value is "auto", which marks a row only if some entry's
     * packageName is exactly "auto", so normally no row is highlighted.
     */
    public SelectionAdapter(AppSelectActivity appSelectActivity, ArrayList data) {
        this.kind = 0;
        this.source = appSelectActivity;
        items = data;
        selectedApp = appSelectActivity.preferences.getString("selected_clock_app", "auto");
    }

    /**
     * Kind 2; kind 1 has no constructor of its own and comes only through the four-argument
     * BaseActivity constructor.
     */
    public SelectionAdapter(CalcSelectActivity calcSelectActivity, ArrayList data) {
        this.kind = 2;
        this.source = calcSelectActivity;
        items = data;
        selectedApp = calcSelectActivity.prefs.getString("selected_calc_app", "auto");
    }

    /**
     * Kind 3, with the same "auto" fallback as kinds 0 and 2.
     */
    public SelectionAdapter(CalendarSelectActivity calendarSelectActivity, ArrayList data) {
        this.kind = 3;
        this.source = calendarSelectActivity;
        items = data;
        selectedApp = calendarSelectActivity.prefs.getString("selected_calendar_app", "auto");
    }

    /**
     * Kind 4; gallery rows are matched against the value saved under selected_gallery_app.
     */
    public SelectionAdapter(GallerySelectActivity gallerySelectActivity, ArrayList data) {
        this.kind = 4;
        this.source = gallerySelectActivity;
        items = data;
        selectedApp = gallerySelectActivity.prefs.getString("selected_gallery_app", "auto");
    }

    /**
     * Kind 6 is the only kind whose fallback is null; case 6 of onBindViewHolder has a branch for
     * that null.
     */
    public SelectionAdapter(MusicAppSelectActivity musicAppSelectActivity, ArrayList data) {
        this.kind = 6;
        this.source = musicAppSelectActivity;
        items = data;
        selectedApp = musicAppSelectActivity.prefs.getString("global_music_app", null);
    }

    /**
     * Kind 8 falls back to a fixed package name, so the row with that package is marked even
     * before anything is saved.
     */
    public SelectionAdapter(TikTokSelectActivity tikTokSelectActivity, ArrayList data) {
        this.kind = 8;
        this.source = tikTokSelectActivity;
        items = data;
        selectedApp = tikTokSelectActivity.prefs.getString("selected_tiktok_app", "com.ss.android.ugc.trill");
    }

    /**
     * Kind 9, which reaches the default branches; the fallback "config" marks a row only if an
     * entry has that exact package name.
     */
    public SelectionAdapter(WeatherAppSelectActivity weatherAppSelectActivity, ArrayList data) {
        this.kind = 9;
        this.source = weatherAppSelectActivity;
        items = data;
        selectedApp = weatherAppSelectActivity.preferences.getString("selected_weather_app", "config");
    }

    /**
     * Used for kinds 1 and 7, whose branches cast selectedApp to BaseActivity for inflation.
     * Passing a picker kind here leaves an activity where onBindViewHolder expects a String.
     */
    public SelectionAdapter(BaseActivity configActivityBase, ArrayList items, Object source, int kind) {
        this.kind = kind;
        this.selectedApp = configActivityBase;
        this.items = items;
        this.source = source;
    }

    /**
     * The screen's list is kept by reference, so a photo dragged to a new place (onItemMove) moves
     * in the list that the screen saves.
     */
    public SelectionAdapter(BaseActivity context, List initialItems, ImageActionListener listener) {
        this.kind = 5;
        this.selectedApp = context;
        // A List that is not an ArrayList fails this cast with ClassCastException at construction.
        this.items = (ArrayList) initialItems;
        this.source = listener;
    }

    /**
     * Shows the screen's list, kept by reference as in the constructor. The full notify rebinds
     * every row because no per-item diff is computed.
     */
    public void replaceItems(List newItems) {
        // The same ArrayList requirement as the constructor applies, and the new list replaces the
        // old one for every kind, not only kind 5.
        this.items = (ArrayList) newItems;
        notifyDataSetChanged();
    }

    /**
     * viewType is ignored because every row of one adapter has the same layout; kind alone selects
     * the branch. Eight branches inflate item_clock_app through WidgetUtils with the same view
     * ids, differing only in holder class.
     */
    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (this.kind) {
            case 0:
                View view = WidgetUtils.inflate(parent, R.layout.item_clock_app, parent, false);
                CardViewHolder2 cardViewHolder2 = new CardViewHolder2(view);
                cardViewHolder2.card = (MaterialCardView) view.findViewById(R.id.cardView);
                cardViewHolder2.icon = (ImageView) view.findViewById(R.id.appIcon);
                cardViewHolder2.title = (MaterialTextView) view.findViewById(R.id.appName);
                cardViewHolder2.subtitle = (MaterialTextView) view.findViewById(R.id.appDescription);
                cardViewHolder2.badge = (ImageView) view.findViewById(R.id.selectionIndicator);
                // selection_ring is the view that onBindViewHolder shows or hides together with
                // the selectionIndicator to mark the saved app.
                cardViewHolder2.root = view.findViewById(R.id.selection_ring);
                return cardViewHolder2;
            case 1:
                // Inflating from selectedApp needs it to be a BaseActivity, so kind 1 only works
                // from the BaseActivity constructors.
                View inflate = LayoutInflater.from((BaseActivity) this.selectedApp).inflate(R.layout.item_bookmark, parent, false);
                BookmarkViewHolder bookmarkViewHolder = new BookmarkViewHolder(inflate);
                bookmarkViewHolder.nameEditText = (TextInputEditText) inflate.findViewById(R.id.bookmark_name_edit_text);
                bookmarkViewHolder.urlEditText = (TextInputEditText) inflate.findViewById(R.id.bookmark_url_edit_text);
                bookmarkViewHolder.deleteButton = (ImageView) inflate.findViewById(R.id.delete_button);
                return bookmarkViewHolder;
            case 2:
                View view2 = WidgetUtils.inflate(parent, R.layout.item_clock_app, parent, false);
                CardViewHolder3 cardViewHolder3 = new CardViewHolder3(view2);
                cardViewHolder3.cardView = (MaterialCardView) view2.findViewById(R.id.cardView);
                cardViewHolder3.icon = (ImageView) view2.findViewById(R.id.appIcon);
                cardViewHolder3.titleView = (MaterialTextView) view2.findViewById(R.id.appName);
                cardViewHolder3.subtitleView = (MaterialTextView) view2.findViewById(R.id.appDescription);
                cardViewHolder3.thumbnailView = (ImageView) view2.findViewById(R.id.selectionIndicator);
                cardViewHolder3.rootView = view2.findViewById(R.id.selection_ring);
                return cardViewHolder3;
            case 3:
                View view3 = WidgetUtils.inflate(parent, R.layout.item_clock_app, parent, false);
                ItemViewHolder2 itemViewHolder2 = new ItemViewHolder2(view3);
                itemViewHolder2.card = (MaterialCardView) view3.findViewById(R.id.cardView);
                itemViewHolder2.thumbnail = (ImageView) view3.findViewById(R.id.appIcon);
                itemViewHolder2.titleText = (MaterialTextView) view3.findViewById(R.id.appName);
                itemViewHolder2.subtitleText = (MaterialTextView) view3.findViewById(R.id.appDescription);
                itemViewHolder2.badge = (ImageView) view3.findViewById(R.id.selectionIndicator);
                itemViewHolder2.root = view3.findViewById(R.id.selection_ring);
                return itemViewHolder2;
            case 4:
                View view4 = WidgetUtils.inflate(parent, R.layout.item_clock_app, parent, false);
                ItemViewHolder5 itemViewHolder5 = new ItemViewHolder5(view4);
                itemViewHolder5.cardView = (MaterialCardView) view4.findViewById(R.id.cardView);
                itemViewHolder5.iconView = (ImageView) view4.findViewById(R.id.appIcon);
                itemViewHolder5.titleView = (MaterialTextView) view4.findViewById(R.id.appName);
                itemViewHolder5.subtitleView = (MaterialTextView) view4.findViewById(R.id.appDescription);
                itemViewHolder5.actionIcon = (ImageView) view4.findViewById(R.id.selectionIndicator);
                itemViewHolder5.divider = view4.findViewById(R.id.selection_ring);
                return itemViewHolder5;
            case 5:
                // The photo row takes its inflater from the stored activity, as kind 1 does; it
                // has a card, an image and a delete button.
                View inflate2 = LayoutInflater.from((BaseActivity) this.selectedApp).inflate(R.layout.item_image, parent, false);
                ImageViewHolder imageViewHolder = new ImageViewHolder(inflate2);
                imageViewHolder.imageCardView = (CardView) inflate2.findViewById(R.id.imageCardView);
                imageViewHolder.imageView = (ImageView) inflate2.findViewById(R.id.imageItem);
                imageViewHolder.deleteButton = (ImageView) inflate2.findViewById(R.id.deleteButton);
                return imageViewHolder;
            case 6:
                View view5 = WidgetUtils.inflate(parent, R.layout.item_clock_app, parent, false);
                MusicAppViewHolder musicAppViewHolder = new MusicAppViewHolder(view5);
                musicAppViewHolder.card = (MaterialCardView) view5.findViewById(R.id.cardView);
                musicAppViewHolder.icon = (ImageView) view5.findViewById(R.id.appIcon);
                musicAppViewHolder.titleText = (MaterialTextView) view5.findViewById(R.id.appName);
                musicAppViewHolder.subtitleText = (MaterialTextView) view5.findViewById(R.id.appDescription);
                musicAppViewHolder.badge = (ImageView) view5.findViewById(R.id.selectionIndicator);
                musicAppViewHolder.root = view5.findViewById(R.id.selection_ring);
                return musicAppViewHolder;
            case 7:
                View inflate3 = LayoutInflater.from((BaseActivity) this.selectedApp).inflate(R.layout.reminder_item_layout, parent, false);
                EditableViewHolder editableViewHolder = new EditableViewHolder(inflate3);
                editableViewHolder.editText = (TextInputEditText) inflate3.findViewById(R.id.lineText);
                // The edit, save and delete buttons are stored in fields named iconView, errorView
                // and counterView; case 7 of onBindViewHolder depends on exactly this mapping.
                editableViewHolder.iconView = inflate3.findViewById(R.id.editButton);
                editableViewHolder.errorView = inflate3.findViewById(R.id.saveButton);
                editableViewHolder.counterView = inflate3.findViewById(R.id.deleteButton);
                return editableViewHolder;
            case 8:
                View view6 = WidgetUtils.inflate(parent, R.layout.item_clock_app, parent, false);
                ItemViewHolder3 itemViewHolder3 = new ItemViewHolder3(view6);
                itemViewHolder3.card = (MaterialCardView) view6.findViewById(R.id.cardView);
                itemViewHolder3.icon = (ImageView) view6.findViewById(R.id.appIcon);
                itemViewHolder3.titleText = (MaterialTextView) view6.findViewById(R.id.appName);
                itemViewHolder3.subtitleText = (MaterialTextView) view6.findViewById(R.id.appDescription);
                itemViewHolder3.actionIcon = (ImageView) view6.findViewById(R.id.selectionIndicator);
                itemViewHolder3.divider = view6.findViewById(R.id.selection_ring);
                return itemViewHolder3;
            default:
                // Handles kind 9 and any value not matched above, always with
                // WeatherAppViewHolder.
                View view7 = WidgetUtils.inflate(parent, R.layout.item_clock_app, parent, false);
                WeatherAppViewHolder weatherAppViewHolder = new WeatherAppViewHolder(view7);
                weatherAppViewHolder.cardView = (MaterialCardView) view7.findViewById(R.id.cardView);
                weatherAppViewHolder.iconView = (ImageView) view7.findViewById(R.id.appIcon);
                weatherAppViewHolder.titleView = (MaterialTextView) view7.findViewById(R.id.appName);
                weatherAppViewHolder.subtitleView = (MaterialTextView) view7.findViewById(R.id.appDescription);
                weatherAppViewHolder.actionIcon = (ImageView) view7.findViewById(R.id.selectionIndicator);
                weatherAppViewHolder.divider = view7.findViewById(R.id.selection_ring);
                return weatherAppViewHolder;
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        // Every branch returns items.size(), so the count never depends on kind; a null items list
        // throws NullPointerException here.
        switch (this.kind) {
            case 0:
                return this.items.size();
            case 1:
                return this.items.size();
            case 2:
                return this.items.size();
            case 3:
                return this.items.size();
            case 4:
                return this.items.size();
            case 5:
                return this.items.size();
            case 6:
                return this.items.size();
            case 7:
                return this.items.size();
            case 8:
                return this.items.size();
            default:
                return this.items.size();
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each branch casts holder to the class that the same kind creates in onCreateViewHolder,
        // and every listener is rebuilt on each bind so a recycled holder never keeps another
        // row's item.
        switch (this.kind) {
            case 0:
                CardViewHolder2 cardViewHolder22 = (CardViewHolder2) holder;
                AppInfo2 appInfo = (AppInfo2) this.items.get(position);
                cardViewHolder22.title.setText(appInfo.appName);
                cardViewHolder22.subtitle.setText(appInfo.activityName);
                cardViewHolder22.icon.setImageDrawable(appInfo.icon);
                // Only the row whose package equals the stored value shows the ring and indicator.
                // If no row matches the saved value, none are marked. A null packageName throws here.
                boolean equals = appInfo.packageName.equals((String) this.selectedApp);
                cardViewHolder22.root.setVisibility(equals ? View.VISIBLE : View.GONE);
                cardViewHolder22.badge.setVisibility(equals ? View.VISIBLE : View.GONE);
                // The click handler gets this adapter, the row's entry and a trailing integer;
                // each picker kind passes its own integer (0, 3, 4, 24, 29), which is handed over
                // unchanged.
                cardViewHolder22.card.setOnClickListener(new ClickHandler3(this, appInfo, 0));
                break;
            case 1:
                BookmarkViewHolder bookmarkViewHolder = (BookmarkViewHolder) holder;
                BookmarkItem bookmarkItem = (BookmarkItem) this.items.get(position);
                bookmarkViewHolder.nameEditText.setText(bookmarkItem.name);
                TextInputEditText textInputEditText = bookmarkViewHolder.urlEditText;
                textInputEditText.setText(bookmarkItem.url);
                // Name and URL fields share one listener class, told apart by the last argument 0
                // or 1, and both receive the position as it was at bind time.
                bookmarkViewHolder.nameEditText.setOnFocusChangeListener(new BookmarkFocusListener(this, bookmarkViewHolder, bookmarkItem, position, 0));
                textInputEditText.setOnFocusChangeListener(new BookmarkFocusListener(this, bookmarkViewHolder, bookmarkItem, position, 1));
                // The delete click carries the bind-time position and mode 0 for this adapter.
                bookmarkViewHolder.deleteButton.setOnClickListener(new PositionClickListener(position, 0, this));
                break;
            case 2:
                CardViewHolder3 cardViewHolder3 = (CardViewHolder3) holder;
                AppEntry8 appEntry8 = (AppEntry8) this.items.get(position);
                cardViewHolder3.titleView.setText(appEntry8.label);
                cardViewHolder3.subtitleView.setText(appEntry8.className);
                cardViewHolder3.icon.setImageDrawable(appEntry8.icon);
                // Like kind 0, a null packageName throws NullPointerException, and a stored "auto"
                // matches only an entry with that literal package.
                boolean equals2 = appEntry8.packageName.equals((String) this.selectedApp);
                cardViewHolder3.rootView.setVisibility(equals2 ? View.VISIBLE : View.GONE);
                cardViewHolder3.thumbnailView.setVisibility(equals2 ? View.VISIBLE : View.GONE);
                cardViewHolder3.cardView.setOnClickListener(new ClickHandler3(this, appEntry8, 3));
                break;
            case 3:
                ItemViewHolder2 itemViewHolder2 = (ItemViewHolder2) holder;
                AppInfo appInfo2 = (AppInfo) this.items.get(position);
                itemViewHolder2.titleText.setText(appInfo2.name);
                itemViewHolder2.subtitleText.setText(appInfo2.category);
                itemViewHolder2.thumbnail.setImageDrawable(appInfo2.icon);
                boolean equals3 = appInfo2.packageName.equals((String) this.selectedApp);
                itemViewHolder2.root.setVisibility(equals3 ? View.VISIBLE : View.GONE);
                itemViewHolder2.badge.setVisibility(equals3 ? View.VISIBLE : View.GONE);
                itemViewHolder2.card.setOnClickListener(new ClickHandler3(this, appInfo2, 4));
                break;
            case 4:
                ItemViewHolder5 itemViewHolder5 = (ItemViewHolder5) holder;
                GalleryAppEntry galleryAppEntry = (GalleryAppEntry) this.items.get(position);
                itemViewHolder5.titleView.setText(galleryAppEntry.label);
                itemViewHolder5.subtitleView.setText(galleryAppEntry.className);
                itemViewHolder5.iconView.setImageDrawable(galleryAppEntry.icon);
                boolean equals4 = galleryAppEntry.packageName.equals((String) this.selectedApp);
                // Kind 4 stores the ring in the field named divider and the indicator in
                // actionIcon; both are toggled together from the same comparison.
                itemViewHolder5.divider.setVisibility(equals4 ? View.VISIBLE : View.GONE);
                itemViewHolder5.actionIcon.setVisibility(equals4 ? View.VISIBLE : View.GONE);
                itemViewHolder5.cardView.setOnClickListener(new ClickHandler3(this, galleryAppEntry, 24));
                break;
            case 5:
                ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                // Decodes the file path synchronously at full size; a missing or unreadable file
                // yields null.
                Bitmap decodeFile = BitmapFactory.decodeFile((String) this.items.get(position));
                // On null the image view is left as it was, so a recycled holder keeps the
                // previous row's bitmap.
                if (decodeFile != null) {
                    imageViewHolder.imageView.setImageBitmap(decodeFile);
                }
                // Card tap and delete tap share ImageClickListener, distinguished by mode 0 for
                // the card and 1 for the delete button, each holding the bind-time position.
                imageViewHolder.imageCardView.setOnClickListener(new ImageClickListener(this, position, 0));
                imageViewHolder.deleteButton.setOnClickListener(new ImageClickListener(this, position, 1));
                break;
            case 6:
                MusicAppViewHolder musicAppViewHolder = (MusicAppViewHolder) holder;
                AppEntry9 appEntry9 = (AppEntry9) this.items.get(position);
                musicAppViewHolder.titleText.setText(appEntry9.label);
                musicAppViewHolder.subtitleText.setText(appEntry9.className);
                Drawable drawable = appEntry9.icon;
                // A null icon leaves the image view unchanged instead of clearing it.
                if (drawable != null) {
                    musicAppViewHolder.icon.setImageDrawable(drawable);
                }
                String packageName = appEntry9.packageName;
                // An entry without a package counts as selected when no app is stored
                boolean selected = (packageName == null && ((String) this.selectedApp) == null) || (packageName != null && packageName.equals((String) this.selectedApp));
                musicAppViewHolder.root.setVisibility(selected ? View.VISIBLE : View.GONE);
                musicAppViewHolder.badge.setVisibility(selected ? View.VISIBLE : View.GONE);
                musicAppViewHolder.card.setOnClickListener(new ClickHandler3(this, appEntry9, 29));
                break;
            case 7:
                EditableViewHolder editableViewHolder = (EditableViewHolder) holder;
                String line = (String) this.items.get(position);
                editableViewHolder.editText.setText(line);
                TextInputEditText textInputEditText2 = editableViewHolder.editText;
                // The watcher receives the holder rather than a position, and a new one is added
                // on each bind.
                textInputEditText2.addTextChangedListener(new ReminderTextWatcher(this, editableViewHolder));
                View view = editableViewHolder.iconView;
                view.setOnClickListener(new ReminderClickListener(this, editableViewHolder, 0));
                View view2 = editableViewHolder.errorView;
                view2.setOnClickListener(new ReminderClickListener(this, editableViewHolder, 1));
                editableViewHolder.counterView.setOnClickListener(new ReminderClickListener(this, editableViewHolder, 2));
                // Each bind resets the row to read-only: edit button visible, save button hidden,
                // text field disabled, so a recycled row never shows another row's edit state.
                view.setVisibility(View.VISIBLE);
                view2.setVisibility(View.GONE);
                textInputEditText2.setEnabled(false);
                break;
            case 8:
                ItemViewHolder3 itemViewHolder3 = (ItemViewHolder3) holder;
                AppEntry3 appEntry3 = (AppEntry3) this.items.get(position);
                itemViewHolder3.titleText.setText(appEntry3.label);
                itemViewHolder3.subtitleText.setText(appEntry3.className);
                itemViewHolder3.icon.setImageDrawable(appEntry3.icon);
                // A null packageName throws here, as in kinds 0 to 4.
                boolean equals5 = appEntry3.packageName.equals((String) this.selectedApp);
                itemViewHolder3.divider.setVisibility(equals5 ? View.VISIBLE : View.GONE);
                itemViewHolder3.actionIcon.setVisibility(equals5 ? View.VISIBLE : View.GONE);
                // Kinds 8 and 9 use ClickDispatcher with the integer first (12 here, 14 below)
                // instead of ClickHandler3.
                itemViewHolder3.card.setOnClickListener(new ClickDispatcher(12, this, appEntry3));
                break;
            default:
                WeatherAppViewHolder weatherAppViewHolder = (WeatherAppViewHolder) holder;
                WeatherAppInfo weatherAppInfo = (WeatherAppInfo) this.items.get(position);
                weatherAppViewHolder.titleView.setText(weatherAppInfo.label);
                weatherAppViewHolder.subtitleView.setText(weatherAppInfo.className);
                weatherAppViewHolder.iconView.setImageDrawable(weatherAppInfo.icon);
                // As in kind 8, a null packageName throws here, and "config" matches only an entry
                // with that literal package.
                boolean equals6 = weatherAppInfo.packageName.equals((String) this.selectedApp);
                weatherAppViewHolder.divider.setVisibility(equals6 ? View.VISIBLE : View.GONE);
                weatherAppViewHolder.actionIcon.setVisibility(equals6 ? View.VISIBLE : View.GONE);
                weatherAppViewHolder.cardView.setOnClickListener(new ClickDispatcher(14, this, weatherAppInfo));
                break;
        }
    }

    /**
     * Swipe dismissal is a no-op: no item is removed from items and no change is reported, so a
     * swiped row stays in the list.
     */
    @Override // com.renroza.liquidglass.widgets.helper.ItemTouchHelperAdapter
    public void onItemDismiss(int position) {
    }

    /**
     * Always returns true, including when both positions are equal, in which case no swap runs and
     * a move to the same index is reported.
     */
    @Override // com.renroza.liquidglass.widgets.helper.ItemTouchHelperAdapter
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            // Adjacent swaps carry the dragged item forward while shifting the rows in between
            // back by one. Example: [A,B,C,D] moved from 0 to 2 gives [B,A,C,D] and then
            // [B,C,A,D].
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(this.items, i, i + 1);
            }
        } else {
            // The backward case mirrors it. Example: [A,B,C,D] moved from 3 to 1 gives [A,B,D,C]
            // and then [A,D,B,C], with B and C each shifted forward by one.
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(this.items, i, i - 1);
            }
        }
        // One notifyItemMoved matches the net effect of the swaps, so RecyclerView animates a
        // single move. Because items is the caller's list by reference, the caller sees the new
        // order.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }
}
