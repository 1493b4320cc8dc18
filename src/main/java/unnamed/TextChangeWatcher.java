package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.renroza.liquidglass.widgets.activities.PhotoActivityCircleDuplicate;

/**
 * Text watcher shared by several screens; kind picks the screen. Kind 0 is the name field of
 * PhotoActivityCircleDuplicate: the name over the preview follows the text (hidden when empty).
 */
public final class TextChangeWatcher implements TextWatcher {
    public final Object target;
    public final int kind;

    public TextChangeWatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        switch (kind) {
            case 0: {
                PhotoActivityCircleDuplicate activity = (PhotoActivityCircleDuplicate) target;
                String name = s.toString().trim();
                if (name.isEmpty()) {
                    activity.previewText.setVisibility(View.GONE);
                } else {
                    activity.previewText.setText(name);
                    activity.previewText.setVisibility(View.VISIBLE);
                }
                return;
            }
            default:
                throw new IllegalArgumentException("TextChangeWatcher kind " + kind + " has no field");
        }
    }
}
