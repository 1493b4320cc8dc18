package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.viewinterop.AndroidView_androidKt;

import com.renroza.liquidglass.widgets.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Renders the app's Compose content; INSTANCE is the shared renderer.
 */
public final class ComposeRenderer {
    public static final ComposeRenderer INSTANCE = new ComposeRenderer();

    private static final int[] TAB_IDS = {
            R.id.shell_tab_settings, R.id.shell_tab_widgets, R.id.shell_tab_wallpapers, R.id.shell_tab_more
    };

    private ComposeRenderer() {
    }

    /**
     * The main screen's shell bar in function form (MainActivity shows it through
     * GlassShellContent): the tabs follow tabWidget, a tapped tab's index goes to onTabSelected,
     * the edit-glass button runs onEditGlass, the update chip hands the shared update's info to
     * onUpdate, and onAttached runs once the bar is attached. DeferredInvoker kind 0 re-runs it
     * when the state it read changes.
     */
    public final void Content(WidgetInfo3 tabWidget, Function1 onTabSelected, Function0 onEditGlass,
            Function1 onUpdate, Function0 onAttached, Composer composer, int changed) {
        composer = composer.startRestartGroup(-1802554172);
        Function1<Context, View> factory = context -> {
            View bar = LayoutInflater.from(context).inflate(R.layout.glass_shell_bar, null, false);
            for (int i = 0; i < TAB_IDS.length; i++) {
                final int tab = i;
                bar.findViewById(TAB_IDS[i]).setOnClickListener(v -> onTabSelected.invoke(tab));
            }
            bar.findViewById(R.id.shell_edit_glass).setOnClickListener(v -> onEditGlass.invoke());
            bar.findViewById(R.id.shell_update).setOnClickListener(v -> {
                UpdateState state = UpdateStateStore.sharedState.getValue();
                if (state != null) {
                    onUpdate.invoke(state.info);
                }
            });
            bar.post(onAttached::invoke);
            return bar;
        };
        Function1<View, Unit> update = bar -> {
            int selected = tabWidget.getInt();
            for (int i = 0; i < TAB_IDS.length; i++) {
                // -1 (nothing chosen yet) and any unknown tab count as the widgets tab.
                boolean isSelected = i == selected || (i == 1 && (selected < 0 || selected > 3));
                bar.findViewById(TAB_IDS[i]).setSelected(isSelected);
            }
            bar.findViewById(R.id.shell_update).setVisibility(
                    UpdateStateStore.sharedState.getValue() != null ? View.VISIBLE : View.GONE);
            return Unit.INSTANCE;
        };
        AndroidView_androidKt.AndroidView(factory, Modifier.Companion, update, composer, 0, 0);
        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.updateScope(new DeferredInvoker(this, tabWidget, onTabSelected, onEditGlass, onUpdate, onAttached, changed));
        }
    }

    /**
     * The offset a tab bar's thumb is pushed by while the bar is dragged: the float that the
     * derived state holds (TranslateOffsetAction adds it to the thumb's translation).
     */
    public static float alignmentBias(ValueHolder2 offset) {
        return ((Number) offset.getValue()).floatValue();
    }

    /** The colour of a glass tab's icon and label: white, as on the other glass controls. */
    public static final long TINT = ComposeInterop.WHITE;
}
