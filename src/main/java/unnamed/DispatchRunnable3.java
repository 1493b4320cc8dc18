/*
 * Bundles one-shot jobs that can be posted to a handler, executor or UI thread. Each instance
 * pairs a kind with a target, and run() casts the target and performs one job for it. Jobs include
 * answering a foreground query over a Binder, loading phone contacts into entry lists, moving a
 * service lifecycle to paused or stopped, flushing queued strings into SharedPreferences, and
 * checking in-app purchases through a reflected method. Contact-loading jobs return their list
 * through runOnUiThread so that the activity updates its views on the main thread.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.OvershootInterpolator;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import com.renroza.liquidglass.widgets.activities.IntroActivity;
import com.renroza.liquidglass.widgets.activities.MassageSelectAvtivity;
import com.renroza.liquidglass.widgets.activities.TapActionConfigurationsActivity;
import com.renroza.liquidglass.widgets.activities.TelegramChatOvalActivityR;
import com.renroza.liquidglass.widgets.activities.WallpaperDetailActivity;
import com.renroza.liquidglass.widgets.activities.WallpaperPeekActivity;
import com.renroza.liquidglass.widgets.activities.WeatherSettingsActivity;
import com.renroza.liquidglass.widgets.helper.SettingsModePreviews;
import com.renroza.liquidglass.widgets.helper.WelcomeOfferHandler;
import com.renroza.liquidglass.widgets.services.GlassAccessibilityService;
import com.renroza.liquidglass.widgets.services.ScreenStateReceiver;
import com.renroza.liquidglass.widgets.services.StepCounterServiceOval;

import com.google.android.material.textfield.TextInputLayout;
import com.onesignal.common.AndroidUtils;
import com.onesignal.notifications.activities.NotificationOpenedActivityBase;
import com.onesignal.notifications.activities.NotificationOpenedActivityHMS;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Runs one of many small tasks, picked by kind. The target must have the type that kind casts to,
 * or run() throws ClassCastException. Any kind without a case below falls to default, which
 * needs a WelcomeOfferHandler.
 */
public final class DispatchRunnable3 implements Runnable {
    /**
     * Selects the job in run(). Kinds 6, 9, 18 and 20 have no case of their own.
     */
    public final int kind;
    public final Object target;

    public DispatchRunnable3(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        // Shared scratch value. Case 0 uses it as the 0 or 1 foreground flag, and case 22 uses it
        // as the card index starting from 0.
        int n = 0;
        Object target = this.target;
        switch (kind) {
            case 0:
                ForegroundCallbackProxy callbackProxy = (ForegroundCallbackProxy) target;
                try {
                    ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
                    ActivityManager.getMyMemoryState(processInfo);
                    int importance = processInfo.importance;
                    // foreground, foreground service or visible
                    if (importance == 100 || importance == 125 || importance == 200) {
                        n = 1;
                    }
                    callbackProxy.getClass();
                    Parcel parcel = Parcel.obtain();
                    try {
                        // The receiving side checks this interface token before it reads the int,
                        // so it must be written first.
                        parcel.writeInterfaceToken("androidx.health.platform.client.impl.sdkservice.IGetIsInForegroundCallback");
                        parcel.writeInt(n);
                        // Flag 1 is IBinder.FLAG_ONEWAY, so the call doesn't wait for a reply and
                        // passes no reply parcel.
                        callbackProxy.remote.transact(1, parcel, null, 1);
                    } finally {
                        // The parcel goes back to the pool whether or not transact throws.
                        parcel.recycle();
                    }
                } catch (RemoteException e) {
                    Log.e("vo1", "HealthDataSdkService#getIsInForeground failed: " + e.getMessage());
                }
                return;
            case 1:
                IntroActivity introActivity = (IntroActivity) target;
                // The flag is set before the settings screen opens, so the activity can tell on
                // return that it sent the user there.
                introActivity.sentToSettings = true;
                try {
                    boolean isAccessibilityServiceEnabled = IntroActivity.isAccessibilityServiceEnabledInSettings(introActivity);
                    Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                    introActivity.startActivity(intent);
                    // If the service is already enabled, the toast asks the user to toggle it off
                    // and on, which suggests that it is enabled but not running.
                    Toast.makeText(introActivity, isAccessibilityServiceEnabled ? "Find \"Liquid Glass Widgets\" — switch it OFF, then ON" : "Find \"Liquid Glass Widgets\" and turn it ON", Toast.LENGTH_LONG).show();
                    return;
                } catch (Exception e) {
                    Toast.makeText(introActivity, "Could not open Accessibility settings", Toast.LENGTH_SHORT).show();
                    return;
                }
            case 2:
                ((LiquidGlassRenderer2) target).updateRenderEffect();
                return;
            case 3:
                ((ChannelHolder) target).setScales(1.0f, 1.0f);
                return;
            case 4:
                CoroutineJob baseRequest = (CoroutineJob) target;
                // A null job is allowed and simply does nothing.
                if (baseRequest != null) {
                    baseRequest.cancel(null);
                    return;
                }
                return;
            case 5:
                AppUtilsKt.closeQuietly((ByteArrayInputStream) target);
                return;
            case 7:
                ((DeferredAction) target).perform();
                return;
            case 8:
                MassageSelectAvtivity massageSelectAvtivity = (MassageSelectAvtivity) target;
                int massageDefault = MassageSelectAvtivity.DEFAULT_VALUE;
                ArrayList messageContacts = new ArrayList();
                String[] projection = {"display_name", "data1", "photo_uri", "contact_id"};
                try {
                    // Each row is a phone number, so a contact with two numbers yields two entries
                    // sorted next to each other by display name.
                    Cursor contactCursor = massageSelectAvtivity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, "display_name ASC");
                    if (contactCursor != null) {
                        try {
                            while (contactCursor.moveToNext()) {
                                String contactName = contactCursor.getString(0);
                                String contactNumber = contactCursor.getString(1);
                                String contactPhoto = contactCursor.getString(2);
                                long contactId = contactCursor.getLong(3);
                                ImageEntry messageContact = new ImageEntry();
                                messageContact.name = contactName;
                                messageContact.number = contactNumber;
                                messageContact.photoUri = contactPhoto;
                                messageContact.contactId = contactId;
                                messageContacts.add(messageContact);
                            }
                        } catch (Throwable loadError) {
                            try {
                                contactCursor.close();
                            } catch (Throwable closeError) {
                                loadError.addSuppressed(closeError);
                            }
                            throw loadError;
                        }
                    }
                    if (contactCursor != null) {
                        contactCursor.close();
                    }
                } catch (Exception e) {
                    Log.e("MassageSelectAvtivity", "Error loading contacts", e);
                }
                // Runs even after a logged error, so the UI may get an empty list or only the rows
                // read before the failure.
                massageSelectAvtivity.runOnUiThread(new TaskRunner(25, massageSelectAvtivity, messageContacts));
                return;
            case 10:
                Activity activity = (NotificationOpenedActivityBase) target;
                AndroidUtils.INSTANCE.getClass();
                activity.getClass();
                // Skips finishing an activity that is already finishing or destroyed, so finish()
                // is called at most once from here.
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
                activity.finish();
                return;
            case 11:
                Activity hmsActivity = (NotificationOpenedActivityHMS) target;
                AndroidUtils.INSTANCE.getClass();
                hmsActivity.getClass();
                if (hmsActivity.isDestroyed() || hmsActivity.isFinishing()) {
                    return;
                }
                hmsActivity.finish();
                return;
            case 12:
                ServiceLifecycleOwner serviceLifecycleOwner = (ServiceLifecycleOwner) target;
                LifecycleRegistry lifecycleRegistry = serviceLifecycleOwner.lifecycleRegistry;
                // With no resumed clients, ON_PAUSE is dispatched first and isFirst records that
                // the pause happened. The stop check below depends on that flag.
                if (serviceLifecycleOwner.resumedCount == 0) {
                    serviceLifecycleOwner.isFirst = true;
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                // ON_STOP fires only if the pause above happened and nothing is started. The order
                // pause then stop follows the lifecycle's order of states.
                if (serviceLifecycleOwner.startedCount == 0 && serviceLifecycleOwner.isFirst) {
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    serviceLifecycleOwner.isPaused = true;
                }
                return;
            case 13:
                ((RadialViewGroup) target).updateContent();
                return;
            case 14:
                ScopeState scopeState = (ScopeState) target;
                // The pending count is read before the flag is flipped.
                boolean hasPending = scopeState.pendingCount > 0;
                // compareAndSet allows only one launch. A first run with no pending work still
                // sets started, so later runs launch nothing even if work arrives.
                if (scopeState.started.compareAndSet(false, true) && hasPending) {
                    CoroutineBuilder.launch(scopeState.host.getCoroutineScope(), scopeState.context, null, new ScopeAction(scopeState, null, 0), 2);
                    return;
                }
                return;
            case 15:
                TaskRunner2 taskRunner2 = (TaskRunner2) target;
                // Removes any queued copy of this runnable from the main handler before running it
                // directly, so a pending post doesn't run it a second time.
                ScreenStateReceiver.mainHandler.removeCallbacks(taskRunner2);
                taskRunner2.run();
                return;
            case 16:
                SettingsModePreviews.runIdle((SettingsModePreviews) target);
                return;
            case 17:
                PrefsFlushTask prefsFlushTask = (PrefsFlushTask) target;
                ArrayDeque arrayDeque = (ArrayDeque) prefsFlushTask.pending;
                // Holding the deque's lock keeps other threads that lock it from changing it while
                // it is being joined and saved.
                synchronized (arrayDeque) {
                    SharedPreferences.Editor editor = ((SharedPreferences) prefsFlushTask.prefs).edit();
                    StringBuilder sb = new StringBuilder();
                    Iterator iterator = ((ArrayDeque) prefsFlushTask.pending).iterator();
                    // Every item is followed by the separator, so items "a" and "b" with "," are
                    // stored as "a,b,". An empty deque stores an empty string.
                    while (iterator.hasNext()) {
                        sb.append((String) iterator.next());
                        sb.append((String) prefsFlushTask.separator);
                    }
                    // commit() writes synchronously, so this job blocks until the value is saved.
                    editor.putString((String) prefsFlushTask.key, sb.toString()).commit();
                }
                return;
            case 19:
                StepCounterServiceOval stepCounterServiceOval = (StepCounterServiceOval) target;
                int initialSteps = StepCounterServiceOval.initialSteps;
                stepCounterServiceOval.registerStepSensor();
                return;
            case 21:
                View scrimView = ((ScrimController) target).scrimView;
                ViewParent parent = scrimView.getParent();
                // A scrim with no parent, or one whose parent is not a ViewGroup, is left as it
                // is.
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(scrimView);
                    return;
                }
                return;
            case 22:
                TapActionConfigurationsActivity tapActionConfigurationsActivity = (TapActionConfigurationsActivity) target;
                while (n < tapActionConfigurationsActivity.appCards.size()) {
                    View card = tapActionConfigurationsActivity.appCards.get(n);
                    if (card != null) {
                        // Cards animate in one after another, with the delay set by position. The
                        // third card (n = 2) waits 300 ms, and a null card still takes up its
                        // slot.
                        card.animate().alpha(1.0f).translationY(0.0f).scaleX(1.0f).scaleY(1.0f).setDuration(600L).setStartDelay(n * 150).setInterpolator(new OvershootInterpolator(0.8f)).start();
                    }
                    n++;
                }
                return;
            case 23:
                TelegramChatOvalActivityR telegramChatOvalActivityR = (TelegramChatOvalActivityR) target;
                int telegramDefault = TelegramChatOvalActivityR.DEFAULT_ID;
                ArrayList contacts = new ArrayList();
                Cursor cursor = null;
                try {
                    // Uses the same query and projection as case 8, but builds DocumentEntry items
                    // and sends them to a TaskRunner2 with kind 16.
                    Cursor query = telegramChatOvalActivityR.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{"display_name", "data1", "photo_uri", "contact_id"}, null, null, "display_name ASC");
                    if (query != null) {
                        try {
                            while (query.moveToNext()) {
                                String displayName = query.getString(0);
                                String number = query.getString(1);
                                String photoUri = query.getString(2);
                                long contactId = query.getLong(3);
                                DocumentEntry documentEntry = new DocumentEntry();
                                documentEntry.name = displayName;
                                documentEntry.number = number;
                                documentEntry.photoUri = photoUri;
                                documentEntry.contactId = contactId;
                                contacts.add(documentEntry);
                            }
                        } catch (Throwable error) {
                            try {
                                query.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                        // cursor is set only after the loop ends without error. The failure path
                        // has already closed the query and rethrown.
                        cursor = query;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    Log.e("TelegramChatOvalActivityR", "Error loading contacts", e);
                }
                telegramChatOvalActivityR.runOnUiThread(new TaskRunner2(16, telegramChatOvalActivityR, contacts));
                return;
            case 24:
                ((TextInputLayout) target).getEditText().requestLayout();
                return;
            case 25:
                PurchaseChecker purchaseChecker = (PurchaseChecker) target;
                PurchaseChecker.MethodFinder finder = PurchaseChecker.finder;
                // inProgress stays true for the whole check and is cleared after it, even when the
                // catch swallows a failure.
                purchaseChecker.inProgress = true;
                try {
                    // The reflective lookup runs once per checker, and later runs reuse the
                    // cached, accessible Method.
                    if (purchaseChecker.cachedMethod == null) {
                        Method foundMethod = PurchaseChecker.MethodFinder.findMethod(PurchaseChecker.finder, PurchaseChecker.methodName);
                        purchaseChecker.cachedMethod = foundMethod;
                        foundMethod.getClass();
                        foundMethod.setAccessible(true);
                    }
                    Method method = purchaseChecker.cachedMethod;
                    method.getClass();
                    Object service = purchaseChecker.service;
                    Object appHolder = purchaseChecker.appHolder;
                    Context context = ((com.onesignal.core.internal.application.impl.a) appHolder).o;
                    context.getClass();
                    // Passes 3, the package name, "inapp" and null, and expects a Bundle back. A
                    // null result throws and is caught below.
                    Object result = method.invoke(service, 3, context.getPackageName(), "inapp", null);
                    result.getClass();
                    Bundle bundle = (Bundle) result;
                    // Any response code other than 0 leaves the stored purchase state unchanged.
                    if (bundle.getInt("RESPONSE_CODE") == 0) {
                        ArrayList newSkus = new ArrayList();
                        ArrayList newTokens = new ArrayList();
                        ArrayList<String> itemList = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        ArrayList<String> dataList = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        dataList.getClass();
                        int size = dataList.size();
                        // The sku and the purchase data share an index. For example, entry 1 of
                        // the data list pairs with entry 1 of the item list.
                        for (int idx = 0; idx < size; idx++) {
                            String purchaseData = dataList.get(idx);
                            itemList.getClass();
                            String sku = itemList.get(idx);
                            String token = new JSONObject(purchaseData).getString("purchaseToken");
                            // Skips tokens that are already known and duplicates within this
                            // batch. If there are two entries and the first token is known, only
                            // the second sku and token are reported.
                            if (!purchaseChecker.knownTokens.contains(token) && !newTokens.contains(token)) {
                                newTokens.add(token);
                                newSkus.add(sku);
                            }
                        }
                        // Reports only new purchases. An account with no purchases at all has its
                        // flag cleared and false saved. If every purchase is already known,
                        // nothing changes.
                        if (newSkus.size() > 0) {
                            purchaseChecker.handlePurchases(newSkus, newTokens);
                        } else if (dataList.size() == 0) {
                            purchaseChecker.hasPurchases = false;
                            ((PreferenceWriter) purchaseChecker.store).write("GTPlayerPurchases", "ExistingPurchases", Boolean.FALSE);
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                purchaseChecker.inProgress = false;
                return;
            case 26:
                WallpaperDetailActivity wallpaperDetailActivity = (WallpaperDetailActivity) target;
                int detailDefault = WallpaperDetailActivity.DEFAULT_VALUE;
                wallpaperDetailActivity.revealContent();
                return;
            case 27:
                WallpaperPeekActivity wallpaperPeekActivity = (WallpaperPeekActivity) target;
                int peekDefault = WallpaperPeekActivity.DEFAULT_VALUE;
                // Does nothing once the activity is on its way out, so no screenshot is requested
                // for a closing screen.
                if (wallpaperPeekActivity.isFinishing() || wallpaperPeekActivity.isDestroyed()) {
                    return;
                }
                GlassAccessibilityService glassAccessibilityService = GlassAccessibilityService.instance;
                // The screenshot needs the running accessibility service. Without it, the activity
                // finishes with a failed result.
                if (glassAccessibilityService != null) {
                    glassAccessibilityService.captureScreenshot(new ActivityCallback(8, wallpaperPeekActivity), true);
                    return;
                }
                Log.w("WallpaperPeek", "no accessibility service - cannot photograph the wallpaper");
                wallpaperPeekActivity.finishWithResult(false);
                return;
            case 28:
                WeatherSettingsActivity weatherSettingsActivity = (WeatherSettingsActivity) target;
                int weatherDefault = WeatherSettingsActivity.DEFAULT_VALUE;
                weatherSettingsActivity.finishSafely();
                return;
            default:
                ((WelcomeOfferHandler) target).dismissIfShowing();
                return;
        }
    }
}
