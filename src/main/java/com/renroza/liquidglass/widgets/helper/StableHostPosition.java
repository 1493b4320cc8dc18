package com.renroza.liquidglass.widgets.helper;

/**
 * Tracks the host window's left edge across captured frames to tell whether
 * the host is resting or moving.
 *
 * <p>A position that holds within {@link #ORIGIN_SLACK_PX} across captures no
 * more than {@link #SETTLE_QUIET_MS} apart, for at least {@link #SETTLE_GAP_MS},
 * counts as stable.
 */
public final class StableHostPosition {
    /**
     * Longest gap between consecutive captures that still belongs to one
     * stretch, and the oldest the latest capture may be to count as stable.
     */
    private static final long SETTLE_QUIET_MS = 80L;

    /**
     * How far the host may move between consecutive captures before that
     * counts as movement.
     */
    private static final float TRACK_SLACK_PX = 4f;

    /**
     * How far the host may drift from the resting origin and still be that
     * resting position.
     */
    private static final float ORIGIN_SLACK_PX = 2f;

    /**
     * Minimum length of a resting stretch before it counts as stable.
     */
    private static final long SETTLE_GAP_MS = 120L;

    /**
     * Host position at the first capture of the current quiet stretch; leaving
     * its band means the host has genuinely moved.
     */
    private float origin;

    private float lastLeft;

    private int samples;

    /**
     * -1 in these timestamps means no capture has been seen yet.
     */
    private long since = -1L;

    private long last = -1L;

    private long movedAt = -1L;

    /**
     * Whether the latest captured frame is settled enough to show late.
     */
    public boolean isStable(long now) {
        synchronized (this) {
            return settled(now, last);
        }
    }

    private boolean settled(long now, long lastTimestamp) {
        // Enough samples over a long enough resting stretch, and the latest
        // capture is still recent.
        return samples >= 3
                && lastTimestamp - since >= SETTLE_GAP_MS
                && now >= lastTimestamp && now - lastTimestamp <= SETTLE_QUIET_MS;
    }

    /**
     * Report a freshly captured frame and the host left edge it rendered at.
     */
    public void observe(float left, long timeMs) {
        synchronized (this) {
            // Duplicate or out-of-order timestamps are dropped, so the timestamps recorded here
            // strictly increase.
            if (timeMs <= last) {
                return;
            }
            // The first capture has no predecessor and never counts as movement.
            boolean sameMoment = last >= 0L && timeMs - last <= SETTLE_QUIET_MS;
            if (sameMoment && Math.abs(left - lastLeft) > TRACK_SLACK_PX) {
                // The host moved between two close captures — a scroll in
                // progress.
                movedAt = timeMs;
            }
            lastLeft = left;
            // A stretch also restarts when small steps, each within TRACK_SLACK_PX, add up to more
            // than ORIGIN_SLACK_PX away from the origin.
            if (last < 0L || timeMs - last > SETTLE_QUIET_MS || Math.abs(left - origin) > ORIGIN_SLACK_PX) {
                // Start a new resting stretch here.
                since = timeMs;
                origin = left;
                // The increment below makes the stretch's first capture count as one. Captures at
                // 0, 60 and 120 ms are therefore stable for any now from 120 to 200.
                samples = 0;
            }
            last = timeMs;
            samples++;
        }
    }

    /**
     * True while the host has moved recently enough that the hosted widget
     * content should hold rather than chase its own latency.
     */
    public boolean recentlyMoved(long now) {
        synchronized (this) {
            // A now earlier than movedAt counts as not moved.
            return movedAt >= 0L && now >= movedAt && now - movedAt <= 700L;
        }
    }
}
