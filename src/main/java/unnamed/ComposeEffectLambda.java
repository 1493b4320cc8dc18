package unnamed;

import android.content.Context;
import android.view.View;

import kotlin.jvm.functions.Function0;

/**
 * No-argument lambdas of Compose UI that R8 merged into one class, told apart by kind. Kind 5 is
 * the lazy input method manager of a view's text input (Compose's InputMethodManagerImpl, target
 * its DispatchHolder, whose delegate is the view).
 */
public final class ComposeEffectLambda implements Function0 {
    public final int kind;
    public final Object target;

    public ComposeEffectLambda(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 5: {
                View view = (View) ((DispatchHolder) target).delegate;
                return view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            default:
                throw new IllegalStateException("ComposeEffectLambda kind " + kind);
        }
    }
}
