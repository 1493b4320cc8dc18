/*
 * RecyclerView adapter that serves many list screens from one class, with viewMode choosing the
 * item type, row layout, view holder and click handler. Each constructor fixes viewMode, the host
 * activity and the items container. getItemCount, getItemId, onCreateViewHolder and
 * onBindViewHolder then all switch on that same viewMode, so the holder created for a mode is the
 * one bind casts back. items is an int array of drawable ids in the default mode (16 from the
 * config constructor) and a list in modes 0 to 15.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.CustomQuotesConfigActivity;
import com.renroza.liquidglass.widgets.activities.CustomQuotesConfigActivityR;
import com.renroza.liquidglass.widgets.activities.ReminderActivity;
import com.renroza.liquidglass.widgets.activities.ReminderActivityR;
import com.renroza.liquidglass.widgets.activities.TodoListActivity;
import com.renroza.liquidglass.widgets.activities.TodoListActivityR;
import com.renroza.liquidglass.widgets.activities.WidgetConfigActivity;
import com.renroza.liquidglass.widgets.helper.TodoItem;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public final class WidgetItemAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter {
    /**
     * Set once per instance. Values 0 to 15 pick the list-backed row kinds; any other value takes
     * the background-swatch branch in every switch.
     */
    public final int viewMode;
    /**
     * Bind casts this to CustomQuotesConfigActivity in mode 0, CustomQuotesConfigActivityR in mode
     * 1 and WidgetConfigActivity in the default branch, so the host type must match the mode or
     * binding throws ClassCastException.
     */
    public final Activity host;
    /**
     * Typed as Object because it is an int[] of drawable ids in the default mode and a List
     * elsewhere. Each method casts it by viewMode, and modes 2 through 13 require an ArrayList
     * specifically.
     */
    public Object items;

    /**
     * Background picker. Array order defines positions and the saved background index refers to
     * that order, not to the number in the drawable name: position 7 shows bg_9.
     */
    public WidgetItemAdapter(WidgetConfigActivity widgetConfigActivity) {
        super();
        this.viewMode = 16;
        this.host = widgetConfigActivity;
        // Thirteen ids, so getItemCount returns 13 for this adapter.
        items = new int[]{R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3, R.drawable.bg_4, R.drawable.bg_5, R.drawable.bg_6, R.drawable.bg_7, R.drawable.bg_9, R.drawable.bg_10, R.drawable.bg_11, R.drawable.bg_12, R.drawable.bg_13, R.drawable.bg_14};
    }

    /**
     * Keeps the caller's list reference, so caller and adapter share it. viewMode must be one
     * whose casts fit both this list's element type and the BaseActivity host.
     */
    public WidgetItemAdapter(BaseActivity baseActivity, ArrayList items, int viewMode) {
        this.viewMode = viewMode;
        this.host = baseActivity;
        this.items = items;
    }

    /**
     * Mode 15 starts with an empty list, so getItemCount is 0 until the list is filled or
     * replaced.
     */
    public WidgetItemAdapter(TodoListActivityR todoListActivityR) {
        super();
        this.viewMode = 15;
        this.host = todoListActivityR;
        this.items = new ArrayList();
    }

    /**
     * Mode 14 differs from mode 15 only in the holder and listener classes used at bind.
     */
    public WidgetItemAdapter(TodoListActivity todoListActivity) {
        super();
        this.viewMode = 14;
        this.host = todoListActivity;
        this.items = new ArrayList();
    }

    public WidgetItemAdapter(ReminderActivityR reminderActivityR) {
        super();
        this.viewMode = 13;
        this.host = reminderActivityR;
        this.items = new ArrayList();
        setHasStableIds(true);
    }

    public WidgetItemAdapter(ReminderActivity reminderActivity) {
        super();
        this.viewMode = 12;
        this.host = reminderActivity;
        this.items = new ArrayList();
        setHasStableIds(true);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        switch (this.viewMode) {
            case 0:
                return ((List) this.items).size();
            case 1:
                return ((List) this.items).size();
            case 2:
                return ((ArrayList) this.items).size();
            case 3:
                return ((ArrayList) this.items).size();
            case 4:
                return ((ArrayList) this.items).size();
            case 5:
                return ((ArrayList) this.items).size();
            case 6:
                return ((ArrayList) this.items).size();
            case 7:
                return ((ArrayList) this.items).size();
            case 8:
                return ((ArrayList) this.items).size();
            case 9:
                return ((ArrayList) this.items).size();
            case 10:
                return ((ArrayList) this.items).size();
            case 11:
                return ((ArrayList) this.items).size();
            case 12:
                return ((ArrayList) this.items).size();
            case 13:
                return ((ArrayList) this.items).size();
            case 14:
                return ((List) this.items).size();
            case 15:
                return ((List) this.items).size();
            default:
                return ((int[]) this.items).length;
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public long getItemId(int position) {
        switch (this.viewMode) {
            case 12:
                // With three items, positions -1 and 3 give -1, while position 1 gives the second
                // item's id.
                return (position < 0 || position >= ((ArrayList) this.items).size()) ? -1L : ((TodoItem) ((ArrayList) this.items).get(position)).getId();
            case 13:
                return (position < 0 || position >= ((ArrayList) this.items).size()) ? -1L : ((TodoItem) ((ArrayList) this.items).get(position)).getId();
            default:
                return super.getItemId(position);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(final androidx.recyclerview.widget.RecyclerView.ViewHolder holder, final int position) {
        // Each case casts holder to the class onCreateViewHolder made for the same mode, fetches
        // the item at position and writes every view it shows. This is needed because a recycled
        // holder still carries the previous row's text, icon, visibility and listeners. Listeners
        // are rebuilt on every bind, capturing the current item or holder.
        int mode = this.viewMode;
        Activity activity = this.host;
        // The check or badge stays hidden unless the item is selected, and it is
        // reset on every bind so a recycled row loses an old check.
        int checkVisibility = View.GONE;
        switch (mode) {
            // Quote rows put the item's name on the main line. The author line appears only when
            // value is neither null nor empty, formatted through quote_author_format; otherwise it
            // is hidden, so a recycled row drops an old author.
            case 0:
                AppItemViewHolder quoteViewHolder = (AppItemViewHolder) holder;
                NamedEntry namedEntry = (NamedEntry) ((List) this.items).get(position);
                quoteViewHolder.labelView.setText(namedEntry.name);
                if (!TextUtils.isEmpty(namedEntry.value)) {
                    // The format string is resolved through the host activity, so that activity's
                    // resources and locale apply.
                    quoteViewHolder.subtitleView.setText(((CustomQuotesConfigActivity) activity).getString(R.string.quote_author_format, namedEntry.value));
                    quoteViewHolder.subtitleView.setVisibility(View.VISIBLE);
                }else {
                    quoteViewHolder.subtitleView.setVisibility(View.GONE);
                }
                // The third argument tells the listener which button it serves, 0 for the first
                // and 1 for the second. It receives the holder rather than the item.
                quoteViewHolder.firstButton.setOnClickListener(new QuoteClickListener(this, quoteViewHolder, 0));
                quoteViewHolder.secondButton.setOnClickListener(new QuoteClickListener(this, quoteViewHolder, 1));
                return;
            // Same as mode 0, but with NamedValue items, a CustomQuotesConfigActivityR host and
            // QuoteClickListenerR.
            case 1:
                AppItemViewHolder appItemViewHolder = (AppItemViewHolder) holder;
                NamedValue namedValue = (NamedValue) ((List) this.items).get(position);
                appItemViewHolder.labelView.setText(namedValue.name);
                if (!TextUtils.isEmpty(namedValue.value)) {
                    appItemViewHolder.subtitleView.setText(((CustomQuotesConfigActivityR) activity).getString(R.string.quote_author_format, namedValue.value));
                    appItemViewHolder.subtitleView.setVisibility(View.VISIBLE);
                }else {
                    appItemViewHolder.subtitleView.setVisibility(View.GONE);
                }
                appItemViewHolder.firstButton.setOnClickListener(new QuoteClickListenerR(this, appItemViewHolder, 0));
                appItemViewHolder.secondButton.setOnClickListener(new QuoteClickListenerR(this, appItemViewHolder, 1));
                return;
            // Modes 2 to 11 share one pattern: title text, the item's icon or ic_music when it has
            // none, a check shown only when selected, and a ClickDispatcher whose first argument
            // is viewMode minus 2. For example, mode 2 passes 0, mode 5 passes 3 and mode 11
            // passes 9.
            case 2:
                SwatchViewHolder swatchViewHolder = (SwatchViewHolder) holder;
                AppItem appItem = (AppItem) ((ArrayList) this.items).get(position);
                swatchViewHolder.title.setText(appItem.title);
                Drawable appIcon = appItem.icon;
                // The fallback resource must be set in the null case too, or a recycled row would
                // keep the previous item's icon.
                if (appIcon != null) {
                    swatchViewHolder.image.setImageDrawable(appIcon);
                }else {
                    swatchViewHolder.image.setImageResource(R.drawable.ic_music);
                }
                // checkVisibility starts as GONE, so only a selected item changes it. One variable
                // can serve every case because each case returns right after using it.
                if (appItem.selected) {
                    checkVisibility = View.VISIBLE;
                }
                swatchViewHolder.thumbnail.setVisibility(checkVisibility);
                swatchViewHolder.card.setOnClickListener(new ClickDispatcher(0, this, appItem));
                return;
            // MusicBarRItem rows, with dispatcher index 1.
            case 3:
                MusicBarViewHolder musicBarViewHolder = (MusicBarViewHolder) holder;
                MusicBarRItem musicBarRItem = (MusicBarRItem) ((ArrayList) this.items).get(position);
                musicBarViewHolder.title.setText(musicBarRItem.title);
                Drawable barIcon = musicBarRItem.icon;
                if (barIcon != null) {
                    musicBarViewHolder.icon.setImageDrawable(barIcon);
                }
                else {
                    musicBarViewHolder.icon.setImageResource(R.drawable.ic_music);
                }
                if (musicBarRItem.selected) {
                    checkVisibility = View.VISIBLE;
                }
                musicBarViewHolder.checkIcon.setVisibility(checkVisibility);
                musicBarViewHolder.card.setOnClickListener(new ClickDispatcher(1, this, musicBarRItem));
                return;
            // MusicDiskItem rows, with dispatcher index 2.
            case 4:
                MusicDiskViewHolder musicDiskViewHolder = (MusicDiskViewHolder) holder;
                MusicDiskItem musicDiskItem = (MusicDiskItem) ((ArrayList) this.items).get(position);
                musicDiskViewHolder.title.setText(musicDiskItem.title);
                Drawable diskIcon = musicDiskItem.icon;
                if (diskIcon != null) {
                    musicDiskViewHolder.icon.setImageDrawable(diskIcon);
                }
                else {
                    musicDiskViewHolder.icon.setImageResource(R.drawable.ic_music);
                }
                if (musicDiskItem.selected) {
                    checkVisibility = View.VISIBLE;
                }
                musicDiskViewHolder.checkIcon.setVisibility(checkVisibility);
                musicDiskViewHolder.card.setOnClickListener(new ClickDispatcher(2, this, musicDiskItem));
                return;
            // Reminder rows: the checkbox mirrors isChecked, and a checked item's text gets flag
            // 16, Paint.STRIKE_THRU_TEXT_FLAG. Since -17 is the bitwise complement of 16, the
            // other branch clears only that bit and keeps the remaining paint flags. Both branches
            // are needed because the TextView is reused across items.
            case 12:
                ReminderViewHolder reminderViewHolder = (ReminderViewHolder) holder;
                TodoItem reminderItem = (TodoItem) ((ArrayList) this.items).get(position);
                TextView reminderText = reminderViewHolder.textView;
                reminderText.setText(reminderItem.getText());
                CheckBox reminderCheckBox = reminderViewHolder.checkBox;
                reminderCheckBox.setChecked(reminderItem.isChecked());
                if (reminderItem.isChecked()) {
                    reminderText.setPaintFlags(reminderText.getPaintFlags() | 16);
                }else {
                    reminderText.setPaintFlags(reminderText.getPaintFlags() & (-17));
                }
                // Listener codes are the same in modes 12 to 15: 0 for the checkbox, 1 for the
                // edit button and 2 for the delete button. Each listener gets the holder and the
                // item bound now.
                reminderCheckBox.setOnClickListener(new TodoItemClickListener(reminderViewHolder, reminderItem, 0));
                reminderViewHolder.editButton.setOnClickListener(new TodoItemClickListener(reminderViewHolder, reminderItem, 1));
                reminderViewHolder.deleteButton.setOnClickListener(new TodoItemClickListener(reminderViewHolder, reminderItem, 2));
                return;
            case 13:
                TodoViewHolderR todoViewHolderR = (TodoViewHolderR) holder;
                TodoItem reminderItemR = (TodoItem) ((ArrayList) this.items).get(position);
                TextView reminderTextR = todoViewHolderR.textView;
                reminderTextR.setText(reminderItemR.getText());
                CheckBox reminderCheckBoxR = todoViewHolderR.checkBox;
                reminderCheckBoxR.setChecked(reminderItemR.isChecked());
                if (reminderItemR.isChecked()) {
                    reminderTextR.setPaintFlags(reminderTextR.getPaintFlags() | 16);
                }else {
                    reminderTextR.setPaintFlags(reminderTextR.getPaintFlags() & (-17));
                }
                reminderCheckBoxR.setOnClickListener(new TodoItemClickListener2(todoViewHolderR, reminderItemR, 0));
                todoViewHolderR.editButton.setOnClickListener(new TodoItemClickListener2(todoViewHolderR, reminderItemR, 1));
                todoViewHolderR.deleteButton.setOnClickListener(new TodoItemClickListener2(todoViewHolderR, reminderItemR, 2));
                return;
            // To-do list rows bind like the reminder rows, but read items only as a List and have
            // no stable ids, since their constructors do not enable them.
            case 14:
                TodoViewHolderList todoViewHolderList = (TodoViewHolderList) holder;
                TodoItem listItem = (TodoItem) ((List) this.items).get(position);
                TextView listText = todoViewHolderList.textView;
                listText.setText(listItem.getText());
                CheckBox listCheckBox = todoViewHolderList.checkBox;
                listCheckBox.setChecked(listItem.isChecked());
                if (listItem.isChecked()) {
                    listText.setPaintFlags(listText.getPaintFlags() | 16);
                }else {
                    listText.setPaintFlags(listText.getPaintFlags() & (-17));
                }
                listCheckBox.setOnClickListener(new TodoListClickListener(todoViewHolderList, listItem, 0));
                todoViewHolderList.editButton.setOnClickListener(new TodoListClickListener(todoViewHolderList, listItem, 1));
                todoViewHolderList.deleteButton.setOnClickListener(new TodoListClickListener(todoViewHolderList, listItem, 2));
                return;
            case 15:
                TodoViewHolderListR todoViewHolderListR = (TodoViewHolderListR) holder;
                TodoItem listItemR = (TodoItem) ((List) this.items).get(position);
                TextView listTextR = todoViewHolderListR.textView;
                listTextR.setText(listItemR.getText());
                CheckBox listCheckBoxR = todoViewHolderListR.checkBox;
                listCheckBoxR.setChecked(listItemR.isChecked());
                if (listItemR.isChecked()) {
                    listTextR.setPaintFlags(listTextR.getPaintFlags() | 16);
                }else {
                    listTextR.setPaintFlags(listTextR.getPaintFlags() & (-17));
                }
                listCheckBoxR.setOnClickListener(new TodoListClickListenerR(todoViewHolderListR, listItemR, 0));
                todoViewHolderListR.editButton.setOnClickListener(new TodoListClickListenerR(todoViewHolderListR, listItemR, 1));
                todoViewHolderListR.deleteButton.setOnClickListener(new TodoListClickListenerR(todoViewHolderListR, listItemR, 2));
                return;
            // Modes 5 to 11 sit after 12 to 15 in this switch, but follow the mode 2 pattern with
            // dispatcher indexes 3 through 9.
            case 5:
                MusicLargeViewHolder musicLargeViewHolder = (MusicLargeViewHolder) holder;
                MusicLargeRItem musicLargeRItem = (MusicLargeRItem) ((ArrayList) this.items).get(position);
                musicLargeViewHolder.title.setText(musicLargeRItem.title);
                Drawable largeIcon = musicLargeRItem.icon;
                if (largeIcon != null) {
                    musicLargeViewHolder.icon.setImageDrawable(largeIcon);
                }
                else {
                    musicLargeViewHolder.icon.setImageResource(R.drawable.ic_music);
                }
                if (musicLargeRItem.selected) {
                    checkVisibility = View.VISIBLE;
                }
                musicLargeViewHolder.checkIcon.setVisibility(checkVisibility);
                musicLargeViewHolder.card.setOnClickListener(new ClickDispatcher(3, this, musicLargeRItem));
                return;
            // MusicOvalItem rows, with dispatcher index 4.
            case 6:
                MusicOvalViewHolder musicOvalViewHolder = (MusicOvalViewHolder) holder;
                MusicOvalItem musicOvalItem = (MusicOvalItem) ((ArrayList) this.items).get(position);
                musicOvalViewHolder.title.setText(musicOvalItem.title);
                Drawable ovalIcon = musicOvalItem.icon;
                if (ovalIcon != null) {
                    musicOvalViewHolder.icon.setImageDrawable(ovalIcon);
                }
                else {
                    musicOvalViewHolder.icon.setImageResource(R.drawable.ic_music);
                }
                if (musicOvalItem.selected) {
                    checkVisibility = View.VISIBLE;
                }
                musicOvalViewHolder.checkIcon.setVisibility(checkVisibility);
                musicOvalViewHolder.card.setOnClickListener(new ClickDispatcher(4, this, musicOvalItem));
                return;
            // MusicSimple2Item rows, with dispatcher index 5.
            case 7:
                MusicSimple2ViewHolder musicSimple2ViewHolder = (MusicSimple2ViewHolder) holder;
                MusicSimple2Item musicSimple2Item = (MusicSimple2Item) ((ArrayList) this.items).get(position);
                musicSimple2ViewHolder.title.setText(musicSimple2Item.title);
                Drawable simple2Icon = musicSimple2Item.icon;
                if (simple2Icon != null) {
                    musicSimple2ViewHolder.icon.setImageDrawable(simple2Icon);
                }
                else {
                    musicSimple2ViewHolder.icon.setImageResource(R.drawable.ic_music);
                }
                if (musicSimple2Item.selected) {
                    checkVisibility = View.VISIBLE;
                }
                musicSimple2ViewHolder.checkIcon.setVisibility(checkVisibility);
                musicSimple2ViewHolder.card.setOnClickListener(new ClickDispatcher(5, this, musicSimple2Item));
                return;
            // DayViewHolder names its fields titleView, iconView, badgeView and cardView, but they
            // fill the same roles as title, icon, checkIcon and card in the other music holders.
            case 8:
                DayViewHolder dayViewHolder = (DayViewHolder) holder;
                MusicSimple2RItem musicSimple2RItem = (MusicSimple2RItem) ((ArrayList) this.items).get(position);
                dayViewHolder.titleView.setText(musicSimple2RItem.title);
                Drawable simple2RIcon = musicSimple2RItem.icon;
                if (simple2RIcon != null) {
                    dayViewHolder.iconView.setImageDrawable(simple2RIcon);
                }
                else {
                    dayViewHolder.iconView.setImageResource(R.drawable.ic_music);
                }
                if (musicSimple2RItem.selected) {
                    checkVisibility = View.VISIBLE;
                }
                dayViewHolder.badgeView.setVisibility(checkVisibility);
                dayViewHolder.cardView.setOnClickListener(new ClickDispatcher(6, this, musicSimple2RItem));
                return;
            // MusicSimpleItem rows, with dispatcher index 7.
            case 9:
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                MusicSimpleItem musicSimpleItem = (MusicSimpleItem) ((ArrayList) this.items).get(position);
                itemViewHolder.title.setText(musicSimpleItem.title);
                Drawable simpleIcon = musicSimpleItem.icon;
                if (simpleIcon != null) {
                    itemViewHolder.icon.setImageDrawable(simpleIcon);
                }
                else {
                    itemViewHolder.icon.setImageResource(R.drawable.ic_music);
                }
                if (musicSimpleItem.selected) {
                    checkVisibility = View.VISIBLE;
                }
                itemViewHolder.checkIcon.setVisibility(checkVisibility);
                itemViewHolder.card.setOnClickListener(new ClickDispatcher(7, this, musicSimpleItem));
                return;
            // CardViewHolder uses the same titleView, iconView and badgeView naming as
            // DayViewHolder; dispatcher index 8.
            case 10:
                CardViewHolder cardViewHolder = (CardViewHolder) holder;
                MusicSimpleRItem musicSimpleRItem = (MusicSimpleRItem) ((ArrayList) this.items).get(position);
                cardViewHolder.titleView.setText(musicSimpleRItem.title);
                Drawable simpleRIcon = musicSimpleRItem.icon;
                if (simpleRIcon != null) {
                    cardViewHolder.iconView.setImageDrawable(simpleRIcon);
                }
                else {
                    cardViewHolder.iconView.setImageResource(R.drawable.ic_music);
                }
                if (musicSimpleRItem.selected) {
                    checkVisibility = View.VISIBLE;
                }
                cardViewHolder.badgeView.setVisibility(checkVisibility);
                cardViewHolder.cardView.setOnClickListener(new ClickDispatcher(8, this, musicSimpleRItem));
                return;
            // MusicWidgetItem rows, with dispatcher index 9.
            case 11:
                MusicAppViewHolder musicAppViewHolder = (MusicAppViewHolder) holder;
                MusicWidgetItem musicAppItem = (MusicWidgetItem) ((ArrayList) this.items).get(position);
                musicAppViewHolder.title.setText(musicAppItem.title);
                Drawable musicAppIcon = musicAppItem.icon;
                if (musicAppIcon != null) {
                    musicAppViewHolder.icon.setImageDrawable(musicAppIcon);
                }
                else {
                    musicAppViewHolder.icon.setImageResource(R.drawable.ic_music);
                }
                if (musicAppItem.selected) {
                    checkVisibility = View.VISIBLE;
                }
                musicAppViewHolder.checkIcon.setVisibility(checkVisibility);
                musicAppViewHolder.card.setOnClickListener(new ClickDispatcher(9, this, musicAppItem));
                return;
            // Background swatches take their drawable id from the array by position. A row counts
            // as selected when its position equals the host's savedBackground, so reordering the
            // array changes which image a saved value maps to.
            default:
                ThemeViewHolder themeViewHolder = (ThemeViewHolder) holder;
                ImageView imageView = themeViewHolder.preview;
                MaterialCardView materialCardView = themeViewHolder.card;
                // getItemCount returns the array length, so RecyclerView only binds positions
                // inside the array.
                imageView.setImageResource(((int[]) this.items)[position]);
                WidgetConfigActivity widgetConfigActivity = (WidgetConfigActivity) activity;
                boolean selected = position == widgetConfigActivity.savedBackground;
                // 0 and 8 are View.VISIBLE and View.GONE.
                themeViewHolder.selectedCard.setVisibility(selected ? 0 : 8);
                // Selected cards are raised to elevation 8 with a 4-pixel stroke in
                // bg_color_2_dark. Unselected cards drop to elevation 2 with stroke width 0, which
                // hides the stroke without resetting its color.
                if (selected) {
                    // the shared view map is read before changing elevation, which initialises its holder class
                    WeakHashMap viewMap = ViewPropertyStore.viewMap;
                    materialCardView.setElevation(8.0F);
                    materialCardView.setStrokeWidth(4);
                    // Passing a null theme reads the color resource without theme attributes.
                    materialCardView.setStrokeColor(widgetConfigActivity.getResources().getColor(R.color.bg_color_2_dark, null));
                }else {
                    WeakHashMap viewMap = ViewPropertyStore.viewMap;
                    materialCardView.setElevation(2.0F);
                    materialCardView.setStrokeWidth(0);
                }
                // The listener captures the bind-time position, so a row keeps its old position
                // until it is bound again after inserts or removals.
                themeViewHolder.itemView.setOnClickListener(new ItemClickListener(this, themeViewHolder, position));
                return;
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (this.viewMode) {
            // Quote modes inflate item_quote and look up the four views once, so bind only sets
            // values. Modes 0 and 1 build identical holders.
            case 0:
                View quoteView = WidgetUtils.inflate(viewGroup, R.layout.item_quote, viewGroup, false);
                AppItemViewHolder quoteViewHolder = new AppItemViewHolder(quoteView);
                quoteViewHolder.labelView = (TextView) quoteView.findViewById(R.id.quoteText);
                quoteViewHolder.subtitleView = (TextView) quoteView.findViewById(R.id.authorText);
                // editButton becomes firstButton and deleteButton becomes secondButton, matching
                // listener codes 0 and 1 in bind.
                quoteViewHolder.firstButton = (ImageButton) quoteView.findViewById(R.id.editButton);
                quoteViewHolder.secondButton = (ImageButton) quoteView.findViewById(R.id.deleteButton);
                return quoteViewHolder;
            case 1:
                View quoteViewR = WidgetUtils.inflate(viewGroup, R.layout.item_quote, viewGroup, false);
                AppItemViewHolder appItemViewHolder = new AppItemViewHolder(quoteViewR);
                appItemViewHolder.labelView = (TextView) quoteViewR.findViewById(R.id.quoteText);
                appItemViewHolder.subtitleView = (TextView) quoteViewR.findViewById(R.id.authorText);
                appItemViewHolder.firstButton = (ImageButton) quoteViewR.findViewById(R.id.editButton);
                appItemViewHolder.secondButton = (ImageButton) quoteViewR.findViewById(R.id.deleteButton);
                return appItemViewHolder;
            // Modes 2 to 11 all inflate item_music_app with the same four ids and differ only in
            // holder class, which must be the class bind casts to for that mode.
            case 2:
                View swatchView = WidgetUtils.inflate(viewGroup, R.layout.item_music_app, viewGroup, false);
                SwatchViewHolder swatchViewHolder = new SwatchViewHolder(swatchView);
                swatchViewHolder.card = (MaterialCardView) swatchView.findViewById(R.id.music_app_card);
                swatchViewHolder.image = (ImageView) swatchView.findViewById(R.id.music_app_icon);
                swatchViewHolder.title = (TextView) swatchView.findViewById(R.id.music_app_name);
                // This holder stores check_icon as thumbnail, and bind toggles it as the selection
                // mark.
                swatchViewHolder.thumbnail = (ImageView) swatchView.findViewById(R.id.check_icon);
                return swatchViewHolder;
            case 3:
                View musicBarView = WidgetUtils.inflate(viewGroup, R.layout.item_music_app, viewGroup, false);
                MusicBarViewHolder musicBarViewHolder = new MusicBarViewHolder(musicBarView);
                musicBarViewHolder.card = (MaterialCardView) musicBarView.findViewById(R.id.music_app_card);
                musicBarViewHolder.icon = (ImageView) musicBarView.findViewById(R.id.music_app_icon);
                musicBarViewHolder.title = (TextView) musicBarView.findViewById(R.id.music_app_name);
                musicBarViewHolder.checkIcon = (ImageView) musicBarView.findViewById(R.id.check_icon);
                return musicBarViewHolder;
            case 4:
                View musicDiskView = WidgetUtils.inflate(viewGroup, R.layout.item_music_app, viewGroup, false);
                MusicDiskViewHolder musicDiskViewHolder = new MusicDiskViewHolder(musicDiskView);
                musicDiskViewHolder.card = (MaterialCardView) musicDiskView.findViewById(R.id.music_app_card);
                musicDiskViewHolder.icon = (ImageView) musicDiskView.findViewById(R.id.music_app_icon);
                musicDiskViewHolder.title = (TextView) musicDiskView.findViewById(R.id.music_app_name);
                musicDiskViewHolder.checkIcon = (ImageView) musicDiskView.findViewById(R.id.check_icon);
                return musicDiskViewHolder;
            case 12:
                return new ReminderViewHolder(this, WidgetUtils.inflate(viewGroup, R.layout.todo_list_item, viewGroup, false));
            case 13:
                return new TodoViewHolderR(this, WidgetUtils.inflate(viewGroup, R.layout.todo_list_item, viewGroup, false));
            case 14:
                return new TodoViewHolderList(this, WidgetUtils.inflate(viewGroup, R.layout.todo_list_item, viewGroup, false));
            case 15:
                return new TodoViewHolderListR(this, WidgetUtils.inflate(viewGroup, R.layout.todo_list_item, viewGroup, false));
            case 5:
                View musicLargeView = WidgetUtils.inflate(viewGroup, R.layout.item_music_app, viewGroup, false);
                MusicLargeViewHolder musicLargeViewHolder = new MusicLargeViewHolder(musicLargeView);
                musicLargeViewHolder.card = (MaterialCardView) musicLargeView.findViewById(R.id.music_app_card);
                musicLargeViewHolder.icon = (ImageView) musicLargeView.findViewById(R.id.music_app_icon);
                musicLargeViewHolder.title = (TextView) musicLargeView.findViewById(R.id.music_app_name);
                musicLargeViewHolder.checkIcon = (ImageView) musicLargeView.findViewById(R.id.check_icon);
                return musicLargeViewHolder;
            case 6:
                View musicOvalView = WidgetUtils.inflate(viewGroup, R.layout.item_music_app, viewGroup, false);
                MusicOvalViewHolder musicOvalViewHolder = new MusicOvalViewHolder(musicOvalView);
                musicOvalViewHolder.card = (MaterialCardView) musicOvalView.findViewById(R.id.music_app_card);
                musicOvalViewHolder.icon = (ImageView) musicOvalView.findViewById(R.id.music_app_icon);
                musicOvalViewHolder.title = (TextView) musicOvalView.findViewById(R.id.music_app_name);
                musicOvalViewHolder.checkIcon = (ImageView) musicOvalView.findViewById(R.id.check_icon);
                return musicOvalViewHolder;
            case 7:
                View musicSimple2View = WidgetUtils.inflate(viewGroup, R.layout.item_music_app, viewGroup, false);
                MusicSimple2ViewHolder musicSimple2ViewHolder = new MusicSimple2ViewHolder(musicSimple2View);
                musicSimple2ViewHolder.card = (MaterialCardView) musicSimple2View.findViewById(R.id.music_app_card);
                musicSimple2ViewHolder.icon = (ImageView) musicSimple2View.findViewById(R.id.music_app_icon);
                musicSimple2ViewHolder.title = (TextView) musicSimple2View.findViewById(R.id.music_app_name);
                musicSimple2ViewHolder.checkIcon = (ImageView) musicSimple2View.findViewById(R.id.check_icon);
                return musicSimple2ViewHolder;
            // DayViewHolder keeps the same four views under its own field names, which bind in
            // mode 8 relies on.
            case 8:
                View dayView = WidgetUtils.inflate(viewGroup, R.layout.item_music_app, viewGroup, false);
                DayViewHolder dayViewHolder = new DayViewHolder(dayView);
                dayViewHolder.cardView = (MaterialCardView) dayView.findViewById(R.id.music_app_card);
                dayViewHolder.iconView = (ImageView) dayView.findViewById(R.id.music_app_icon);
                dayViewHolder.titleView = (TextView) dayView.findViewById(R.id.music_app_name);
                dayViewHolder.badgeView = (ImageView) dayView.findViewById(R.id.check_icon);
                return dayViewHolder;
            case 9:
                View itemRowView = WidgetUtils.inflate(viewGroup, R.layout.item_music_app, viewGroup, false);
                ItemViewHolder itemViewHolder = new ItemViewHolder(itemRowView);
                itemViewHolder.card = (MaterialCardView) itemRowView.findViewById(R.id.music_app_card);
                itemViewHolder.icon = (ImageView) itemRowView.findViewById(R.id.music_app_icon);
                itemViewHolder.title = (TextView) itemRowView.findViewById(R.id.music_app_name);
                itemViewHolder.checkIcon = (ImageView) itemRowView.findViewById(R.id.check_icon);
                return itemViewHolder;
            case 10:
                View cardRowView = WidgetUtils.inflate(viewGroup, R.layout.item_music_app, viewGroup, false);
                CardViewHolder cardViewHolder = new CardViewHolder(cardRowView);
                cardViewHolder.cardView = (MaterialCardView) cardRowView.findViewById(R.id.music_app_card);
                cardViewHolder.iconView = (ImageView) cardRowView.findViewById(R.id.music_app_icon);
                cardViewHolder.titleView = (TextView) cardRowView.findViewById(R.id.music_app_name);
                cardViewHolder.badgeView = (ImageView) cardRowView.findViewById(R.id.check_icon);
                return cardViewHolder;
            case 11:
                View musicAppView = WidgetUtils.inflate(viewGroup, R.layout.item_music_app, viewGroup, false);
                MusicAppViewHolder musicAppViewHolder = new MusicAppViewHolder(musicAppView);
                musicAppViewHolder.card = (MaterialCardView) musicAppView.findViewById(R.id.music_app_card);
                musicAppViewHolder.icon = (ImageView) musicAppView.findViewById(R.id.music_app_icon);
                musicAppViewHolder.title = (TextView) musicAppView.findViewById(R.id.music_app_name);
                musicAppViewHolder.checkIcon = (ImageView) musicAppView.findViewById(R.id.check_icon);
                return musicAppViewHolder;
            // Any mode outside 0 to 15 uses item_background. selection_indicator is stored as
            // selectedCard, the card bind shows only for the saved background.
            default:
                View backgroundView = WidgetUtils.inflate(viewGroup, R.layout.item_background, viewGroup, false);
                ThemeViewHolder themeViewHolder = new ThemeViewHolder(backgroundView);
                themeViewHolder.preview = (ImageView) backgroundView.findViewById(R.id.background_preview);
                themeViewHolder.card = (MaterialCardView) backgroundView.findViewById(R.id.background_card);
                themeViewHolder.selectedCard = (MaterialCardView) backgroundView.findViewById(R.id.selection_indicator);
                return themeViewHolder;
        }
    }
}
