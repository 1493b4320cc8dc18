/*
 * Shows changelog entries in a RecyclerView, one row per entry, with its version, date and a
 * bullet view for each change. onBindViewHolder fills a holder and fades it in. The fade is
 * staggered by position until onViewRecycled first runs and sets initialFillDone; after that, rows
 * fade in at once.
 */
package com.renroza.liquidglass.widgets.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.ChangelogItem;

import java.util.List;

import unnamed.ViewInflater;

public class ChangelogAdapter extends RecyclerView.Adapter<ChangelogAdapter.ViewHolder> {

    private final List<ChangelogItem> items;
    /**
     * False until the first recycle and never reset, so staggering applies only to rows bound
     * before scrolling reuses one.
     */
    private boolean initialFillDone;

    /**
     * The list is kept as given, so later edits to it show only after a notify call on this
     * adapter.
     */
    public ChangelogAdapter(List<ChangelogItem> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.item_changelog, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ChangelogItem item = items.get(position);

        // Fades each row in over 300 ms. Until the first row is recycled, the fade is delayed 100 ms
        // per position; position 3 starts after 300 ms. Later binds fade in without delay.
        holder.itemView.setAlpha(0f);
        holder.itemView.animate()
                .alpha(1f)
                .setDuration(300)
                .setStartDelay(initialFillDone ? 0L : position * 100L)
                .start();

        // The version follows a fixed label; for version 2.1 the header reads "Version 2.1".
        holder.versionText.setText("Version " + item.getVersion());
        holder.dateText.setText(item.getDate());

        // Holders are reused, so bullets from the previous entry must be cleared before the new
        // ones are added.
        holder.changesList.removeAllViews();
        List<String> changes = item.getChanges();

        for (String change : changes) {
            // Inflated with attachToRoot false so the layout's parameters come from changesList,
            // then added explicitly below.
            TextView changeItem = (TextView) LayoutInflater.from(holder.itemView.getContext())
                    .inflate(R.layout.item_changelog_bullet, holder.changesList, false);
            changeItem.setText(change);
            holder.changesList.addView(changeItem);
        }
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        initialFillDone = true;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView versionText;
        TextView dateText;
        LinearLayout changesList;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            versionText = itemView.findViewById(R.id.version_text);
            dateText = itemView.findViewById(R.id.date_text);
            changesList = itemView.findViewById(R.id.changes_list);
        }
    }
}
