/*
 * Sends text-change callbacks from many search and input fields to the screen that owns each one,
 * with the int mode choosing which Activity type target is cast to and what runs. Search screens
 * in modes 0, 7, 8, 11, 12, 15 and 16 show their clear button when there is text and debounce the
 * query: each change cancels the screen's pending runnable on its Handler and posts a new one 150
 * ms later. Modes 1 to 6 filter at once. Modes 9 and 10 cap input at 50 characters. Mode 13 reacts
 * only after the text has changed. Every other mode drives WidgetSearchActivity.
 */
package unnamed;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.activities.AppSelectActivity;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivity;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityLargeR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivitySquare;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivitySquareR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityVertical;
import com.renroza.liquidglass.widgets.activities.CalcSelectActivity;
import com.renroza.liquidglass.widgets.activities.CalendarSelectActivity;
import com.renroza.liquidglass.widgets.activities.ClipBoardActivity;
import com.renroza.liquidglass.widgets.activities.ClipBoardActivityR;
import com.renroza.liquidglass.widgets.activities.GallerySelectActivity;
import com.renroza.liquidglass.widgets.activities.MusicAppSelectActivity;
import com.renroza.liquidglass.widgets.activities.PhotoActivityCircle;
import com.renroza.liquidglass.widgets.activities.TikTokSelectActivity;
import com.renroza.liquidglass.widgets.activities.WeatherAppSelectActivity;
import com.renroza.liquidglass.widgets.activities.WidgetSearchActivity;

public final class ModeTextWatcher implements TextWatcher {

    /**
     * Typed as KeyEvent.Callback so one field can hold any of the activities. Each branch casts it
     * to the type its mode expects, so passing a target that does not match the mode throws
     * ClassCastException at the first callback.
     */
    public final KeyEvent.Callback target;
    /**
     * Fixed for the life of the watcher; it picks one branch in afterTextChanged and one in
     * onTextChanged.
     */
    public final int mode;

    public ModeTextWatcher(KeyEvent.Callback target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override public void afterTextChanged(Editable s) {
        // Only mode 13 does any work after the text changes. Every other mode ignores this
        // callback, so no mode ever reaches the WidgetSearchActivity cast from here.
        switch (mode) {
            case 13:
                ((PhotoActivityCircle) target).updateNameOverlay();
                break;
            default:
                break;
        }
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        int visible;

        switch (mode) {
            // Debounced search: the clear button only toggles if it exists, then any runnable
            // still waiting is removed before a new one is posted. Typing "a" and then "b" 100 ms
            // apart cancels the first task, so only one search runs, 150 ms after "b", with the
            // text that was current then.
            case 0: {
                AppSelectActivity activity = (AppSelectActivity) target;
                View clearSearchButton = activity.clearSearchButton;
                if (clearSearchButton != null) {
                    visible = s.length() > 0 ? View.VISIBLE : View.GONE;
                    clearSearchButton.setVisibility(visible);
                }
                unnamed.DispatchRunnable2 loadTask = activity.loadTask;
                if (loadTask != null) {
                    activity.mainHandler.removeCallbacks(loadTask);
                }
                // The watcher and the changed text are handed to the runnable. The int passed
                // first is fixed per screen: here 4, with 10 and 13 used by the next two debounced
                // modes.
                loadTask = new unnamed.DispatchRunnable2(4, ModeTextWatcher.this, s);
                // Stored on the activity so the next keystroke can find it and cancel it.
                activity.loadTask = loadTask;
                activity.mainHandler.postDelayed(loadTask, 150L);
                break;
            }
            // Modes 1 to 6 filter on every change with no delay, and they read their visibility
            // target without a null check.
            case 1: {
                AppSelectionActivity selection = (AppSelectionActivity) target;
                String q = s.toString();
                selection.filterApps(q);
                visible = s.length() > 0 ? View.VISIBLE : View.GONE;
                selection.clearSearchButton.setVisibility(visible);
                break;
            }
            case 2: {
                AppSelectionActivityLargeR large = (AppSelectionActivityLargeR) target;
                String q = s.toString();
                large.filterApps(q);
                visible = s.length() > 0 ? View.VISIBLE : View.GONE;
                large.clearSearchButton.setVisibility(visible);
                break;
            }
            // In modes 3 and 4 the text's emptiness sets iconImage's visibility, and in modes 5
            // and 6 it sets previewImage's. In every one of these modes, text with one or more
            // characters gives VISIBLE and empty text gives GONE.
            case 3: {
                AppSelectionActivityR ar = (AppSelectionActivityR) target;
                String q = s.toString();
                ar.filterApps(q);
                visible = s.length() > 0 ? View.VISIBLE : View.GONE;
                ar.iconImage.setVisibility(visible);
                break;
            }
            case 4: {
                AppSelectionActivitySquare app = (AppSelectionActivitySquare) target;
                String q = s.toString();
                app.filterApps(q);
                visible = s.length() > 0 ? View.VISIBLE : View.GONE;
                app.iconImage.setVisibility(visible);
                break;
            }
            case 5: {
                AppSelectionActivitySquareR act = (AppSelectionActivitySquareR) target;
                String q = s.toString();
                act.filterApps(q);
                visible = s.length() > 0 ? View.VISIBLE : View.GONE;
                act.previewImage.setVisibility(visible);
                break;
            }
            case 6: {
                AppSelectionActivityVertical view = (AppSelectionActivityVertical) target;
                String q = s.toString();
                view.filterApps(q);
                visible = s.length() > 0 ? View.VISIBLE : View.GONE;
                view.previewImage.setVisibility(visible);
                break;
            }
            // Same cancel-then-repost debounce as mode 0, on this screen's callbackHandler and
            // searchTask.
            case 7: {
                CalcSelectActivity calc = (CalcSelectActivity) target;
                View clearSearchButton = calc.clearSearchButton;
                if (clearSearchButton != null) {
                    visible = s.length() > 0 ? View.VISIBLE : View.GONE;
                    clearSearchButton.setVisibility(visible);
                }
                unnamed.DispatchRunnable2 searchTask = calc.searchTask;
                if (searchTask != null) {
                    calc.callbackHandler.removeCallbacks(searchTask);
                }
                searchTask = new unnamed.DispatchRunnable2(10, ModeTextWatcher.this, s);
                calc.searchTask = searchTask;
                calc.callbackHandler.postDelayed(searchTask, 150L);
                break;
            }
            // Uses the same field names as mode 7 but on CalendarSelectActivity, with its own task
            // object.
            case 8: {
                CalendarSelectActivity cal = (CalendarSelectActivity) target;
                View clearSearchButton = cal.clearSearchButton;
                if (clearSearchButton != null) {
                    visible = s.length() > 0 ? View.VISIBLE : View.GONE;
                    clearSearchButton.setVisibility(visible);
                }
                unnamed.DispatchRunnable2 calTask = cal.searchTask;
                if (calTask != null) {
                    cal.callbackHandler.removeCallbacks(calTask);
                }
                calTask = new unnamed.DispatchRunnable2(13, ModeTextWatcher.this, s);
                cal.searchTask = calTask;
                cal.callbackHandler.postDelayed(calTask, 150L);
                break;
            }
            case 9: {
                ClipBoardActivity clip = (ClipBoardActivity) target;
                // Enforces a 50-character cap. Pasting 60 characters keeps the first 50, puts the
                // caret at the end, gives one 300 ms vibration and shows a short toast.
                if (s.length() > 50) {
                    // Replacing the text starts a new round of callbacks if this watcher is
                    // attached to contentInput. That round sees exactly 50 characters, fails the >
                    // 50 test, and so does not cut the text again.
                    clip.contentInput.setText(s.subSequence(0,50));
                    // setText resets the cursor, so the caret is moved back to the end of the kept
                    // text.
                    clip.contentInput.setSelection(50);
                    Vibrator vib = (Vibrator) clip.getSystemService(Context.VIBRATOR_SERVICE);
                    // getSystemService can return null, so the vibration is skipped rather than
                    // failing.
                    if (vib != null) {
                        vib.vibrate(VibrationEffect.createOneShot(300L, VibrationEffect.DEFAULT_AMPLITUDE));
                    }
                    Toast.makeText(clip, "Maximum 50 characters allowed", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // Same cap as mode 9 for ClipBoardActivityR, with the same limit, vibration and
            // message.
            case 10: {
                ClipBoardActivityR clipR = (ClipBoardActivityR) target;
                if (s.length() > 50) {
                    clipR.contentInput.setText(s.subSequence(0,50));
                    clipR.contentInput.setSelection(50);
                    Vibrator vib = (Vibrator) clipR.getSystemService(Context.VIBRATOR_SERVICE);
                    if (vib != null) {
                        vib.vibrate(VibrationEffect.createOneShot(300L, VibrationEffect.DEFAULT_AMPLITUDE));
                    }
                    Toast.makeText(clipR, "Maximum 50 characters allowed", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // Debounced like mode 0, but the pending task is a TaskRunner held in pendingSearch
            // and posted on uiHandler.
            case 11: {
                GallerySelectActivity gallery = (GallerySelectActivity) target;
                View clearSearchButton = gallery.clearSearchButton;
                if (clearSearchButton != null) {
                    visible = s.length() > 0 ? View.VISIBLE : View.GONE;
                    clearSearchButton.setVisibility(visible);
                }
                unnamed.TaskRunner gTask = gallery.pendingSearch;
                if (gTask != null) {
                    gallery.uiHandler.removeCallbacks(gTask);
                }
                gTask = new unnamed.TaskRunner(10, ModeTextWatcher.this, s);
                gallery.pendingSearch = gTask;
                gallery.uiHandler.postDelayed(gTask, 150L);
                break;
            }
            // Modes 12, 15 and 16 all debounce with a TaskRunner2. They differ in the activity
            // field that holds it, the Handler, and the int tag: 0, 19 and 28.
            case 12: {
                MusicAppSelectActivity music = (MusicAppSelectActivity) target;
                View clearSearchButton = music.clearSearchButton;
                if (clearSearchButton != null) {
                    visible = s.length() > 0 ? View.VISIBLE : View.GONE;
                    clearSearchButton.setVisibility(visible);
                }
                unnamed.TaskRunner2 appFilter = music.appFilter;
                if (appFilter != null) {
                    music.uiHandler.removeCallbacks(appFilter);
                }
                appFilter = new unnamed.TaskRunner2(0, ModeTextWatcher.this, s);
                music.appFilter = appFilter;
                music.uiHandler.postDelayed(appFilter, 150L);
                break;
            }
            // The explicit break is needed: without it, mode 13 would fall into default and fail
            // casting a PhotoActivityCircle to WidgetSearchActivity. Its work is done in
            // afterTextChanged.
            case 13:
                break;
            // There is no case 14, so mode 14 goes to default like any other value not listed.
            case 15: {
                TikTokSelectActivity tik = (TikTokSelectActivity) target;
                View clearSearchButton = tik.clearSearchButton;
                if (clearSearchButton != null) {
                    visible = s.length() > 0 ? View.VISIBLE : View.GONE;
                    clearSearchButton.setVisibility(visible);
                }
                unnamed.TaskRunner2 pendingSearch = tik.pendingSearch;
                if (pendingSearch != null) {
                    tik.searchHandler.removeCallbacks(pendingSearch);
                }
                pendingSearch = new unnamed.TaskRunner2(19, ModeTextWatcher.this, s);
                tik.pendingSearch = pendingSearch;
                tik.searchHandler.postDelayed(pendingSearch, 150L);
                break;
            }
            case 16: {
                WeatherAppSelectActivity weather = (WeatherAppSelectActivity) target;
                View clearSearchButton = weather.clearSearchButton;
                if (clearSearchButton != null) {
                    visible = s.length() > 0 ? View.VISIBLE : View.GONE;
                    clearSearchButton.setVisibility(visible);
                }
                unnamed.TaskRunner2 wTask = weather.pendingAction;
                if (wTask != null) {
                    weather.uiHandler.removeCallbacks(wTask);
                }
                wTask = new unnamed.TaskRunner2(28, ModeTextWatcher.this, s);
                weather.pendingAction = wTask;
                weather.uiHandler.postDelayed(wTask, 150L);
                break;
            }
            // The default takes every mode not named above and assumes the target is a
            // WidgetSearchActivity.
            default: {
                WidgetSearchActivity ws = (WidgetSearchActivity) target;
                String origQ = s.toString();
                // The query is stored before the refresh below, so anything reading ws.query
                // during that refresh sees the new text.
                ws.query = origQ;
                // Uses != 0, which for a length is the same test as the > 0 used elsewhere.
                int clearVis = s.length() != 0 ? View.VISIBLE : View.GONE;
                ws.clearButton.setVisibility(clearVis);
                // The ViewPager's adapter is dereferenced directly, so it must already be set when
                // typing starts. Tab titles are refreshed after the pages.
                ws.viewPager.getAdapter().notifyDataSetChanged();
                ws.updateTabTitles();
                break;
            }
        }
    }

    private void afterAppSelectTextChanged(Editable ed) {
    }

    private void afterAppSelectionTextChanged(Editable ed) {
    }

    private void afterAppSelectionLargeRTextChanged(Editable ed) {
    }

    private void afterAppSelectionRTextChanged(Editable ed) {
    }

    private void afterAppSelectionSquareTextChanged(Editable ed) {
    }

    private void afterAppSelectionSquareRTextChanged(Editable ed) {
    }

    private void afterAppSelectionVerticalTextChanged(Editable ed) {
    }

    private void afterCalcSelectTextChanged(Editable ed) {
    }

    private void afterCalendarSelectTextChanged(Editable ed) {
    }

    private void afterClipBoardTextChanged(Editable ed) {
    }

    private void afterClipBoardRTextChanged(Editable ed) {
    }

    private void afterGallerySelectTextChanged(Editable ed) {
    }

    private void afterMusicAppSelectTextChanged(Editable ed) {
    }

    private void afterSearchViewTextChanged(Editable ed) {
    }

    private void afterTikTokSelectTextChanged(Editable ed) {
    }

    private void afterWeatherAppSelectTextChanged(Editable ed) {
    }

    private void afterWidgetSearchTextChanged(Editable ed) {
    }

    private void beforeAppSelectTextChanged(int start, int count, int after, CharSequence s) {
    }

    private void beforeAppSelectionTextChanged(int start, int count, int after, CharSequence s) {
    }

    private void beforeAppSelectionLargeRTextChanged(int start, int count, int after, CharSequence s) {
    }

    private void beforeAppSelectionRTextChanged(int start, int count, int after, CharSequence s) {
    }

    private void beforeAppSelectionSquareTextChanged(int start, int count, int after, CharSequence s) {
    }

    private void beforeAppSelectionSquareRTextChanged(int start, int count, int after, CharSequence s) {
    }

    private void beforeAppSelectionVerticalTextChanged(int start, int count, int after, CharSequence s) {
    }

    private void beforeCalcSelectTextChanged(int start, int count, int after, CharSequence s) {
    }

    private void beforeCalendarSelectTextChanged(int start, int count, int after, CharSequence s) {
    }

    private void beforeClipBoardTextChanged(int start, int count, int after, CharSequence s) {
    }

    private void beforeClipBoardRTextChanged(int start, int count, int after, CharSequence s) {
    }

    private void beforeGallerySelectTextChanged(int start, int count, int after, CharSequence s) {
    }

    private void beforeMusicAppSelectTextChanged(int start, int count, int after, CharSequence s) {
    }

    private void beforePhotoCircleTextChanged(int start, int count, int after, CharSequence s) {
    }

    private void onPhotoCircleTextChanged(int start, int count, int after, CharSequence s) {
    }

    private void beforeSearchViewTextChanged(int start, int count, int after, CharSequence s) {
    }

    private void beforeTikTokSelectTextChanged(int start, int count, int after, CharSequence s) {
    }

    private void beforeWeatherAppSelectTextChanged(int start, int count, int after, CharSequence s) {
    }

    private void beforeWidgetSearchTextChanged(int start, int count, int after, CharSequence s) {
    }
}
