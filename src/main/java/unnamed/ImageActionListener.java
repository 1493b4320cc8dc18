package unnamed;

/**
 * Receives the taps on a photo screen's image strip: a tap on a thumbnail and a tap on its delete
 * button, each with the row's position.
 */
public interface ImageActionListener {

    void onItemClick(int position);

    void onItemRemoved(int position);
}
