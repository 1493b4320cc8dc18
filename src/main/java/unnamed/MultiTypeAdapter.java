/*
 * Backs several RecyclerViews with one adapter whose mode field picks, in every override, where
 * the rows come from, which layout is inflated and how a row is filled. Modes 0 to 6 read lists or
 * arrays held by a specific activity, or a plain List for mode 2, through the single source field.
 * Any other mode shows a fixed two-page search view. For each mode, onCreateViewHolder and
 * onBindViewHolder must agree on the holder class, because bind casts the holder it receives
 * without checking it. Per-row click and touch handling goes to listener objects built during each
 * bind. Item-level work such as redraws and search refreshes is delegated back to the owning
 * activity.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.AgeTrackerConfigActivity;
import com.renroza.liquidglass.widgets.activities.AgeTrackerConfigActivityResp;
import com.renroza.liquidglass.widgets.activities.BlurConfigActivity;
import com.renroza.liquidglass.widgets.activities.IntroActivity;
import com.renroza.liquidglass.widgets.activities.NoteEditActivity;
import com.renroza.liquidglass.widgets.activities.NoteEditActivity2;
import com.renroza.liquidglass.widgets.activities.WidgetSearchActivity;
import com.renroza.liquidglass.widgets.helper.AppUsageInfo;
import com.renroza.liquidglass.widgets.helper.BirthdatePerson;
import com.renroza.liquidglass.widgets.helper.GlassTemplate;
import com.renroza.liquidglass.widgets.helper.ModePreview;
import com.renroza.liquidglass.widgets.helper.WidgetCatalog;
import com.renroza.liquidglass.widgets.helper.WidgetItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// One adapter shared by several screens; mode selects which screen's data and layouts are used.
public final class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Fixed at construction. Values 0 to 6 pick the matching branches, and any other value uses
     * the default branches: two search pages, a search-page layout and a WidgetSearchActivity
     * source.
     */
    public final int mode;
    /**
     * Holds the activity, or the List in mode 2, that every branch casts to its own type. It is
     * not final and is left null by the no-argument constructor, so it must be assigned before the
     * RecyclerView first asks for the item count.
     */
    public Object source;

    public MultiTypeAdapter() {
        super();
        // Mode 2 reads source as a List of AppUsageInfo, so whoever uses this constructor has to
        // set source to such a list.
        mode = 2;
    }

    public MultiTypeAdapter(BaseActivity source, int mode) {
        super();
        this.mode = mode;
        this.source = source;
    }

    @Override
    public final int getItemCount() {
        switch (mode) {
            case 0:
                // Modes 0 and 1 count the persons list, and bind reads the same list by position,
                // so both stay consistent as long as the list is not changed without notifying the
                // adapter.
                return ((AgeTrackerConfigActivity) source).persons.size();
            case 1:
                return ((AgeTrackerConfigActivityResp) source).persons.size();
            case 2:
                return ((List) source).size();
            case 3:
                // Counts the filtered view of the templates, not glassTemplates itself. The
                // filtered indices translate each visible position into an index into the full
                // template list.
                return ((BlurConfigActivity) source).filteredIndices.size();
            case 4:
                return ((IntroActivity) source).pageTypes.length;
            case 5:
                return ((NoteEditActivity) source).notes.size();
            case 6:
                return ((NoteEditActivity2) source).notes.size();
            default:
                // The default mode always has exactly two pages; bind treats position 1 as the
                // mural page and position 0 as the other.
                return 2;
        }
    }
    @Override
    public int getItemViewType(int i) {
        switch (mode) {
            case 4:
                IntroActivity activity = (IntroActivity) source;
                // The page type returned here becomes viewType in onCreateViewHolder, where 0
                // selects the welcome layout, 1 the mode layout and any other value the permission
                // layout.
                return activity.getPageType(i);
            default:
                return super.getItemViewType(i);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder0, int position) {
        switch (mode) {
            case 0: {
                NoteViewHolder2 holder = (NoteViewHolder2) holder0;
                AgeTrackerConfigActivity activity = (AgeTrackerConfigActivity) source;
                BirthdatePerson person = activity.persons.get(position);
                NoteViewHolder2 holder2 = holder;
                holder2.nameText.setText(person.name);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(person.birthdateMillis);
                // The date format is read through the holder's adapter reference, which is this
                // adapter, so it is the same activity as source.
                holder2.dateText.setText(((AgeTrackerConfigActivity) holder2.adapter.source).dateFormat.format(calendar.getTime()));
                // Listeners are created on every bind so they hold the holder being bound now.
                // Kind 0 is attached to the whole row and kind 1 to the delete button.
                holder2.itemView.setOnClickListener(new AgeClickListener(holder2, 0));
                holder2.deleteButton.setOnClickListener(new AgeClickListener(holder2, 1));
                break;
            }
            case 1: {
                NoteViewHolder2 holder1 = (NoteViewHolder2) holder0;
                AgeTrackerConfigActivityResp activity2 = (AgeTrackerConfigActivityResp) source;
                BirthdatePerson person2 = activity2.persons.get(position);
                NoteViewHolder2 holder3 = holder1;
                holder3.nameText.setText(person2.name);
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTimeInMillis(person2.birthdateMillis);
                // Same as mode 0, but reading persons and dateFormat from the other config
                // activity.
                holder3.dateText.setText(((AgeTrackerConfigActivityResp) holder3.adapter.source).dateFormat.format(calendar2.getTime()));
                holder3.itemView.setOnClickListener(new AgeClickListener(holder3, 0));
                holder3.deleteButton.setOnClickListener(new AgeClickListener(holder3, 1));
                break;
            }
            case 2: {
                ItemViewHolder6 holder4 = (ItemViewHolder6) holder0;
                List list = (List) source;
                AppUsageInfo item = (AppUsageInfo) list.get(position);
                holder4.title.setText(item.getAppName());
                holder4.subtitle.setText(item.getFormattedTime());
                // Mode 2 only copies name, formatted time and icon, and sets no listeners.
                holder4.thumbnail.setImageDrawable(item.getAppIcon());
                break;
            }
            case 3: {
                GlassTemplateViewHolder holder2 = (GlassTemplateViewHolder) holder0;
                BlurConfigActivity activity3 = (BlurConfigActivity) source;
                // The visible position maps to an index in the full list. For example, with
                // filteredIndices [4, 7], position 1 shows glassTemplates[7].
                int idx = (Integer) activity3.filteredIndices.get(position);
                GlassTemplate template = (GlassTemplate) activity3.glassTemplates.get(idx);
                GlassTemplateViewHolder holder5 = holder2;
                holder5.nameText.setText(template.name);
                holder5.blurbText.setText(template.blurb);
                // Selection is compared by the full-list index, so the highlighted template stays
                // right when the filter changes positions.
                holder5.itemView.setSelected(idx == activity3.selectedTemplateIndex);
                holder5.itemView.setOnClickListener(new ClickHandler3(this, template, 2));
                LruCache cache = activity3.swatchCache;
                // The swatch cache is keyed by the full-list index, and a null cache counts as a
                // miss.
                Bitmap cached = cache != null ? (Bitmap) cache.get(idx) : null;
                if (cached == null || cached.isRecycled()) {
                    // Clearing the image on a miss or a recycled bitmap keeps a reused row from
                    // showing another template's swatch until the redraw fills the cache.
                    holder5.previewImage.setImageDrawable(null);
                    activity3.requestRedraw();
                } else {
                    holder5.previewImage.setImageBitmap(cached);
                }
                break;
            }
            case 4: {
                IntroPageViewHolder holder3 = (IntroPageViewHolder) holder0;
                IntroActivity activity4 = (IntroActivity) source;
                int type = activity4.getPageType(position);
                // Stores the bound view under its page type, overwriting any earlier one, so
                // pageViews needs an entry for every type getPageType can return.
                activity4.pageViews[type] = holder3.itemView;
                if (type == 0) {
                    TextView tv = holder3.itemView.findViewById(R.id.intro_welcome_hint);
                    if (tv != null) {
                        // The hint depends on the page count: with three or more pages the full
                        // hint is used, and with two pages the short one.
                        tv.setText(activity4.pageTypes.length >= 3 ? R.string.intro_welcome_hint : R.string.intro_welcome_hint_short);
                    }
                } else if (type == 1) {
                    View v = holder3.itemView;
                    // Unlike the welcome and permission pages, these lookups are not null-checked,
                    // so the mode layout must contain both cards and both video views.
                    View staticCard = v.findViewById(R.id.mode_static);
                    View dynamicCard = v.findViewById(R.id.mode_dynamic);
                    staticCard.setOnClickListener(new IntroModeClickListener(activity4, v, 0));
                    dynamicCard.setOnClickListener(new IntroModeClickListener(activity4, v, 1));
                    ModePreview.bind(
                            v.findViewById(R.id.static_video_frame),
                            (VideoView) v.findViewById(R.id.static_video),
                            R.raw.intro_static
                    );
                    ModePreview.bind(
                            v.findViewById(R.id.dynamic_video_frame),
                            (VideoView) v.findViewById(R.id.dynamic_video),
                            R.raw.intro_dynamic
                    );
                    activity4.bindModePage(v);
                } else if (type == 2) {
                    View allowButton = holder3.itemView.findViewById(R.id.btn_allow);
                    if (allowButton != null) {
                        allowButton.setOnClickListener(new IntroPermissionClickListener(activity4, 2));
                    }
                }
                break;
            }
            case 5: {
                NoteViewHolder holder6 = (NoteViewHolder) holder0;
                NoteEditActivity activity5 = (NoteEditActivity) source;
                NoteItem item2 = (NoteItem) activity5.notes.get(position);
                // Shows a 1-based number, so position 0 appears as "1".
                holder6.numberText.setText(String.valueOf(position + 1));
                holder6.contentText.setText(item2.text);
                NoteViewHolder holder7 = holder6;
                // A new formatter is built on each bind in the current default locale, giving a
                // two-digit day, an abbreviated month name and a four-digit year.
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                holder7.dateText.setText(sdf.format(new Date(item2.timestamp)));
                holder7.itemView.setOnClickListener(new NoteClickListener(this, holder7, 0));
                holder6.deleteButton.setOnClickListener(new NoteClickListener(this, holder6, 1));
                // Listener kind 0 here and kind 1 in mode 6 tell the shared touch listener class
                // which note activity it is serving.
                holder6.contentArea.setOnTouchListener(new NoteTouchListener(this, holder6, 0));
                break;
            }
            case 6: {
                NoteViewHolder holder7 = (NoteViewHolder) holder0;
                NoteEditActivity2 activity6 = (NoteEditActivity2) source;
                NoteItem item3 = (NoteItem) activity6.notes.get(position);
                holder7.numberText.setText(String.valueOf(position + 1));
                holder7.contentText.setText(item3.text);
                NoteViewHolder holder8 = holder7;
                SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                holder8.dateText.setText(sdf2.format(new Date(item3.timestamp)));
                // Mode 6 mirrors mode 5 but uses NoteItemClickListener for the row and delete
                // clicks.
                holder8.itemView.setOnClickListener(new NoteItemClickListener(this, holder8, 0));
                holder7.deleteButton.setOnClickListener(new NoteItemClickListener(this, holder7, 1));
                holder7.contentArea.setOnTouchListener(new NoteTouchListener(this, holder7, 1));
                break;
            }
            default: {
                SearchPageViewHolder holder8 = (SearchPageViewHolder) holder0;
                WidgetSearchActivity activity7 = (WidgetSearchActivity) source;
                boolean muralPage = position == 1;
                // Each bind runs the search again from the activity's current query, so rebinding
                // a page refreshes its results.
                List<WidgetItem> items = WidgetCatalog.search(activity7.query, muralPage);
                WidgetPreviewAdapter adapter = new WidgetPreviewAdapter(activity7, items);
                // Keeps the new inner adapter in the slot for this page, replacing any earlier
                // one, so panels needs at least two entries.
                activity7.panels[position] = adapter;
                holder8.resultsList.setAdapter(adapter);
                boolean hasNoQuery = activity7.query.trim().isEmpty();
                boolean isEmpty = items.isEmpty();
                // The results list and the no-results view are shown in turn based only on whether
                // items is empty, whatever the query.
                holder8.resultsList.setVisibility(!isEmpty ? View.VISIBLE : View.GONE);
                holder8.noResultsView.setVisibility(!isEmpty ? View.GONE : View.VISIBLE);
                // A query that is empty or only whitespace shows the hint title and long hint.
                // Otherwise the no-results title and a message with the trimmed query are shown.
                holder8.titleText.setText(!hasNoQuery ? activity7.getString(R.string.search_no_results_title) : activity7.getString(R.string.search_hint_title));
                holder8.messageText.setText(!hasNoQuery ? activity7.getString(R.string.search_no_results, activity7.query.trim()) : activity7.getString(R.string.search_hint_long));
                holder8.hintView.setVisibility(hasNoQuery ? View.VISIBLE : View.GONE);
                // Chips are added only while the container is empty, so rebinding a page never
                // adds them twice.
                if (hasNoQuery && holder8.chipContainer.getChildCount() <= 0) {
                    LayoutInflater inflater = LayoutInflater.from(activity7);
                    String[] categories = WidgetSearchActivity.CATEGORY_NAMES;
                    int i = 0;
                    // The loop always reads exactly seven entries, so CATEGORY_NAMES must have at
                    // least seven; any entries after the seventh are never shown.
                    while (i < 7) {
                        String category = categories[i];
                        TextView chip = (TextView) inflater.inflate(R.layout.item_search_chip, holder8.chipContainer, false);
                        chip.setText(category);
                        chip.setOnClickListener(new ClickDispatcher(16, activity7, category));
                        holder8.chipContainer.addView(chip);
                        i++;
                    }
                }
                break;
            }
        }
    }
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (mode) {
            case 0:
                View view1 = ViewInflater.inflate(parent, R.layout.item_birthdate, parent, false);
                // Modes 0 and 1 share the birthdate layout and holder class. The holder gets this
                // adapter so that bind can reach source through it.
                return new NoteViewHolder2(this, view1);
            case 1:
                View view2 = ViewInflater.inflate(parent, R.layout.item_birthdate, parent, false);
                return new NoteViewHolder2(this, view2);
            case 2:
                View view3 = ViewInflater.inflate(parent, R.layout.item_app_usage, parent, false);
                // Mode 2 is the only mode whose holder views are assigned here instead of inside
                // the holder class.
                ItemViewHolder6 holder1 = new ItemViewHolder6(view3);
                holder1.thumbnail = (ImageView) view3.findViewById(R.id.app_icon);
                holder1.title = (TextView) view3.findViewById(R.id.app_name);
                holder1.subtitle = (TextView) view3.findViewById(R.id.usage_time);
                return holder1;
            case 3:
                View view4 = ViewInflater.inflate(parent, R.layout.item_glass_template, parent, false);
                return new GlassTemplateViewHolder(view4);
            case 4:
                // viewType comes from getItemViewType. For example, page type 1 inflates the mode
                // page, and 2 or any other value inflates the permission page.
                int layoutRes = viewType == 0 ? R.layout.intro_page_welcome : (viewType == 1 ? R.layout.intro_page_mode : R.layout.intro_page_permission);
                View view5 = ViewInflater.inflate(parent, layoutRes, parent, false);
                return new IntroPageViewHolder(view5);
            case 5:
                View view6 = ViewInflater.inflate(parent, R.layout.item_note_edit, parent, false);
                return new NoteViewHolder(view6);
            case 6:
                View view7 = ViewInflater.inflate(parent, R.layout.item_note_edit, parent, false);
                return new NoteViewHolder(view7);
            default:
                View view8 = ViewInflater.inflate(parent, R.layout.item_search_page, parent, false);
                return new SearchPageViewHolder(view8);
        }
    }
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder0) {
        switch (mode) {
            case 3:
                super.onViewAttachedToWindow((GlassTemplateViewHolder) holder0);
                ((BlurConfigActivity) source).requestRedraw();
                break;
            default:
                super.onViewAttachedToWindow(holder0);
                break;
        }
    }
}
