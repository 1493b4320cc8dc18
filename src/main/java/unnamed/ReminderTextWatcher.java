package unnamed;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

/**
 * Keeps an edited bullet-list row (SelectionAdapter kind 7) to the screens' limit: 50 characters
 * after the "• " bullet, as when a line is added. Longer text is cut, with a short vibration and a
 * toast, as NoteTextWatcher does for the new-line field.
 */
public final class ReminderTextWatcher implements TextWatcher {
    public static final int MAX_LENGTH = 52;
    public final SelectionAdapter adapter;
    public final EditableViewHolder holder;

    public ReminderTextWatcher(SelectionAdapter adapter, EditableViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
        // setText calls this again with exactly MAX_LENGTH characters, which stops the recursion.
        if (sequence.length() > MAX_LENGTH) {
            holder.editText.setText(sequence.subSequence(0, MAX_LENGTH));
            holder.editText.setSelection(MAX_LENGTH);
            Context context = holder.editText.getContext();
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(VibrationEffect.createOneShot(300L, VibrationEffect.DEFAULT_AMPLITUDE));
            }
            Toast.makeText(context, "Maximum 50 characters allowed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }
}
