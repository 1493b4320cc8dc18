/*
 * Coroutine step that reads the activity's cutout and status-bar insets and passes them to the
 * placement's WebView by running setSafeAreaInsets with a JavaScript object literal.
 */
package unnamed;

import com.onesignal.common.ViewUtils;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import android.app.Activity;
import android.webkit.WebView;

import java.util.Arrays;

public final class SafeAreaInjector extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AdPlacement placement;

    public SafeAreaInjector(AdPlacement toDraw, Continuation completion) {
        super(2, completion);
        this.placement = toDraw;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return (Continuation)(new SafeAreaInjector(this.placement, completion));
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Each invocation builds a fresh instance for the given continuation before running the
        // body; the scope argument is only cast and never read.
        return ((SafeAreaInjector)this.create((DataSourceProvider)scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        Object[] insetValues = new Object[4];
        Activity activity = this.placement.activity;
        int[] insets = ViewUtils.INSTANCE.getCutoutAndStatusBarInsets(activity);
        // Inset array positions 0 to 3 are written as top, bottom, right and left, matching the
        // placeholder order in the format string.
        insetValues[0] = insets[0];
        insetValues[1] = insets[1];
        insetValues[2] = insets[2];
        insetValues[3] = insets[3];
        String insetsObject = String.format("{\n   top: %d,\n   bottom: %d,\n   right: %d,\n   left: %d,\n}", Arrays.copyOf(insetValues, insetValues.length));
        Object[] scriptArgs = new Object[]{insetsObject};
        // For insets 24, 0, 0, 0 the script becomes setSafeAreaInsets called with an object whose
        // top is 24 and whose other three fields are 0.
        String script = String.format("setSafeAreaInsets(%s)", Arrays.copyOf(scriptArgs, scriptArgs.length));
        WebView webView = this.placement.webView;
        // No callback is passed, so the script's return value is discarded.
        webView.evaluateJavascript(script, (android.webkit.ValueCallback)null);
        return Unit.INSTANCE;
    }
}
