package unnamed;

import javax.inject.Provider;

/**
 * The push SDK's prompt to update Google Play services (OneSignal's
 * GooglePlayServicesUpgradePrompt): storeProvider gives the SDK's preferences, where the user's
 * refusal is kept.
 */
public final class GmsUpdatePrompt {
    public final Provider storeProvider;

    public GmsUpdatePrompt(Provider storeProvider) {
        this.storeProvider = storeProvider;
    }
}
