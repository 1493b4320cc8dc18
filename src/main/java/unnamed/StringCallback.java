package unnamed;

import androidx.appcompat.widget.SearchView;

/**
 * Callback that receives one string result. The contact screens hand it to their search box, so
 * every change of the query text is passed on to accept; submitting adds nothing.
 */
public interface StringCallback extends SearchView.OnQueryTextListener {
    void accept(String result);

    @Override
    default boolean onQueryTextChange(String newText) {
        accept(newText);
        return true;
    }

    @Override
    default boolean onQueryTextSubmit(String query) {
        return false;
    }
}
