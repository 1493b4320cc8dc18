package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;

import androidx.core.provider.FontRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * emoji2's DefaultEmojiCompatConfig: the config that loads the emoji font from the system's emoji
 * font provider, or null when the device has none.
 */
public final class EmojiFontProvider {
    private EmojiFontProvider() {
    }

    public static LoaderConfig create(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> providers = packageManager.queryIntentContentProviders(new Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0);
        for (ResolveInfo info : providers) {
            ProviderInfo provider = info.providerInfo;
            // Only a provider of a system app is trusted with the emoji font.
            if (provider == null || provider.applicationInfo == null || (provider.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
                continue;
            }
            try {
                Signature[] signatures = packageManager.getPackageInfo(provider.packageName, PackageManager.GET_SIGNATURES).signatures;
                List<byte[]> certificates = new ArrayList<>();
                if (signatures != null) {
                    for (Signature signature : signatures) {
                        certificates.add(signature.toByteArray());
                    }
                }
                List<List<byte[]>> certificateSets = new ArrayList<>();
                certificateSets.add(certificates);
                FontRequest request = new FontRequest(provider.authority, provider.packageName, "emojicompat-emoji-font", certificateSets);
                return new LoaderConfig(new FontFetchLoader(context, request, new FontRequestConfig()));
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return null;
    }
}
