package unnamed;

/**
 * What a row of BookmarkActivityR's list reports back to the screen.
 */
public interface BookmarkItemListener {
    void onItemRemoved(int position);

    void onItemEdited(int position, String newName, String newUrl);
}
