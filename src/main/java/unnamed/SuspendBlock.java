package unnamed;

import androidx.compose.animation.core.Animatable;
import androidx.compose.animation.core.AnimationSpecKt;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.ui.geometry.Offset;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Suspend blocks that R8 merged into one class, told apart by kind. The one-argument block (kind
 * -1, a Function1 of its continuation) does nothing. The others are launched blocks of the tab
 * bar (Function2 of the scope and continuation): kind 4 springs the bar's drag offset (an
 * Animatable, first) back to 0 after a drag; kind 10 follows the selected index that first
 * supplies and sets it as the current tab of second (a WidgetInfo3); kind 12 moves the bar's drag
 * offset (first) on by the horizontal part of a drag amount (second, an Offset); kind 3 follows
 * the current tab of first (a WidgetInfo3), hands each one to third (the bar's onTabSelected)
 * and moves the bar's thumb (second, a WallpaperRenderer) to it.
 */
public final class SuspendBlock extends SuspendLambda implements Function1<Object, Object>, Function2<Object, Object, Object> {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public int label;

    public SuspendBlock(Continuation continuation) {
        super(1, continuation);
        this.kind = -1;
        this.first = null;
        this.second = null;
        this.third = null;
    }

    public SuspendBlock(Object first, Continuation continuation, int kind) {
        this(first, null, continuation, kind);
    }

    public SuspendBlock(Object first, Object second, Continuation continuation, int kind) {
        this(first, second, null, continuation, kind);
    }

    public SuspendBlock(Object first, Object second, Object third, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Continuation create(Continuation continuation) {
        return new SuspendBlock(continuation);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new SuspendBlock(first, second, third, completion, kind);
    }

    @Override
    public final Object invoke(Object obj) {
        Continuation continuation = (Continuation) obj;
        SuspendBlock suspendBlock = new SuspendBlock(continuation);
        Unit unit = Unit.INSTANCE;
        suspendBlock.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((SuspendBlock) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // The incoming result goes through throwOnFailure; the block itself produces only Unit.
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (kind) {
            case 4: {
                if (label == 0) {
                    ResultKt.throwOnFailure(obj);
                    label = 1;
                    Animatable offset = (Animatable) first;
                    Object result = offset.animateTo(0.0f, AnimationSpecKt.spring(1.0f, 300.0f, 0.5f), offset.getVelocity(), null, this);
                    if (result == suspended) {
                        return suspended;
                    }
                } else {
                    ResultKt.throwOnFailure(obj);
                }
                return Unit.INSTANCE;
            }
            case 3: {
                if (label == 0) {
                    ResultKt.throwOnFailure(obj);
                    label = 1;
                    WidgetInfo3 currentTab = (WidgetInfo3) first;
                    WallpaperRenderer thumb = (WallpaperRenderer) second;
                    Function1 onTabSelected = (Function1) third;
                    FlowCollector selectTab = (value, continuation) -> {
                        int index = ((Number) value).intValue();
                        onTabSelected.invoke(index);
                        return thumb.moveTo(index, continuation);
                    };
                    Object result = SnapshotStateKt.snapshotFlow(currentTab::getInt).collect(selectTab, this);
                    if (result == suspended) {
                        return suspended;
                    }
                } else {
                    ResultKt.throwOnFailure(obj);
                }
                return Unit.INSTANCE;
            }
            case 10: {
                if (label == 0) {
                    ResultKt.throwOnFailure(obj);
                    label = 1;
                    ValueSupplier2 selectedIndex = (ValueSupplier2) first;
                    WidgetInfo3 currentTab = (WidgetInfo3) second;
                    FlowCollector setTab = (value, continuation) -> {
                        currentTab.setIndex(((Number) value).intValue());
                        return Unit.INSTANCE;
                    };
                    Object result = SnapshotStateKt.snapshotFlow(selectedIndex::invoke).collect(setTab, this);
                    if (result == suspended) {
                        return suspended;
                    }
                } else {
                    ResultKt.throwOnFailure(obj);
                }
                return Unit.INSTANCE;
            }
            case 12: {
                if (label == 0) {
                    ResultKt.throwOnFailure(obj);
                    label = 1;
                    Animatable offset = (Animatable) first;
                    float dragX = Float.intBitsToFloat((int) (((Offset) second).getPackedValue() >> 32));
                    Object result = offset.snapTo(((Number) offset.getValue()).floatValue() + dragX, this);
                    if (result == suspended) {
                        return suspended;
                    }
                } else {
                    ResultKt.throwOnFailure(obj);
                }
                return Unit.INSTANCE;
            }
            default:
                ResultKt.throwOnFailure(obj);
                return Unit.INSTANCE;
        }
    }
}
