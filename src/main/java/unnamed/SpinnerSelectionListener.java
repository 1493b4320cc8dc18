/*
 * One item-selection listener serves five kinds of target, and kind decides how the target is cast
 * and handled. Kind 0 unhides the selection in a drop-down list. Kinds 1 to 3 store the chosen
 * position as an activity's animation type and decode that activity's first image again on a
 * background executor. Any other kind copies the highlighted search suggestion into a SearchView
 * query. Clearing the selection does nothing for any kind.
 */
package unnamed;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.CursorAdapter;

import com.renroza.liquidglass.widgets.activities.PhotoActivityCircle;
import com.renroza.liquidglass.widgets.activities.PhotoActivityCircleDuplicate;
import com.renroza.liquidglass.widgets.activities.PhotoActivityCircleRounded;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

    /**
     * Picks the branch in both callbacks, so target must have the type that branch casts to or a
     * ClassCastException follows.
     */
    public final int kind;
    public final Object target;

    public SpinnerSelectionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        switch (kind) {
            case 0:
                // An invalid position leaves the list as it is, and a missing list is skipped as
                // well.
                if (position == AdapterView.INVALID_POSITION) {
                } else {
                    DropDownListView list = ((DropDownPopup) target).mDropDownList;
                    if (list != null) {
                        list.setListSelectionHidden(false);
                    }
                }
                return;
            case 1:
                PhotoActivityCircle activity = (PhotoActivityCircle) target;
                activity.animationType = position;
                // With no images loaded only the animation type changes; otherwise just the first
                // path is decoded again, off the main thread.
                if (activity.imagePaths.isEmpty()) {
                } else {
                    final String path = activity.imagePaths.get(0);
                    activity.backgroundExecutor.execute(new PhotoDecodeTask(activity, path, 2));
                }
                return;
            case 2:
                PhotoActivityCircleDuplicate activity2 = (PhotoActivityCircleDuplicate) target;
                activity2.animationType = position;
                if (activity2.imagePaths.isEmpty()) {
                } else {
                    final String path2 = activity2.imagePaths.get(0);
                    // Same flow as kind 1, with a different task class and a last argument of 1
                    // instead of 2.
                    activity2.backgroundExecutor.execute(new BitmapDecodeTask(activity2, path2, 1));
                }
                return;
            case 3:
                PhotoActivityCircleRounded activity3 = (PhotoActivityCircleRounded) target;
                activity3.animationType = position;
                if (activity3.imagePaths.isEmpty()) {
                } else {
                    final String path3 = activity3.imagePaths.get(0);
                    activity3.executor.execute(new DecodeBitmapTask(activity3, path3, 2));
                }
                return;
            default: {
                // The highlighted suggestion is written into the query without submitting it.
                SearchView searchView = (SearchView) target;
                CursorAdapter suggestions = searchView.getSuggestionsAdapter();
                Cursor cursor = suggestions != null ? suggestions.getCursor() : null;
                // Nothing happens when the search view has no adapter or cursor, or when the
                // position is past the cursor's rows.
                if (cursor != null && cursor.moveToPosition(position)) {
                    CharSequence query = suggestions.convertToString(cursor);
                    if (query != null) {
                        searchView.setQuery(query, false);
                    }
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
        switch (kind) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                return;
            default:
        }
    }
}
