package unnamed;

/**
 * Push SDK settings. The build carries no push app id; the stand-in SDK ({@link SdkCore}) contacts
 * no server and needs none. The system property "liquidglass.push.appId" sets one.
 */
public final class PushConfig {
    public static final String appId = System.getProperty("liquidglass.push.appId", "");

    private PushConfig() {
    }
}
