package unnamed;

import android.content.Context;
import android.util.AttributeSet;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.platform.AbstractComposeView;

/**
 * Base of the app's Compose-drawn views (glass buttons, rings, switches): a View whose content is
 * composed by {@link #content}.
 */
public abstract class ClickTaskRunner extends AbstractComposeView {

    public ClickTaskRunner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The view's composable content. */
    public abstract void content(Composer composer, int changed);

    @Override
    public final void Content(Composer composer, int changed) {
        content(composer, changed);
    }

    /** Composes the content now rather than when the view is attached. */
    public final void execute() {
        createComposition();
    }
}
