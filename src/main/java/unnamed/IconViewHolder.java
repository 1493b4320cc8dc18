/*
 * RecyclerView holder whose icon field stays null until binding code assigns it.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

public final class IconViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
   public ImageView icon;

   public IconViewHolder(View itemView) {
      super(itemView);
   }
}
