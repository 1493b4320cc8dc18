package unnamed;

public abstract class UserAgent {
    public static final String userAgent;

    static {
        // Fails if instance is null. The string is built once, when the class loads.
        SdkInfo.instance.getClass();
        userAgent = "onesignal/android/" + SdkInfo.getVersion();
    }
}
