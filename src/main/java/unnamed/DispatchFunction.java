/*
 * One three-argument callback whose behavior is fixed by kind at construction. Kind 0 passes p1 as
 * a Throwable to a ResumeCallback, kind 1 draws an icon with a label in Compose, kind 2 clears a
 * CancellableState's owner and releases it, and any other kind signals a CompletionSignal. target
 * is cast to the type its kind expects on every call, so kind and target must match. Every branch
 * returns Unit.
 */
package unnamed;

import androidx.compose.foundation.ImageKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.ColorFilter;
import androidx.compose.ui.graphics.painter.Painter;
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontWeight;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class DispatchFunction implements Function3 {
    public final int kind;
    public final Object target;

    public DispatchFunction(int arity, Object function) {
        this.kind = arity;
        this.target = function;
    }

    /**
     * The nodeList argument is not stored; this form always builds kind 2.
     */
    public DispatchFunction(CancellableState jobSupport, ContinuationDelegate nodeList) {
        this.kind = 2;
        this.target = jobSupport;
    }

    @Override
    public final Object invoke(Object p1, Object p2, Object p3) {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        Object target = this.target;
        switch(kind) {
            case 0: {
                ((ResumeCallback)target).invoke(((Throwable)p1));
                return unit;
            }
            case 1: {
                NamedValue2 entry = (NamedValue2)target;
                Composer composer = (Composer)p2;
                int flags = (Integer)p3;
                // flags 16 gives (16 & 17) == 16, so the first argument is false and the second 0;
                // any other mix of bits 0 and 4 passes true.
                if(composer.shouldExecute((flags & 17) != 16, flags & 1)) {
                    int iconId = entry.value;
                    String label = entry.name;
                    Painter resource = PainterResources_androidKt.painterResource(iconId, composer, 0);
                    long tint = ComposeRenderer.TINT;
                    ColorFilter action = ComposeInterop.tint(5, tint);
                    // The icon is drawn at 22 with the shared tint, and the label doubles as its
                    // content description.
                    ImageKt.Image(resource, label, ComposeInterop.size(Modifier.Companion, 22.0f), null, null, 0.0f, action, composer, 1573256, 56);
                    TextStyle labelStyle = ComposeInterop.textStyle(tint, 11, FontWeight.Companion.getMedium());
                    // The label is drawn at text size 11 in medium weight with the same tint as
                    // the icon.
                    ComposeInterop.text(label, null, labelStyle, 0, false, 0, 0, composer, 384);
                }
                else {
                    // When the group is skipped nothing is emitted and the composer jumps past it.
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 2: {
                // The owner is cleared through the shared OWNER updater before release is called.
                CancellableState.OWNER.set(((CancellableState)target), null);
                ((CancellableState)target).release(null);
                return unit;
            }
           default: {
                ((CompletionSignal)target).signal();
                return unit;
            }
        }
    }
}
