package unnamed;

import java.util.List;

/**
 * The more-apps list as the server sends it (JSON, read with Gson): categories, each with a title
 * and its apps.
 */
public final class AppsResponse {
    private List<Category> categories;

    public List<Category> getCategories() {
        return categories;
    }

    /** A titled group of apps. */
    public static final class Category {
        private String title;
        private List<App> apps;

        public String getTitle() {
            return title;
        }

        public List<App> getApps() {
            return apps;
        }
    }

    /** One app: its name, a short description, an icon URL and its store link. */
    public static final class App {
        private String name;
        private String description;
        private String icon;
        private String link;

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getIcon() {
            return icon;
        }

        public String getLink() {
            return link;
        }
    }
}
