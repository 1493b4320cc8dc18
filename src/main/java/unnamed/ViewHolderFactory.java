/*
 * Single-method interface that builds an ItemViewHolder for an integer view type.
 */
package unnamed;

public interface ViewHolderFactory {
    ItemViewHolder create(int viewType);
}
