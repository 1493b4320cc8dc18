package unnamed;

import android.content.SharedPreferences;

import com.renroza.liquidglass.widgets.helper.IconComboCatalog;
import com.renroza.liquidglass.widgets.helper.IconComboSlots;

/**
 * Package override of the social icon widgets' TikTok slot: TikTok ships under several package
 * names, and the one the user picked (TikTokSelectActivity, "selected_tiktok_app" in the default
 * preferences) is launched instead of the catalogue's. Every other app keeps its catalogue
 * package. kind names the widget: 0 SocialIconsWidget, 1 SocialIconsWidget2, 2 SocialIconsWidgetR.
 */
public final class SlotResolver implements IconComboSlots.PackageResolver {
    public final SharedPreferences prefs;
    public final int kind;

    public SlotResolver(SharedPreferences prefs, int kind) {
        this.prefs = prefs;
        this.kind = kind;
    }

    @Override
    public String resolve(IconComboCatalog.ComboApp app) {
        if ("tiktok".equals(app.key)) {
            return prefs.getString("selected_tiktok_app", app.packageName);
        }
        return app.packageName;
    }
}
