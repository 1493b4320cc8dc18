/*
 * Caches the views of one card row for a RecyclerView. The constructor only passes the item view
 * up, so every field stays null until binding code assigns it.
 */
package unnamed;

public final class CardViewHolder2 extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

    public android.view.View root;
    public com.google.android.material.textview.MaterialTextView title;
    public com.google.android.material.card.MaterialCardView card;
    public android.widget.ImageView badge;
    public android.widget.ImageView icon;
    public com.google.android.material.textview.MaterialTextView subtitle;

    public CardViewHolder2(android.view.View item) {
        super(item);
    }
}
