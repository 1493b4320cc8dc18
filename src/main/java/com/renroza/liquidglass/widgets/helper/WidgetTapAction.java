/*
 * Turns a widget's requested tap intent into a ready-to-send action and carries it out later.
 * prepare resolves music taps through MusicIntentHelp and decides whether the target is a
 * broadcast receiver or an activity. It stores the result, any failure and a music fallback in an
 * immutable Prepared. dispatch then sends or starts the intent and, on failure, tries the fallback
 * before showing a toast.
 */
package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

public final class WidgetTapAction {

    private static final String TAG = "WidgetTapAction";

    private WidgetTapAction() {
    }

    /**
     * A null request yields a Prepared whose dispatch does nothing. Exceptions are stored rather
     * than thrown, so they surface in dispatch's error path with its logging and fallback.
     */
    public static Prepared prepare(Context context, Intent requested) {
        if (requested == null) {
            return new Prepared(null, false, null, null, null, 0);
        }
        Intent fallback = null;
        Intent tapIntent = requested;
        try {
            // For music widgets the requested intent is swapped for the one MusicIntentHelp builds
            // for that widget id, and its configuration intent becomes the fallback.
            if (tapIntent.hasExtra("music_widget_id")) {
                int musicWidgetId = tapIntent.getIntExtra("music_widget_id", 0);
                fallback = MusicIntentHelp.configurationIntent(context, musicWidgetId);
                tapIntent = MusicIntentHelp.getMusicIntent(context, musicWidgetId);
            }
            boolean isBroadcast = false;

            // Only an explicit component that the package manager knows as a receiver is
            // broadcast; implicit intents and unknown components are launched as activities.
            android.content.ComponentName component = tapIntent.getComponent();
            if (component != null) {
                try {
                    context.getPackageManager().getReceiverInfo(component, 0);
                    isBroadcast = true;
                } catch (PackageManager.NameNotFoundException notReceiver) {
                    isBroadcast = false;
                }
            }
            Intent prepared = isBroadcast
                    ? new Intent(tapIntent)
                    : rebuildForLaunch(context, tapIntent);
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (!isBroadcast) {
                prepared.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            return new Prepared(prepared, isBroadcast, null, tapIntent.toString(), fallback, 0);
        } catch (Exception e) {
            return new Prepared(null, false, e, tapIntent.toString(), fallback, 0);
        }
    }

    private static Intent rebuildForLaunch(Context context, Intent original) {
        String pkg = original.getComponent() != null
                ? original.getComponent().getPackageName()
                : original.getPackage();
        // A plain MAIN intent with no data is replaced by AppLaunch's launcher intent for the
        // package, when that is non-null.
        if (pkg != null
                && Intent.ACTION_MAIN.equals(original.getAction())
                && original.getData() == null) {
            Intent launcher = AppLaunch.intentFor(context, pkg);
            if (launcher != null) {
                return launcher;
            }
        }

        // Otherwise copies action, categories, data with type, package, component, flags and
        // extras into a fresh Intent; no other fields of the original carry over.
        Intent rebuilt = new Intent();
        rebuilt.setAction(original.getAction());
        if (original.getCategories() != null) {
            for (String category : original.getCategories()) {
                rebuilt.addCategory(category);
            }
        }
        // setData and setType each clear the other, so both are set in one call.
        rebuilt.setDataAndType(original.getData(), original.getType());
        rebuilt.setPackage(original.getPackage());
        rebuilt.setComponent(original.getComponent());
        rebuilt.setFlags(original.getFlags());
        if (original.getExtras() != null) {
            rebuilt.putExtras(original.getExtras());
        }
        return rebuilt;
    }

    public static final class Prepared {

        private final Intent intent;
        private final boolean receiver;
        private final Exception preparationFailure;
        private final String description;
        private final Intent musicFallback;

        private Prepared(Intent intent,
                         boolean receiver,
                         Exception preparationFailure,
                         String description,
                         Intent musicFallback) {
            this.intent = intent;
            this.receiver = receiver;
            this.preparationFailure = preparationFailure;
            this.description = description;
            this.musicFallback = musicFallback;
        }

        /**
         * The int argument is not stored; the other five values are forwarded.
         */
        public Prepared(Intent intent,
                        boolean receiver,
                        Exception preparationFailure,
                        String description,
                        Intent musicFallback,
                        int ignored) {
            this(intent, receiver, preparationFailure, description, musicFallback);
        }

        /**
         * A stored preparation failure is thrown into the same catch as a send failure, so both
         * get the log, the fallback and the toast. A null intent with no failure returns silently.
         */
        public void dispatch(Context context) {
            try {
                if (preparationFailure != null) {
                    throw preparationFailure;
                }
                if (intent == null) {
                    return;
                }
                if (receiver) {
                    context.sendBroadcast(intent);
                    Log.d(TAG, "single-tap action -> sendBroadcast " + intent.getAction());
                } else {
                    context.startActivity(intent);
                    Log.d(TAG, "single-tap action -> startActivity " + intent);
                }
            } catch (Exception e) {
                Log.e(TAG, "single-tap action failed: " + description, e);
                if (musicFallback != null) {
                    try {
                        // The toast is shown only when there is no fallback or the fallback also
                        // fails.
                        context.startActivity(new Intent(musicFallback));
                        return;
                    } catch (Exception musicFallbackError) {
                        Log.e(TAG, "Could not open music app selection", musicFallbackError);
                    }
                }
                Toast.makeText(context, "Could not open that app", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
