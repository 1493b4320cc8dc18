/*
 * Plays at most one of two animated previews at a time inside a scrolling settings screen,
 * starting one only after scrolling has gone quiet and the preview is visible enough. A scroll
 * change stops playback, updates each preview's visit state and re-posts a single idle check. That
 * check clears the scrolling flag, refreshes visits and calls tryStart, which picks either a
 * requested replay or the first unplayed, sufficiently visible preview. Animations are decoded
 * lazily on one background thread and handed back on the main looper, where generation counters
 * throw away stale decodes and stale end or deadline callbacks. Nothing plays until onResume;
 * onPause stops playback and re-arms both previews, and destroy releases listeners, callbacks and
 * the decoder thread.
 */
package com.renroza.liquidglass.widgets.helper;

import android.content.res.Resources;
import android.graphics.ImageDecoder;
import android.graphics.Rect;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;

import com.renroza.liquidglass.widgets.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Controls the two demo previews on the widget-settings screen.
 *
 * <p>Manual scrolling takes priority. Playback starts only once scrolling has
 * been idle and the ImageView is at least 65% visible, and it stops
 * immediately when scrolling resumes. A completed preview is not played again
 * until its section has left the viewport (at most 10% visible). This
 * prevents replaying because of small scroll jitter.</p>
 */
public final class SettingsModePreviews {

    /**
     * Share of the image's own area that must lie inside the scroll viewport for an automatic
     * start; reaching it also marks the preview as visited.
     */
    private static final float START_VISIBLE_FRACTION = 0.65f;
    /**
     * At or below this share a visited preview is re-armed and a pending replay request is
     * dropped; it is also the lower bar that a requested replay must clear to start.
     */
    private static final float LEAVE_VISIBLE_FRACTION = 0.10f;
    /**
     * Delay after the last scroll or layout change before the idle check runs; each new change
     * pushes it back by this full amount.
     */
    private static final long SCROLL_IDLE_MS = 280L;
    /**
     * Fallback after which finishPlayback is forced if no end callback has arrived.
     */
    private static final long MAX_PREVIEW_MS = 8_000L;

    /**
     * Decoded previews are scaled down, keeping their aspect ratio, so that
     * they fit within these bounds.
     */
    private static final int MAX_PREVIEW_WIDTH = 360;
    private static final int MAX_PREVIEW_HEIGHT = 400;

    private final View root;
    private final NestedScrollView scroll;
    private final ImageView[] images;
    /**
     * Drawables the ImageViews held at construction; stopPlayback puts them back so a stopped
     * preview never leaves a frozen animation frame.
     */
    private final Drawable[] posters;
    private final View[] replayButtons;
    /**
     * Indexed like images: 0 is the static preview, 1 the dynamic one.
     */
    private final int[] resources = {
            R.drawable.mode_preview_static_animated,
            R.drawable.mode_preview_dynamic_animated
    };
    /**
     * Filled on the main thread by acceptDecoded; null until a decode succeeds, so startIfReady
     * uses null to mean decode first.
     */
    private final AnimatedImageDrawable[] animations = new AnimatedImageDrawable[2];
    /**
     * Stops startIfReady from queuing a second decode while one is still in flight.
     */
    private final boolean[] decoding = new boolean[2];
    /**
     * Set when a decode yields no animation; a failed preview is never started or replayed again.
     */
    private final boolean[] failed = new boolean[2];
    /**
     * True once a preview finished or failed; blocks automatic restarts until updateVisits sees it
     * leave the viewport.
     */
    private final boolean[] played = new boolean[2];
    /**
     * Set at 65% visibility; a later drop to 10% or less clears played, so both thresholds must be
     * crossed before a replay.
     */
    private final boolean[] wasVisible = new boolean[2];
    /**
     * Scratch rectangles reused by visibleFraction so scroll events allocate nothing; they hold no
     * state between calls.
     */
    private final Rect visibleBounds = new Rect();
    private final Rect viewportBounds = new Rect();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService decodeExecutor = Executors.newSingleThreadExecutor();
    /**
     * One shared instance, so removeCallbacks can cancel the pending idle check before a new one
     * is posted.
     */
    private final Runnable idle = this::updateAndTryStart;
    private final ViewTreeObserver.OnScrollChangedListener scrollListener = this::onScrolled;
    /**
     * A layout change can alter visibility without any scroll, so it also restarts the idle timer,
     * but only while resumed and alive.
     */
    private final View.OnLayoutChangeListener layoutListener =
            (v, l, t, r, b, ol, ot, or, ob) -> {
                if (!this.resumed || this.destroyed) return;
                scheduleIdle();
            };

    private int lastScrollY;
    private boolean resumed;
    private boolean destroyed;
    private boolean scrolling;
    /**
     * Index now playing, or -1; tryStart refuses to start anything while it is set.
     */
    private int activeIndex = -1;
    /**
     * Preview chosen by a replay tap, or -1; while set, tryStart skips the power-save check and
     * the scan, and startIfReady uses the 10% bar.
     */
    private int requestedIndex = -1;
    /**
     * Bumped by every start and stop; end and deadline callbacks carry the value from their start
     * and are ignored once it has moved on.
     */
    private long playbackGeneration;
    /**
     * Only destroy bumps this, so decodes started earlier are discarded when they finish.
     */
    private long decodeGeneration;
    /**
     * Kept so stopPlayback can cancel the pending deadline of the current run.
     */
    private Runnable playbackDeadline;

    private SettingsModePreviews(View root, NestedScrollView scroll,
                                 ImageView staticView, ImageView dynamicView) {
        this.root = root;
        this.scroll = scroll;
        this.images = new ImageView[]{staticView, dynamicView};
        // Captured before any animation replaces them, which makes these the resting images.
        this.posters = new Drawable[]{staticView.getDrawable(), dynamicView.getDrawable()};
        this.replayButtons = new View[]{
                root.findViewById(R.id.set_static_preview_play),
                root.findViewById(R.id.set_dynamic_preview_play)
        };
        // Baseline for onScrolled, so the first callback is compared against the real starting
        // position.
        this.lastScrollY = scroll.getScrollY();
        scroll.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        scroll.addOnLayoutChangeListener(layoutListener);
        for (int i = 0; i < replayButtons.length; i++) {
            final int index = i;
            View button = replayButtons[index];
            // Replay buttons are optional; a missing one only means that preview has no manual
            // replay.
            if (button != null) {
                button.setOnClickListener(v -> replay(index));
            }
        }
    }

    /**
     * Returns null when the layout lacks the scroller or either poster view, so callers must check
     * before calling the lifecycle methods.
     */
    public static SettingsModePreviews bind(View root) {
        NestedScrollView scroll = root.findViewById(R.id.settings_scroll);
        ImageView staticView = root.findViewById(R.id.set_static_poster);
        ImageView dynamicView = root.findViewById(R.id.set_dynamic_poster);
        if (scroll == null || staticView == null || dynamicView == null) return null;
        return new SettingsModePreviews(root, scroll, staticView, dynamicView);
    }

    public void onResume() {
        if (destroyed) return;
        resumed = true;
        // Resync the baseline and wait one idle period instead of starting straight away on
        // resume.
        lastScrollY = scroll.getScrollY();
        scheduleIdle();
    }

    public void onPause() {
        resumed = false;
        scrolling = false;
        requestedIndex = -1;
        main.removeCallbacks(idle);
        stopPlayback();
        // Clearing both flags lets each preview autoplay again after the next resume.
        for (int i = 0; i < played.length; i++) {
            played[i] = false;
            wasVisible[i] = false;
        }
    }

    public void destroy() {
        if (destroyed) return;
        // onPause runs first so playback and the pending idle check are gone before the destroyed
        // flag blocks later work.
        onPause();
        destroyed = true;
        // Invalidates the token held by any decode in flight; acceptDecoded then disposes its
        // result.
        decodeGeneration++;
        // Drops queued decodes and interrupts the worker; a result that still gets posted is
        // rejected by the token check.
        decodeExecutor.shutdownNow();
        ViewTreeObserver observer = scroll.getViewTreeObserver();
        // A detached view can have a dead observer, and ViewTreeObserver throws if a dead one is
        // modified.
        if (observer.isAlive()) observer.removeOnScrollChangedListener(scrollListener);
        scroll.removeOnLayoutChangeListener(layoutListener);
        for (int i = 0; i < animations.length; i++) {
            dispose(animations[i]);
            animations[i] = null;
            if (replayButtons[i] != null) {
                replayButtons[i].setOnClickListener(null);
            }
        }
    }

    /**
     * The observer fires for scrolls anywhere in the tree, so an unchanged Y is ignored; real
     * movement stops playback at once and restarts the idle timer. Visits are still tracked while
     * paused, but no check is scheduled then.
     */
    private void onScrolled() {
        if (destroyed) return;
        int y = scroll.getScrollY();
        if (lastScrollY == y) return;
        lastScrollY = y;
        scrolling = true;
        stopPlayback();
        updateVisits();
        if (resumed) scheduleIdle();
    }

    private void scheduleIdle() {
        // Removing first debounces: a burst of scroll events leaves one check, 280 ms after the
        // last event.
        main.removeCallbacks(idle);
        main.postDelayed(idle, SCROLL_IDLE_MS);
    }

    private void updateAndTryStart() {
        if (destroyed || !resumed) return;
        // Reaching here means no scroll arrived for SCROLL_IDLE_MS.
        scrolling = false;
        updateVisits();
        tryStart();
    }

    /** The idle check, for a runnable posted from outside (DispatchRunnable3 kind 16). */
    public static void runIdle(SettingsModePreviews previews) {
        previews.updateAndTryStart();
    }

    /** A replay button's tap, for a click listener set from outside (ActionClickListener kind 9). */
    public static void onReplayClicked(SettingsModePreviews previews, int index, View view) {
        previews.replay(index);
    }

    private void replay(int index) {
        // A failed preview or the one already playing ignores the tap.
        if (destroyed || !resumed || failed[index] || activeIndex == index) return;
        stopPlayback();
        main.removeCallbacks(idle);
        scrolling = false;
        updateVisits();
        // Mark every preview as played except the tapped one, so only it starts.
        played[0] = true;
        played[1] = true;
        played[index] = false;
        // Keeps the request alive through a decode that has not finished yet, until
        // finishPlayback, a failed decode or leaving the viewport clears it.
        requestedIndex = index;
        tryStart();
    }

    /**
     * Order of choice: a requested replay, then nothing at all in power-save mode, then the first
     * index that is unplayed, not failed and at least 65% visible, so the static preview wins when
     * both qualify.
     */
    private void tryStart() {
        if (destroyed || !resumed || scrolling || activeIndex != -1) return;
        if (requestedIndex >= 0) {
            startIfReady(requestedIndex);
            return;
        }
        PowerManager power = root.getContext().getSystemService(PowerManager.class);
        if (power != null && power.isPowerSaveMode()) return;
        for (int i = 0; i < images.length; i++) {
            if (!played[i] && !failed[i]
                    && visibleFraction(i) >= START_VISIBLE_FRACTION) {
                startIfReady(i);
                return;
            }
        }
    }

    /**
     * Example: at 30% visibility a requested replay passes the 0.10 bar, while an automatic start
     * stays below 0.65 and returns. Without a decoded animation it queues a decode and returns;
     * acceptDecoded calls tryStart again, which comes back here.
     */
    private void startIfReady(int index) {
        float threshold = requestedIndex == index
                ? LEAVE_VISIBLE_FRACTION
                : START_VISIBLE_FRACTION;
        if (failed[index] || visibleFraction(index) < threshold) {
            return;
        }
        AnimatedImageDrawable animation = animations[index];
        if (animation == null) {
            if (!decoding[index]) decode(index);
            return;
        }
        activeIndex = index;
        // The token lets finishPlayback tell this run's end and deadline callbacks from those of
        // earlier runs.
        long token = ++playbackGeneration;
        // Removes a callback left on the same drawable from an earlier run.
        animation.clearAnimationCallbacks();
        animation.registerAnimationCallback(new Animatable2.AnimationCallback() {
            @Override
            public void onAnimationEnd(Drawable drawable) {
                // Hand the completion event over to the main looper.
                main.post(() -> finishPlayback(index, token));
            }
        });
        images[index].setImageDrawable(animation);
        animation.start();
        // Stop playback after a deadline in case no end callback arrives.
        playbackDeadline = () -> finishPlayback(index, token);
        main.postDelayed(playbackDeadline, MAX_PREVIEW_MS);
    }

    /**
     * Ignores a callback whose token or index is stale, such as the deadline of a run a scroll
     * already stopped. On a real finish it marks the preview played, clears its request and lets
     * tryStart start the other preview at once if that one qualifies.
     */
    public void finishPlayback(int index, long token) {
        if (destroyed || token != playbackGeneration || activeIndex != index) {
            return;
        }
        stopPlayback();
        played[index] = true;
        if (requestedIndex == index) requestedIndex = -1;
        tryStart();
    }

    private void stopPlayback() {
        // Bumped even when nothing is active, so end callbacks already posted to the looper are
        // discarded.
        playbackGeneration++;
        if (playbackDeadline != null) {
            main.removeCallbacks(playbackDeadline);
            playbackDeadline = null;
        }
        if (activeIndex >= 0) {
            AnimatedImageDrawable animation = animations[activeIndex];
            if (animation != null) {
                animation.clearAnimationCallbacks();
                animation.stop();
            }
            // Restores the poster in place of the stopped animation.
            images[activeIndex].setImageDrawable(posters[activeIndex]);
            activeIndex = -1;
        }
    }

    private void decode(int index) {
        decoding[index] = true;
        // Captures the current generation; acceptDecoded drops the result if destroy has bumped it
        // since.
        long token = decodeGeneration;
        Resources resources = root.getResources();
        int resId = this.resources[index];
        Handler main = this.main;
        // The worker gets only the resources, handler and a weak reference, since the static task
        // never captures this and so cannot keep the controller reachable.
        WeakReference<SettingsModePreviews> owner = new WeakReference<>(this);
        decodeExecutor.execute(() ->
                decodeInBackground(resources, resId, main, owner, index, token));
    }

    /**
     * Runs on the decoder thread. An exception or a result that is not an AnimatedImageDrawable
     * becomes null, which acceptDecoded treats as failure.
     */
    public static void decodeInBackground(Resources resources, int resId,
            Handler main, WeakReference<SettingsModePreviews> owner,
            int index, long token) {
        AnimatedImageDrawable animation = null;
        try {
            Drawable decoded = ImageDecoder.decodeDrawable(
                    ImageDecoder.createSource(resources, resId),
                    SettingsModePreviews::scaleToFit);
            if (decoded instanceof AnimatedImageDrawable) {
                animation = (AnimatedImageDrawable) decoded;
            }
        } catch (IOException | RuntimeException e) {
            // Keep the static poster; a null result marks the preview as failed.
        }
        AnimatedImageDrawable decodedAnimation = animation;
        // Deliver the result on the main looper.
        main.post(() -> deliverDecoded(owner, decodedAnimation, index, token));
    }

    /**
     * Header callback that shrinks, but never enlarges, the decode to fit 360x400. Example:
     * 720x1000 gives min(0.5, 0.4) = 0.4, so 288x400; 300x200 gives 1 and keeps its size.
     * Math.max(1, ...) stops extreme aspect ratios from rounding to zero.
     */
    public static void scaleToFit(
            ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        int width = info.getSize().getWidth();
        int height = info.getSize().getHeight();
        float scale = Math.min(1f, Math.min(
                MAX_PREVIEW_WIDTH / (float) width,
                MAX_PREVIEW_HEIGHT / (float) height));
        if (scale < 1f) {
            decoder.setTargetSize(
                    Math.max(1, Math.round(width * scale)),
                    Math.max(1, Math.round(height * scale)));
        }
    }

    /**
     * Runs on the main looper. If the controller has been collected, no one owns the drawable, so
     * it is disposed.
     */
    private static void deliverDecoded(WeakReference<SettingsModePreviews> owner,
            AnimatedImageDrawable animation, int index, long token) {
        SettingsModePreviews previews = owner.get();
        if (previews == null) {
            dispose(animation);
            return;
        }
        previews.acceptDecoded(index, token, animation);
    }

    private void acceptDecoded(
            int index, long token, AnimatedImageDrawable animation) {
        if (destroyed || token != decodeGeneration) {
            dispose(animation);
            return;
        }
        decoding[index] = false;
        // A failure counts as played too, so automatic starts skip it, and a pending request for
        // it is cleared.
        if (animation == null) {
            failed[index] = true;
            played[index] = true;
            if (requestedIndex == index) requestedIndex = -1;
        } else {
            // A repeat count of 0 plays the animation once, so onAnimationEnd fires and
            // finishPlayback can run.
            animation.setRepeatCount(0);
            animations[index] = animation;
        }
        // The decode was started by a start attempt, so start is tried again now that the result
        // is in.
        tryStart();
    }

    /**
     * Detaches the animation and drawable callbacks and stops it, so a discarded drawable is not
     * left running or attached to a view.
     */
    private static void dispose(AnimatedImageDrawable animation) {
        if (animation == null) return;
        animation.clearAnimationCallbacks();
        animation.stop();
        animation.setCallback(null);
    }

    /**
     * Hysteresis between 10% and 65%: a preview must reach 65% and then fall to 10% or less before
     * played is cleared. Example: a played preview scrolled down to 40% and back stays played.
     */
    private void updateVisits() {
        for (int i = 0; i < images.length; i++) {
            float visible = visibleFraction(i);
            if (visible <= LEAVE_VISIBLE_FRACTION) {
                if (wasVisible[i]) played[i] = false;
                // A requested replay ends once its preview has left the viewport.
                if (requestedIndex == i) requestedIndex = -1;
                wasVisible[i] = false;
            } else if (visible >= START_VISIBLE_FRACTION) {
                wasVisible[i] = true;
            }
        }
    }

    /**
     * Share of the view's full area that lies inside the scroller's on-screen rectangle, less its
     * bottom padding. It returns 0 when detached, hidden, unsized or off screen. Example: a
     * 300x400 view showing 300x260 gives 78000 / 120000 = 0.65.
     */
    private float visibleFraction(int index) {
        View image = images[index];
        if (!root.isAttachedToWindow() || !image.isShown()
                || image.getWidth() <= 0 || image.getHeight() <= 0
                || !image.getGlobalVisibleRect(visibleBounds)) {
            return 0f;
        }
        if (!scroll.getGlobalVisibleRect(viewportBounds)) return 0f;
        // The scroller's bottom padding does not count as visible preview area.
        viewportBounds.bottom -= scroll.getPaddingBottom();
        if (!visibleBounds.intersect(viewportBounds)) return 0f;
        // Long arithmetic keeps width times height from overflowing int.
        long visibleArea = (long) visibleBounds.width() * visibleBounds.height();
        return visibleArea / (float) ((long) image.getWidth() * image.getHeight());
    }
}
