package unnamed;

import java.util.Map;

/**
 * The variants of an in-app message: per section ("android", "app", "all"), the text id for each
 * language, with "default" as the fallback language. SettingsResolver picks one.
 */
public final class CardId {
    public final Map sections;

    public CardId(Map sections) {
        this.sections = sections;
    }
}
