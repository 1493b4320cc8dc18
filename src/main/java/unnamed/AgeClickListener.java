package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;

import com.renroza.liquidglass.widgets.activities.AgeTrackerConfigActivity;
import com.renroza.liquidglass.widgets.activities.AgeTrackerConfigActivityResp;
import com.renroza.liquidglass.widgets.componants.tap_counter.AgeTrackerWidgetProvider;
import com.renroza.liquidglass.widgets.componants.tap_counter.AgeTrackerWidgetProviderResp;
import com.renroza.liquidglass.widgets.helper.BirthdatePerson;
import com.renroza.liquidglass.widgets.helper.BirthdateStore;

import java.util.ArrayList;

/**
 * A person row of the age tracker screens. Action 0 (a tap on the row) opens the edit dialog for
 * that person; any other action (the delete button) removes the person, stores the list, shows it
 * again and redraws the widget. The adapter's mode tells the screen: 0 AgeTrackerConfigActivity,
 * 1 AgeTrackerConfigActivityResp.
 */
public final class AgeClickListener implements View.OnClickListener {
    public final NoteViewHolder2 holder;
    public final int action;

    public AgeClickListener(NoteViewHolder2 holder, int action) {
        this.holder = holder;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        int position = holder.getBindingAdapterPosition();
        MultiTypeAdapter adapter = holder.adapter;
        int mode = adapter.mode;
        ArrayList<BirthdatePerson> persons;
        int widgetId;
        View emptyView;
        if (mode == 0) {
            AgeTrackerConfigActivity screen = (AgeTrackerConfigActivity) adapter.source;
            if (action == 0) {
                screen.showEditDialog(position);
                return;
            }
            persons = screen.persons;
            widgetId = screen.widgetId;
            emptyView = screen.emptyView;
        } else {
            AgeTrackerConfigActivityResp screen = (AgeTrackerConfigActivityResp) adapter.source;
            if (action == 0) {
                screen.showEditDialog(position);
                return;
            }
            persons = screen.persons;
            widgetId = screen.widgetId;
            emptyView = screen.emptyView;
        }
        // -1 means the row is no longer bound to a position.
        if (position < 0 || position >= persons.size()) {
            return;
        }
        persons.remove(position);
        BirthdateStore.savePersons(view.getContext(), widgetId, persons);
        adapter.notifyItemRemoved(position);
        adapter.notifyItemRangeChanged(0, persons.size());
        if (emptyView != null) {
            emptyView.setVisibility(persons.isEmpty() ? View.VISIBLE : View.GONE);
        }
        refreshWidget(view.getContext(), mode, widgetId);
    }

    /** Redraws the age tracker widget the screen edits: mode 0 AgeTrackerWidgetProvider, else the Resp one. */
    public static void refreshWidget(Context context, int mode, int widgetId) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (mode == 0) {
            AgeTrackerWidgetProvider.updateWidget(context, manager, widgetId, manager.getAppWidgetOptions(widgetId));
        } else {
            AgeTrackerWidgetProviderResp.updateWidget(context, manager, widgetId, manager.getAppWidgetOptions(widgetId));
        }
    }
}
