package unnamed;

import kotlin.jvm.functions.Function1;

import com.onesignal.common.AndroidUtils;

/**
 * Chooses a push client by platform: Android with the push dependency present, Huawei when
 * supported, otherwise the fallback.
 */
public final class PushServiceFactory extends LambdaBase implements Function1 {
    public static final PushServiceFactory INSTANCE = new PushServiceFactory();
    public PushServiceFactory() {
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        ClassFactory classFactory = (ClassFactory)obj;
        vs1 deviceService = (vs1) classFactory.create(vs1.class);
        IDevicePlatform platform = ((DevicePlatformService) deviceService).getPlatform();
        if(platform == IDevicePlatform.Android) {
            boolean hasAndroidPush = false;
            // A missing class surfaces as NoClassDefFoundError; catching it leaves hasAndroidPush
            // false, so creation falls back instead of failing.
            try {
                hasAndroidPush = AndroidUtils.a_3.opaqueHasClass(AndroidPushDependency.class);
            } catch (NoClassDefFoundError e) {
                // the optional push dependency is not on the classpath
            }
            if (hasAndroidPush) {
                return new AndroidPushClient((AppState) classFactory.create(AppState.class), (PushEnvironment) classFactory.create(PushEnvironment.class));
            }
        }
        // Android without the dependency reaches the fallback, since Huawei is checked only for
        // the Huawei platform.
        if(platform == IDevicePlatform.Huawei && PushPlatformSupport.isHuaweiAvailable()) {
            return new HuaweiPushClient((AppState) classFactory.create(AppState.class));
        }
        return new FallbackPushClient();
    }
}
