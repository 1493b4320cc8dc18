package unnamed;

/**
 * What a row of a bullet-list editor (SelectionAdapter kind 7: the note and clipboard screens)
 * reports back to the screen.
 */
public interface NoteItemListener {
    void editItem(int position, String newText);

    void removeItem(int position);
}
