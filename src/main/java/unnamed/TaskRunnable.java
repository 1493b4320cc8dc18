/*
 * Runs one of many small jobs on one Runnable, picked by the integer taskId and applied to the
 * single Object target handed to the constructor. The jobs include a semantics re-check and a
 * content-capture diff over an IntObjectMap, a throttled compass-widget update, and nine
 * near-identical contact queries that post their rows back through runOnUiThread. Others cover a
 * license refresh, an emoji font load reported to a callback under a lock, a card colour reset and
 * a widget relocation. Jobs share no state beyond the two final fields and the static
 * WidgetRelocator counters the default case resets.
 */
package unnamed;

import android.graphics.Color;
import android.os.Trace;
import android.graphics.Typeface;
import java.nio.MappedByteBuffer;
import androidx.core.provider.FontsContractCompat;
import androidx.collection.IntObjectMap;

import kotlin.Unit;
import kotlinx.coroutines.channels.ChannelsKt;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.util.Log;

import com.renroza.liquidglass.widgets.DynamicColorApplication;
import com.renroza.liquidglass.widgets.activities.ContactPhotoActivity4;
import com.renroza.liquidglass.widgets.activities.ContactPhotoActivity6;
import com.renroza.liquidglass.widgets.activities.ContactPhotoActivity6R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity3;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity3R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity4;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity4R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity5;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity5R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivityLong;
import com.renroza.liquidglass.widgets.activities.GlassWallpaperActivity;
import com.renroza.liquidglass.widgets.helper.LicenseCheckWorker;
import com.renroza.liquidglass.widgets.helper.LicenseState;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.carousel.CarouselLayoutManager;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Runs one of several unrelated jobs chosen by taskId. The target must be the type the matching
 * case casts to, or run throws ClassCastException. Any taskId without a case of its own falls to
 * the default case, which expects a GlassWallpaperActivity.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Chooses the case in run; it is fixed at construction, so one instance always repeats the
     * same job each time it runs.
     */
    public final int taskId;
    /**
     * The object the chosen job casts and works on; its runtime type must match what that case
     * expects, or the cast throws when run starts.
     */
    public final Object target;

    /**
     * Stores both values without checking them, so a wrong pairing of id and target shows up only
     * later, as a ClassCastException inside run.
     */
    public TaskRunnable(int taskId, Object target) {
        this.taskId = taskId;
        this.target = target;
    }

    @Override
    public final void run() {
        // Every case returns at its end, so none falls through. Ids with no case, such as 3, 5, 6,
        // 9 and 24, reach the default case and need a GlassWallpaperActivity target.
        switch (taskId) {
            // Hands the work to the target's own execute method; cases 7, 8 and 13 below likewise
            // make one call on their target.
            case 0:
                ((ClickTaskRunner) this.target).execute();
                return;
            case 7:
                ((CarouselLayoutManager) this.target).notifyItemSizeChanged();
                return;
            case 8:
                ((ClearTextEndIconDelegate) this.target).setIconShown(true);
                return;
            case 4: {
                // Reads the static field w into a local that is never used, then runs the target.
                ConsentRunner consentRunner = (ConsentRunner) this.target;
                com.onesignal.core.internal.application.impl.a.a_2 applicationState = com.onesignal.core.internal.application.impl.a.w;
                consentRunner.execute();
                return;
            }
            case 1: {
                SemanticsLayoutRunner layoutRunner = (SemanticsLayoutRunner) this.target;
                // Each Trace section is closed in a finally block, so an exception thrown inside
                // still leaves begin and end calls paired.
                Trace.beginSection("measureAndLayout");
                try {
                    layoutRunner.ownerView.measureAndLayout(true);
                } finally {
                    Trace.endSection();
                }
                // Runs after measureAndLayout(true), so the semantics check sees the tree as it is
                // after that layout pass.
                Trace.beginSection("checkForSemanticsChanges");
                try {
                    layoutRunner.checkForSemanticsChanges();
                } finally {
                    Trace.endSection();
                }
                // The flag is cleared only after both steps return; if either throws, it stays
                // true.
                layoutRunner.checkingForSemanticsChanges = false;
                return;
            }
            case 2: {
                AppListResult captureManager = (AppListResult) this.target;
                // When capture is off, nothing below runs, and checkingForChanges is left as it
                // was.
                if (captureManager.isEnabled()) {
                    Trace.beginSection("ContentCapture:changeChecker");
                    try {
                        // Layout comes first so that currentNodes() and the root node reflect the
                        // latest measure and layout.
                        captureManager.view.measureAndLayout(true);
                        // Walks the map's backing arrays directly: metadata holds one long per
                        // group of eight slots, and keys holds the node id for slot (group << 3) +
                        // slot.
                        IntObjectMap previousNodeIds = captureManager.previousNodeIds;
                        int[] keys = previousNodeIds.keys;
                        long[] metadata = previousNodeIds.metadata;
                        // The last group index; a metadata array of length 2 gives lastGroup 0, so
                        // only group 0 is scanned, and a shorter array skips the scan entirely.
                        int lastGroup = metadata.length - 2;
                        if (lastGroup >= 0) {
                            int group = 0;
                            while (true) {
                                long word = metadata[group];
                                // Skip groups whose slots are all empty or deleted
                                if (((((~word) << 7) & word) & -9187201950435737472L) != -9187201950435737472L) {
                                    // Eight slots for every group before the last and seven for
                                    // the last: with group 0 and lastGroup 2, ~(-2) is 1 and 1 >>>
                                    // 31 is 0, giving 8; with group equal to lastGroup, ~0 is -1
                                    // and -1 >>> 31 is 1, giving 7.
                                    int slotCount = 8 - ((~(group - lastGroup)) >>> 31);
                                    for (int slot = 0; slot < slotCount; slot++) {
                                        // The lowest byte of word belongs to the current slot;
                                        // only a byte below 128 is taken as holding a node id.
                                        if ((word & 255) < 128) {
                                            int nodeId = keys[(group << 3) + slot];
                                            // An id kept from the previous snapshot but absent
                                            // from the current nodes gets a VIEW_DISAPPEAR event
                                            // stamped with eventTimestamp and no extra data.
                                            if (!captureManager.currentNodes().contains(nodeId)) {
                                                captureManager.pendingEvents.add(new ContentCaptureEvent(nodeId, captureManager.eventTimestamp, ContentCaptureEventType.VIEW_DISAPPEAR, null));
                                                // Each queued event is followed by a signal on
                                                // eventChannel, so two vanished ids send two
                                                // signals; trySendBlocking may block until the
                                                // channel takes the value.
                                                ChannelsKt.trySendBlocking(captureManager.eventChannel, Unit.INSTANCE);
                                            }
                                        }
                                        // Shifts the next slot's metadata byte into the low eight
                                        // bits for the next test.
                                        word >>= 8;
                                    }
                                    // A group with fewer than eight slots can only be the last
                                    // group, so its scan ends the whole walk.
                                    if (slotCount != 8) {
                                        break;
                                    }
                                }
                                // Stops after the last group, including one that held no ids and
                                // so skipped the slot loop.
                                if (group == lastGroup) {
                                    break;
                                }
                                group++;
                            }
                        }
                        Trace.beginSection("ContentCapture:sendAppearEvents");
                        try {
                            // Runs after the disappear pass, comparing the current semantics root
                            // with the root kept from the previous run.
                            captureManager.sendAppearEvents(captureManager.view.getSemanticsOwner().getRootNode(), captureManager.previousRoot);
                        } finally {
                            Trace.endSection();
                        }
                        // Replaces the stored snapshot with the current nodes, so the next run
                        // compares against this one.
                        captureManager.updateSnapshot(captureManager.currentNodes());
                        captureManager.notifyChanges();
                        // Cleared inside the outer try, so an exception in any step above leaves
                        // the flag set.
                        captureManager.checkingForChanges = false;
                    } finally {
                        Trace.endSection();
                    }
                }
                return;
            }
            case 10: {
                ScreenSensorController screenSensorController = (ScreenSensorController) this.target;
                // Does nothing once the sensor is unregistered or the controller is closed, and
                // schedules no further run.
                if (screenSensorController.sensorRegistered && !screenSensorController.closed) {
                    CompassRenderState compassRenderState = screenSensorController.throttle;
                    long uptimeMillis = SystemClock.uptimeMillis();
                    Integer value = null;
                    // Only when the throttle reports no remaining delay is the pending value
                    // consumed; the value moves to lastValue, pending is cleared so it is not
                    // delivered twice, and the time is recorded for the next delay check.
                    if (compassRenderState.remainingDelay(uptimeMillis) == 0) {
                        value = compassRenderState.pendingValue;
                        compassRenderState.lastValue = value;
                        compassRenderState.pendingValue = null;
                        compassRenderState.lastUpdateTime = uptimeMillis;
                    }
                    // A nonzero remaining delay and an absent pending value both leave value null;
                    // scheduleNext then posts the task again after the delay, or does nothing.
                    if (value == null) {
                        screenSensorController.scheduleNext();
                        return;
                    }
                    try {
                        // A RuntimeException from the widget callback is logged and swallowed, so
                        // one failed render does not stop later updates; in this path scheduleNext
                        // is not called.
                        screenSensorController.callback.updateCompassWidgets(value.intValue());
                        return;
                    } catch (RuntimeException e) {
                        Log.w("CompassWidgetUpdates", "Compass widget render failed", e);
                        return;
                    }
                } else {
                    return;
                }
            }
            // Counts down the target latch once, releasing any thread waiting in await when the
            // count reaches zero.
            case 11:
                ((CountDownLatch) this.target).countDown();
                return;
            case 12: {
                DeferredRunnableHolder deferredRunnableHolder = (DeferredRunnableHolder) this.target;
                // Runs the held runnable at most once; a null field means nothing is pending and
                // the call is a no-op.
                Runnable pendingRunnable = deferredRunnableHolder.pendingRunnable;
                if (pendingRunnable != null) {
                    pendingRunnable.run();
                    // Cleared only after run returns, so if the runnable throws, it stays in the
                    // field and would run again on the next call.
                    deferredRunnableHolder.pendingRunnable = null;
                    return;
                }
                return;
            }
            case 13:
                // Passes the target to the static handle method rather than calling an instance
                // method on it.
                ClickHandler.handle((ClickHandler) this.target);
                return;
            case 14: {
                ContactPhotoActivity4 contactPhotoActivity4 = (ContactPhotoActivity4) this.target;
                // Loads every phone row as one entry; the Phone table has a row per number, so a
                // contact with two numbers yields two entries.
                ArrayList contacts = new ArrayList();
                // Column order here fixes the cursor indexes read below: 0 is the name, 1 the
                // number, 2 the photo URI and 3 the contact id.
                String[] projection = {"display_name", "data1", "photo_uri", "contact_id"};
                try {
                    ContentResolver contentResolver = contactPhotoActivity4.getContentResolver();
                    Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                    // No selection or arguments, so all phone rows are returned, sorted by display
                    // name ascending; a null cursor leaves the list empty.
                    Cursor cursor = contentResolver.query(uri, projection, (String) null, (String[]) null, "display_name ASC");
                    if (cursor != null) {
                        try {
                            while (cursor.moveToNext()) {
                                // Any of the three strings may be null when the provider has no
                                // value, and they are stored as-is.
                                String displayName = cursor.getString(0);
                                String number = cursor.getString(1);
                                String photoUri = cursor.getString(2);
                                long contactId = cursor.getLong(3);
                                ContactEntryPhoto4 contactEntry = new ContactEntryPhoto4();
                                contactEntry.name = displayName;
                                contactEntry.number = number;
                                contactEntry.photoUri = photoUri;
                                contactEntry.contactId = contactId;
                                contacts.add(contactEntry);
                            }
                        } catch (Throwable error) {
                            // Closes the cursor on the failing path too; a failure while closing
                            // is attached to the first error as suppressed rather than hiding it.
                            try {
                                cursor.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                    }
                    // Normal path close, reached only when the loop ended without an exception.
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    // Any Exception from the query, the loop or close is logged, and whatever
                    // entries were added before it are kept; an Error is not caught here and skips
                    // the post below.
                    Log.e("ContactPhotoActivity4", "Error loading contacts", e);
                }
                // Always posts the list to the activity's UI thread, empty or partial after a
                // failure, tagged with task id 20.
                contactPhotoActivity4.runOnUiThread(new DispatchRunnable2(20, contactPhotoActivity4, contacts));
                return;
            }
            case 15: {
                // Same load as case 14 for ContactPhotoActivity6, building ContactEntryPhoto6
                // items and posting them with id 21.
                ContactPhotoActivity6 contactPhotoActivity6 = (ContactPhotoActivity6) this.target;
                ArrayList contacts = new ArrayList();
                String[] projection = {"display_name", "data1", "photo_uri", "contact_id"};
                try {
                    ContentResolver contentResolver = contactPhotoActivity6.getContentResolver();
                    Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                    // Same unfiltered query sorted by display name; the column indexes read below
                    // follow the projection order.
                    Cursor cursor = contentResolver.query(uri, projection, (String) null, (String[]) null, "display_name ASC");
                    if (cursor != null) {
                        try {
                            while (cursor.moveToNext()) {
                                String displayName = cursor.getString(0);
                                String number = cursor.getString(1);
                                String photoUri = cursor.getString(2);
                                long contactId = cursor.getLong(3);
                                ContactEntryPhoto6 contactEntry = new ContactEntryPhoto6();
                                contactEntry.name = displayName;
                                contactEntry.number = number;
                                contactEntry.photoUri = photoUri;
                                contactEntry.contactId = contactId;
                                contacts.add(contactEntry);
                            }
                        } catch (Throwable error) {
                            try {
                                cursor.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    Log.e("ContactPhotoActivity6", "Error loading contacts", e);
                }
                // Posted even when loading failed or found nothing, so the activity always
                // receives a list.
                contactPhotoActivity6.runOnUiThread(new DispatchRunnable2(21, contactPhotoActivity6, contacts));
                return;
            }
            case 16: {
                // Same load as case 14 for ContactPhotoActivity6R, building ContactEntryPhoto6R
                // items and posting them with id 22.
                ContactPhotoActivity6R contactPhotoActivity6R = (ContactPhotoActivity6R) this.target;
                ArrayList contacts = new ArrayList();
                String[] projection = {"display_name", "data1", "photo_uri", "contact_id"};
                try {
                    ContentResolver contentResolver = contactPhotoActivity6R.getContentResolver();
                    Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                    Cursor cursor = contentResolver.query(uri, projection, (String) null, (String[]) null, "display_name ASC");
                    if (cursor != null) {
                        try {
                            while (cursor.moveToNext()) {
                                String displayName = cursor.getString(0);
                                String number = cursor.getString(1);
                                String photoUri = cursor.getString(2);
                                long contactId = cursor.getLong(3);
                                ContactEntryPhoto6R contactEntry = new ContactEntryPhoto6R();
                                contactEntry.name = displayName;
                                contactEntry.number = number;
                                contactEntry.photoUri = photoUri;
                                contactEntry.contactId = contactId;
                                contacts.add(contactEntry);
                            }
                        } catch (Throwable error) {
                            try {
                                cursor.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    Log.e("ContactPhotoActivity6R", "Error loading contacts", e);
                }
                // Posted even when loading failed or found nothing.
                contactPhotoActivity6R.runOnUiThread(new DispatchRunnable2(22, contactPhotoActivity6R, contacts));
                return;
            }
            case 17: {
                // Same load as case 14 for ContactSelectionActivity3, building
                // ContactEntrySelection3 items and posting them with id 23.
                ContactSelectionActivity3 contactSelectionActivity3 = (ContactSelectionActivity3) this.target;
                ArrayList contacts = new ArrayList();
                String[] projection = {"display_name", "data1", "photo_uri", "contact_id"};
                try {
                    ContentResolver contentResolver = contactSelectionActivity3.getContentResolver();
                    Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                    Cursor cursor = contentResolver.query(uri, projection, (String) null, (String[]) null, "display_name ASC");
                    if (cursor != null) {
                        try {
                            while (cursor.moveToNext()) {
                                String displayName = cursor.getString(0);
                                String number = cursor.getString(1);
                                String photoUri = cursor.getString(2);
                                long contactId = cursor.getLong(3);
                                ContactEntrySelection3 contactEntry = new ContactEntrySelection3();
                                contactEntry.name = displayName;
                                contactEntry.number = number;
                                contactEntry.photoUri = photoUri;
                                contactEntry.contactId = contactId;
                                contacts.add(contactEntry);
                            }
                        } catch (Throwable error) {
                            try {
                                cursor.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    Log.e("ContactSelectionActivity3", "Error loading contacts", e);
                }
                // Posted even when loading failed or found nothing.
                contactSelectionActivity3.runOnUiThread(new DispatchRunnable2(23, contactSelectionActivity3, contacts));
                return;
            }
            case 18: {
                // Same load as case 14 for ContactSelectionActivity3R, building
                // ContactEntrySelection3R items and posting them with id 24.
                ContactSelectionActivity3R contactSelectionActivity3R = (ContactSelectionActivity3R) this.target;
                ArrayList contacts = new ArrayList();
                String[] projection = {"display_name", "data1", "photo_uri", "contact_id"};
                try {
                    ContentResolver contentResolver = contactSelectionActivity3R.getContentResolver();
                    Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                    Cursor cursor = contentResolver.query(uri, projection, (String) null, (String[]) null, "display_name ASC");
                    if (cursor != null) {
                        try {
                            while (cursor.moveToNext()) {
                                String displayName = cursor.getString(0);
                                String number = cursor.getString(1);
                                String photoUri = cursor.getString(2);
                                long contactId = cursor.getLong(3);
                                ContactEntrySelection3R contactEntry = new ContactEntrySelection3R();
                                contactEntry.name = displayName;
                                contactEntry.number = number;
                                contactEntry.photoUri = photoUri;
                                contactEntry.contactId = contactId;
                                contacts.add(contactEntry);
                            }
                        } catch (Throwable error) {
                            try {
                                cursor.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    Log.e("ContactSelectionActivity3R", "Error loading contacts", e);
                }
                // Posted even when loading failed or found nothing.
                contactSelectionActivity3R.runOnUiThread(new DispatchRunnable2(24, contactSelectionActivity3R, contacts));
                return;
            }
            case 19: {
                // Same load as case 14 for ContactSelectionActivity4, building
                // ContactEntrySelection4 items and posting them with id 25.
                ContactSelectionActivity4 contactSelectionActivity4 = (ContactSelectionActivity4) this.target;
                ArrayList contacts = new ArrayList();
                String[] projection = {"display_name", "data1", "photo_uri", "contact_id"};
                try {
                    ContentResolver contentResolver = contactSelectionActivity4.getContentResolver();
                    Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                    Cursor cursor = contentResolver.query(uri, projection, (String) null, (String[]) null, "display_name ASC");
                    if (cursor != null) {
                        try {
                            while (cursor.moveToNext()) {
                                String displayName = cursor.getString(0);
                                String number = cursor.getString(1);
                                String photoUri = cursor.getString(2);
                                long contactId = cursor.getLong(3);
                                ContactEntrySelection4 photoContact = new ContactEntrySelection4();
                                photoContact.name = displayName;
                                photoContact.number = number;
                                photoContact.photoUri = photoUri;
                                photoContact.contactId = contactId;
                                contacts.add(photoContact);
                            }
                        } catch (Throwable error) {
                            try {
                                cursor.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    Log.e("ContactSelectionActivity4", "Error loading contacts", e);
                }
                // Posted even when loading failed or found nothing.
                contactSelectionActivity4.runOnUiThread(new DispatchRunnable2(25, contactSelectionActivity4, contacts));
                return;
            }
            case 20: {
                // Same load as case 14 for ContactSelectionActivity4R, building
                // ContactEntrySelection4R items and posting them with id 26.
                ContactSelectionActivity4R contactSelectionActivity4R = (ContactSelectionActivity4R) this.target;
                ArrayList contacts = new ArrayList();
                String[] projection = {"display_name", "data1", "photo_uri", "contact_id"};
                try {
                    ContentResolver contentResolver = contactSelectionActivity4R.getContentResolver();
                    Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                    Cursor cursor = contentResolver.query(uri, projection, (String) null, (String[]) null, "display_name ASC");
                    if (cursor != null) {
                        try {
                            while (cursor.moveToNext()) {
                                String displayName = cursor.getString(0);
                                String number = cursor.getString(1);
                                String photoUri = cursor.getString(2);
                                long contactId = cursor.getLong(3);
                                ContactEntrySelection4R contactEntry = new ContactEntrySelection4R();
                                contactEntry.name = displayName;
                                contactEntry.number = number;
                                contactEntry.photoUri = photoUri;
                                contactEntry.contactId = contactId;
                                contacts.add(contactEntry);
                            }
                        } catch (Throwable error) {
                            try {
                                cursor.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    Log.e("ContactSelectionActivity4R", "Error loading contacts", e);
                }
                // Posted even when loading failed or found nothing.
                contactSelectionActivity4R.runOnUiThread(new DispatchRunnable2(26, contactSelectionActivity4R, contacts));
                return;
            }
            case 21: {
                // Same load as case 14 for ContactSelectionActivity5, building
                // ContactEntrySelection5 items and posting them with id 27.
                ContactSelectionActivity5 contactSelectionActivity5 = (ContactSelectionActivity5) this.target;
                ArrayList contacts = new ArrayList();
                String[] projection = {"display_name", "data1", "photo_uri", "contact_id"};
                try {
                    ContentResolver contentResolver = contactSelectionActivity5.getContentResolver();
                    Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                    Cursor cursor = contentResolver.query(uri, projection, (String) null, (String[]) null, "display_name ASC");
                    if (cursor != null) {
                        try {
                            while (cursor.moveToNext()) {
                                String displayName = cursor.getString(0);
                                String number = cursor.getString(1);
                                String photoUri = cursor.getString(2);
                                long contactId = cursor.getLong(3);
                                ContactEntrySelection5 contactEntry = new ContactEntrySelection5();
                                contactEntry.name = displayName;
                                contactEntry.number = number;
                                contactEntry.photoUri = photoUri;
                                contactEntry.contactId = contactId;
                                contacts.add(contactEntry);
                            }
                        } catch (Throwable error) {
                            try {
                                cursor.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    Log.e("ContactSelectionActivity5", "Error loading contacts", e);
                }
                // Posted even when loading failed or found nothing.
                contactSelectionActivity5.runOnUiThread(new DispatchRunnable2(27, contactSelectionActivity5, contacts));
                return;
            }
            case 22: {
                // Same load as case 14 for ContactSelectionActivity5R, building
                // ContactEntrySelection5R items and posting them with id 28.
                ContactSelectionActivity5R contactSelectionActivity5R = (ContactSelectionActivity5R) this.target;
                ArrayList contacts = new ArrayList();
                String[] projection = {"display_name", "data1", "photo_uri", "contact_id"};
                try {
                    ContentResolver contentResolver = contactSelectionActivity5R.getContentResolver();
                    Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                    Cursor cursor = contentResolver.query(uri, projection, (String) null, (String[]) null, "display_name ASC");
                    if (cursor != null) {
                        try {
                            while (cursor.moveToNext()) {
                                String displayName = cursor.getString(0);
                                String number = cursor.getString(1);
                                String photoUri = cursor.getString(2);
                                long contactId = cursor.getLong(3);
                                ContactEntrySelection5R contactEntry = new ContactEntrySelection5R();
                                contactEntry.name = displayName;
                                contactEntry.number = number;
                                contactEntry.photoUri = photoUri;
                                contactEntry.contactId = contactId;
                                contacts.add(contactEntry);
                            }
                        } catch (Throwable error) {
                            try {
                                cursor.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    Log.e("ContactSelectionActivity5R", "Error loading contacts", e);
                }
                // Posted even when loading failed or found nothing.
                contactSelectionActivity5R.runOnUiThread(new DispatchRunnable2(28, contactSelectionActivity5R, contacts));
                return;
            }
            case 23:
                // The contact load for ContactSelectionActivityLong lives in its own method, which
                // posts with id 29.
                loadContacts();
                return;
            case 25: {
                PopupStateRunner popupStateRunner = (PopupStateRunner) this.target;
                // The new state is passed to updatePopupState before it is stored, so during that
                // call popupShowing still holds the previous state.
                boolean isPopupShowing = popupStateRunner.autoCompleteView.isPopupShowing();
                popupStateRunner.updatePopupState(isPopupShowing);
                popupStateRunner.popupShowing = isPopupShowing;
                return;
            }
            case 26: {
                DynamicColorApplication dynamicColorApplication = (DynamicColorApplication) this.target;
                // Schedules the periodic check and refreshes all widgets on every run; the one-off
                // check is enqueued only when needsCheck says one is due.
                LicenseCheckWorker.schedulePeriodic(dynamicColorApplication);
                LicenseState.refreshAllWidgets(dynamicColorApplication);
                if (LicenseState.needsCheck(dynamicColorApplication)) {
                    LicenseCheckWorker.enqueue(dynamicColorApplication, false);
                    return;
                }
                return;
            }
            case 27:
                // Builds the emoji metadata from a fetched font and reports success or failure to
                // the loader's callback.
                loadFontsAndBuildRepo();
                return;
            case 28:
                // Makes the target card's background fully transparent.
                clearCardBackground();
                return;
            default: {
                GlassWallpaperActivity glassWallpaperActivity = (GlassWallpaperActivity) this.target;
                Context applicationContext = glassWallpaperActivity.getApplicationContext();
                // The three WidgetRelocator counters are static, so they are zeroed before the
                // call to start the relocation from page 0 rather than from values left by an
                // earlier run.
                WidgetRelocator.relocateDepth = 0;
                WidgetRelocator.currentPage = 0;
                WidgetRelocator.remeasureCount = 0;
                // Receives the application context taken from the activity, not the activity
                // itself.
                WidgetRelocator.relocate(applicationContext, 0, false);
                return;
            }
        }
    }

    private final void loadContacts() {
        // Same flow as case 14: query all phone rows sorted by name, build one ContactEntryLong
        // per row, and close the cursor on both paths.
        ContactSelectionActivityLong contactSelectionActivityLong = (ContactSelectionActivityLong) this.target;
        ArrayList contacts = new ArrayList();
        // Indexes 0 to 3 read below follow this column order.
        String[] projection = {"display_name", "data1", "photo_uri", "contact_id"};
        try {
            ContentResolver contentResolver = contactSelectionActivityLong.getContentResolver();
            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            Cursor cursor = contentResolver.query(uri, projection, (String) null, (String[]) null, "display_name ASC");
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String displayName = cursor.getString(0);
                        String number = cursor.getString(1);
                        String photoUri = cursor.getString(2);
                        long contactId = cursor.getLong(3);
                        ContactEntryLong contactEntry = new ContactEntryLong();
                        contactEntry.name = displayName;
                        contactEntry.number = number;
                        contactEntry.photoUri = photoUri;
                        contactEntry.contactId = contactId;
                        contacts.add(contactEntry);
                    }
                } catch (Throwable error) {
                    try {
                        // On failure the cursor is still closed, and a close error is kept as
                        // suppressed on the original.
                        cursor.close();
                    } catch (Throwable closeError) {
                        error.addSuppressed(closeError);
                    }
                    throw error;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            // Logs any Exception and keeps the entries read so far; an Error passes up and skips
            // the post.
            Log.e("ContactSelectionActivityLong", "Error loading contacts", e);
        }
        // Always hands the list, possibly empty, to the UI thread with task id 29.
        contactSelectionActivityLong.runOnUiThread(new DispatchRunnable2(29, contactSelectionActivityLong, contacts));
    }

    private final void clearCardBackground() {
        MaterialCardView materialCardView = (MaterialCardView) this.target;
        // Color.TRANSPARENT is zero alpha, so only what lies behind the card shows through.
        materialCardView.setCardBackgroundColor(Color.TRANSPARENT);
    }

    private final void loadFontsAndBuildRepo() {
        // All reads of callback happen under lock, because another thread may clear it while the
        // fetch runs.
        FontFetchLoader fontFetchLoader = (FontFetchLoader) this.target;
        synchronized (fontFetchLoader.lock) {
            // With no callback there is no one to report to, so the fetch is skipped and cleanUp
            // is not called.
            if (fontFetchLoader.callback == null) {
                return;
            }
        }
        try {
            // Runs outside the lock, so a slow fetch does not block other threads that take the
            // lock.
            FontsContractCompat.FontInfo fontInfo = fontFetchLoader.fetchFonts();
            int resultCode = fontInfo.getResultCode();
            if (resultCode == FontsContractCompat.Columns.RESULT_CODE_FONT_UNAVAILABLE) {
                synchronized (fontFetchLoader.lock) {
                }
            }
            // Any result other than RESULT_CODE_OK becomes an exception, which the catch below
            // reports through onFailed.
            if (resultCode != FontsContractCompat.Columns.RESULT_CODE_OK) {
                throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
            }
            ChannelHolder channelHolder;
            try {
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                FontRequestConfig fontRequestEmojiCompatConfig = fontFetchLoader.config;
                Context context = fontFetchLoader.context;
                // Throws NullPointerException when config is null, which the outer catch reports
                // through onFailed.
                fontRequestEmojiCompatConfig.getClass();
                // Builds a typeface from the single fetched font, and the font file at the same
                // URI is then mapped into memory.
                Typeface typeface = TypefaceBuilder.create(context, new FontsContractCompat.FontInfo[]{fontInfo}, 0);
                MappedByteBuffer buffer = DatabaseChanges.mapFile(fontFetchLoader.context, fontInfo.getUri());
                // A missing buffer or typeface becomes an exception, which reaches onFailed
                // through the outer catch.
                if (buffer == null || typeface == null) {
                    throw new RuntimeException("Unable to open file.");
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create");
                    // Pairs the typeface with the metadata read from the mapped buffer; this
                    // nested section closes before the outer buildTypeface section.
                    channelHolder = new ChannelHolder(typeface, AppUtilsKt.readMapSection(buffer));
                } finally {
                    Trace.endSection();
                }
            } finally {
                Trace.endSection();
            }
            // The callback is read again under lock, since it may have been cleared during the
            // fetch; if it is null, the result is dropped.
            synchronized (fontFetchLoader.lock) {
                AbstractClientBuilder loadCallback = fontFetchLoader.callback;
                if (loadCallback != null) {
                    loadCallback.onLoaded(channelHolder);
                }
            }
            // Also runs when onLoaded is skipped. An exception from onLoaded or from cleanUp lands
            // in the catch below, which reports it through onFailed and calls cleanUp again.
            fontFetchLoader.cleanUp();
        } catch (Throwable error) {
            // Every failure, from a non-OK result code to a missing file or a build error, is
            // reported here, and only if a callback is still set.
            synchronized (fontFetchLoader.lock) {
                AbstractClientBuilder loadCallback = fontFetchLoader.callback;
                if (loadCallback != null) {
                    loadCallback.onFailed(error);
                }
            }
            // Runs on the failure path as well, so cleanUp follows both the success and the
            // failure report.
            fontFetchLoader.cleanUp();
        }
    }
}
