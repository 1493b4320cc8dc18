/*
 * Caps text length for NoteActivity's fields: mode 0 limits contentEditText to 50 characters and
 * any other mode limits titleEditText to 20. On overflow it truncates the field and moves the
 * cursor to the end. It also vibrates for 300 ms and shows a short toast. The before- and
 * after-change callbacks forward to private methods with empty bodies.
 */
package unnamed;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.activities.NoteActivity;

public final class NoteTextWatcher implements TextWatcher {
  public final int mode;
  public final com.renroza.liquidglass.widgets.activities.NoteActivity activity;

  public NoteTextWatcher(NoteActivity activity, int mode) {
    super();
    this.mode = mode;
    this.activity = activity;
  }

  @Override
  public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    // Every mode, including unknown ones, reaches onChangeBefore.
    switch (mode) {
      case 0:
      case 1:
      default:
        this.onChangeBefore(start, count, after, sequence);
    }
  }

  @Override
  public void onTextChanged(CharSequence sequence, int start, int before, int count) {
    NoteActivity noteActivity = this.activity;
    // Mode 0 limits the content field, any other mode the title field.
    switch (mode) {
      case 0: {
        if (sequence.length() > 50) {
          // Example: pasting 55 characters keeps the first 50. If this watcher is attached to
          // contentEditText, setText fires it again with 50 characters, which passes the check, so
          // the nesting stops after one round.
          noteActivity.contentEditText.setText(sequence.subSequence(0, 50));
          // 50 equals the new length, so the cursor lands at the end and the index is in range.
          noteActivity.contentEditText.setSelection(50);
          Vibrator vibrator = (Vibrator) noteActivity.getSystemService(Context.VIBRATOR_SERVICE);
          // getSystemService can return null when no vibrator service is available, hence the
          // check.
          if (vibrator != null) {
            vibrator.vibrate(VibrationEffect.createOneShot(300L, VibrationEffect.DEFAULT_AMPLITUDE));
          }
          Toast.makeText(noteActivity, "Maximum 50 characters allowed", Toast.LENGTH_SHORT).show();
        }
        return;
      }
      default: {
        if (sequence.length() > 20) {
          noteActivity.titleEditText.setText(sequence.subSequence(0, 20));
          noteActivity.titleEditText.setSelection(20);
          Vibrator vibrator = (Vibrator) noteActivity.getSystemService(Context.VIBRATOR_SERVICE);
          if (vibrator != null) {
            vibrator.vibrate(VibrationEffect.createOneShot(300L, VibrationEffect.DEFAULT_AMPLITUDE));
          }
          Toast.makeText(noteActivity, "Maximum 20 characters allowed in title", Toast.LENGTH_SHORT).show();
        }
        return;
      }
    }
  }

  @Override
  public void afterTextChanged(Editable editable) {
    // Only modes 0 and 1 reach onAfterEdit.
    switch (mode) {
      case 0:
      case 1:
        this.onAfterEdit(editable);
    }
  }

  private void onChangeBefore(int start, int before, int count, CharSequence charSequence) {}

  private void onChangeAfter(int start, int before, int count, CharSequence charSequence) {}

  private void onBeforeEdit(Editable editable) {}

  private void onAfterEdit(Editable editable) {}
}
