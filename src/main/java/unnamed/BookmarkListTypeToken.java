package unnamed;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/** Gson's TypeToken needs a subclass to preserve the generic type parameter. */
class BookmarkListTypeToken extends TypeToken<List<BookmarkItem>> {
    /**
     * Pass new BookmarkListTypeToken().getType() to Gson to read a List<BookmarkItem>.
     */
    public BookmarkListTypeToken() {}
}
