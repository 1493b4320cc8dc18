package unnamed;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.PhotoActivityCircle;
import com.renroza.liquidglass.widgets.activities.WidgetConfigActivity;
import com.renroza.liquidglass.widgets.activities.WidgetCustomAppConfigActivityRN;
import com.renroza.liquidglass.widgets.activities.WidgetCustomAppConfigActivityResp;
import com.renroza.liquidglass.widgets.helper.Shape;
import com.google.android.material.snackbar.Snackbar;

/**
 * One click handler serves several lists. kind selects the branch, and the adapter and data casts
 * in that branch must match it. Kinds 0 to 3 expect an IconGridAdapter (the custom app launcher's
 * icon and emoji grids), kind 4 a ShapeAdapter (the photo screen's shapes), and any other kind is
 * handled as a widget background pick.
 */
public final class ItemClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final RecyclerView.Adapter adapter;
    public final int position;
    public final Object data;

    public ItemClickListener(RecyclerView.Adapter adapter, int position, Object item, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.position = position;
        this.data = item;
    }

    /**
     * Always builds kind 5, which falls into the default branch.
     */
    public ItemClickListener(WidgetItemAdapter adapter, ThemeViewHolder item, int position) {
        this.kind = 5;
        this.adapter = adapter;
        this.data = item;
        this.position = position;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch (this.kind) {
            case 0: {
                IconGridAdapter adapter = (IconGridAdapter) this.adapter;
                LabelIndexPair item = (LabelIndexPair) this.data;
                int oldPosition = adapter.selectedPosition;
                adapter.selectedPosition = this.position;
                // Both the old and the new row are refreshed so the highlight moves. If the old
                // one were left out, two rows would stay marked.
                adapter.notifyItemChanged(oldPosition);
                adapter.notifyItemChanged(adapter.selectedPosition);
                // Each kind expects a fragment of its own type behind adapter.host, so a wrong
                // pairing fails here with a ClassCastException.
                Fragment cf = (CustomIconFragment) ((TargetHolder) adapter.host).target;
                if (cf.getActivity() instanceof WidgetCustomAppConfigActivityRN) {
                    WidgetCustomAppConfigActivityRN a = (WidgetCustomAppConfigActivityRN) cf.getActivity();
                    a.emojiValue = item.label;
                    // The key records how emojiValue is read: a custom label here, a plain emoji
                    // in kinds 2 and 3.
                    a.emojiKey = "custom";
                }
                break;
            }
            case 1: {
                IconGridAdapter adapter = (IconGridAdapter) this.adapter;
                NamedValue3 item = (NamedValue3) this.data;
                int oldPosition = adapter.selectedPosition;
                adapter.selectedPosition = this.position;
                adapter.notifyItemChanged(oldPosition);
                adapter.notifyItemChanged(adapter.selectedPosition);
                Fragment cf = (CustomIconFragment2) ((TargetHolder) adapter.host).target;
                if (cf.getActivity() instanceof WidgetCustomAppConfigActivityResp) {
                    WidgetCustomAppConfigActivityResp a = (WidgetCustomAppConfigActivityResp) cf.getActivity();
                    a.emojiValue = item.name;
                    a.emojiKey = "custom";
                }
                break;
            }
            case 2: {
                IconGridAdapter adapter = (IconGridAdapter) this.adapter;
                String emoji = (String) this.data;
                int oldPosition = adapter.selectedPosition;
                adapter.selectedPosition = this.position;
                adapter.notifyItemChanged(oldPosition);
                adapter.notifyItemChanged(adapter.selectedPosition);
                Fragment cf = (PresetIconFragment) ((TargetHolder) adapter.host).target;
                if (cf.getActivity() instanceof WidgetCustomAppConfigActivityRN) {
                    WidgetCustomAppConfigActivityRN a = (WidgetCustomAppConfigActivityRN) cf.getActivity();
                    a.emojiValue = emoji;
                    a.emojiKey = "emoji";
                }
                break;
            }
            case 3: {
                IconGridAdapter adapter = (IconGridAdapter) this.adapter;
                String emoji = (String) this.data;
                int oldPosition = adapter.selectedPosition;
                adapter.selectedPosition = this.position;
                adapter.notifyItemChanged(oldPosition);
                adapter.notifyItemChanged(adapter.selectedPosition);
                Fragment cf = (PresetIconFragment2) ((TargetHolder) adapter.host).target;
                if (cf.getActivity() instanceof WidgetCustomAppConfigActivityResp) {
                    WidgetCustomAppConfigActivityResp a = (WidgetCustomAppConfigActivityResp) cf.getActivity();
                    a.emojiValue = emoji;
                    a.emojiKey = "emoji";
                }
                break;
            }
            case 4: {
                ShapeAdapter adapter = (ShapeAdapter) this.adapter;
                Shape shapeType = (Shape) this.data;
                int oldPosition = adapter.selectedPosition;
                // Tapping the shape that is already selected does nothing, which avoids a
                // redundant radius update.
                if (oldPosition != this.position) {
                    adapter.selectedPosition = this.position;
                    adapter.notifyItemChanged(oldPosition);
                    adapter.notifyItemChanged(adapter.selectedPosition);
                    PhotoActivityCircle a = adapter.activity;
                    a.selectedShapeIndex = shapeType.id;
                    a.updateShapeRadius(shapeType.id);
                }
                break;
            }
            default: {
                WidgetItemAdapter adapter = (WidgetItemAdapter) this.adapter;
                ThemeViewHolder holder = (ThemeViewHolder) this.data;
                WidgetConfigActivity a = (WidgetConfigActivity) adapter.host;
                // While an update is running, further clicks are dropped before any animation or
                // selection change.
                if (a.flag) {
                    Log.d("WidgetConfigActivity",
                            "Widget update in progress, ignoring click");
                    break;
                }
                Animation anim = AnimationUtils.loadAnimation(a, R.anim.selected_item_animation);
                holder.itemView.startAnimation(anim);
                // The selected background lives on the activity, so the adapter only has to rebind
                // both affected rows.
                int oldPosition = a.savedBackground;
                a.savedBackground = this.position;
                adapter.notifyItemChanged(oldPosition);
                adapter.notifyItemChanged(a.savedBackground);
                holder.itemView.performHapticFeedback(1);
                int backgroundIndex = a.savedBackground;
                if (a.flag) {
                    Log.d("WidgetConfigActivity",
                            "Widget update already in progress, skipping");
                    break;
                }
                // The flag is set before the worker thread starts. Here it is cleared only when
                // the setup below throws.
                a.flag = true;
                try {
                    // Mode 0 is MODE_PRIVATE. The key holds one entry per provider and widget, for
                    // example "Provider_background_42".
                    SharedPreferences prefs = a.getSharedPreferences("WidgetBackgroundPrefs", 0);
                    String prefKey = a.providerClassName + "_background_" + a.widgetId;
                    // apply() writes asynchronously and does not report failure.
                    prefs.edit().putInt(prefKey, backgroundIndex).apply();
                    Log.d("WidgetConfigActivity", "Saved background index: " +
                            backgroundIndex + " for widget: " + prefKey);
                    Snackbar toast = Snackbar.make(
                            a.findViewById(R.id.background_recycler_view),
                            "Updating widget...", -2);
                    toast.show();
                    // The widget is updated off the main thread, and the toast is passed along to
                    // it.
                    new Thread(new WidgetUpdateTask4(a, toast, 0)).start();
                } catch (Exception e) {
                    Log.e("WidgetConfigActivity",
                            "Error in updateWidgetBackground", e);
                    a.flag = false;
                    Snackbar.make(a.findViewById(R.id.background_recycler_view),
                            "Error updating widget. Please try again.", -1).show();
                }
                break;
            }
        }
    }
}
