package unnamed;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A class into which R8 merged small runnables, told apart by kind (obfuscated). Kind 1 is the
 * date picker's out-of-range error: the date typed (time, UTC milliseconds) is outside the
 * picker's bounds, so its text field shows the error with that date and the selection listener
 * hears that no full date is picked.
 */
public final class DateOutOfRangeRunnable implements Runnable {
    public final Object target;
    public final long time;
    public final int kind;

    public DateOutOfRangeRunnable(Object target, long time, int kind) {
        this.target = target;
        this.time = time;
        this.kind = kind;
    }

    @Override
    public void run() {
        DateTextWatcher watcher = (DateTextWatcher) target;
        // A non-breaking space keeps the date from wrapping inside the error.
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = format.format(new Date(time)).replace(' ', (char) 160);
        watcher.textInputLayout.setError(String.format(watcher.outOfRangeError, date));
        watcher.dateListener.a();
    }
}
