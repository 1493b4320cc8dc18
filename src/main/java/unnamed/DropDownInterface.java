package unnamed;

/**
 * A popup list that can be shown, dismissed and asked for its list.
 */
public interface DropDownInterface {

    void show();

    boolean isShowing();

    void dismiss();

    DropDownListView getListView();
}
