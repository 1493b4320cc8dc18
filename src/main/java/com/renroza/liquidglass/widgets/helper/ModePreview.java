/*
 * Plays a raw video resource muted inside a hero view whose height is set to about 1.11 times its
 * width. bind sets the URI and listeners; once the player is prepared, the video is sized to cover
 * the frame, centered, and then either started or held at 1 ms. Sizing waits for layout by
 * reposting itself on the hero view, at most eight times. Playback errors are swallowed.
 */
package com.renroza.liquidglass.widgets.helper;

import android.content.ContentResolver;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

public final class ModePreview {
    private static final float FRAME_ASPECT = 1.1111112f;
    private static final int LAYOUT_RETRIES = 8;

    private ModePreview() {
    }

    private static boolean handlePlaybackError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so VideoView shows no error dialog.
        return true;
    }

    public static void onVideoPrepared(View hero, VideoView videoView, boolean loop, MediaPlayer mp) {
        // Looping is turned on whatever loop is; loop only chooses between starting and seeking to
        // 1 ms.
        mp.setLooping(true);
        try {
            mp.setVolume(0f, 0f);
        } catch (Exception ignored) {
        }

        size(hero, videoView, mp.getVideoWidth(), mp.getVideoHeight(), 0);
        if (loop) {
            videoView.start();
        } else {
            videoView.seekTo(1);
        }
    }

    public static void bind(View hero, VideoView videoView, int rawResId) {
        bind(hero, videoView, rawResId, true);
    }

    public static void bind(View hero, VideoView videoView, int rawResId, boolean loop) {
        if (hero == null || videoView == null) return;
        // Sets the hero height before the video size is known; the call stops after that because
        // both video sizes are 0.
        size(hero, videoView, 0, 0, 0);
        try {
            videoView.setVideoURI(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                    + videoView.getContext().getPackageName() + "/" + rawResId));
            videoView.setOnPreparedListener(mp -> onVideoPrepared(hero, videoView, loop, mp));
            videoView.setOnErrorListener(ModePreview::handlePlaybackError);
        } catch (Exception ignored) {
        }
    }

    public static void sizeRetry(View hero, VideoView videoView, int videoWidth, int videoHeight, int attempt) {
        size(hero, videoView, videoWidth, videoHeight, attempt + 1);
    }

    private static void size(View hero, VideoView videoView, int videoWidth, int videoHeight, int attempt) {
        int frameWidth = hero.getWidth();
        if (frameWidth <= 0) {
            // Not laid out yet: retry on the next frame a limited number of times
            if (attempt < LAYOUT_RETRIES) {
                // attempt rises by one per repost, so from 0 there are at most eight reposts
                // before sizing is dropped.
                hero.post(() -> sizeRetry(hero, videoView, videoWidth, videoHeight, attempt));
            }
            return;
        }

        int frameHeight = Math.round(frameWidth * FRAME_ASPECT);
        ViewGroup.LayoutParams heroLayout = hero.getLayoutParams();
        if (heroLayout != null && heroLayout.height != frameHeight) {
            heroLayout.height = frameHeight;
            hero.setLayoutParams(heroLayout);
        }

        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }

        // Scale the video to cover the frame, centered
        float scaleX = frameWidth / (float) videoWidth;
        float scaleY = frameHeight / (float) videoHeight;
        float scale = Math.max(scaleX, scaleY);
        int scaledWidth = Math.round(videoWidth * scale);
        int scaledHeight = Math.round(videoHeight * scale);
        FrameLayout.LayoutParams videoLayout = new FrameLayout.LayoutParams(
                scaledWidth,
                scaledHeight,
                Gravity.CENTER);
        videoView.setLayoutParams(videoLayout);
    }
}
