package unnamed;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.NoteEditActivity;
import com.google.android.material.textfield.TextInputEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * A note row of NoteEditActivity, as NoteItemClickListener is for NoteEditActivity2. One listener
 * class serves two row actions, chosen by action: 0 opens the edit dialog, and any other value
 * deletes the note.
 */
public final class NoteClickListener implements View.OnClickListener {
   public final int action;
   public final MultiTypeAdapter adapter;
   public final NoteViewHolder holder;

   public NoteClickListener(MultiTypeAdapter adapter, NoteViewHolder holder, int action) {
      this.action = action;
      this.adapter = adapter;
      this.holder = holder;
   }

   @Override
   public final void onClick(View view) {
      int action = this.action;
      RecyclerView.ViewHolder holder = this.holder;
      MultiTypeAdapter adapter = this.adapter;
      switch(action) {
      case 0: {
         NoteEditActivity activity = (NoteEditActivity)adapter.source;
         // The position is -1 when the holder is not bound. The bounds check makes clicks on such
         // rows, or on rows whose note is gone, do nothing.
         int position = holder.getBindingAdapterPosition();
         ArrayList notes = activity.notes;
         if (position >= 0 && position < notes.size()) {
            NoteItem note = (NoteItem)notes.get(position);
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_note_edit, null, false);
            TextInputEditText editText = (TextInputEditText)dialogView.findViewById(R.id.dialogNoteEditText);
            TextView dateView = (TextView)dialogView.findViewById(R.id.dialogNoteDate);
            editText.setText(note.text);
            // Puts the caret at the end of the text; null text gives position 0.
            editText.setSelection(editText.getText() == null ? 0 : editText.getText().length());
            // The date is shown as day, short month and year in the device's default locale.
            String date = (new SimpleDateFormat("dd MMM yyyy", Locale.getDefault())).format(new Date(note.timestamp));
            dateView.setText(date);
            AlertDialogBuilder builder = new AlertDialogBuilder(activity, 0);
            builder.setTitle(R.string.edit_note);
            builder.params.view = dialogView;
            builder.setPositiveButton(android.R.string.ok, new NoteEditSaveListener(activity, editText, note, position, 0));
            builder.setNegativeButton(android.R.string.cancel, null);
            Dialog dialog = builder.create();
            dialog.setOnShowListener(new NoteEditShowListener(activity, editText, 0));
            dialog.show();
         }
         break;
      }
      default: {
         NoteEditActivity activity = (NoteEditActivity)adapter.source;
         int position = holder.getBindingAdapterPosition();
         ArrayList notes = activity.notes;
         if (position >= 0 && position < notes.size()) {
            notes.remove(position);
            activity.notesAdapter.notifyItemRemoved(position);
            // Removing a note shifts the positions of every later row, so all remaining rows are
            // rebound to pick up their new positions.
            activity.notesAdapter.notifyItemRangeChanged(0, notes.size());
            activity.updateEmptyState();
         }
      }
      }

   }
}
