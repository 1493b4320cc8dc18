package unnamed;

import android.content.Context;
import android.content.Intent;

import com.renroza.liquidglass.widgets.helper.WidgetTapAction;

import java.util.concurrent.Callable;

/**
 * Background preparation of a widget's single-tap action while its double-tap window runs, so the
 * action can start at once when the window ends. kind 1 is the only kind WidgetTapService submits.
 */
public final class PrepareTask implements Callable<WidgetTapAction.Prepared> {

    public final Context context;
    public final Intent action;
    public final int kind;

    public PrepareTask(Context context, Intent action, int kind) {
        this.context = context;
        this.action = action;
        this.kind = kind;
    }

    @Override
    public final WidgetTapAction.Prepared call() {
        return WidgetTapAction.prepare(context, action);
    }
}
