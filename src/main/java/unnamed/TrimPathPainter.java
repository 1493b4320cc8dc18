/*
 * Draws a vector path with an optional fill brush and an optional stroke brush, showing only the
 * part between trimStart and trimEnd, both shifted by trimOffset and taken as fractions of the
 * path length. draw() rebuilds sourcePath from pathData when needsReset is set, only re-trims when
 * needsUpdate is set, and then clears both flags. trimPathCache is the path actually drawn: it
 * shares sourcePath when no trim applies and otherwise holds the trimmed segments.
 */
package unnamed;

import android.graphics.Path;

import java.util.List;

import kotlin.LazyThreadSafetyMode;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

public final class TrimPathPainter extends PathNode {
    public final PathWrapper sourcePath;
    public final LazyValue pathMeasure;
    public List pathData = EmptyList.INSTANCE;
    public PreferenceReader startBrush;
    public float startAlpha = 1f;
    public PreferenceReader endBrush;
    public float endAlpha = 1f;
    public int strokeCap = 0;
    public int strokeJoin = 0;
    public float miterLimit = 4f;
    public float trimEnd = 1f;
    public boolean needsReset = true;
    public boolean needsUpdate;
    public PathWrapper trimmedPath;
    public PathWrapper trimPathCache;
    public boolean strokeDirty = true;
    public StrokeStyle strokeStyle;
    public float strokeWidth;
    public float trimStart;
    public float trimOffset;

    public TrimPathPainter() {
        int fillType = VectorDefaults.FILL_TYPE;
        PathWrapper path = PathFactory.create();
        this.sourcePath = path;
        this.trimPathCache = path;
        // With LazyThreadSafetyMode.NONE the measure is created without synchronization on first
        // use, so it assumes access from a single thread.
        this.pathMeasure = LazyFactory.create(LazyThreadSafetyMode.NONE, DefaultSuppliers.PATH_MEASURE);
    }

    @Override
    public final void draw(Session session) {
        if (this.needsReset) {
            ThreadContextHelper.toPath(this.pathData, this.sourcePath);
            this.updateTrimPath();
        } else if (this.needsUpdate) {
            this.updateTrimPath();
        }
        this.needsReset = false;
        this.needsUpdate = false;
        PreferenceReader fillBrush = this.startBrush;
        if (fillBrush != null) {
            Session.drawPath(session, this.trimPathCache, fillBrush, this.startAlpha, null, 56);
        }
        PreferenceReader strokeBrush = this.endBrush;
        if (strokeBrush != null) {
            StrokeStyle strokeStyle_ = this.strokeStyle;
            // The stroke style is rebuilt only when it is marked dirty or has never been built, so
            // changes to width, miter, cap or join need strokeDirty set to take effect.
            if (this.strokeDirty || strokeStyle_ == null) {
                strokeStyle_ = new StrokeStyle(this.strokeWidth, this.miterLimit, this.strokeCap, this.strokeJoin);
                this.strokeStyle = strokeStyle_;
                this.strokeDirty = false;
            }
            Session.drawPath(session, this.trimPathCache, strokeBrush, this.endAlpha, strokeStyle_, 48);
        }
    }

    @Override
    public final String toString() {
        return sourcePath.toString();
    }

    public final void updateTrimPath() {
        float startFraction = this.trimStart;
        PathWrapper source = this.sourcePath;
        // A 0 to 1 window covers the whole path whatever the offset, so the source is drawn
        // directly.
        if (startFraction == 0.0f) {
            if (this.trimEnd == 1.0f) {
                this.trimPathCache = source;
                return;
            }
        }
        // While the cache still shares the source path, a new path is allocated so that segments
        // are never written into sourcePath.
        if (Intrinsics.areEqual(this.trimPathCache, source)) {
            this.trimPathCache = PathFactory.create();
        } else {
            Path cache = this.trimPathCache.path;
            // Rewinding keeps an even-odd fill rule; any other rule becomes winding
            Path.FillType fillType = cache.getFillType();
            Path.FillType evenOdd = Path.FillType.EVEN_ODD;
            boolean wasEvenOdd = fillType == evenOdd;
            cache.rewind();
            cache.setFillType(!wasEvenOdd ? Path.FillType.WINDING : evenOdd);
        }
        LazyValue lazyValue = this.pathMeasure;
        MeasureWrapper pathMeasurement = (MeasureWrapper) lazyValue.getValue();
        pathMeasurement.measure.setPath(source != null ? source.path : null, false);
        float length = ((MeasureWrapper) lazyValue.getValue()).measure.getLength();
        float trimStart = this.trimStart;
        float trimOffset = this.trimOffset;
        // Wrapping with % 1 can put start after end; for example, with length 100, trimStart 0.8,
        // trimEnd 1 and offset 0.1, start is 90 and end is about 10, so the wrap branch appends
        // 90..100 and then 0..10.
        float start = ((trimStart + trimOffset) % 1.0f) * length;
        float end = ((this.trimEnd + trimOffset) % 1.0f) * length;
        if (start <= end) {
            ((MeasureWrapper) lazyValue.getValue()).segment(start, end, this.trimPathCache);
            return;
        }
        PathWrapper segment = this.trimmedPath;
        if (segment == null) {
            segment = PathFactory.create();
            this.trimmedPath = segment;
        }
        // The reusable scratch path trimmedPath is reset before each segment, so only that segment
        // is appended to the cache.
        segment.path.reset();
        ((MeasureWrapper) lazyValue.getValue()).segment(start, length, segment);
        PathWrapper.append(this.trimPathCache, segment);
        segment.path.reset();
        ((MeasureWrapper) lazyValue.getValue()).segment(0.0f, end, segment);
        PathWrapper.append(this.trimPathCache, segment);
    }

}
