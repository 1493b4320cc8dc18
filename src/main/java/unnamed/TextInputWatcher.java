/*
 * Watches a text field in one of several modes chosen by type. Type 0 previews a typed hex colour
 * on a swatch, a shared int array and a colour picker. The other types debounce place searches for
 * the world-clock setup screens. For a search field, onTextChanged removes the task still waiting
 * on the main-thread Handler, and afterTextChanged posts a new lookup 500 ms later, so only the
 * text left after a half-second pause is searched. The fields hold different things per type:
 * target is the picker or owning screen, view is the swatch or Handler, and pending is the colour
 * array or the last posted task.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;

import com.renroza.liquidglass.widgets.activities.ColorSettingsActivity;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity2R;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity3R;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity5;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity6;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivityR;
import com.skydoves.colorpickerview.ColorPickerView;

public final class TextInputWatcher implements TextWatcher {
    // selects which input field's behaviour this watcher applies
    public final int type;
    /**
     * Cast per type in afterTextChanged: a ColorPickerView for type 0, otherwise the screen whose
     * guard flag and suggestion list the branch uses.
     */
    public final KeyEvent.Callback target;
    /**
     * Type 0 stores the caller's one-element colour array here. Search types overwrite it with
     * each posted task so the next keystroke can cancel that task.
     */
    public Object pending;
    /**
     * A swatch View for type 0; every other constructor stores a Handler bound to the main Looper,
     * so posted lookups run on the UI thread.
     */
    public final Object view;

    /**
     * The activity argument is not stored; the array, swatch and picker are all the colour path
     * uses.
     */
    public TextInputWatcher(final ColorSettingsActivity activity,
                        final View swatch,
                        final int[] currentColor,
                        final ColorPickerView picker) {
        this.type = 0;
        this.view = swatch;
        this.pending = currentColor;
        this.target = picker;
    }

    /**
     * Both arms store the same values. n must be 11, or a value afterTextChanged has no case for,
     * because numbers 0 to 10 would cast target to a different screen type.
     */
    public TextInputWatcher(final WorldClockConfigActivityR activity, final int n) {
        this.type = n;
        switch (n) {
            default -> {
                this.target = activity;
                // Each Handler is created on the main Looper whichever thread builds the watcher.
                this.view = new Handler(Looper.getMainLooper());
            }
            case 12 -> {
                this.target = activity;
                this.view = new Handler(Looper.getMainLooper());
            }
        }
    }

    /**
     * Fixed type 9 pairs this screen with its single suggestion list.
     */
    public TextInputWatcher(final WorldClockConfigActivity5 activity) {
        this.type = 9;
        this.target = activity;
        this.view = new Handler(Looper.getMainLooper());
    }

    /**
     * Fixed type 10 is handled like type 9 but passes a different code to its task.
     */
    public TextInputWatcher(final WorldClockConfigActivity6 activity) {
        this.type = 10;
        this.target = activity;
        this.view = new Handler(Looper.getMainLooper());
    }

    /**
     * n must be 3, 4 or 5, one per search field of this screen; every arm stores the same target
     * and Handler.
     */
    public TextInputWatcher(final WorldClockConfigActivity2R activity, final int n) {
        this.type = n;
        switch (n) {
            default -> {
                this.target = activity;
                this.view = new Handler(Looper.getMainLooper());
            }
            case 4 -> {
                this.target = activity;
                this.view = new Handler(Looper.getMainLooper());
            }
            case 5 -> {
                this.target = activity;
                this.view = new Handler(Looper.getMainLooper());
            }
        }
    }

    /**
     * n must be 6, 7 or 8, one per suppress-guarded field of this screen.
     */
    public TextInputWatcher(final WorldClockConfigActivity3R activity, final int n) {
        this.type = n;
        switch (n) {
            default -> {
                this.target = activity;
                this.view = new Handler(Looper.getMainLooper());
            }
            case 6 -> {
                this.target = activity;
                this.view = new Handler(Looper.getMainLooper());
            }
            case 7 -> {
                this.target = activity;
                this.view = new Handler(Looper.getMainLooper());
            }
            case 8 -> {
                this.target = activity;
                this.view = new Handler(Looper.getMainLooper());
            }
        }
    }

    /**
     * n must be 1 or 2, one per search field of this screen.
     */
    public TextInputWatcher(final WorldClockConfigActivity activity, final int n) {
        this.type = n;
        switch (n) {
            default -> {
                this.target = activity;
                this.view = new Handler(Looper.getMainLooper());
            }
            case 1 -> {
                this.target = activity;
                this.view = new Handler(Looper.getMainLooper());
            }
            case 2 -> {
                this.target = activity;
                this.view = new Handler(Looper.getMainLooper());
            }
        }
    }

    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        // No type reacts before a change; cancelling and posting happen in the other two
        // callbacks.
        switch (this.type) {
            default -> {}
        }
    }

    @Override
    public final void afterTextChanged(final Editable editable) {
        switch (this.type) {
            // Accepts exactly six hex digits, with or without a leading '#', after trimming; any
            // other text is ignored and the previous colour stays.
            case 0 -> {
                final String hex = editable.toString().trim();
                final int integer = ColorSettingsActivity.defaultIconColor;
                // The '#' is stripped twice, once for the pattern check and once for parsing, so
                // both see the same six digits.
                if (hex != null && !hex.isEmpty() && (hex.startsWith("#") ? hex.substring(1) : hex).matches("^[0-9A-Fa-f]{6}$")) {
                    // Alpha is forced opaque: "#1A2B3C" parses to 0x1A2B3C and becomes 0xFF1A2B3C
                    // before the swatch, the shared array and the picker receive it.
                    final int n = (int) (Long.parseLong(hex.startsWith("#") ? hex.substring(1) : hex, 16) | 0xFF000000L);
                    ((View) this.view).setBackgroundColor(n);
                    ((int[]) this.pending)[0] = n;
                    ((ColorPickerView) this.target).setInitialColor(n);
                }
            }
            case 1 -> {
                final WorldClockConfigActivity activity = (WorldClockConfigActivity) this.target;
                // While the screen's ignoreText1 flag is set, an edit neither posts a search nor
                // clears suggestions.
                if (!activity.ignoreText1) {
                    String query = editable.toString().trim();
                    // At least three characters after trimming start a search: "Par" posts a
                    // DispatchTask with code 10 for 500 ms later, while "Pa" hides and empties the
                    // first suggestion list instead.
                    if (query.length() > 2) {
                        // The task is kept in pending before posting so that onTextChanged on the
                        // next keystroke can remove it from the Handler.
                        this.pending = new DispatchTask(10, this, query);
                        ((Handler) this.view).postDelayed((java.lang.Runnable) this.pending, 500L);
                    } else {
                        // The card is hidden and the list emptied before the adapter is notified,
                        // so it redraws from the empty list.
                        activity.suggestions1Card.setVisibility(View.GONE);
                        activity.suggestions1Items.clear();
                        activity.suggestionAdapter1.notifyDataSetChanged();
                    }
                }
            }
            // Same as type 1 for the second field, guarded by ignoreText2 and posting task code
            // 11.
            case 2 -> {
                final  WorldClockConfigActivity activity = (WorldClockConfigActivity) this.target;
                if (!activity.ignoreText2) {
                    String query = editable.toString().trim();
                    if (query.length() > 2) {
                        this.pending = new DispatchTask(11, this, query);
                        ((Handler) this.view).postDelayed((java.lang.Runnable) this.pending, 500L);
                    } else {
                        activity.suggestions2Card.setVisibility(View.GONE);
                        activity.suggestions2Items.clear();
                        activity.suggestionAdapter2.notifyDataSetChanged();
                    }
                }
            }
            // Types 3 to 5 repeat this for the three fields of WorldClockConfigActivity2R, posting
            // codes 16, 17 and 18.
            case 3 -> {
                WorldClockConfigActivity2R activity = (WorldClockConfigActivity2R) this.target;
                if (!activity.ignoreText1) {
                    String query = editable.toString().trim();
                    if (query.length() > 2) {
                        this.pending = new DispatchTask(16, this, query);
                        ((Handler) this.view).postDelayed((java.lang.Runnable) this.pending, 500L);
                    } else {
                        activity.suggestions1Card.setVisibility(View.GONE);
                        activity.suggestions1Items.clear();
                        activity.suggestionAdapter1.notifyDataSetChanged();
                    }
                }
            }
            case 4 -> {
                final WorldClockConfigActivity2R activity = (WorldClockConfigActivity2R) this.target;
                if (!activity.ignoreText2) {
                    String query = editable.toString().trim();
                    if (query.length() > 2) {
                        this.pending = new DispatchTask(17, this, query);
                        ((Handler) this.view).postDelayed((java.lang.Runnable) this.pending, 500L);
                    } else {
                        activity.suggestions2Card.setVisibility(View.GONE);
                        activity.suggestions2Items.clear();
                        activity.suggestionAdapter2.notifyDataSetChanged();
                    }
                }
            }
            case 5 -> {
                WorldClockConfigActivity2R activity = (WorldClockConfigActivity2R) this.target;
                if (!activity.ignoreText3) {
                    String query = editable.toString().trim();
                    if (query.length() > 2) {
                        this.pending = new DispatchTask(18, this, query);
                        ((Handler) this.view).postDelayed((java.lang.Runnable) this.pending, 500L);
                    } else {
                        activity.suggestions3Card.setVisibility(View.GONE);
                        activity.suggestions3Items.clear();
                        activity.suggestionAdapter3.notifyDataSetChanged();
                    }
                }
            }
            // This follows the same debounce, skipped while suppressWatcher1 is set.
            case 6 -> {
                final WorldClockConfigActivity3R activity = (WorldClockConfigActivity3R) this.target;
                if (!activity.suppressWatcher1) {
                    String query = editable.toString().trim();
                    if (query.length() > 2) {
                        this.pending = new DispatchTask(23, this, query);
                        ((Handler) this.view).postDelayed((java.lang.Runnable) this.pending, 500L);
                    } else {
                        activity.suggestions1Card.setVisibility(View.GONE);
                        activity.suggestions1Items.clear();
                        activity.suggestions1Adapter.notifyDataSetChanged();
                    }
                }
            }
            // This follows the same debounce, skipped while suppressWatcher2 is set.
            case 7 -> {
                final WorldClockConfigActivity3R activity = (WorldClockConfigActivity3R) this.target;
                if (!activity.suppressWatcher2) {
                    String query = editable.toString().trim();
                    if (query.length() > 2) {
                        this.pending = new DispatchTask(24, this, query);
                        ((Handler) this.view).postDelayed((java.lang.Runnable) this.pending, 500L);
                    } else {
                        activity.suggestions2Card.setVisibility(View.GONE);
                        activity.suggestions2Items.clear();
                        activity.suggestions2Adapter.notifyDataSetChanged();
                    }
                }
            }
            // This follows the same debounce, skipped while suppressWatcher3 is set.
            case 8 -> {
                final WorldClockConfigActivity3R activity = (WorldClockConfigActivity3R) this.target;
                if (!activity.suppressWatcher3) {
                    String query = editable.toString().trim();
                    if (query.length() > 2) {
                        this.pending = new DispatchTask(25, this, query);
                        ((Handler) this.view).postDelayed((java.lang.Runnable) this.pending, 500L);
                    } else {
                        activity.suggestions3Card.setVisibility(View.GONE);
                        activity.suggestions3Items.clear();
                        activity.suggestions3Adapter.notifyDataSetChanged();
                    }
                }
            }
            // Types 9 and 10 post a LocationAddressTask instead of a DispatchTask, are guarded by
            // suppressTextChange and manage one suggestion card and list.
            case 9 -> {
                final WorldClockConfigActivity5 activity = (WorldClockConfigActivity5) this.target;
                if (!activity.suppressTextChange) {
                    String query = editable.toString().trim();
                    // Type 9 passes code 6 to its task and type 10 passes 11; each task gets this
                    // watcher and the trimmed query.
                    if (query.length() > 2) {
                        this.pending = new LocationAddressTask(6, this, query);
                        ((Handler) this.view).postDelayed((java.lang.Runnable) this.pending, 500L);
                    } else {
                        // Short input hides the card and empties the suggestions, so matches from
                        // a longer query disappear once the text drops below three characters.
                        activity.suggestionCard.setVisibility(View.GONE);
                        activity.suggestions.clear();
                        activity.suggestionAdapter.notifyDataSetChanged();
                    }
                }
            }
            case 10 -> {
                final WorldClockConfigActivity6 activity = (WorldClockConfigActivity6) this.target;
                if (!activity.suppressTextChange) {
                    String query = editable.toString().trim();
                    if (query.length() > 2) {
                        this.pending = new LocationAddressTask(11, this, query);
                        ((Handler) this.view).postDelayed((java.lang.Runnable) this.pending, 500L);
                    } else {
                        activity.suggestionCard.setVisibility(View.GONE);
                        activity.suggestions.clear();
                        activity.suggestionAdapter.notifyDataSetChanged();
                    }
                }
            }
            // Type 11 covers the first field of WorldClockConfigActivityR, guarded by
            // updatingLocation1.
            case 11 -> {
                final WorldClockConfigActivityR activity = (WorldClockConfigActivityR) this.target;
                if (!activity.updatingLocation1) {
                    String query = editable.toString().trim();
                    if (query.length() > 2) {
                        this.pending = new LocationAddressTask(16, this, query);
                        ((Handler) this.view).postDelayed((java.lang.Runnable) this.pending, 500L);
                    } else {
                        activity.suggestions1Card.setVisibility(View.GONE);
                        activity.suggestions1.clear();
                        activity.suggestions1Adapter.notifyDataSetChanged();
                    }
                }
            }
            // Every remaining type, 12 included, is the second field of WorldClockConfigActivityR;
            // target must be that screen or this cast fails.
            default -> {
                final WorldClockConfigActivityR activity = (WorldClockConfigActivityR) this.target;
                if (!activity.updatingLocation2) {
                    String query = editable.toString().trim();
                    if (query.length() > 2) {
                        this.pending = new LocationAddressTask(17, this, query);
                        ((Handler) this.view).postDelayed((java.lang.Runnable) this.pending, 500L);
                    } else {
                        activity.suggestions2Card.setVisibility(View.GONE);
                        activity.suggestions2.clear();
                        activity.suggestions2Adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    // cancels the lookup still waiting from the previous keystroke
    @Override public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Android calls onTextChanged before afterTextChanged for the same edit, so this cancel
        // comes before the new post and at most one lookup per watcher is waiting.
        switch (this.type) {
            // Type 0 returns at once because pending holds the colour array, which the task casts
            // below would reject with a ClassCastException.
            case 0: return;
            // A null pending means nothing has been posted yet; removeCallbacks on a task that
            // already ran has no effect.
            case 1: { final DispatchTask pendingTask = (DispatchTask) this.pending; if (pendingTask != null) { ((Handler) this.view).removeCallbacks(pendingTask); } return; }
            case 2: { final DispatchTask pendingTask = (DispatchTask) this.pending; if (pendingTask != null) { ((Handler) this.view).removeCallbacks(pendingTask); } return; }
            case 3: { final DispatchTask pendingTask = (DispatchTask) this.pending; if (pendingTask != null) { ((Handler) this.view).removeCallbacks(pendingTask); } return; }
            case 4: { final DispatchTask pendingTask = (DispatchTask) this.pending; if (pendingTask != null) { ((Handler) this.view).removeCallbacks(pendingTask); } return; }
            case 5: { final DispatchTask pendingTask = (DispatchTask) this.pending; if (pendingTask != null) { ((Handler) this.view).removeCallbacks(pendingTask); } return; }
            case 6: { final DispatchTask pendingTask = (DispatchTask) this.pending; if (pendingTask != null) { ((Handler) this.view).removeCallbacks(pendingTask); } return; }
            case 7: { final DispatchTask pendingTask = (DispatchTask) this.pending; if (pendingTask != null) { ((Handler) this.view).removeCallbacks(pendingTask); } return; }
            case 8: { final DispatchTask pendingTask = (DispatchTask) this.pending; if (pendingTask != null) { ((Handler) this.view).removeCallbacks(pendingTask); } return; }
            // Types 9 and above hold a LocationAddressTask, so the cast differs from types 1 to 8.
            case 9: { final LocationAddressTask pendingTask = (LocationAddressTask) this.pending; if (pendingTask != null) { ((Handler) this.view).removeCallbacks(pendingTask); } return; }
            case 10: { final LocationAddressTask pendingTask = (LocationAddressTask) this.pending; if (pendingTask != null) { ((Handler) this.view).removeCallbacks(pendingTask); } return; }
            case 11: { final LocationAddressTask pendingTask = (LocationAddressTask) this.pending; if (pendingTask != null) { ((Handler) this.view).removeCallbacks(pendingTask); } return; }
            default: { final LocationAddressTask pendingTask = (LocationAddressTask) this.pending; if (pendingTask != null) { ((Handler) this.view).removeCallbacks(pendingTask); } }
        }
    }

}
