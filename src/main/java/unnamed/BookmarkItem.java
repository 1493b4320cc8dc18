package unnamed;

/**
 * One bookmark of the bookmark widgets: a name and a URL. Stored with Gson as a JSON list, so the
 * field names are the JSON keys ("name", "url").
 */
public final class BookmarkItem {
    public String name;
    public String url;

    public BookmarkItem(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
