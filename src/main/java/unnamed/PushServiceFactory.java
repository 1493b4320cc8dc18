/*
 * Function that, given a service provider, picks the push registrator to build from the device
 * type. Android devices get the FCM registrator only when the Firebase messaging class can be
 * found. Huawei devices get the HMS registrator only when all HMS push kit libraries are present.
 * Every other case, Android without Firebase included, falls back to PushRegistratorNone.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

import com.google.firebase.messaging.FirebaseMessaging;
import com.onesignal.common.AndroidUtils;
import com.onesignal.common.services.IServiceProvider;
import com.onesignal.core.internal.application.IApplicationService;
import com.onesignal.core.internal.config.ConfigModelStore;
import com.onesignal.core.internal.device.IDeviceService;
import com.onesignal.notifications.internal.registration.impl.GooglePlayServicesUpgradePrompt;
import com.onesignal.notifications.internal.registration.impl.PushRegistratorFCM;
import com.onesignal.notifications.internal.registration.impl.PushRegistratorHMS;
import com.onesignal.notifications.internal.registration.impl.PushRegistratorNone;

public final class PushServiceFactory extends LambdaBase implements Function1 {
    /**
     * Shared instance; invoke keeps no state between calls.
     */
    public static final PushServiceFactory INSTANCE = new PushServiceFactory();
    public PushServiceFactory() {
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        IServiceProvider classFactory = (IServiceProvider)obj;
        IDeviceService deviceService = classFactory.getService(IDeviceService.class);
        IDeviceService.DeviceType platform = deviceService.getDeviceType();
        if(platform == IDeviceService.DeviceType.Android) {
            boolean hasAndroidPush = false;
            // Touching FirebaseMessaging.class can throw NoClassDefFoundError when the library is
            // absent, so the flag stays false and control falls through.
            try {
                hasAndroidPush = AndroidUtils.INSTANCE.opaqueHasClass(FirebaseMessaging.class);
            } catch (NoClassDefFoundError e) {
                // the optional push dependency is not on the classpath
            }
            if (hasAndroidPush) {
                return new PushRegistratorFCM(classFactory.getService(ConfigModelStore.class), classFactory.getService(IApplicationService.class), classFactory.getService(GooglePlayServicesUpgradePrompt.class), deviceService);
            }
        }
        // An Android device without Firebase also reaches this test but fails the Huawei check and
        // gets the fallback.
        if(platform == IDeviceService.DeviceType.Huawei && deviceService.getHasAllHMSLibrariesForPushKit()) {
            return new PushRegistratorHMS(deviceService, classFactory.getService(IApplicationService.class));
        }
        return new PushRegistratorNone();
    }
}
