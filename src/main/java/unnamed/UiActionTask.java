/*
 * Runnable that does one of six small jobs picked by kind, casting target to the type that job
 * needs. Kind 0 reads phone contacts and hands the list to the UI thread. Kind 1 shows the
 * keyboard for a search field, and kinds 2 and 3 play entrance animations. Kind 4 completes a
 * messaging intent that took too long, and any other kind schedules work for a channel holder.
 */
package unnamed;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;

import com.renroza.liquidglass.widgets.activities.WhatsappChatOvalActivityR;
import com.renroza.liquidglass.widgets.activities.WidgetSearchActivity;
import com.renroza.liquidglass.widgets.activities.WidgetSizeControlActivity;
import com.google.android.material.imageview.ShapeableImageView;

import java.util.ArrayList;

public final class UiActionTask implements Runnable {
    public final int kind;
    public final Object target;

    public UiActionTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = 0;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                WhatsappChatOvalActivityR whatsappChatOvalActivityR = (WhatsappChatOvalActivityR) target;
                ArrayList arrayList = new ArrayList();
                // The column order sets the indexes read below: 0 name, 1 number, 2 photo URI, 3
                // contact id.
                String[] projection = {"display_name", "data1", "photo_uri", "contact_id"};
                try {
                    // Rows are sorted by display name. The phone table has one row per number, so
                    // a contact with two numbers yields two entries.
                    Cursor cursorQuery = whatsappChatOvalActivityR.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, "display_name ASC");
                    if (cursorQuery != null) {
                        try {
                            while (cursorQuery.moveToNext()) {
                                String displayName = cursorQuery.getString(0);
                                String number = cursorQuery.getString(1);
                                String photoUri = cursorQuery.getString(2);
                                long contactId = cursorQuery.getLong(3);
                                ChannelEntry channelEntry = new ChannelEntry();
                                channelEntry.name = displayName;
                                channelEntry.number = number;
                                channelEntry.photoUri = photoUri;
                                channelEntry.contactId = contactId;
                                arrayList.add(channelEntry);
                            }
                        } catch (Throwable error) {
                            // On a read failure the cursor is closed, and any close error is
                            // attached as suppressed before the first error is rethrown, as
                            // try-with-resources does.
                            try {
                                cursorQuery.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                    }
                    if (cursorQuery != null) {
                        cursorQuery.close();
                    }
                } catch (Exception e) {
                    // Any exception, such as a missing contacts permission, is only logged, and
                    // the entries read before it are still delivered.
                    Log.e("WhatsappChatOvalActivityR", "Error loading contacts", e);
                }
                // The list is posted to the UI thread even when it is empty or partial.
                whatsappChatOvalActivityR.runOnUiThread(new DispatchTask(2, whatsappChatOvalActivityR, arrayList));
                return;
            case 1:
                WidgetSearchActivity widgetSearchActivity = (WidgetSearchActivity) target;
                InputMethodManager inputMethodManager = widgetSearchActivity.getSystemService(InputMethodManager.class);
                if (inputMethodManager != null) {
                    // If there is no input manager, nothing happens.
                    inputMethodManager.showSoftInput(widgetSearchActivity.searchInput, InputMethodManager.SHOW_IMPLICIT);
                    return;
                }
                return;
            case 2:
                WidgetSizeControlActivity widgetSizeControlActivity = (WidgetSizeControlActivity) target;
                // Card i starts 150 ms after card i-1, so the third card (i = 2) waits 300 ms.
                // Each card then animates for 600 ms to full opacity, zero offset and unit scale.
                // Null slots are skipped but still count toward later cards' delays.
                while (i < widgetSizeControlActivity.cards.size()) {
                    View view = widgetSizeControlActivity.cards.get(i);
                    if (view != null) {
                        view.animate().alpha(1.0f).translationY(0.0f).scaleX(1.0f).scaleY(1.0f).setDuration(600L).setStartDelay(i * 150).setInterpolator(new OvershootInterpolator(0.8f)).start();
                    }
                    i++;
                }
                return;
            // Scales the image back to full size over 700 ms with an overshoot tension of 3.0.
            case 3:
                ((ShapeableImageView) target).animate().scaleX(1.0f).scaleY(1.0f).setDuration(700L).setInterpolator(new OvershootInterpolator(3.0f)).start();
                return;
            case 4:
                PendingIntentTask pendingIntentTask = (PendingIntentTask) target;
                // After logging the intent's action, completing with null releases anything
                // waiting on this task.
                Log.w("FirebaseMessaging", "Service took too long to process intent: " + pendingIntentTask.intent.getAction() + " finishing.");
                pendingIntentTask.completion.complete(null);
                return;
            default:
                // Wraps the holder in an ActionDispatcher and hands it to the holder's scheduler,
                // cast to Scheduler2.
                ChannelHolder channelHolder = (ChannelHolder) target;
                ((Scheduler2) channelHolder.scheduler).schedule(new ActionDispatcher(4, channelHolder));
                return;
        }
    }
}
