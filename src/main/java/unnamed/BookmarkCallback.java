package unnamed;

/**
 * What a row of BookmarkActivity's list reports back to the screen.
 */
public interface BookmarkCallback {
    void removeBookmark(int position);

    void editBookmark(int position, String newTitle, String newUrl);
}
