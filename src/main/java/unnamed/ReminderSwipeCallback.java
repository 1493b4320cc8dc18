package unnamed;

import android.content.Intent;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.activities.ReminderActivity;
import com.renroza.liquidglass.widgets.componants.creative.ReminderWidgetProvider;
import com.renroza.liquidglass.widgets.helper.ReminderOrderHelper;
import com.renroza.liquidglass.widgets.helper.TodoItem;

import java.util.ArrayList;

/**
 * Drag to reorder the rows of ReminderActivity (as ReorderSwipeCallback mode 4 does for
 * ReminderActivityR). Checked reminders can't be dragged or passed; swiping is off. When a drag
 * ends the new order is saved for the widget and the widget is told to reload.
 */
public final class ReminderSwipeCallback extends ItemTouchHelper.SimpleCallback {
    public final ReminderActivity activity;

    public ReminderSwipeCallback(ReminderActivity activity) {
        // Drags up and down; no swipe directions.
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        this.activity = activity;
    }

    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getBindingAdapterPosition();
        ArrayList<TodoItem> list = (ArrayList<TodoItem>) activity.adapter.items;
        if (position == -1 || position >= list.size() || list.get(position).isChecked()) {
            return 0;
        }
        return super.getMovementFlags(recyclerView, viewHolder);
    }

    @Override
    public final boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getBindingAdapterPosition();
        int to = target.getBindingAdapterPosition();
        WidgetItemAdapter adapter = activity.adapter;
        ArrayList<TodoItem> list = (ArrayList<TodoItem>) adapter.items;
        if (from == -1 || to == -1 || from >= list.size() || to >= list.size()
                || list.get(from).isChecked() || list.get(to).isChecked()) {
            return false;
        }
        list.add(to, list.remove(from));
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            activity.hasLoaded = true;
            if (viewHolder != null) {
                viewHolder.itemView.setAlpha(0.85f);
                viewHolder.itemView.setScaleX(1.02f);
                viewHolder.itemView.setScaleY(1.02f);
            }
        }
    }

    @Override
    public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setAlpha(1.0f);
        viewHolder.itemView.setScaleX(1.0f);
        viewHolder.itemView.setScaleY(1.0f);
        activity.hasLoaded = false;
        WidgetItemAdapter adapter = activity.adapter;
        if (adapter == null) {
            return;
        }
        ArrayList<TodoItem> list = (ArrayList<TodoItem>) adapter.items;
        ReminderOrderHelper.saveOrder(activity, activity.widgetId, list);
        activity.showPendingCount(list);
        Intent intent = new Intent(activity, ReminderWidgetProvider.class);
        intent.setAction("com.example.todowidget.ACTION_DATA_UPDATED");
        intent.putExtra("widget_id", activity.widgetId);
        activity.sendBroadcast(intent);
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
