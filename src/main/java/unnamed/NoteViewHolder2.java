/*
 * A view holder for a note row. It looks up the name text, date text and delete button once at
 * construction and keeps the adapter that created it. findViewById gives null for any id the
 * inflated layout lacks.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;

public final class NoteViewHolder2 extends RecyclerView.ViewHolder {
   public final MultiTypeAdapter adapter;
   public final TextView nameText;
   public final TextView dateText;
   public final View deleteButton;

   public NoteViewHolder2(MultiTypeAdapter adapter, View view) {
      super(view);
      this.adapter = adapter;
      this.nameText = (TextView)view.findViewById(R.id.tv_name);
      this.dateText = (TextView)view.findViewById(R.id.tv_date);
      this.deleteButton = view.findViewById(R.id.btn_delete);
   }
}
