package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.viewinterop.AndroidView_androidKt;

import com.renroza.liquidglass.widgets.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Content of the main screen's shell (the Compose view above the fragment container): the tab
 * bar (settings, widgets, wallpapers, more apps), the edit-glass button and, while the shared
 * update state holds one, an update chip. The selected tab follows tabWidget; taps go to the
 * activity's selectTab. When the shell is first shown it restores the saved tab (restoreTab), and
 * it keeps the edit-glass button's screen bounds in shellState for the edit-glass tutorial.
 */
public final class GlassShellContent implements Function2<Composer, Integer, Unit> {
    private static final int[] TAB_IDS = {
            R.id.shell_tab_settings, R.id.shell_tab_widgets, R.id.shell_tab_wallpapers, R.id.shell_tab_more
    };

    public final WidgetInfo3 tabWidget;
    public final MainActivityResultCallback updateAction;
    public final MainActivityTask openBlurConfig;
    public final ImmutableStringList shellState;
    public final MainActivityTask restoreTab;

    private final Function1<Context, View> factory;
    private final Function1<View, Unit> update;

    public GlassShellContent(WidgetInfo3 tabWidget, MainActivityResultCallback updateAction, MainActivityTask openBlurConfig,
                             ImmutableStringList shellState, MainActivityTask restoreTab) {
        this.tabWidget = tabWidget;
        this.updateAction = updateAction;
        this.openBlurConfig = openBlurConfig;
        this.shellState = shellState;
        this.restoreTab = restoreTab;
        this.factory = this::createBar;
        this.update = bar -> {
            bind(bar);
            return Unit.INSTANCE;
        };
    }

    @Override
    public Unit invoke(Composer composer, Integer changed) {
        // Nothing this content reads comes in through its parameters, so an unchanged call can be
        // skipped; the bar itself follows the state it reads in update.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return Unit.INSTANCE;
        }
        AndroidView_androidKt.AndroidView(factory, Modifier.Companion, update, composer, 0, 0);
        return Unit.INSTANCE;
    }

    private View createBar(Context context) {
        View bar = LayoutInflater.from(context).inflate(R.layout.glass_shell_bar, null, false);
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int tab = i;
            bar.findViewById(TAB_IDS[i]).setOnClickListener(v -> restoreTab.activity.selectTab(tab, true));
        }
        View edit = bar.findViewById(R.id.shell_edit_glass);
        edit.setOnClickListener(v -> openBlurConfig.run());
        edit.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            Rect rect = new Rect();
            if (v.getGlobalVisibleRect(rect)) {
                shellState.bounds = rect;
            }
        });
        bar.findViewById(R.id.shell_update).setOnClickListener(v -> {
            UpdateState state = UpdateStateStore.sharedState.getValue();
            if (state != null) {
                updateAction.onSuccess(state.info);
            }
        });
        // The saved tab is restored once the bar is attached, after the activity's onCreate.
        bar.post(restoreTab);
        return bar;
    }

    private void bind(View bar) {
        int selected = tabWidget.getInt();
        for (int i = 0; i < TAB_IDS.length; i++) {
            // -1 (nothing chosen yet) and any unknown tab count as the widgets tab, as in selectTab.
            boolean isSelected = i == selected || (i == 1 && (selected < 0 || selected > 3));
            bar.findViewById(TAB_IDS[i]).setSelected(isSelected);
        }
        bar.findViewById(R.id.shell_update).setVisibility(UpdateStateStore.sharedState.getValue() != null ? View.VISIBLE : View.GONE);
    }
}
