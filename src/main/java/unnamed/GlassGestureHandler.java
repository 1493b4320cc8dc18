package unnamed;

import androidx.compose.foundation.gestures.ForEachGestureKt;
import androidx.compose.ui.input.pointer.PointerInputEventHandler;
import androidx.compose.ui.input.pointer.PointerInputScope;

import kotlin.coroutines.Continuation;

/**
 * The pointer input of the glass controls: each gesture is watched (GestureCallbacks) and handed
 * to the target's callbacks. type 16: target is a glass thumb (WallpaperRenderer); any other
 * type: target is a glass effect (LiquidGlassEffect).
 */
public final class GlassGestureHandler implements PointerInputEventHandler {
    public final int type;
    public final Object target;

    public GlassGestureHandler(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public Object invoke(PointerInputScope scope, Continuation continuation) {
        switch (type) {
            case 16: {

                WallpaperRenderer r = (WallpaperRenderer) target;

                // GestureCallbacks receives these in the order p1, p4, p3, p2, not the order they
                // are created in.
                LiquidGlassAnimator p1 = new LiquidGlassAnimator(r, 0);
                LiquidGlassAnimator p2 = new LiquidGlassAnimator(r, 1);
                RendererTask p3 = new RendererTask(r, 0);
                ScopedRendererTask p4 = new ScopedRendererTask(3, r, scope);

                GestureCallbacks runnable = new GestureCallbacks(p1, p4, (kotlin.jvm.functions.Function0) p3, p2, null);

                return ForEachGestureKt.awaitEachGesture(scope, runnable, continuation);
            }
            default: {
                // Every type other than 16 must hold a LiquidGlassEffect.
                LiquidGlassEffect r = (LiquidGlassEffect) target;

                GlassShaderInvoker p1 = new GlassShaderInvoker(r, 1);
                GlassShaderInvoker p2 = new GlassShaderInvoker(r, 2);
                ActionTask p3 = new ActionTask(10, r);
                EffectTask p4 = new EffectTask(4, r);


                GestureCallbacks runnable = new GestureCallbacks(p1, p4, (kotlin.jvm.functions.Function0) p3, p2, null);

                return ForEachGestureKt.awaitEachGesture(scope, runnable, continuation);
            }
        }
    }
}
