/*
 * Text watcher for a single-date text field that follows a fixed pattern. beforeTextChanged
 * records the old length, and afterTextChanged uses it to append the pattern's separators while
 * the user types forward. onTextChanged clears pending errors and the selected date on every edit.
 * Once the text is as long as the pattern it parses the text and either stores the date in the
 * selector and notifies the listener, or posts an out-of-range or parse-error task to the layout.
 */
package unnamed;

import android.text.Editable;
import android.text.TextUtils;

import com.renroza.liquidglass.widgets.R;
import com.google.android.material.textfield.TextInputLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateTextWatcher extends TextWatcherAdapter {
    public final MaterialCalendarConstraints constraints;
    public final SimpleDateFormat dateFormat;
    public final SelectionChangedListener dateListener;
    public final TaskRunner errorRunnable;
    public final TextInputLayout textInputLayout;
    public final String outOfRangeError;
    public final TextInputLayout endLayout;
    public final SingleDateSelector selector;
    public final String pattern;
    /**
     * Length before the latest edit. Separators are appended only when the new length is not
     * smaller, so backspacing over a separator does not put it back.
     */
    public int previousLength = 0;
    /**
     * Last out-of-range task posted. It is removed on the next edit, so an error for old text
     * never shows.
     */
    public DateOutOfRangeRunnable pendingRunnable;

    public DateTextWatcher(final SingleDateSelector selector, final String pattern, final SimpleDateFormat dateFormat, final TextInputLayout textInputLayout, final MaterialCalendarConstraints constraints, final SelectionChangedListener dateListener, final TextInputLayout endTextInputLayout) {
        this.selector = selector;
        this.dateListener = dateListener;
        this.endLayout = endTextInputLayout;
        this.pattern = pattern;
        this.dateFormat = dateFormat;
        this.textInputLayout = textInputLayout;
        this.constraints = constraints;
        this.outOfRangeError = textInputLayout.getContext().getString(R.string.mtrl_picker_out_of_range);
        // Task posted to the layout when the text fails to parse.
        this.errorRunnable = new TaskRunner(1, this, pattern);
    }

    @Override
    public final void afterTextChanged(final Editable editable) {
        // Appends the pattern's next separator character while typing forward
        if (!Locale.getDefault().getLanguage().equals(Locale.KOREAN.getLanguage()) && editable.length() != 0 && editable.length() < this.pattern.length() && editable.length() >= this.previousLength) {
            // For example, with pattern MM/dd/yyyy and typed text "12", charAt(2) is '/', which is
            // appended to give "12/". The append fires the watcher again at length 3, where 'd' is
            // a letter and nothing is added.
            final char nextChar = this.pattern.charAt(editable.length());
            if (!Character.isLetterOrDigit(nextChar)) {
                editable.append(nextChar);
            }
        }
    }

    @Override
    public final void beforeTextChanged(final CharSequence text, final int start, final int count, final int after) {
        // Runs before each edit, so previousLength always holds the length from just before
        // afterTextChanged.
        this.previousLength = text.length();
    }

    @Override
    public final void onTextChanged(final CharSequence text, final int start, final int before, final int count) {
        final MaterialCalendarConstraints constraints = this.constraints;
        final TextInputLayout textInputLayout = this.textInputLayout;
        final TaskRunner errorTask = this.errorRunnable;
        // Both pending tasks are removed first, so a delayed error from an earlier value cannot
        // appear over the new text.
        textInputLayout.removeCallbacks(errorTask);
        textInputLayout.removeCallbacks(this.pendingRunnable);
        textInputLayout.setError(null);
        final SingleDateSelector selector = this.selector;
        // The selection is cleared and the listener told about null on every edit, so incomplete
        // or invalid text never leaves an old date selected.
        selector.k = null;
        selector.getClass();
        this.dateListener.b(selector.k);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Shorter text is not parsed. The selection stays null and no error is shown.
        if (text.length() < this.pattern.length()) {
            // Nothing to parse until the whole pattern has been typed
        }
        else {
            try {
                final Date parse = this.dateFormat.parse(text.toString());
                textInputLayout.setError(null);
                final long time = parse.getTime();
                // A date is accepted only when constraints.m.d(time) is true and time falls,
                // inclusive, between day 1 of the calendar from constraints.k and day endMonth.o
                // of the calendar from endMonth.
                if (constraints.m.d(time)) {
                    final Calendar utcCalendar = UtcDates.c(constraints.k.k);
                    // Calendar field 5 is DAY_OF_MONTH.
                    utcCalendar.set(5, 1);
                    if (utcCalendar.getTimeInMillis() <= time) {
                        final MaterialMonth endMonth = constraints.l;
                        final int dayOfMonth = endMonth.o;
                        final Calendar utcCalendar2 = UtcDates.c(endMonth.k);
                        utcCalendar2.set(5, dayOfMonth);
                        if (time <= utcCalendar2.getTimeInMillis()) {
                            selector.k = Long.valueOf(parse.getTime());
                            selector.getClass();
                            this.dateListener.b(selector.k);
                            return;
                        }
                    }
                }
                // Every failed range check ends here. The task is posted rather than run directly,
                // so the next edit can still cancel it.
                this.pendingRunnable = new DateOutOfRangeRunnable(this, time, 1);
                textInputLayout.post(this.pendingRunnable);
            }
            catch (ParseException ex) {
                // Text that matches the pattern length but cannot be parsed posts the parse-error
                // task.
                textInputLayout.post(errorTask);
            }
        }
    }
}
