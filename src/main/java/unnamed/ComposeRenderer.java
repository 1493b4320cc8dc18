package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.BoxWithConstraintsKt;
import androidx.compose.foundation.layout.BoxWithConstraintsScope;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.ProvidableCompositionLocal;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.GraphicsLayerModifierKt;
import androidx.compose.ui.viewinterop.AndroidView_androidKt;

import com.kyant.backdrop.Backdrop;
import com.kyant.backdrop.backdrops.EmptyBackdropKt;
import com.kyant.backdrop.backdrops.LayerBackdrop;
import com.kyant.backdrop.backdrops.LayerBackdropKt;
import com.renroza.liquidglass.widgets.R;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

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

    /**
     * What a glass tab bar gives its tabs: a ValueSupplier2 of how far the bar's thumb is pressed
     * (0 to 1, RendererSupplier kind 2), which the tabs grow with; outside a bar, 0.
     */
    public static final ProvidableCompositionLocal SHARED_LOCAL = CompositionLocalKt.staticCompositionLocalOf(
            () -> (ValueSupplier2) () -> 0.0f);

    /** The colour of a glass tab bar's surface: white at 10%. */
    public static final long BAR_COLOR = ComposeInterop.withAlpha(0.1f, ComposeInterop.WHITE);

    /** The colour that a glass tab bar shows its tabs in under its thumb. */
    public static final long ACCENT = 0xFF0088FF00000000L;

    /**
     * A glass tab bar over tabs (NamedValue2: label and icon resource), on the empty backdrop:
     * selectedIndex supplies the selected tab, onTabSelected takes a tapped or dragged-to one.
     * ScopedInvoker kind 0 re-runs it.
     */
    public final void render(List tabs, ValueSupplier2 selectedIndex, Function1 onTabSelected, ComposerImpl composer, int changed) {
        composer.startRestartGroup(-1340626437);
        boolean invalid = composer.f(tabs) | composer.h(onTabSelected);
        Object content = composer.J();
        if (invalid || content == EmptySlotSentinel.EMPTY) {
            content = new ComposeColors(-1202337046, true, new ContentRenderer(tabs, onTabSelected, 0));
            composer.c0(content);
        }
        render(selectedIndex, onTabSelected, Modifier.Companion, tabs.size(), EmptyBackdropKt.emptyBackdrop(), (ComposeColors) content, composer, 0);
        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.updateScope(new ScopedInvoker(this, tabs, selectedIndex, onTabSelected, changed, 0));
        }
    }

    /**
     * A glass tab bar of tabCount tabs (content, laid out in a row) over backdrop: the bar and its
     * thumb as ListAnimationContent draws them within the bar's constraints, in BAR_COLOR, the tabs
     * under the thumb in ACCENT. ComposeContentLambda re-runs it.
     */
    public final void render(ValueSupplier2 selectedIndex, Function1 onTabSelected, Modifier modifier, int tabCount,
            Backdrop backdrop, ComposeColors content, ComposerImpl composer, int changed) {
        composer.startRestartGroup(1554939327);
        LayerBackdrop tinted = LayerBackdropKt.rememberLayerBackdrop(null, null, composer, 0, 3);
        ListAnimationContent bar = new ListAnimationContent(selectedIndex, onTabSelected, backdrop, BAR_COLOR, content, tinted, tabCount, ACCENT);
        Function3 barContent = (scope, barComposer, flags) ->
                bar.invoke(new ConstraintsScope(ComposeInterop.constraints((BoxWithConstraintsScope) scope)), barComposer, flags);
        BoxWithConstraintsKt.BoxWithConstraints(modifier, Alignment.Companion.getTopStart(), false,
                (Function3) LambdaFactory.remember(-1929163658, barContent, composer), composer, 0, 0);
        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.updateScope(new ComposeContentLambda(this, selectedIndex, onTabSelected, modifier, tabCount, backdrop, content, changed));
        }
    }

    /** A tab of a glass tab bar, as renderItem lays it out, with content a ComposeColors. ScopedInvoker kind 1 re-runs it. */
    public final void renderWithColors(RowScope scope, ValueSupplier2 onClick, ComposeColors content, ComposerImpl composer, int changed) {
        composer.startRestartGroup(-1611934316);
        renderItem(scope, onClick, (Function3) content::invoke, composer, changed);
        ScopeUpdateScope update = composer.endRestartGroup();
        if (update != null) {
            update.updateScope(new ScopedInvoker(this, scope, onClick, content, changed, 1));
        }
    }

    /**
     * A tab of a glass tab bar: an equal share of the bar's row (scope), its content in a column
     * centred both ways; tapping it runs onClick; it grows by up to 10% as the bar's thumb is
     * pressed (SHARED_LOCAL).
     */
    public final void renderItem(RowScope scope, ValueSupplier2 onClick, Function3 content, ComposerImpl composer, int changed) {
        ValueSupplier2 pressed = (ValueSupplier2) composer.consume(SHARED_LOCAL);
        Modifier tab = SizeKt.fillMaxHeight(scope.weight(Modifier.Companion, 1.0f, true), 1.0f);
        tab = ComposeInterop.clickable(tab, null, null, () -> {
            onClick.invoke();
            return Unit.INSTANCE;
        });
        tab = GraphicsLayerModifierKt.graphicsLayer(tab, layer -> {
            float scale = 1.0f + 0.1f * ((Number) pressed.invoke()).floatValue();
            layer.setScaleX(scale);
            layer.setScaleY(scale);
            return Unit.INSTANCE;
        });
        ColumnKt.Column(tab, Arrangement.INSTANCE.getCenter(), Alignment.Companion.getCenterHorizontally(), content, composer, 0, 0);
    }
}
