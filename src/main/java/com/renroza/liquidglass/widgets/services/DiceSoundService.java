/*
 * Plays a short dice-roll sound each time the service is started with the action
 * ACTION_PLAY_DICE_ROLL_SOUND; a null intent or any other action is ignored. Each play first stops
 * and releases the previous MediaPlayer, so repeated starts restart the sound rather than layering
 * it. Completion and error listeners receive this service, releasePlayerAndStop frees the player
 * and stops the service, and onDestroy releases any player still held.
 */
package com.renroza.liquidglass.widgets.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.renroza.liquidglass.widgets.R;

import unnamed.MediaCompletionListener;
import unnamed.MediaErrorListener;
import unnamed.WidgetHelpers;

public class DiceSoundService extends Service {
    private static final String TAG = "DiceSoundService";
    public MediaPlayer mediaPlayer;


    @Override
    public final void onCreate() {
        super.onCreate();
        Log.d(TAG, "DiceSoundService created");
    }


    @Override
    public final int onStartCommand(final Intent intent, int i, int i2) {
        // START_NOT_STICKY on every path tells the system not to recreate the service after
        // killing it.
        if (intent == null) {
            return START_NOT_STICKY;
        } else if (!"ACTION_PLAY_DICE_ROLL_SOUND".equals(intent.getAction())) {
            return START_NOT_STICKY;
        } else {
            try {
                // Freeing the old player before creating a new one keeps at most one player and
                // its native resources alive.
                if (this.mediaPlayer != null) {
                    if (this.mediaPlayer.isPlaying()) {
                        this.mediaPlayer.stop();
                    }
                    this.mediaPlayer.release();
                    this.mediaPlayer = null;
                }
                this.mediaPlayer = MediaPlayer.create(this, R.raw.dice_sound);
                // MediaPlayer.create returns null when the raw resource cannot be prepared; that
                // case is logged and the service stops itself.
                if (this.mediaPlayer != null) {
                    // 0.7 on both channels plays at 70% of the stream volume.
                    this.mediaPlayer.setVolume(0.7f, 0.7f);
                    this.mediaPlayer.setOnCompletionListener(new MediaCompletionListener(this, 0));
                    this.mediaPlayer.setOnErrorListener(new MediaErrorListener(this, 0));
                    this.mediaPlayer.start();
                    Log.d(TAG, "1-second dice roll sound started playing");
                    return START_NOT_STICKY;
                }
                Log.e(TAG, "Failed to create MediaPlayer for dice_roll");
                stopSelf();
                return START_NOT_STICKY;
            } catch (Exception e) {
                Log.e(TAG, "Error playing dice roll sound: " + e.getMessage());
                // On any exception the partly set-up player is released and the service stopped.
                releasePlayerAndStop();
                return START_NOT_STICKY;
            }
        }
    }


    public final void releasePlayerAndStop() {
        try {
            if (this.mediaPlayer != null) {
                if (this.mediaPlayer.isPlaying()) {
                    this.mediaPlayer.stop();
                }
                this.mediaPlayer.release();
                this.mediaPlayer = null;
                Log.d(TAG, "MediaPlayer cleaned up");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error during cleanup: " + e.getMessage());
        } finally {
            // In finally, so stopSelf is reached even when stop or release throws.
            stopSelf();
            Log.d(TAG, "DiceSoundService stopped");
        }
    }


    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Covers a player still held when the service is destroyed, for example one stopped
        // mid-sound; errors are only logged.
        if (this.mediaPlayer != null) {
            try {
                if (this.mediaPlayer.isPlaying()) {
                    this.mediaPlayer.stop();
                }
                this.mediaPlayer.release();
                this.mediaPlayer = null;
                Log.d(TAG, "MediaPlayer released in onDestroy");
            } catch (Exception e) {
                WidgetHelpers.logErrorWithMessage(e, new StringBuilder("Error releasing MediaPlayer in onDestroy: "), TAG);
            }
        }
        Log.d(TAG, "DiceSoundService destroyed");
    }
}
