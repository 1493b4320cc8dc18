/*
 * Decides whether app badge counts are on, from the application meta-data, and sets the badge to
 * the number of shown notifications. isBadgeCountEnabled reads the setting on its first call and
 * caches the answer in badgeCountState, so the package manager is asked only once per instance.
 * updateBadgeCount calls it before counting and again before applying the count. It returns
 * without touching the badge when the setting is off or notifications are disabled.
 */
package unnamed;

import com.onesignal.notifications.internal.common.NotificationHelper;
import com.onesignal.debug.LogLevel;
import com.onesignal.core.internal.application.IApplicationService;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.service.notification.StatusBarNotification;

public final class BadgeCountUpdater implements BadgeCountService {
    public final IApplicationService appContext;
    /**
     * Tri-state cache: -1 means not yet read, 1 means enabled, 0 means disabled.
     */
    public int badgeCountState;

    public BadgeCountUpdater(IApplicationService appContext, PreferencesStore preferences, MessagesStore messages) {
        // The getClass calls throw NullPointerException on a null argument before any field is
        // set.
        appContext.getClass();
        preferences.getClass();
        messages.getClass();
        this.appContext = appContext;
        this.badgeCountState = -1;
    }

    public final boolean isBadgeCountEnabled() {
        IApplicationService appState = this.appContext;
        int state = this.badgeCountState;
        // Any value other than -1 is an answer cached by an earlier call, so the meta-data is not
        // read again.
        if (state != -1) {
            return state == 1;
        }
        try {
            Context context = ((com.onesignal.core.internal.application.impl.a) appState).o;
            PackageManager packageManager = context.getPackageManager();
            Context packageContext = ((com.onesignal.core.internal.application.impl.a) appState).o;
            // Without GET_META_DATA, metaData is not filled in.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageContext.getPackageName(), PackageManager.GET_META_DATA);
            BaseBundle baseBundle = applicationInfo.metaData;
            // An app with no meta-data bundle at all counts as enabled.
            if (baseBundle == null) {
                this.badgeCountState = 1;
            } else {
                // Only the exact string "DISABLE" turns badges off. A missing key makes getString
                // return null, and null or any other value leaves badges on.
                this.badgeCountState = !"DISABLE".equals(baseBundle.getString("com.onesignal.BadgeCount")) ? 1 : 0;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup disables badges for the life of this object, because 0 is
            // cached like any other answer.
            this.badgeCountState = 0;
            OneSignalLogger logger = OneSignalLogger.instance;
            OneSignalLogger.logWithThrowable(LogLevel.ERROR, "Error reading meta-data tag 'com.onesignal.BadgeCount'. Disabling badge setting.", e);
        }
        return this.badgeCountState == 1;
    }

    public final void updateBadgeCount() {
        if (isBadgeCountEnabled()) {
            IApplicationService appState = this.appContext;
            com.onesignal.core.internal.application.impl.a aVar = (com.onesignal.core.internal.application.impl.a) appState;
            if (NotificationHelper.INSTANCE.areNotificationsEnabled(aVar.o, null)) {
                StatusBarNotification[] activeNotifications = NotificationHelper.INSTANCE.getActiveNotifications(aVar.o);
                // Group summaries are skipped, so four active entries of which one is a summary
                // give a count of 3.
                int i = 0;
                for (StatusBarNotification statusBarNotification : activeNotifications) {
                    if (!NotificationHelper.INSTANCE.isGroupSummary(statusBarNotification)) {
                        i++;
                    }
                }
                // This second check only reads the state cached by the first call.
                if (isBadgeCountEnabled()) {
                    try {
                        // the badge call may throw SetupException without declaring it
                        if (false) {
                            throw (SetupException) null;
                        }
                        Context context = ((com.onesignal.core.internal.application.impl.a) appState).o;
                        // A SetupException thrown while applying the count is caught and ignored.
                        BadgeCounter.applyCount(i, context);
                    } catch (SetupException unused) {
                    }
                }
            }
        }
    }
}
