/*
 * Drives drag-to-reorder or swipe-to-delete for lists on several host screens, picked by mode.
 * During a drag, onSelectedChanged marks the lifted row, onMove reorders the host's backing list
 * and notifies its adapter, and clearView restores the row once it is dropped; the reminder screen
 * then saves the new order and asks its widget to refresh. A swipe removes a row only on the two
 * quote screens. Each mode casts the activity to one fixed screen class, so the mode and the
 * activity passed in must match.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.activities.CustomQuotesConfigActivity;
import com.renroza.liquidglass.widgets.activities.CustomQuotesConfigActivityR;
import com.renroza.liquidglass.widgets.activities.NoteEditActivity;
import com.renroza.liquidglass.widgets.activities.NoteEditActivity2;
import com.renroza.liquidglass.widgets.activities.ReminderActivityR;
import com.renroza.liquidglass.widgets.componants.creative.ReminderWidgetProviderR;
import com.renroza.liquidglass.widgets.helper.ReminderOrderHelper;
import com.renroza.liquidglass.widgets.helper.TodoItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Which gestures exist is fixed by the constructor, and every override then branches on mode for
 * the host-specific work.
 */
public final class ReorderSwipeCallback extends ItemTouchHelper.SimpleCallback {

    // Selects the host screen: 0 and 1 quote lists, 2 and 3 notes, 4 reminders.
    public final int mode;
    /**
     * Host screen whose list and adapter the callbacks edit; it is cast to a concrete class per
     * mode.
     */
    public final BaseActivity activity;

    // The boolean only selects the drag-only constructor.
    public ReorderSwipeCallback(BaseActivity activity, int mode, boolean forDrag) {
        // Drag flags 3 are ItemTouchHelper UP|DOWN and swipe flags are 0, so rows move only
        // vertically and never swipe.
        super(3, 0);
        this.mode = mode;
        this.activity = activity;
    }

    private final void onDragFinished(RecyclerView.ViewHolder viewHolder, int position) {
    }

    private final void onDragProgress(RecyclerView.ViewHolder viewHolder, int position) {
    }

    private final void onDragStarted(RecyclerView.ViewHolder viewHolder, int position) {
    }

    @Override
    public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Every branch calls the base cleanup first; the host-specific resets come after it.
        int mode = this.mode;
        BaseActivity host = this.activity;
        switch (mode) {
            // Note screens undo the 0.75 alpha set when the drag began, then rebind every row, so
            // any views touched by the swaps redraw from the list.
            case 2:
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setAlpha(1.0f);
                ((NoteEditActivity) host).notesAdapter.notifyDataSetChanged();
                return;
            case 3:
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setAlpha(1.0f);
                ((NoteEditActivity2) host).notesAdapter.notifyDataSetChanged();
                return;
            // Undo both the 0.85 alpha and the 1.02 scale set when the drag began.
            case 4:
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setAlpha(1.0f);
                viewHolder.itemView.setScaleX(1.0f);
                viewHolder.itemView.setScaleY(1.0f);
                ReminderActivityR reminderActivityR = (ReminderActivityR) host;
                // Clears the drag flag that onSelectedChanged set on the host.
                reminderActivityR.hasLoaded = false;
                WidgetItemAdapter widgetItemAdapter = reminderActivityR.adapter;
                // With no adapter, the row is still reset but nothing is saved or broadcast.
                if (widgetItemAdapter != null) {
                    ArrayList<TodoItem> list = (ArrayList<TodoItem>) widgetItemAdapter.items;
                    Context context = reminderActivityR;
                    int widgetId = reminderActivityR.widgetId;
                    // Persists the adapter's current order for this widget, then updates the
                    // pending count shown on screen from the same list.
                    ReminderOrderHelper.saveOrder(context, widgetId, list);
                    reminderActivityR.showPendingCount(list);
                    // The intent targets the widget provider class directly, and the widget_id
                    // extra tells it which instance changed.
                    Intent intent = new Intent(reminderActivityR, ReminderWidgetProviderR.class);
                    intent.setAction("com.example.todowidget.ACTION_DATA_UPDATED");
                    intent.putExtra("widget_id", reminderActivityR.widgetId);
                    reminderActivityR.sendBroadcast(intent);
                    return;
                }
                return;
            // Quote modes need only the base cleanup.
            default:
                super.clearView(recyclerView, viewHolder);
                return;
        }
    }

    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        switch (this.mode) {
            case 4:
                // Returning 0 blocks any drag for a row that is unbound (-1,
                // RecyclerView.NO_POSITION), beyond the item list, or checked, so only unchecked
                // reminders can be picked up.
                int bindingAdapterPosition = viewHolder.getBindingAdapterPosition();
                List<TodoItem> list = (List<TodoItem>) ((ReminderActivityR) this.activity).adapter.items;
                if (bindingAdapterPosition == -1 || bindingAdapterPosition >= list.size() || list.get(bindingAdapterPosition).isChecked()) {
                    return 0;
                }
                return super.getMovementFlags(recyclerView, viewHolder);
            default:
                return super.getMovementFlags(recyclerView, viewHolder);
        }
    }

    @Override
    public final boolean isItemViewSwipeEnabled() {
        switch (this.mode) {
            // Reminder rows never start a swipe, whatever the flags say.
            case 4:
                return false;
            default:
                return super.isItemViewSwipeEnabled();
        }
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // result stays false unless a branch sets it, so the quote modes and every rejected
        // reminder move report that nothing moved.
        boolean result = false;
        boolean success = true;
        int mode = this.mode;
        BaseActivity host = this.activity;
        switch (mode) {
            // Quote lists are not reordered by dragging.
            case 0:
            case 1:
                break;
            case 2:
                NoteEditActivity noteEditActivity = (NoteEditActivity) host;
                int bindingAdapterPosition = viewHolder.getBindingAdapterPosition();
                int bindingAdapterPosition2 = target.getBindingAdapterPosition();
                // If either holder is unbound (-1), the move is rejected and the list is left
                // untouched.
                if (bindingAdapterPosition == -1 || bindingAdapterPosition2 == -1) {
                    success = false;
                } else {
                    // The backing items are swapped before the adapter is notified, so the adapter
                    // sees data that already matches the new positions.
                    Collections.swap(noteEditActivity.notes, bindingAdapterPosition, bindingAdapterPosition2);
                    noteEditActivity.notesAdapter.notifyItemMoved(bindingAdapterPosition, bindingAdapterPosition2);
                }
                result = success;
                break;
            case 3:
                NoteEditActivity2 noteEditActivity2 = (NoteEditActivity2) host;
                int bindingAdapterPosition3 = viewHolder.getBindingAdapterPosition();
                int bindingAdapterPosition4 = target.getBindingAdapterPosition();
                if (bindingAdapterPosition3 == -1 || bindingAdapterPosition4 == -1) {
                    success = false;
                } else {
                    Collections.swap(noteEditActivity2.notes, bindingAdapterPosition3, bindingAdapterPosition4);
                    noteEditActivity2.notesAdapter.notifyItemMoved(bindingAdapterPosition3, bindingAdapterPosition4);
                }
                result = success;
                break;
            // Reminder branch: moves from or onto a checked item are refused, as are unbound or
            // out-of-range positions, so unchecked reminders never cross checked ones.
            default:
                ReminderActivityR reminderActivityR = (ReminderActivityR) host;
                int bindingAdapterPosition5 = viewHolder.getBindingAdapterPosition();
                int bindingAdapterPosition6 = target.getBindingAdapterPosition();
                if (bindingAdapterPosition5 != -1 && bindingAdapterPosition6 != -1) {
                    List<TodoItem> list = (List<TodoItem>) reminderActivityR.adapter.items;
                    if (bindingAdapterPosition5 < list.size() && bindingAdapterPosition6 < list.size() && !list.get(bindingAdapterPosition5).isChecked()) {
                        if (!list.get(bindingAdapterPosition6).isChecked()) {
                            WidgetItemAdapter widgetItemAdapter = reminderActivityR.adapter;
                            widgetItemAdapter.getClass();
                            // Remove then insert shifts every item between the two positions; e.g.
                            // [a,b,c] moving 0 to 2 gives [b,c,a].
                            if (!(bindingAdapterPosition5 < 0 || bindingAdapterPosition6 < 0 || bindingAdapterPosition5 >= list.size() || bindingAdapterPosition6 >= list.size())) {
                                TodoItem remove = list.remove(bindingAdapterPosition5);
                                list.add(bindingAdapterPosition6, remove);
                                widgetItemAdapter.notifyItemMoved(bindingAdapterPosition5, bindingAdapterPosition6);
                            }
                            // Only this path returns true; a refused reminder move falls out of
                            // the switch with false.
                            result = success;
                            break;
                        }
                    }
                }
        }
        return result;
    }

    @Override
    public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        int mode = this.mode;
        BaseActivity host = this.activity;
        switch (mode) {
            case 2:
                super.onSelectedChanged(viewHolder, actionState);
                // actionState 2 is ItemTouchHelper.ACTION_STATE_DRAG; the holder is null when a
                // selection ends, so only the start of a drag dims the row.
                if (actionState == 2 && viewHolder != null) {
                    viewHolder.itemView.setAlpha(0.75f);
                    return;
                }
                return;
            case 3:
                super.onSelectedChanged(viewHolder, actionState);
                if (actionState == 2 && viewHolder != null) {
                    viewHolder.itemView.setAlpha(0.75f);
                    return;
                }
                return;
            case 4:
                super.onSelectedChanged(viewHolder, actionState);
                // Marks a drag in progress on the host even when the holder is null; clearView
                // clears the flag again.
                if (actionState == 2) {
                    ((ReminderActivityR) host).hasLoaded = true;
                    // Lifts the row with 0.85 alpha and a 1.02 scale, both reset in clearView.
                    if (viewHolder != null) {
                        viewHolder.itemView.setAlpha(0.85f);
                        viewHolder.itemView.setScaleX(1.02f);
                        viewHolder.itemView.setScaleY(1.02f);
                        return;
                    }
                    return;
                }
                return;
            // Quote modes keep the base selection behavior.
            default:
                super.onSelectedChanged(viewHolder, actionState);
                return;
        }
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        switch (this.mode) {
            case 0:
                // -1 means the row is already unbound, so the swipe removes nothing.
                int adapterPosition = viewHolder.getAdapterPosition();
                if (adapterPosition == -1) {
                    return;
                }
                CustomQuotesConfigActivity quotesActivity = (CustomQuotesConfigActivity) this.activity;
                // The item is removed from the backing list before the adapter is notified, so the
                // adapter's count matches its data.
                quotesActivity.quotes.remove(adapterPosition);
                quotesActivity.adapter.notifyItemRemoved(adapterPosition);
                return;
            case 1:
                int adapterPosition2 = viewHolder.getAdapterPosition();
                if (adapterPosition2 == -1) {
                    return;
                }
                CustomQuotesConfigActivityR quotesActivityR = (CustomQuotesConfigActivityR) this.activity;
                quotesActivityR.quotes.remove(adapterPosition2);
                quotesActivityR.adapter.notifyItemRemoved(adapterPosition2);
                return;
            // Other modes ignore swipes.
            default:
                return;
        }
    }

    /**
     * Swipe-only setup: drag flags 0 and swipe flags 12, which is ItemTouchHelper LEFT|RIGHT.
     */
    public ReorderSwipeCallback(BaseActivity activity, int mode) {
        super(0, 12);
        this.mode = mode;
        this.activity = activity;
    }
}
