/*
 * Routes keyboard editor actions from text fields to one of thirteen activity types, picked by an
 * integer kind fixed at construction. The constructor stores the host and kind. onEditorAction
 * switches on kind, casts the host to the matching activity, and then either runs a search on its
 * searchField text or saves its data. Search kinds react to the search IME action or an Enter key,
 * while save kinds react only to the done action. A handled action returns true and anything else
 * returns false.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.renroza.liquidglass.widgets.activities.AppSelectActivity;
import com.renroza.liquidglass.widgets.activities.BookmarkActivity;
import com.renroza.liquidglass.widgets.activities.BookmarkActivityR;
import com.renroza.liquidglass.widgets.activities.CalcSelectActivity;
import com.renroza.liquidglass.widgets.activities.CalendarSelectActivity;
import com.renroza.liquidglass.widgets.activities.ClipBoardActivity;
import com.renroza.liquidglass.widgets.activities.ClipBoardActivityR;
import com.renroza.liquidglass.widgets.activities.GallerySelectActivity;
import com.renroza.liquidglass.widgets.activities.MusicAppSelectActivity;
import com.renroza.liquidglass.widgets.activities.NoteActivity;
import com.renroza.liquidglass.widgets.activities.NoteActivityR;
import com.renroza.liquidglass.widgets.activities.TikTokSelectActivity;
import com.renroza.liquidglass.widgets.activities.WeatherAppSelectActivity;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
    /**
     * Selects the branch in onEditorAction: 0 to 11 map to specific activities, and every other
     * value falls to the weather app branch.
     */
    public final int kind;
    /**
     * Must be an instance of the activity that kind selects; each branch casts it without
     * checking, so a mismatch throws ClassCastException.
     */
    public final BaseActivity target;

    public EditorActionHandler(BaseActivity target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        BaseActivity host = this.target;
        int kind = this.kind;
        boolean handled = false;
        switch(kind) {
            case 0:
                // keyEvent is null for plain IME actions, so the null check guards the Enter test;
                // only the key code is tested, so an Enter event counts whether it is key down or
                // key up.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    AppSelectActivity activity = (AppSelectActivity)host;
                    // The query is read from the field at this moment and passed on as a String.
                    activity.filterApps(activity.searchField.getText().toString());
                    // Clearing focus afterwards leaves the field unfocused once the filter has
                    // run.
                    activity.searchField.clearFocus();
                    handled = true;
                }
                // Returning true tells the TextView the action was consumed, so it skips its own
                // default handling; false lets that handling proceed.
                return handled;
            case 1:
                // Save branches ignore Enter key events and the search action; only the done
                // action saves.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ((BookmarkActivity)host).saveBookmarks();
                    handled = true;
                }
                return handled;
            case 2:
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ((BookmarkActivityR)host).saveAndNotify();
                    handled = true;
                }
                return handled;
            case 3:
                if (actionId == EditorInfo.IME_ACTION_SEARCH || keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    CalcSelectActivity activity = (CalcSelectActivity)host;
                    activity.filterApps(activity.searchField.getText().toString());
                    activity.searchField.clearFocus();
                    handled = true;
                }
                return handled;
            case 4:
                if (actionId == EditorInfo.IME_ACTION_SEARCH || keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    CalendarSelectActivity activity = (CalendarSelectActivity)host;
                    activity.filterApps(activity.searchField.getText().toString());
                    activity.searchField.clearFocus();
                    handled = true;
                }
                return handled;
            case 5:
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ((ClipBoardActivity)host).saveItems();
                    handled = true;
                }
                return handled;
            case 6:
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ((ClipBoardActivityR)host).saveItems();
                    handled = true;
                }
                return handled;
            case 7:
                if (actionId == EditorInfo.IME_ACTION_SEARCH || keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    GallerySelectActivity activity = (GallerySelectActivity) host;
                    // Unlike the other app lists, the gallery branch calls the asynchronous filter
                    // variant.
                    activity.filterAppsAsync(activity.searchField.getText().toString());
                    activity.searchField.clearFocus();
                    handled = true;
                }
                return handled;
            case 8:
                if (actionId == EditorInfo.IME_ACTION_SEARCH || keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // The text is copied on the calling thread before the task is queued, so the
                    // executor's task receives a plain String rather than reading the view itself.
                    String queryTextView =   ((MusicAppSelectActivity)host).searchField.getText().toString();
                    ((MusicAppSelectActivity)host).executor.execute(new TaskRunner(29,host,queryTextView));
                    ((MusicAppSelectActivity)host).searchField.clearFocus();
                    handled = true;
                }
                return handled;
            case 9:
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ((NoteActivity)host).saveNote();
                    handled = true;
                }
                return handled;
            case 10:
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ((NoteActivityR)host).saveNote();
                    handled = true;
                }
                return handled;
            case 11:
                if (actionId == EditorInfo.IME_ACTION_SEARCH || keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    TikTokSelectActivity activity = (TikTokSelectActivity)host;
                    // The TikTok screen runs performSearch instead of a filter method, with the
                    // same trigger and focus handling.
                    activity.performSearch(activity.searchField.getText().toString());
                    activity.searchField.clearFocus();
                    handled = true;
                }
                return handled;
            // Any kind outside 0 to 11 lands here, for example 12 or -1, and is treated as the
            // weather app screen.
            default:
                if (actionId == EditorInfo.IME_ACTION_SEARCH || keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    WeatherAppSelectActivity activity = (WeatherAppSelectActivity)host;
                    activity.filterApps(activity.searchField.getText().toString());
                    activity.searchField.clearFocus();
                    handled = true;
                }
                return handled;
        }
    }
}
