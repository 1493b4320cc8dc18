package unnamed;

import android.view.View;

/**
 * Buttons of a bullet-list row (SelectionAdapter kind 7): action 0 (edit) turns the row into an
 * enabled field with a save button, 1 (save) hands the field's text to the screen and turns the
 * row back, any other action removes the row. Empty text is not saved; the row stays in edit mode.
 */
public final class ReminderClickListener implements View.OnClickListener {
    public final int action;
    public final SelectionAdapter adapter;
    public final EditableViewHolder holder;

    public ReminderClickListener(SelectionAdapter adapter, EditableViewHolder holder, int action) {
        this.action = action;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        int position = holder.getBindingAdapterPosition();
        if (position == -1) {
            return;
        }
        NoteItemListener listener = (NoteItemListener) adapter.source;
        switch (action) {
            case 0:
                holder.iconView.setVisibility(View.GONE);
                holder.errorView.setVisibility(View.VISIBLE);
                holder.editText.setEnabled(true);
                holder.editText.requestFocus();
                if (holder.editText.getText() != null) {
                    holder.editText.setSelection(holder.editText.getText().length());
                }
                break;
            case 1: {
                String text = holder.editText.getText() == null ? "" : holder.editText.getText().toString().trim();
                if (text.isEmpty()) {
                    return;
                }
                listener.editItem(position, text);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.errorView.setVisibility(View.GONE);
                holder.editText.setEnabled(false);
                adapter.notifyItemChanged(position);
                break;
            }
            default:
                listener.removeItem(position);
                break;
        }
    }
}
