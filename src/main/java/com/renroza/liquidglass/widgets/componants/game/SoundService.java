/*
 * Plays the raw spin_sound clip once each time the service is started with the
 * ACTION_PLAY_SPIN_SOUND action, and stops the service when playback ends. onStartCommand releases
 * any player still held, creates a new one at 0.7 volume and starts it. The completion listener,
 * the error listener and any exception thrown during setup all go to releasePlayer, which frees
 * the player and calls stopSelf. onDestroy repeats the release in case the service is stopped
 * while the clip is still playing. The mediaPlayer field is the only state these paths share.
 */
package com.renroza.liquidglass.widgets.componants.game;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.renroza.liquidglass.widgets.R;

public class SoundService extends Service {
    private static final String TAG = "SoundService";
    /**
     * Only start intents whose action equals this exact string trigger playback; any other action
     * is ignored.
     */
    private static final String ACTION_PLAY_SPIN_SOUND = "ACTION_PLAY_SPIN_SOUND";

    public MediaPlayer mediaPlayer;
    public static final int NO_VALUE = 0;


    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service only runs through start
        // commands.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Log.d(TAG, "SoundService created");
    }

    /**
     * stopSelf sits in finally, so the service ends even when the player is already null or
     * stop/release throws.
     */
    public final void releasePlayer() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
                Log.d(TAG, "MediaPlayer cleaned up");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error during cleanup: " + e.getMessage());
        } finally {
            stopSelf();
            Log.d(TAG, "SoundService stopped");
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_PLAY_SPIN_SOUND.equals(intent.getAction())) {
            try {
                // Release any existing MediaPlayer
                if (mediaPlayer != null) {
                    // Releasing first makes a repeated request restart the clip instead of adding
                    // a second player over the first.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                }

                mediaPlayer = MediaPlayer.create(this, R.raw.spin_sound);
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(0.7f, 0.7f);
                    mediaPlayer.setOnCompletionListener(mp -> {
                        Log.d(TAG, "6-second spin sound completed");
                        releasePlayer();
                    });
                    mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                        Log.e(TAG, "MediaPlayer error: what=" + what + ", extra=" + extra);
                        releasePlayer();
                        // Returning true marks the error as handled, so the completion listener
                        // does not also fire and call releasePlayer a second time.
                        return true;
                    });
                    mediaPlayer.start();
                    Log.d(TAG, "6-second spin sound started playing");
                } else {
                    Log.e(TAG, "Failed to create MediaPlayer for spin_sound");
                    // MediaPlayer.create returned null, so there is nothing to release and the
                    // service just stops.
                    stopSelf();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error playing spin sound: " + e.getMessage());
                releasePlayer();
            }
        }
        // START_NOT_STICKY keeps the system from recreating the service after it is killed, so an
        // interrupted clip does not start again on its own.
        return START_NOT_STICKY;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
                Log.d(TAG, "MediaPlayer released in onDestroy");
            } catch (Exception e) {
                Log.e(TAG, "Error releasing MediaPlayer in onDestroy: " + e.getMessage());
            }
        }
        Log.d(TAG, "SoundService destroyed");
    }
}
