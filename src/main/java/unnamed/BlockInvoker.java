/*
 * A single Function1 runs one of three callbacks chosen by kind, and each kind is set by its own
 * constructor. The constructor arguments are kept in the generic slots first, second and third and
 * in the int size. Kind 0 records reads made during a derived state calculation. Kind 1 turns a
 * renderer's scroll position into a clamped index and starts two coroutine jobs, and kind 2 places
 * a row of painters. The argument given to invoke must match the kind: the object read, a
 * WallpaperRenderer or a PlacementHelper.
 */
package unnamed;

import androidx.collection.MutableObjectIntMap;
import androidx.compose.animation.core.Animatable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineScope;

public final class BlockInvoker implements Function1 {
    /**
     * Selects the branch in invoke: kinds 0 and 1 have their own cases, and kind 2 uses the
     * default branch.
     */
    public final int kind;
    /**
     * Its role depends on kind: the value subtracted from the current depth in kind 0, the count
     * that bounds the index in kind 1, and the row height in kind 2.
     */
    public final int size;
    public final Object first;
    public final Object second;
    public final Object third;

    public BlockInvoker(SizedPainter[] painters, RowSpec rowSpec, int size, int[] iArr) {
        this.kind = 2;
        this.first = painters;
        this.second = rowSpec;
        this.size = size;
        this.third = iArr;
    }

    public BlockInvoker(DerivedStateImpl derivedStateImpl, SnapshotThreadState snapshotThreadState, MutableObjectIntMap openHashMap, int size) {
        this.kind = 0;
        this.first = derivedStateImpl;
        this.second = snapshotThreadState;
        this.third = openHashMap;
        this.size = size;
    }

    public BlockInvoker(int size, CoroutineScope provider, WidgetInfo3 widgetInfo3, Animatable transition) {
        this.kind = 1;
        this.size = size;
        this.first = provider;
        this.second = widgetInfo3;
        this.third = transition;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                DerivedStateImpl derivedStateImpl = (DerivedStateImpl) this.first;
                SnapshotThreadState snapshotThreadState = (SnapshotThreadState) this.second;
                MutableObjectIntMap openHashMap = (MutableObjectIntMap) this.third;
                int i = this.size;
                Unit unit = Unit.INSTANCE;
                // A calculation that reads its own state is reported through the precondition
                // helper, and null is returned instead of Unit.
                if (obj == derivedStateImpl) {
                    KotlinPreconditions.g("A derived state calculation cannot read itself");
                    return null;
                } else if (obj instanceof LifecycleHost) {
                    int i2 = snapshotThreadState.depth;
                    int c = openHashMap.findKeyIndex(obj);
                    // Stores the smaller of the current relative depth and any value already
                    // recorded for the object, so repeated reads keep the smallest. For example,
                    // depth 5 and size 2 give 3, and a stored 1 stays 1. An absent key compares
                    // against Integer.MAX_VALUE, so the new value always wins.
                    openHashMap.put(obj, Math.min(i2 - i, c >= 0 ? openHashMap.values[c] : Integer.MAX_VALUE));
                }
                return unit;
            case 1:
                CoroutineScope provider = (CoroutineScope) this.first;
                WidgetInfo3 widgetInfo3 = (WidgetInfo3) this.second;
                Animatable transition = (Animatable) this.third;
                WallpaperRenderer renderer = (WallpaperRenderer) obj;
                int i3 = this.size;
                Unit unit2 = Unit.INSTANCE;
                renderer.getClass();
                // Clamps the rounded scroll position into 0 to size-1. With size 4, a position of
                // 5.6 rounds to 6 and becomes 3, and -0.7 rounds to -1 and becomes 0.
                int round = Math.round(renderer.getScrollPosition());
                if (round < 0) {
                    round = 0;
                }
                int i4 = i3 - 1;
                if (round <= i4) {
                    i4 = round;
                }
                // The clamped index is recorded on widgetInfo3 and also passed to the position
                // update job, which runs in the renderer's scope; the transition job runs in the
                // provider scope.
                widgetInfo3.setIndex(i4);
                CoroutineBuilder.startJob(renderer.scope, null, null, new PositionUpdateBlock(renderer, i4, null), 3);
                CoroutineBuilder.startJob(provider, null, null, new SuspendBlock(transition, null, 4), 3);
                return unit2;
            default:
                SizedPainter[] painters = (SizedPainter[]) this.first;
                RowSpec rowSpec = (RowSpec) this.second;
                int[] iArr = (int[]) this.third;
                PlacementHelper placement = (PlacementHelper) obj;
                int i6 = this.size;
                Unit unit3 = Unit.INSTANCE;
                int length = painters.length;
                int i10 = 0;
                // Painters are placed in array order, the i-th at horizontal position iArr[i], so
                // iArr needs at least as many entries as there are painters.
                for (int i11 = 0; i11 < length; i11++) {
                    SizedPainter painter = painters[i11];
                    painter.getClass();
                    painter.getIntrinsicSize();
                    // Bias -1 puts an item at the top, 0 centres it and 1 puts it at the bottom.
                    // With row height 100 and item height 40, bias 0 gives round(1 × 30) = 30 and
                    // bias 1 gives 60.
                    VerticalBias verticalBias = rowSpec.alignment;
                    // Centers the item vertically, shifted by the bias.
                    int round2 = Math.round((verticalBias.bias + 1.0f) * ((i6 - painter.height) / 2.0f));
                    PlacementHelper.placeWithOffset(placement, painter, iArr[i10], round2);
                    i10++;
                }
                return unit3;
        }
    }
}
