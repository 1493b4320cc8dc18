package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.os.Trace;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Choreographer;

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
import com.renroza.liquidglass.widgets.activities.GlassTutorialActivity;
import com.renroza.liquidglass.widgets.activities.GlassWallpaperActivity;
import com.renroza.liquidglass.widgets.helper.LicenseCheckWorker;
import com.renroza.liquidglass.widgets.helper.LicenseState;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.slider.Slider;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.sliders.BrightnessSlideBar;

import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Runs one of several unrelated jobs chosen by taskId. The target must be the type the matching
 * case casts to, or run throws ClassCastException. Any taskId outside 0 to 28 falls to the default
 * case, which expects a GlassWallpaperActivity.
 */
public final class TaskRunnable implements Runnable {
    public final int taskId;
    public final Object target;

    public TaskRunnable(int taskId, Object target) {
        this.taskId = taskId;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0:
                ((ClickTaskRunner) this.target).execute();
                return;
            case 1: {
                // Layout is forced first so the semantics check sees the positions of this frame.
                SemanticsLayoutRunner layoutRunner = (SemanticsLayoutRunner) this.target;
                Trace.beginSection("measureAndLayout");
                try {
                    layoutRunner.ownerView.measureAndLayout(true);
                } finally {
                    Trace.endSection();
                }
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
                // When capture is disabled nothing runs, including the reset of
                // checkingForChanges.
                if (captureManager.isEnabled()) {
                    Trace.beginSection("ContentCapture:changeChecker");
                    try {
                        captureManager.view.measureAndLayout(true);
                        // Disappear events come from comparing the previous snapshot's ids with
                        // the current nodes, so this scan must run before updateSnapshot replaces
                        // that snapshot.
                        IntHashMap previousNodeIds = captureManager.previousNodeIds;
                        int[] keys = previousNodeIds.keys;
                        long[] metadata = previousNodeIds.metadata;
                        // Metadata is read in 8-byte groups, one byte per slot. With a metadata
                        // array of length 1, lastGroup is -1 and the scan is skipped.
                        int lastGroup = metadata.length - 2;
                        if (lastGroup >= 0) {
                            int group = 0;
                            while (true) {
                                // -9187201950435737472L is 0x8080808080808080, the high bit of
                                // every byte, so the test below looks at all 8 slot bytes of a
                                // group at once.
                                long word = metadata[group];
                                // Skip groups whose slots are all empty or deleted
                                if (((((~word) << 7) & word) & -9187201950435737472L) != -9187201950435737472L) {
                                    // For any group below lastGroup, (~negative) >>> 31 is 0,
                                    // giving 8 slots. At group == lastGroup, ~0 is -1 and -1 >>>
                                    // 31 is 1, giving 7 slots. Only the final group is scanned
                                    // partially.
                                    int slotCount = 8 - ((~(group - lastGroup)) >>> 31);
                                    for (int slot = 0; slot < slotCount; slot++) {
                                        // Only a byte below 128, with its high bit clear, is read
                                        // as a slot holding a key.
                                        if ((word & 255) < 128) {
                                            // Slot index is group * 8 + slot; for example group 2,
                                            // slot 5 reads keys[21].
                                            int nodeId = keys[(group << 3) + slot];
                                            if (!captureManager.currentNodes().contains(nodeId)) {
                                                captureManager.pendingEvents.add(new ContentCaptureEvent(nodeId, captureManager.eventTimestamp, ContentCaptureEventType.VIEW_DISAPPEAR, null));
                                                // One signal is sent per vanished node. trySend does
                                                // not block this thread.
                                                captureManager.eventChannel.trySend(Unit.INSTANCE);
                                            }
                                        }
                                        // Brings the next slot's byte into the low 8 bits.
                                        word >>= 8;
                                    }
                                    // Only the final group yields fewer than 8 slots, so this
                                    // break ends the scan right after it.
                                    if (slotCount != 8) {
                                        break;
                                    }
                                }
                                if (group == lastGroup) {
                                    break;
                                }
                                group++;
                            }
                        }
                        Trace.beginSection("ContentCapture:sendAppearEvents");
                        try {
                            captureManager.sendAppearEvents(captureManager.view.getSemanticsOwner().getRootNode(), captureManager.previousRoot);
                        } finally {
                            Trace.endSection();
                        }
                        // The snapshot is replaced only after the disappear and appear passes have
                        // both compared against the old one.
                        captureManager.updateSnapshot(captureManager.currentNodes());
                        captureManager.notifyChanges();
                        // Cleared only when the whole pass completes; an exception above leaves it
                        // set.
                        captureManager.checkingForChanges = false;
                    } finally {
                        Trace.endSection();
                    }
                }
                return;
            }
            case 3: {
                // The scheduler that is ticked is the one held in target's callbackHolder, not
                // target itself.
                ChoreographerFrameScheduler scheduler = (ChoreographerFrameScheduler) ((ChoreographerFrameScheduler) this.target).callbackHolder.value;
                // Two clock readings: uptimeMillis stamps frame times, and now decides whether
                // delayed starts are due.
                long uptimeMillis = SystemClock.uptimeMillis();
                ArrayList animations = scheduler.animations;
                long now = SystemClock.uptimeMillis();
                // size() is re-read on every pass. Finished animations are nulled in place instead
                // of removed, so the indexes of later entries do not shift during this loop.
                for (int index = 0; index < animations.size(); index++) {
                    AnimatedValue animatedValue = (AnimatedValue) animations.get(index);
                    // Null entries are animations that finished earlier and have not been
                    // compacted yet.
                    if (animatedValue != null) {
                        AnimationTimestampMap animationTimestampMap = scheduler.delayedStartTimes;
                        Long startTime = (Long) animationTimestampMap.get(animatedValue);
                        if (startTime != null) {
                            // Delayed animations wait until their start time has passed
                            if (startTime.longValue() >= now) {
                                continue;
                            }
                            // Once the start is due, the delay entry is dropped so later frames
                            // skip the lookup.
                            animationTimestampMap.remove(animatedValue);
                        }
                        long lastFrameTime = animatedValue.lastFrameTime;
                        // lastFrameTime 0 marks a first frame. The time is recorded and the
                        // current value applied without advancing the spring.
                        if (lastFrameTime == 0) {
                            animatedValue.lastFrameTime = uptimeMillis;
                            animatedValue.setPropertyValue(animatedValue.value);
                        } else {
                            animatedValue.lastFrameTime = uptimeMillis;
                            float durationScale = AnimatedValue.getHandler().durationScale;
                            // Elapsed time is stretched by the system duration scale; for example
                            // 16 ms at scale 0.5 becomes 32 ms. A scale of 0 gives 2147483647 ms,
                            // so the spring reaches rest in one step.
                            long deltaTime = durationScale == 0.0f ? 2147483647L : (long) ((uptimeMillis - lastFrameTime) / durationScale);
                            float pendingPosition = animatedValue.pendingPosition;
                            int finished = 0;
                            // An end request jumps straight to the final position, adopting any
                            // pending target first.
                            if (animatedValue.endRequested) {
                                // Float.MAX_VALUE in pendingPosition means no retarget is pending.
                                if (pendingPosition != Float.MAX_VALUE) {
                                    animatedValue.spring.finalPosition = (double) pendingPosition;
                                    animatedValue.pendingPosition = Float.MAX_VALUE;
                                }
                                animatedValue.value = (float) animatedValue.spring.finalPosition;
                                animatedValue.velocity = 0.0f;
                                animatedValue.endRequested = false;
                                finished = 1;
                            } else {
                                SpringSolver spring = animatedValue.spring;
                                float currentValue = animatedValue.value;
                                float currentVelocity = animatedValue.velocity;
                                // A pending retarget splits the step. The first half runs toward
                                // the old final position and the second toward the new one.
                                // Integer halving drops an odd millisecond, so 17 ms becomes 8 +
                                // 8.
                                if (pendingPosition != Float.MAX_VALUE) {
                                    long halfDelta = deltaTime / ((long) 2);
                                    SpringState midState = spring.updateValues(currentValue, currentVelocity, halfDelta);
                                    SpringSolver spring2 = animatedValue.spring;
                                    spring2.finalPosition = (double) animatedValue.pendingPosition;
                                    animatedValue.pendingPosition = Float.MAX_VALUE;
                                    SpringState endState = spring2.updateValues(midState.value, midState.velocity, halfDelta);
                                    animatedValue.value = (float) endState.value;
                                    animatedValue.velocity = (float) endState.velocity;
                                } else {
                                    SpringState state = spring.updateValues(currentValue, currentVelocity, deltaTime);
                                    animatedValue.value = (float) state.value;
                                    animatedValue.velocity = (float) state.velocity;
                                }
                                // Keeps value within the finite float range; -3.4028235E38f is
                                // -Float.MAX_VALUE.
                                float max = Math.max(animatedValue.value, -3.4028235E38f);
                                animatedValue.value = max;
                                float min = Math.min(max, Float.MAX_VALUE);
                                animatedValue.value = min;
                                float velocity = animatedValue.velocity;
                                SpringSolver spring3 = animatedValue.spring;
                                spring3.getClass();
                                // The spring counts as settled only when both speed and distance
                                // to the final position are under its thresholds. It is then set
                                // exactly onto the final position.
                                if (((double) Math.abs(velocity)) < spring3.velocityThreshold && ((double) Math.abs(min - ((float) spring3.finalPosition))) < spring3.valueThreshold) {
                                    animatedValue.value = (float) animatedValue.spring.finalPosition;
                                    animatedValue.velocity = 0.0f;
                                    finished = 1;
                                }
                            }
                            float clampedMin = Math.min(animatedValue.value, Float.MAX_VALUE);
                            animatedValue.value = clampedMin;
                            float clamped = Math.max(clampedMin, -3.4028235E38f);
                            animatedValue.value = clamped;
                            animatedValue.setPropertyValue(clamped);
                            // Unfinished animations stay in the list for the next frame.
                            if (finished == 0) {
                                continue;
                            } else {
                                ArrayList endListeners = animatedValue.endListeners;
                                animatedValue.running = false;
                                ChoreographerFrameScheduler handler = AnimatedValue.getHandler();
                                handler.delayedStartTimes.remove(animatedValue);
                                ArrayList handlerAnimations = handler.animations;
                                // Nulled rather than removed, since the outer loop may still be
                                // walking this list by index. listDirty requests compaction after
                                // the loop.
                                int indexOf = handlerAnimations.indexOf(animatedValue);
                                if (indexOf >= 0) {
                                    handlerAnimations.set(indexOf, null);
                                    handler.listDirty = true;
                                }
                                // Resetting lastFrameTime to 0 makes a later restart take the
                                // first-frame path.
                                animatedValue.lastFrameTime = 0;
                                animatedValue.startValueIsSet = false;
                                int listenerIndex = 0;
                                while (true) {
                                    if (listenerIndex >= endListeners.size()) {
                                        break;
                                    }
                                    // Null listeners are skipped here and removed after this loop.
                                    if (endListeners.get(listenerIndex) != null) {
                                        ProgressHideCallback hideCallback = (ProgressHideCallback) endListeners.get(listenerIndex);
                                        CircularProgressView circularProgressView = hideCallback.indicator;
                                        // 10000 is the top of the Drawable level range, so only a
                                        // full indicator reacts.
                                        if (circularProgressView.getProgressDrawable() != null && circularProgressView.getProgressDrawable().getLevel() == 10000) {
                                            ProgressRunnable runnable = circularProgressView.hideRunnable;
                                            // 0 is View.VISIBLE. An indicator that is not shown
                                            // only has its pending show cancelled.
                                            if (circularProgressView.getVisibility() != 0) {
                                                circularProgressView.removeCallbacks(circularProgressView.showRunnable);
                                            } else {
                                                circularProgressView.removeCallbacks(runnable);
                                                // Keeps the indicator up for at least minHideDelay
                                                // ms. Shown 200 ms ago with a 500 ms minimum, the
                                                // hide is posted 300 ms later.
                                                long elapsed = SystemClock.uptimeMillis() - circularProgressView.lastShowStartTime;
                                                long minHideDelay = (long) circularProgressView.minHideDelay;
                                                if (elapsed >= minHideDelay) {
                                                    runnable.run();
                                                } else {
                                                    circularProgressView.postDelayed(runnable, minHideDelay - elapsed);
                                                }
                                            }
                                        }
                                    }
                                    listenerIndex++;
                                }
                                // Walks backwards so each removal leaves the indexes still to be
                                // visited unchanged.
                                for (int size = endListeners.size() - 1; size >= 0; size--) {
                                    if (endListeners.get(size) == null) {
                                        endListeners.remove(size);
                                    }
                                }
                            }
                        }
                    }
                }
                if (scheduler.listDirty) {
                    // Backwards for the same reason; this compaction happens only after the frame
                    // loop has finished with the list.
                    for (int size = animations.size() - 1; size >= 0; size--) {
                        if (animations.get(size) == null) {
                            animations.remove(size);
                        }
                    }
                    // Once no animations remain, the duration-scale listener is unregistered on
                    // API 33 and later, and the holder is emptied.
                    if (animations.size() == 0 && Build.VERSION.SDK_INT >= 33) {
                        ChoreographerHolder choreographerHolder = scheduler.scaleListenerHolder;
                        AndroidApiCompat.unregisterDurationScaleListener((DurationScaleListener) choreographerHolder.value);
                        choreographerHolder.value = null;
                    }
                    scheduler.listDirty = false;
                }
                // A new frame callback is posted only while animations remain, so an empty list
                // ends the frame loop.
                if (animations.size() > 0) {
                    ChoreographerHolder choreographerHolder2 = scheduler.choreographerHolder;
                    FrameTask frameTask = new FrameTask(scheduler.frameRunnable, 0);
                    ((Choreographer) choreographerHolder2.value).postFrameCallback(frameTask);
                    return;
                }
                return;
            }
            case 4: {
                ConsentRunner consentRunner = (ConsentRunner) this.target;
                com.onesignal.core.internal.application.impl.a.a_2 applicationState = com.onesignal.core.internal.application.impl.a.w;
                consentRunner.execute();
                return;
            }
            case 5: {
                // An index of -1 leaves no thumb active; invalidate makes the change drawn.
                Slider slider = (Slider) this.target;
                slider.setActiveThumbIndex(-1);
                slider.invalidate();
                return;
            }
            case 6: {
                BrightnessSlideBar brightnessSlideBar = (BrightnessSlideBar) this.target;
                int barConstant = BrightnessSlideBar.w;
                // When v is set, nothing is positioned.
                if (brightnessSlideBar.v) {
                    return;
                }
                int width = brightnessSlideBar.getWidth() - brightnessSlideBar.t.getWidth();
                if (brightnessSlideBar.getPreferenceName() != null) {
                    PreferenceStore2 preferenceStore = PreferenceStore2.getInstance(brightnessSlideBar.getContext());
                    String preferenceName = brightnessSlideBar.getPreferenceName();
                    // The key is preferenceName plus "_SLIDER_BRIGHTNESS"; for example "main"
                    // reads "main_SLIDER_BRIGHTNESS". With nothing stored, the value falls back to
                    // width.
                    int savedPosition = preferenceStore.preferences.getInt(preferenceName + "_SLIDER_BRIGHTNESS", width);
                    // Half the selector size is added before calling g; selector size 40 and a
                    // saved 100 pass 120.
                    brightnessSlideBar.g(brightnessSlideBar.getSelectorSize() / 2 + savedPosition);
                    return;
                }
                // Without a preference name, t's x is set to width directly, with no half-selector
                // offset.
                brightnessSlideBar.t.setX((float) width);
                return;
            }
            case 7:
                ((CarouselLayoutManager) this.target).v();
                return;
            case 8:
                ((ClearTextEndIconDelegate) this.target).setIconShown(true);
                return;
            case 9: {
                ColorPickerView colorPickerView = (ColorPickerView) this.target;
                int pickerConstant = ColorPickerView.F;
                colorPickerView.a(colorPickerView.getColor(), true);
                colorPickerView.d(colorPickerView.m);
                return;
            }
            case 10: {
                ScreenSensorController screenSensorController = (ScreenSensorController) this.target;
                // Nothing runs unless the controller is started and not paused.
                if (screenSensorController.sensorRegistered && !screenSensorController.closed) {
                    CompassRenderState compassRenderState = screenSensorController.throttle;
                    long uptimeMillis = SystemClock.uptimeMillis();
                    Integer value = null;
                    // pendingValue is consumed only when remainingDelay reports 0. It is then
                    // cleared and the update time recorded.
                    if (compassRenderState.remainingDelay(uptimeMillis) == 0) {
                        value = (Integer) compassRenderState.pendingValue;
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
                    // A render failure is logged and swallowed, so it does not escape run.
                    try {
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
            case 11:
                ((CountDownLatch) this.target).countDown();
                return;
            case 12: {
                DeferredRunnableHolder deferredRunnableHolder = (DeferredRunnableHolder) this.target;
                // Runs the held task and then clears it. If the task throws, the field keeps the
                // reference.
                Runnable pendingRunnable = deferredRunnableHolder.pendingRunnable;
                if (pendingRunnable != null) {
                    pendingRunnable.run();
                    deferredRunnableHolder.pendingRunnable = null;
                    return;
                }
                return;
            }
            case 13:
                ClickHandler.handle((ClickHandler) this.target);
                return;
            case 14: {
                ContactPhotoActivity4 contactPhotoActivity4 = (ContactPhotoActivity4) this.target;
                int defaultSlot = ContactPhotoActivity4.defaultSlot;
                // The list is posted to the UI thread even when the query fails. The activity
                // therefore always receives a list, which may be empty or hold the rows read
                // before an error.
                ArrayList contacts = new ArrayList();
                // Column order here fixes the indexes read below: 0 name, 1 number ("data1" holds
                // the number on Phone rows), 2 photo URI, 3 contact id.
                String[] projection = {"display_name", "data1", "photo_uri", "contact_id"};
                try {
                    ContentResolver contentResolver = contactPhotoActivity4.getContentResolver();
                    Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                    // Phone.CONTENT_URI yields one row per phone number, so a contact with two
                    // numbers produces two entries, sorted by name. A null cursor is treated as no
                    // rows.
                    Cursor query = contentResolver.query(uri, projection, (String) null, (String[]) null, "display_name ASC");
                    if (query != null) {
                        try {
                            while (query.moveToNext()) {
                                String displayName = query.getString(0);
                                String number = query.getString(1);
                                String photoUri = query.getString(2);
                                long contactId = query.getLong(3);
                                ContactEntryPhoto4 contactEntry = new ContactEntryPhoto4();
                                contactEntry.name = displayName;
                                contactEntry.number = number;
                                contactEntry.photoUri = photoUri;
                                contactEntry.contactId = contactId;
                                contacts.add(contactEntry);
                            }
                        } catch (Throwable th) {
                            try {
                                query.close();
                            } catch (Throwable closeError) {
                                th.addSuppressed(closeError);
                            }
                            throw th;
                        }
                    }
                    // Close on the normal path; with the catch above, the cursor is closed on
                    // every path.
                    if (query != null) {
                        query.close();
                    }
                } catch (Exception e) {
                    Log.e("ContactPhotoActivity4", "Error loading contacts", e);
                }
                contactPhotoActivity4.runOnUiThread(new DispatchRunnable2(20, contactPhotoActivity4, contacts));
                return;
            }
            case 15: {
                ContactPhotoActivity6 contactPhotoActivity6 = (ContactPhotoActivity6) this.target;
                int zero = ContactPhotoActivity6.ZERO;
                // Same query and cursor handling as case 14; only the entry type, log tag and
                // dispatch code differ.
                ArrayList contacts = new ArrayList();
                String[] projection = {"display_name", "data1", "photo_uri", "contact_id"};
                try {
                    ContentResolver contentResolver = contactPhotoActivity6.getContentResolver();
                    Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                    Cursor query = contentResolver.query(uri, projection, (String) null, (String[]) null, "display_name ASC");
                    if (query != null) {
                        try {
                            while (query.moveToNext()) {
                                String displayName = query.getString(0);
                                String number = query.getString(1);
                                String photoUri = query.getString(2);
                                long contactId = query.getLong(3);
                                ContactEntryPhoto6 contactEntry = new ContactEntryPhoto6();
                                contactEntry.name = displayName;
                                contactEntry.number = number;
                                contactEntry.photoUri = photoUri;
                                contactEntry.contactId = contactId;
                                contacts.add(contactEntry);
                            }
                        } catch (Throwable th) {
                            try {
                                query.close();
                            } catch (Throwable closeError) {
                                th.addSuppressed(closeError);
                            }
                            throw th;
                        }
                    }
                    if (query != null) {
                        query.close();
                    }
                } catch (Exception e) {
                    Log.e("ContactPhotoActivity6", "Error loading contacts", e);
                }
                contactPhotoActivity6.runOnUiThread(new DispatchRunnable2(21, contactPhotoActivity6, contacts));
                return;
            }
            case 16: {
                ContactPhotoActivity6R contactPhotoActivity6R = (ContactPhotoActivity6R) this.target;
                int zero = ContactPhotoActivity6R.ZERO;
                // Same query and cursor handling as case 14; only the entry type, log tag and
                // dispatch code differ.
                ArrayList contacts = new ArrayList();
                String[] projection = {"display_name", "data1", "photo_uri", "contact_id"};
                try {
                    ContentResolver contentResolver = contactPhotoActivity6R.getContentResolver();
                    Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                    Cursor query = contentResolver.query(uri, projection, (String) null, (String[]) null, "display_name ASC");
                    if (query != null) {
                        try {
                            while (query.moveToNext()) {
                                String displayName = query.getString(0);
                                String number = query.getString(1);
                                String photoUri = query.getString(2);
                                long contactId = query.getLong(3);
                                ContactEntryPhoto6R contactEntry = new ContactEntryPhoto6R();
                                contactEntry.name = displayName;
                                contactEntry.number = number;
                                contactEntry.photoUri = photoUri;
                                contactEntry.contactId = contactId;
                                contacts.add(contactEntry);
                            }
                        } catch (Throwable th) {
                            try {
                                query.close();
                            } catch (Throwable closeError) {
                                th.addSuppressed(closeError);
                            }
                            throw th;
                        }
                    }
                    if (query != null) {
                        query.close();
                    }
                } catch (Exception e) {
                    Log.e("ContactPhotoActivity6R", "Error loading contacts", e);
                }
                contactPhotoActivity6R.runOnUiThread(new DispatchRunnable2(22, contactPhotoActivity6R, contacts));
                return;
            }
            case 17: {
                ContactSelectionActivity3 contactSelectionActivity3 = (ContactSelectionActivity3) this.target;
                int zero = ContactSelectionActivity3.ZERO;
                // Same query and cursor handling as case 14; only the entry type, log tag and
                // dispatch code differ.
                ArrayList contacts = new ArrayList();
                String[] projection = {"display_name", "data1", "photo_uri", "contact_id"};
                try {
                    ContentResolver contentResolver = contactSelectionActivity3.getContentResolver();
                    Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                    Cursor query = contentResolver.query(uri, projection, (String) null, (String[]) null, "display_name ASC");
                    if (query != null) {
                        try {
                            while (query.moveToNext()) {
                                String displayName = query.getString(0);
                                String number = query.getString(1);
                                String photoUri = query.getString(2);
                                long contactId = query.getLong(3);
                                ContactEntrySelection3 contactEntry = new ContactEntrySelection3();
                                contactEntry.name = displayName;
                                contactEntry.number = number;
                                contactEntry.photoUri = photoUri;
                                contactEntry.contactId = contactId;
                                contacts.add(contactEntry);
                            }
                        } catch (Throwable th) {
                            try {
                                query.close();
                            } catch (Throwable closeError) {
                                th.addSuppressed(closeError);
                            }
                            throw th;
                        }
                    }
                    if (query != null) {
                        query.close();
                    }
                } catch (Exception e) {
                    Log.e("ContactSelectionActivity3", "Error loading contacts", e);
                }
                contactSelectionActivity3.runOnUiThread(new DispatchRunnable2(23, contactSelectionActivity3, contacts));
                return;
            }
            case 18: {
                ContactSelectionActivity3R contactSelectionActivity3R = (ContactSelectionActivity3R) this.target;
                int zero = ContactSelectionActivity3R.ZERO;
                // Same query and cursor handling as case 14; only the entry type, log tag and
                // dispatch code differ.
                ArrayList contacts = new ArrayList();
                String[] projection = {"display_name", "data1", "photo_uri", "contact_id"};
                try {
                    ContentResolver contentResolver = contactSelectionActivity3R.getContentResolver();
                    Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                    Cursor query = contentResolver.query(uri, projection, (String) null, (String[]) null, "display_name ASC");
                    if (query != null) {
                        try {
                            while (query.moveToNext()) {
                                String displayName = query.getString(0);
                                String number = query.getString(1);
                                String photoUri = query.getString(2);
                                long contactId = query.getLong(3);
                                ContactEntrySelection3R contactEntry = new ContactEntrySelection3R();
                                contactEntry.name = displayName;
                                contactEntry.number = number;
                                contactEntry.photoUri = photoUri;
                                contactEntry.contactId = contactId;
                                contacts.add(contactEntry);
                            }
                        } catch (Throwable th) {
                            try {
                                query.close();
                            } catch (Throwable closeError) {
                                th.addSuppressed(closeError);
                            }
                            throw th;
                        }
                    }
                    if (query != null) {
                        query.close();
                    }
                } catch (Exception e) {
                    Log.e("ContactSelectionActivity3R", "Error loading contacts", e);
                }
                contactSelectionActivity3R.runOnUiThread(new DispatchRunnable2(24, contactSelectionActivity3R, contacts));
                return;
            }
            case 19: {
                ContactSelectionActivity4 contactSelectionActivity4 = (ContactSelectionActivity4) this.target;
                int unsetValue = ContactSelectionActivity4.unsetValue;
                // Same query and cursor handling as case 14; only the entry type, log tag and
                // dispatch code differ.
                ArrayList contacts = new ArrayList();
                String[] projection = {"display_name", "data1", "photo_uri", "contact_id"};
                try {
                    ContentResolver contentResolver = contactSelectionActivity4.getContentResolver();
                    Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                    Cursor query = contentResolver.query(uri, projection, (String) null, (String[]) null, "display_name ASC");
                    if (query != null) {
                        try {
                            while (query.moveToNext()) {
                                String displayName = query.getString(0);
                                String number = query.getString(1);
                                String photoUri = query.getString(2);
                                long contactId = query.getLong(3);
                                ContactEntrySelection4 photoContact = new ContactEntrySelection4();
                                photoContact.name = displayName;
                                photoContact.number = number;
                                photoContact.photoUri = photoUri;
                                photoContact.contactId = contactId;
                                contacts.add(photoContact);
                            }
                        } catch (Throwable th) {
                            try {
                                query.close();
                            } catch (Throwable closeError) {
                                th.addSuppressed(closeError);
                            }
                            throw th;
                        }
                    }
                    if (query != null) {
                        query.close();
                    }
                } catch (Exception e) {
                    Log.e("ContactSelectionActivity4", "Error loading contacts", e);
                }
                contactSelectionActivity4.runOnUiThread(new DispatchRunnable2(25, contactSelectionActivity4, contacts));
                return;
            }
            case 20: {
                ContactSelectionActivity4R contactSelectionActivity4R = (ContactSelectionActivity4R) this.target;
                int unsetValue = ContactSelectionActivity4R.unsetValue;
                // Same query and cursor handling as case 14; only the entry type, log tag and
                // dispatch code differ.
                ArrayList contacts = new ArrayList();
                String[] projection = {"display_name", "data1", "photo_uri", "contact_id"};
                try {
                    ContentResolver contentResolver = contactSelectionActivity4R.getContentResolver();
                    Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                    Cursor query = contentResolver.query(uri, projection, (String) null, (String[]) null, "display_name ASC");
                    if (query != null) {
                        try {
                            while (query.moveToNext()) {
                                String displayName = query.getString(0);
                                String number = query.getString(1);
                                String photoUri = query.getString(2);
                                long contactId = query.getLong(3);
                                ContactEntrySelection4R contactEntry = new ContactEntrySelection4R();
                                contactEntry.name = displayName;
                                contactEntry.number = number;
                                contactEntry.photoUri = photoUri;
                                contactEntry.contactId = contactId;
                                contacts.add(contactEntry);
                            }
                        } catch (Throwable th) {
                            try {
                                query.close();
                            } catch (Throwable closeError) {
                                th.addSuppressed(closeError);
                            }
                            throw th;
                        }
                    }
                    if (query != null) {
                        query.close();
                    }
                } catch (Exception e) {
                    Log.e("ContactSelectionActivity4R", "Error loading contacts", e);
                }
                contactSelectionActivity4R.runOnUiThread(new DispatchRunnable2(26, contactSelectionActivity4R, contacts));
                return;
            }
            case 21: {
                ContactSelectionActivity5 contactSelectionActivity5 = (ContactSelectionActivity5) this.target;
                int unsetValue = ContactSelectionActivity5.unsetValue;
                // Same query and cursor handling as case 14; only the entry type, log tag and
                // dispatch code differ.
                ArrayList contacts = new ArrayList();
                String[] projection = {"display_name", "data1", "photo_uri", "contact_id"};
                try {
                    ContentResolver contentResolver = contactSelectionActivity5.getContentResolver();
                    Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                    Cursor query = contentResolver.query(uri, projection, (String) null, (String[]) null, "display_name ASC");
                    if (query != null) {
                        try {
                            while (query.moveToNext()) {
                                String displayName = query.getString(0);
                                String number = query.getString(1);
                                String photoUri = query.getString(2);
                                long contactId = query.getLong(3);
                                ContactEntrySelection5 contactEntry = new ContactEntrySelection5();
                                contactEntry.name = displayName;
                                contactEntry.number = number;
                                contactEntry.photoUri = photoUri;
                                contactEntry.contactId = contactId;
                                contacts.add(contactEntry);
                            }
                        } catch (Throwable th) {
                            try {
                                query.close();
                            } catch (Throwable closeError) {
                                th.addSuppressed(closeError);
                            }
                            throw th;
                        }
                    }
                    if (query != null) {
                        query.close();
                    }
                } catch (Exception e) {
                    Log.e("ContactSelectionActivity5", "Error loading contacts", e);
                }
                contactSelectionActivity5.runOnUiThread(new DispatchRunnable2(27, contactSelectionActivity5, contacts));
                return;
            }
            case 22: {
                ContactSelectionActivity5R contactSelectionActivity5R = (ContactSelectionActivity5R) this.target;
                int unsetValue = ContactSelectionActivity5R.unsetValue;
                // Same query and cursor handling as case 14; only the entry type, log tag and
                // dispatch code differ.
                ArrayList contacts = new ArrayList();
                String[] projection = {"display_name", "data1", "photo_uri", "contact_id"};
                try {
                    ContentResolver contentResolver = contactSelectionActivity5R.getContentResolver();
                    Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                    Cursor query = contentResolver.query(uri, projection, (String) null, (String[]) null, "display_name ASC");
                    if (query != null) {
                        try {
                            while (query.moveToNext()) {
                                String displayName = query.getString(0);
                                String number = query.getString(1);
                                String photoUri = query.getString(2);
                                long contactId = query.getLong(3);
                                ContactEntrySelection5R contactEntry = new ContactEntrySelection5R();
                                contactEntry.name = displayName;
                                contactEntry.number = number;
                                contactEntry.photoUri = photoUri;
                                contactEntry.contactId = contactId;
                                contacts.add(contactEntry);
                            }
                        } catch (Throwable th) {
                            try {
                                query.close();
                            } catch (Throwable closeError) {
                                th.addSuppressed(closeError);
                            }
                            throw th;
                        }
                    }
                    if (query != null) {
                        query.close();
                    }
                } catch (Exception e) {
                    Log.e("ContactSelectionActivity5R", "Error loading contacts", e);
                }
                contactSelectionActivity5R.runOnUiThread(new DispatchRunnable2(28, contactSelectionActivity5R, contacts));
                return;
            }
            case 23:
                loadContacts();
                return;
            case 24:
                ListCallbackDispatcher.dispatch(4, (ArrayList) this.target);
                return;
            case 25: {
                PopupStateRunner popupStateRunner = (PopupStateRunner) this.target;
                // updatePopupState runs before popupShowing is updated, so that field still holds
                // the previous state during the call.
                boolean isPopupShowing = popupStateRunner.autoCompleteView.isPopupShowing();
                popupStateRunner.updatePopupState(isPopupShowing);
                popupStateRunner.popupShowing = isPopupShowing;
                return;
            }
            case 26: {
                DynamicColorApplication dynamicColorApplication = (DynamicColorApplication) this.target;
                int initValue = DynamicColorApplication.INIT_VALUE;
                // The periodic check is scheduled on every run. A one-off check is enqueued only
                // when needsCheck returns true.
                LicenseCheckWorker.schedulePeriodic(dynamicColorApplication);
                LicenseState.refreshAllWidgets(dynamicColorApplication);
                if (LicenseState.needsCheck(dynamicColorApplication)) {
                    LicenseCheckWorker.enqueue(dynamicColorApplication, false);
                    return;
                }
                return;
            }
            case 27:
                loadFontsAndBuildRepo();
                return;
            case 28:
                clearCardBackground();
                return;
            default: {
                GlassWallpaperActivity glassWallpaperActivity = (GlassWallpaperActivity) this.target;
                String[] entries = GlassWallpaperActivity.ENTRIES;
                Context applicationContext = glassWallpaperActivity.getApplicationContext();
                // The three counters are reset before relocate, so they reflect only this run.
                WidgetRelocator.relocateDepth = 0;
                WidgetRelocator.currentPage = 0;
                WidgetRelocator.remeasureCount = 0;
                WidgetRelocator.relocate(applicationContext, 0, false);
                return;
            }
        }
    }

    /**
     * Same query and cursor handling as case 14, for ContactSelectionActivityLong. Results are
     * always posted to the UI thread, even after an error.
     */
    private final void loadContacts() {
        ContactSelectionActivityLong contactSelectionActivityLong = (ContactSelectionActivityLong) this.target;
        int i = ContactSelectionActivityLong.unsetValue;
        ArrayList contacts = new ArrayList();
        String[] projection = {"display_name", "data1", "photo_uri", "contact_id"};
        try {
            ContentResolver contentResolver = contactSelectionActivityLong.getContentResolver();
            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            Cursor query = contentResolver.query(uri, projection, (String) null, (String[]) null, "display_name ASC");
            if (query != null) {
                try {
                    while (query.moveToNext()) {
                        String displayName = query.getString(0);
                        String number = query.getString(1);
                        String photoUri = query.getString(2);
                        long contactId = query.getLong(3);
                        ContactEntryLong contactEntry = new ContactEntryLong();
                        contactEntry.name = displayName;
                        contactEntry.number = number;
                        contactEntry.photoUri = photoUri;
                        contactEntry.contactId = contactId;
                        contacts.add(contactEntry);
                    }
                } catch (Throwable th) {
                    try {
                        query.close();
                    } catch (Throwable closeError) {
                        th.addSuppressed(closeError);
                    }
                    throw th;
                }
            }
            if (query != null) {
                query.close();
            }
        } catch (Exception e) {
            Log.e("ContactSelectionActivityLong", "Error loading contacts", e);
        }
        contactSelectionActivityLong.runOnUiThread(new DispatchRunnable2(29, contactSelectionActivityLong, contacts));
    }

    /**
     * Fetches the font, builds the typeface and metadata, and reports through the callback while
     * holding lock. Every path after the early return ends in cleanUp.
     */
    private final void loadFontsAndBuildRepo() {
        FontFetchLoader fontFetchLoader = (FontFetchLoader) this.target;
        synchronized (fontFetchLoader.lock) {
            // With no callback there is nothing to notify, so the fetch is not started.
            if (fontFetchLoader.callback == null) {
                return;
            }
        }
        try {
            FontFetchResult fontInfo = fontFetchLoader.fetchFonts();
            int resultCode = fontInfo.resultCode;
            if (resultCode == 2) {
                Object lock = fontFetchLoader.lock;
                synchronized (lock) {
                }
            }
            // Any result other than 0 becomes an exception, which the catch below reports through
            // onFailed.
            if (resultCode != 0) {
                throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
            }
            ChannelHolder channelHolder;
            try {
                // The trace sections nest. The finally blocks end the inner one first, so begin
                // and end stay paired even when creation throws.
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                FontRequestConfig fontRequestEmojiCompatConfig = fontFetchLoader.config;
                Context context = fontFetchLoader.context;
                fontRequestEmojiCompatConfig.getClass();
                Typeface typeface = TypefaceBuilder.create(context, new FontFetchResult[]{fontInfo}, 0);
                MappedByteBuffer buffer = DatabaseChanges.mapFile(fontFetchLoader.context, fontInfo.uri);
                // Both the typeface and the mapped buffer are required; either one null fails the
                // load.
                if (buffer == null || typeface == null) {
                    throw new RuntimeException("Unable to open file.");
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create");
                    channelHolder = new ChannelHolder(typeface, AppUtilsKt.readMapSection(buffer));
                } finally {
                    Trace.endSection();
                }
            } finally {
                Trace.endSection();
            }
            // The callback is read again under the lock, so one cleared after the fetch started is
            // not called.
            synchronized (fontFetchLoader.lock) {
                AbstractClientBuilder loadCallback = fontFetchLoader.callback;
                if (loadCallback != null) {
                    loadCallback.onLoaded(channelHolder);
                }
            }
            fontFetchLoader.cleanUp();
        } catch (Throwable th) {
            synchronized (fontFetchLoader.lock) {
                AbstractClientBuilder loadCallback = fontFetchLoader.callback;
                if (loadCallback != null) {
                    loadCallback.onFailed(th);
                }
            }
            fontFetchLoader.cleanUp();
        }
    }

    private final void clearCardBackground() {
        MaterialCardView materialCardView = (MaterialCardView) this.target;
        int i = GlassTutorialActivity.DEFAULT_VALUE;
        // 0 is a fully transparent ARGB color.
        materialCardView.setCardBackgroundColor(0);
    }
}
