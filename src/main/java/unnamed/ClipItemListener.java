package unnamed;

/**
 * The clipboard screens' name for the bullet-list row callbacks of NoteItemListener.
 */
public interface ClipItemListener extends NoteItemListener {
}
