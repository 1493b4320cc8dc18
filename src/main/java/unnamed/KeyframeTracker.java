/*
 * Tracks which LottieKeyframe of a keyframe list covers a given position. segment caches the
 * current keyframe, and h uses previousSegment and segmentEndTime to remember the last segment and
 * position it saw. p replaces segment through findSegment when a position leaves the current
 * keyframe's range, and h reports whether the same keyframe and position were already seen. The
 * Context constructor fills the same fields with unrelated values: the context, the
 * ActivityManager, 1.0 (or 0.0 on low-RAM devices) and a KindValueHolder, so the keyframe methods
 * only work on trackers built from a list.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public final class KeyframeTracker implements KeyframesWrapper {
    public final Object kf;
    public Object segment;
    public float segmentEndTime;
    public Object previousSegment;

    public KeyframeTracker(Context context) {
        this.kf = context;
        this.segment = (ActivityManager) context.getSystemService("activity");
        this.segmentEndTime = 1.0f;
        this.previousSegment = new KindValueHolder(1, context.getResources().getDisplayMetrics());
        if (((ActivityManager) this.segment).isLowRamDevice()) {
            this.segmentEndTime = 0.0f;
        }
    }

    /** Starts with no cached segment and the segment found for position 0. */
    public KeyframeTracker(List list) {
        this.previousSegment = null;
        this.segmentEndTime = -1.0f;
        this.kf = list;
        // The list must be non-empty: findSegment reads the last element, so an empty list throws
        // IndexOutOfBoundsException here.
        this.segment = findSegment(0.0f);
    }

    @Override
    public LottieKeyframe k() {
        return (LottieKeyframe) this.segment;
    }

    @Override
    public float f() {
        List list = (List) this.kf;
        return ((LottieKeyframe) list.get(list.size() - 1)).a();
    }

    @Override
    public float j() {
        return ((LottieKeyframe) ((List) this.kf).get(0)).b();
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean h(float f) {
        LottieKeyframe previous = (LottieKeyframe) this.previousSegment;
        LottieKeyframe current = (LottieKeyframe) this.segment;
        // Returns true only when both the segment and the position match the previous call;
        // otherwise it records them, so an immediate repeat of the same call returns true.
        if (previous == current && this.segmentEndTime == f) {
            return true;
        }
        this.previousSegment = current;
        this.segmentEndTime = f;
        return false;
    }

    /**
     * Tests the last keyframe first, then scans from the second-to-last down to index 1 for a
     * keyframe other than the current segment with b() <= f < a(), and falls back to index 0.
     * Example: with three keyframes and f below the last one's b(), only index 1 is tested before
     * index 0 is returned.
     */
    public LottieKeyframe findSegment(float f) {
        List list = (List) this.kf;
        LottieKeyframe last = (LottieKeyframe) list.get(list.size() - 1);
        if (f >= last.b()) {
            return last;
        }
        for (int index = list.size() - 2; index >= 1; index--) {
            LottieKeyframe candidate = (LottieKeyframe) list.get(index);
            if (((LottieKeyframe) this.segment) != candidate && f >= candidate.b() && f < candidate.a()) {
                return candidate;
            }
        }
        return (LottieKeyframe) list.get(0);
    }

    @Override
    public boolean p(float f) {
        LottieKeyframe current = (LottieKeyframe) this.segment;
        // Outside the current keyframe's range [b(), a()), the segment is replaced and true is
        // returned; inside it, the result is the negation of c().
        if (f < current.b() || f >= current.a()) {
            this.segment = findSegment(f);
            return true;
        }
        return !((LottieKeyframe) this.segment).c();
    }
}
